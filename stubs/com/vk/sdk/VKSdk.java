// Stand-in for the VK SDK's sign-in: login starts an intent ("com.vk.sdk.LOGIN") for result with
// this stand-in's own request code; no screen exists for it. The result intent's String extras are
// the signed-in account's fields ("id", "first_name", "last_name", "bdate", "mobile_phone", "sex",
// "email", ...), which become the current VKAccessToken.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vk.sdk.api.VKError;

import java.util.LinkedHashMap;
import java.util.Map;

public final class VKSdk {

    public static final int VK_SDK_REQUEST_CODE = 0x56B1;

    private VKSdk() {
    }

    public static void login(Activity activity, String... scope) {
        Intent intent = new Intent("com.vk.sdk.LOGIN");
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, VK_SDK_REQUEST_CODE);
    }

    /** Returns false for other request codes; otherwise answers the callback and returns true. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data,
                                           VKCallback<VKAccessToken> callback) {
        if (requestCode != VK_SDK_REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            Map<String, String> fields = new LinkedHashMap<>();
            Bundle extras = data.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value instanceof String) {
                        fields.put(key, (String) value);
                    }
                }
            }
            VKAccessToken token = new VKAccessToken(fields);
            VKAccessToken.setCurrentToken(token);
            if (callback != null) {
                callback.onResult(token);
            }
        } else if (callback != null) {
            callback.onError(new VKError(resultCode == Activity.RESULT_OK
                    ? "VK sign-in returned no result" : "VK sign-in was canceled"));
        }
        return true;
    }
}

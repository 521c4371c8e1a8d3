// Stand-in for the VK SDK's VKRequest: nothing goes over the network. Executing answers, on the
// main thread, with the current token's account: {"response":[{...}]} holding "id", "first_name",
// "last_name" and the fields named in the "fields" parameter ("contacts" gives "mobile_phone" and
// "home_phone"); with no current token the listener gets onError.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class VKRequest {

    /**
     * This stub's listener has only onComplete and onError, unlike the VK SDK's VKRequestListener,
     * which also has attemptFailed and onProgress.
     */
    public static abstract class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }

    private final String method;
    private final VKParameters params;

    public VKRequest(String method, VKParameters params) {
        this.method = method;
        this.params = params != null ? params : new VKParameters();
    }

    public void executeWithListener(final VKRequestListener listener) {
        final VKAccessToken token = VKAccessToken.currentToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    listener.onError(new VKError(method + ": no access token"));
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("response", new JSONArray().put(account(token.getFields())));
                    listener.onComplete(new VKResponse(json));
                } catch (JSONException e) {
                    listener.onError(new VKError(method + ": " + e.getMessage()));
                }
            }
        });
    }

    private JSONObject account(Map<String, String> fields) throws JSONException {
        Set<String> wanted = new LinkedHashSet<>();
        wanted.add("id");
        wanted.add("first_name");
        wanted.add("last_name");
        Object requested = params.get("fields");
        if (requested != null) {
            for (String name : String.valueOf(requested).split(",")) {
                name = name.trim();
                if (name.equals("contacts")) {
                    wanted.add("mobile_phone");
                    wanted.add("home_phone");
                } else if (!name.isEmpty()) {
                    wanted.add(name);
                }
            }
        }
        JSONObject user = new JSONObject();
        for (String name : wanted) {
            if (fields.containsKey(name)) {
                // Every value is stored as a JSON string, so "id" and "sex" come back as text,
                // whereas the VK API returns them as numbers.
                user.put(name, fields.get(name));
            }
        }
        return user;
    }
}

// Stand-in for the Facebook SDK's LoginManager: login starts an intent ("com.facebook.LOGIN", the
// permissions as the "permissions" string-list extra) for result with LOGIN_REQUEST_CODE; no screen
// exists for it. The result intent's String extras are the account's fields ("id", "first_name",
// "last_name", "email", "birthday", "gender", ...), which become the current AccessToken.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class LoginManager {

    public static final int LOGIN_REQUEST_CODE = 0xFB01;

    private static LoginManager instance;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new WeakHashMap<>();
    private Set<String> requestedPermissions = new LinkedHashSet<>();

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requestedPermissions = new LinkedHashSet<>(permissions);
        Intent intent = new Intent("com.facebook.LOGIN");
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /**
     * Called by the managers CallbackManager.Factory creates. Returns false for other request
     * codes; otherwise answers the callback registered for that manager and returns true.
     */
    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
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
            AccessToken token = new AccessToken(fields);
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) {
                callback.onSuccess(new LoginResult(token, requestedPermissions));
            }
        } else if (callback != null) {
            if (resultCode == Activity.RESULT_OK) {
                callback.onError(new FacebookException("Facebook sign-in returned no result"));
            } else {
                callback.onCancel();
            }
        }
        return true;
    }
}

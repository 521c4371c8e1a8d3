// Stand-in for the Facebook SDK's GraphRequest: nothing goes over the network. executeAsync
// answers, on the main thread, with the token's account fields named in the "fields" parameter
// (all of them if there is none); with no token the response carries an error and no object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public void executeAsync() {
        final String fieldsParam = parameters.getString("fields");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (token == null) {
                    callback.onCompleted(null, new GraphResponse(null,
                            new FacebookRequestError(new FacebookException("No access token"))));
                    return;
                }
                try {
                    JSONObject object = me(token.getFields(), fieldsParam);
                    callback.onCompleted(object, new GraphResponse(object, null));
                } catch (JSONException e) {
                    callback.onCompleted(null, new GraphResponse(null,
                            new FacebookRequestError(new FacebookException(e.getMessage()))));
                }
            }
        });
    }

    private static JSONObject me(Map<String, String> fields, String fieldsParam) throws JSONException {
        JSONObject object = new JSONObject();
        if (fieldsParam == null) {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                object.put(e.getKey(), e.getValue());
            }
            return object;
        }
        // Only plain comma-separated names are matched. Graph API field expansion, with braces or
        // modifiers, is not parsed, so a name like that matches no stored field and is left out.
        for (String name : fieldsParam.split(",")) {
            name = name.trim();
            if (fields.containsKey(name)) {
                object.put(name, fields.get(name));
            }
        }
        return object;
    }
}

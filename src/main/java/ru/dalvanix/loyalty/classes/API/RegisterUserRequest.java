/*
 * Builds the JSON body for a registration request from public fields the caller sets first. Login
 * is always written, while password and transactionId are added only when they are non-null.
 */
package ru.dalvanix.loyalty.classes.API;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUserRequest {
    public String login;
    public String password;
    public String transactionId;

    public RegisterUserRequest() {

    }

    public JSONObject formatData() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("login", login);

        if(password != null) {
            jsonObject.put("password", password);
        }

        if(transactionId != null) {
            jsonObject.put("transactionId", transactionId);
        }

        return jsonObject;
    }
}

/*
 * Parses a registration reply, given as a JSON string, into the inherited success, errorCode and
 * errorText fields plus the optional transactionId and userId.
 */
package ru.dalvanix.loyalty.classes.API;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalvanix.loyalty.classes.ResponseInfo;

public class RegisterUserResponse extends ResponseInfo {
    public String transactionId;
    public String userId;
    public boolean isAccountRecovery;

    public RegisterUserResponse(String rootParam) throws JSONException {
        JSONObject rootObject = new JSONObject(rootParam);

        // A missing success key makes getInt throw JSONException, and only the value 1 counts as
        // success.
        success = rootObject.getInt("success") == 1;

        errorCode = rootObject.optInt("errorCode", -1);
        errorText = rootObject.optString("errorText");

        String transactionIdLocal = rootObject.optString("transactionId", null);
        if(transactionIdLocal != null) {
            this.transactionId = transactionIdLocal;
        }

        String userIdLocal = rootObject.optString("userId", null);
        // isAccountRecovery is read only when userId is present, and it is then required, so a
        // userId without it throws.
        if(userIdLocal != null) {
            this.userId = userIdLocal;
            this.isAccountRecovery = rootObject.getInt("isAccountRecovery") == 1;
        }
    }
}

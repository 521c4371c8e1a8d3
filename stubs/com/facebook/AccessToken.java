// Stand-in for the Facebook SDK's AccessToken: keeps the signed-in account's fields (from the
// sign-in result) for the "me" request.
package com.facebook;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AccessToken {

    private static AccessToken current;

    private final Map<String, String> fields;

    public AccessToken(Map<String, String> fields) {
        this.fields = Collections.unmodifiableMap(new LinkedHashMap<>(fields));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return fields.get("id");
    }

    Map<String, String> getFields() {
        return fields;
    }
}

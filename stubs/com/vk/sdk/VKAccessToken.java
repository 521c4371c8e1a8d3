// Stand-in for the VK SDK's access token: keeps the signed-in account's fields (from the sign-in
// result) for the users.get request; email is the "email" field.
package com.vk.sdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class VKAccessToken {

    private static VKAccessToken current;

    public String email;

    private final Map<String, String> fields;

    public VKAccessToken(Map<String, String> fields) {
        this.fields = Collections.unmodifiableMap(new LinkedHashMap<>(fields));
        this.email = fields.get("email");
    }

    public static synchronized VKAccessToken currentToken() {
        return current;
    }

    static synchronized void setCurrentToken(VKAccessToken token) {
        current = token;
    }

    /** The account's fields, as the sign-in result carried them. */
    public Map<String, String> getFields() {
        return fields;
    }
}

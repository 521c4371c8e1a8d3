// Stand-in for the Facebook SDK's LoginResult: the new token and the permissions granted.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginResult {

    private final AccessToken accessToken;
    private final Set<String> grantedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> grantedPermissions) {
        this.accessToken = accessToken;
        this.grantedPermissions = Collections.unmodifiableSet(new LinkedHashSet<>(grantedPermissions));
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * Here, LoginManager passes every requested permission, granted or not.
     */
    public Set<String> getRecentlyGrantedPermissions() {
        return grantedPermissions;
    }
}

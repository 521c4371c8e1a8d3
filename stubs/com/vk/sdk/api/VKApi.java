// Stand-in for the VK SDK's VKApi: entry point to the users methods.
package com.vk.sdk.api;

import com.vk.sdk.api.methods.VKApiUsers;

public final class VKApi {

    private VKApi() {
    }

    public static VKApiUsers users() {
        return new VKApiUsers();
    }
}

// Stand-in for the VK SDK's VKParameters: request parameters as a map.
package com.vk.sdk.api;

import java.util.HashMap;

public class VKParameters extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    /** Builds parameters from key, value pairs; a trailing key without a value is ignored. */
    public static VKParameters from(Object... args) {
        VKParameters parameters = new VKParameters();
        for (int i = 0; i + 1 < args.length; i += 2) {
            parameters.put(String.valueOf(args[i]), args[i + 1]);
        }
        return parameters;
    }
}

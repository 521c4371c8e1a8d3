// Stand-in for the OneSignal push SDK: sendTag only keeps the tags in memory, nothing is sent.
package com.onesignal;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class OneSignal {

    private static final Map<String, String> tags = new LinkedHashMap<>();

    private OneSignal() {
    }

    /** Sets a tag; a null value removes it. */
    public static synchronized void sendTag(String key, String value) {
        if (value == null) {
            tags.remove(key);
        } else {
            tags.put(key, value);
        }
    }

    /** Read-back for tests: an unmodifiable copy of the current tags. */
    public static synchronized Map<String, String> getTags() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(tags));
    }
}

// Stand-in for the VK SDK's VKUtil: there are no certificate fingerprints to report.
package com.vk.sdk.util;

import android.content.Context;

public final class VKUtil {

    private VKUtil() {
    }

    public static String[] getCertificateFingerprint(Context context, String packageName) {
        return new String[0];
    }
}

// Stand-in for the Google Maps SDK's MapsInitializer: there is nothing to initialise.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Always succeeds; returns 0. */
    public static int initialize(Context context) {
        return 0;
    }
}

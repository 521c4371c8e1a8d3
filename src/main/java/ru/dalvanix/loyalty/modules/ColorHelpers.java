/*
 * Static pass-throughs that hand each colour read or write straight to SettingsUtils with the same
 * arguments, adding no logic or defaults.
 */
package ru.dalvanix.loyalty.modules;

import android.content.Context;

/**
 * The getters read and the setters store the cafe's colours through SettingsUtils.
 */
public class ColorHelpers {

    public static int getPrimaryColor(Context context){
        return SettingsUtils.getPrimaryColor(context);
    }

    /**
     * OfferDetailsFragment reads this value to tint its translucent background.
     */
    public static int getSecondaryColor(Context context){
        return SettingsUtils.getSecondaryColor(context);
    }

    public static void setPrimaryColor(Context context, int color){
        SettingsUtils.setPrimaryColor(context, color);
    }

    public static void setSecondaryColor(Context context, int color){
        SettingsUtils.setSecondaryColor(context, color);
    }
}

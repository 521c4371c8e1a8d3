package ru.dalvanix.loyalty.modules;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import ru.dalvanix.loyalty.R;

/**
 * The getters read fixed colour resources. The setters store the value through SettingsUtils.
 */
public class ColorHelpers {

    public static int getPrimaryColor(Context context){
        return ContextCompat.getColor(context, R.color.primaryColor);
    }

    public static int getSecondaryColor(Context context){
        return ContextCompat.getColor(context, R.color.secondaryColor);
    }

    public static void setPrimaryColor(Context context, int color){
        SettingsUtils.setPrimaryColor(context, color);
    }

    public static void setSecondaryColor(Context context, int color){
        SettingsUtils.setSecondaryColor(context, color);
    }
}

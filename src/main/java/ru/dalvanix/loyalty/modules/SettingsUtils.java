/*
 * Wraps one private SharedPreferences file that holds the user id, the two theme colors, the raw
 * cafe and user JSON caches, the user's phone and the time an SMS check was sent. Every getter
 * opens the file by the same name and returns a fixed default when the key is absent: null for
 * strings, white for colors. Most setters commit synchronously, so a read right after sees the new
 * value; the SMS time is saved with apply and stored as an ObjectSerializer string.
 */
package ru.dalvanix.loyalty.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.Date;

public class SettingsUtils {

    /**
     * Every method opens this one file in private mode, so all keys share it and must stay
     * distinct.
     */
    static final String kPreferencesName = "MyPreferences";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    /**
     * Preference keys; renaming one makes values saved under the old name unreadable.
     */
    static final String kUserId = "USER_ID";
    static final String kPrimaryColor = "PRIMARY_COLOR";
    static final String kSecondaryColor = "SECONDARY_COLOR";
    static final String kCafeInfoCache = "CAFE_INFO_CACHE";
    static final String kUserInfoCache = "USER_INFO_CACHE";
    static final String kValidateSMSSendTime = "VALIDATE_SEND_TIME";
    static final String kUserPhone = "USER_PHONE";

    // get user ID from application settings
    public static String getUserId(Context appContext) {

        SharedPreferences prefs = appContext.getSharedPreferences(kPreferencesName, Context.MODE_PRIVATE);
        return prefs.getString(kUserId, null);
    }

    // set user ID in application settings
    public static void setUserId(Context appContext, String userId) {

        SharedPreferences.Editor ed = appContext.getSharedPreferences(kPreferencesName, Context.MODE_PRIVATE).edit();
        ed.putString(kUserId, userId);
        // commit writes to disk before returning, so a following getUserId sees the new id.
        ed.commit();
    }

    public static int getPrimaryColor(Context appContext) {

        SharedPreferences prefs = appContext.getSharedPreferences(kPreferencesName, Context.MODE_PRIVATE);
        // Returns white until a color has been stored.
        return prefs.getInt(kPrimaryColor, Color.WHITE);
    }

    public static int getSecondaryColor(Context appContext) {

        SharedPreferences prefs = appContext.getSharedPreferences(kPreferencesName, Context.MODE_PRIVATE);
        return prefs.getInt(kSecondaryColor, Color.WHITE);
    }

    public static void setPrimaryColor(Context appContext, int color) {

        SharedPreferences.Editor ed = appContext.getSharedPreferences(kPreferencesName, Context.MODE_PRIVATE).edit();
        ed.putInt(kPrimaryColor, color);
        ed.commit();
    }

    public static void setSecondaryColor(Context appContext, int color) {

        SharedPreferences.Editor ed = appContext.getSharedPreferences(kPreferencesName, Context.MODE_PRIVATE).edit();
        ed.putInt(kSecondaryColor, color);
        ed.commit();
    }

    public static String getCafeInfoCache(Context appContext) {

        SharedPreferences prefs = appContext.getSharedPreferences(kPreferencesName, Context.MODE_PRIVATE);
        // Null when nothing was cached; DataHelper.parseCacheCafeInfo treats null and "" alike.
        return prefs.getString(kCafeInfoCache, null);
    }

    public static void setCafeInfoCache(Context appContext, String value) {

        SharedPreferences.Editor ed = appContext.getSharedPreferences(kPreferencesName, Context.MODE_PRIVATE).edit();
        ed.putString(kCafeInfoCache, value);
        ed.commit();
    }

    public static String getUserInfoCache(Context appContext) {

        SharedPreferences prefs = appContext.getSharedPreferences(kPreferencesName, Context.MODE_PRIVATE);
        return prefs.getString(kUserInfoCache, null);
    }

    public static void setUserInfoCache(Context appContext, String value) {

        SharedPreferences.Editor ed = appContext.getSharedPreferences(kPreferencesName, Context.MODE_PRIVATE).edit();
        ed.putString(kUserInfoCache, value);
        ed.commit();

    }

    public static void setValidateSMSSendTime(Context appContext) {

        SharedPreferences.Editor ed = appContext.getSharedPreferences(kPreferencesName, Context.MODE_PRIVATE).edit();
        // The current time is stored as an ObjectSerializer string, not as a number.
        ed.putString(kValidateSMSSendTime, ObjectSerializer.serialize(new Date()));
        // apply saves in the background, unlike the commit calls elsewhere in this class.
        ed.apply();
    }

    public static Date getValidateSMSSendTime(Context appContext) {

        SharedPreferences prefs = appContext.getSharedPreferences(kPreferencesName, Context.MODE_PRIVATE);
        String timeString = prefs.getString(kValidateSMSSendTime, null);
        if (timeString == null)
            return null;

        // Null both when nothing was saved and when the string cannot be read back; a stored ""
        // also decodes to null.
        return (Date) ObjectSerializer.deserialize(timeString);
    }

    public static String getUserPhone(Context appContext) {

        SharedPreferences prefs = appContext.getSharedPreferences(kPreferencesName, Context.MODE_PRIVATE);
        return prefs.getString(kUserPhone, null);
    }

    public static void setUserPhone(Context appContext, String value) {

        SharedPreferences.Editor ed = appContext.getSharedPreferences(kPreferencesName, Context.MODE_PRIVATE).edit();
        ed.putString(kUserPhone, value);
        ed.commit();
    }

}

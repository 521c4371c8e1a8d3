/*
 * Small stateless helpers for the screens: screen size and dp conversion, phone number formatting,
 * date and points text, press highlights in the theme colors, alert and confirm dialogs, a GUID
 * pattern check, showing the keyboard and a map camera centered on the cafe points. The selectors
 * take their colors from ColorHelpers, and formatDateTime uses the same dd.MM.yyyy pattern that
 * DataHelper parses.
 */
package ru.dalvanix.loyalty.modules;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import ru.dalvanix.loyalty.BuildConfig;
import ru.dalvanix.loyalty.classes.MapInfo;

public class UIUtils {

    public static Point getScreenSize(Context context) {

        Display screen = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point screenSize = new Point();

        screen.getSize(screenSize);

        return screenSize;
    }

    // returns number of pixels corresponding to dp value of current device
    public static int getPixelsInDp(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds half up: 3 dp at density 1.5 is 4.5, plus 0.5 gives
        // 5 pixels.
        int pixels = (int) (dp * scale + 0.5f);

        return pixels;
    }

    // returns DP units of current device
    public static float getScreenDpValue(Context context) {
        // getSystem is static, so this reads the system density rather than anything tied to the
        // given context.
        return context.getResources().getSystem().getDisplayMetrics().density;
    }

    public static boolean isTelephonyEnabled(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // True only when a SIM is present and ready, not merely when the device has a phone radio.
        if(telephonyManager != null && telephonyManager.getSimState()==TelephonyManager.SIM_STATE_READY) {
            return true;
        }
        return false;
    }

    /**
     * @param phoneNumber String in format: +7 (abc) xyz-gh-ij
     * @return Clear phone number (without any additional symbols)
     */
    public static String getClearPhoneNumber(String phoneNumber) {
        // Only parentheses, hyphens and spaces are removed, so "+7 (123) 456-78-90" becomes
        // "+71234567890" and the plus sign stays.
        return phoneNumber.replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
    }

    /** Converts string phone number with 11-digits format to string with format +7 (abc) xyz-gh-ij.  */
    public static String formatPhoneNumber(String phoneNumber) {

        try {
            // Expects "+7" followed by ten digits; indexes 2 to 12 skip the prefix, so
            // "+71234567890" becomes "+7 (123) 456-78-90".
            return String.format("+7 (%s) %s-%s-%s", phoneNumber.substring(2, 5)
                    , phoneNumber.substring(5, 8), phoneNumber.substring(8, 10), phoneNumber.substring(10, 12));
        } catch (Exception e) {
            e.printStackTrace();
            // A string shorter than 12 characters throws inside substring and is returned
            // unchanged.
            return phoneNumber;
        }
    }

    public static String formatPointsString(int amount) {
        // The same suffix is used for every amount.
        return String.format("%d баллов", amount);
    }

    public static String formatDateTime(Date date) {
        if (date == null)
            return "";

        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        return format.format(date);
    }

    public static StateListDrawable getPrimaryColorSelector(Context appContext) {
        return UIUtils.getColorSelector(appContext, ColorHelpers.getPrimaryColor(appContext));
    }

    public static StateListDrawable getSecondaryColorSelector(Context appContext) {
        return UIUtils.getColorSelector(appContext, ColorHelpers.getSecondaryColor(appContext));
    }

    private static StateListDrawable getColorSelector(Context appContext, int color) {

        // Alpha 64 out of 255 gives about a quarter opacity over the theme color.
        int alpha = 64;
        color = ColorUtils.setAlphaComponent(color, alpha);

        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.setExitFadeDuration(250);
        // A StateListDrawable picks the first matching state, so the empty catch-all state must be
        // added last or it would hide the pressed and activated ones.
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
        stateDrawable.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(color));
        stateDrawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));

        return stateDrawable;
    }

    public static void showAlertDialog(Context context, String message, String buttonText) {
        showAlertDialog(context, message, buttonText, null);
    }

    public static void showAlertDialog(Context context, String message, String buttonText, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(message);
        // Not cancelable, so only the button closes the dialog; with a null listener it just
        // dismisses.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(buttonText, okListener);
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    public static void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(message);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton("Да", okListener);
        dialogBuilder.setNegativeButton("Отмена", cancelListener);
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    public static boolean isCorrectGuid(String str) {
        // Five groups of 8, 4, 4, 4 and 12 characters, letters of any case or digits, not only
        // hex; matches() requires the whole string to fit.
        String pattern = "[\\da-zA-Z]{8}-([\\da-zA-Z]{4}-){3}[\\da-zA-Z]{12}";

        return Pattern.compile(pattern).matcher(str).matches();
    }

    public static void requestKeyboardFocus(final Context context, final EditText editText) {
        // Does nothing when the field already has focus, so a repeated call does not show the
        // keyboard again.
        if (context != null && editText != null && !editText.hasFocus()) {
            editText.requestFocus();
            // The keyboard is shown 50 ms later, after the focus request, from the view's message
            // queue.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager)
                            context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(editText, 0);
                }
            }, 50);
        }
    }

    public static String getAppVersionString() {
        // Produces "v1.2.2 (build 83)" from the build's version name and code.
        return String.format("v%s (build %d)", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE);
    }

    /**
     * Centers the camera on the plain average of all points at zoom level 12; for example, (55.0,
     * 37.0) and (56.0, 38.0) give the center (55.5, 37.5).
     */
    public static CameraUpdate calculateCenterCameraUpdate(ArrayList<MapInfo> mapItems) {
        double avgLat = 0, avgLng = 0;
        for (MapInfo mapInfo : mapItems) {
            avgLat += mapInfo.lat;
            avgLng += mapInfo.lng;
        }
        avgLng /= mapItems.size();
        avgLat /= mapItems.size();
        return CameraUpdateFactory.newLatLngZoom(new LatLng(avgLat, avgLng), 12);
    }
}

/*
 * Checks the text and call button of UserBlockedActivity for both values of the isBlocked extra.
 * open builds the activity with that extra through Robolectric. The blocked case first loads the
 * cafe data and marks the SIM ready, then checks the dial intent that the call button starts.
 */
package ru.dalvanix.loyalty;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.dalvanix.loyalty.activities.UserBlockedActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserBlockedTest extends AppTest {

    private UserBlockedActivity open(boolean blocked) {
        Intent intent = new Intent(context, UserBlockedActivity.class).putExtra("isBlocked", blocked);
        return Robolectric.buildActivity(UserBlockedActivity.class, intent).setup().get();
    }

    private static String text(UserBlockedActivity activity) {
        return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void showsBlockedTextAndDialsCafe() {
        loadData();
        // Set before open, so this state already holds while the activity is created and the
        // button is clicked.
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        UserBlockedActivity activity = open(true);
        assertTrue(text(activity).startsWith("Ваша учетная запись была заблокирована"));
        Button call = activity.findViewById(R.id.callPhoneButton);
        assertEquals("+7 (812) 123-45-67", call.getText().toString());

        call.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The shown number "+7 (812) 123-45-67" reaches the dialer without spaces, brackets or
        // dashes, as tel:+78121234567.
        assertEquals("tel:+78121234567", dial.getDataString());
        // A second activity built with isBlocked false shows the not-found text instead.
        assertTrue(text(open(false)).startsWith("Не удалось найти учетную запись"));
    }
}

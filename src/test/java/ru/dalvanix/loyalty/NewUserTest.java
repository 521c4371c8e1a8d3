/*
 * Drives the new-user screen through Robolectric. Each test registers a phone with the test server
 * and opens the activity with the isAccountRecovery extra set or cleared. It then checks one of
 * two paths: an entered name is saved and the drawer opens, or recovery of an account that already
 * has a name shows the recovery view, whose close button leads to the drawer.
 */
package ru.dalvanix.loyalty;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ru.dalvanix.loyalty.activities.DrawerActivity;
import ru.dalvanix.loyalty.activities.NewUserActivity;
import ru.dalvanix.loyalty.classes.UserInfo;
import ru.dalvanix.loyalty.modules.DataHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewUserTest extends AppTest {

    /**
     * Builds the activity from an intent carrying the recovery flag and returns only once
     * loadingView is GONE, so callers act on a screen whose first load is over.
     */
    private NewUserActivity open(boolean recovery) {
        Intent intent = new Intent(context, NewUserActivity.class).putExtra("isAccountRecovery", recovery);
        NewUserActivity activity = Robolectric.buildActivity(NewUserActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Waits for the activity to start finishing before reading the next started intent from its
     * shadow, so the check runs after the screen has handed off.
     */
    private static void assertStartedDrawer(NewUserActivity activity) {
        waitFor(() -> activity.isFinishing());
        assertEquals(DrawerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savesNameAndOpensDrawer() {
        registerUser(newPhone());
        NewUserActivity activity = open(false);
        EditText name = activity.findViewById(R.id.nameEditText);
        View accept = activity.findViewById(R.id.acceptButton);

        // A name of only spaces must be rejected: a toast appears, the loading overlay stays
        // hidden and no activity is started.
        name.setText("   ");
        accept.performClick();
        assertEquals("Необходимо указать имя", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Surrounding spaces are dropped, so " Иван " is stored as "Иван" with userNameFilled set;
        // the values are read after loadData rather than from the screen.
        name.setText(" Иван ");
        accept.performClick();
        assertStartedDrawer(activity);
        loadData();
        assertEquals("Иван", DataHelper.getUserInfo().userName);
        assertTrue(DataHelper.getUserInfo().userNameFilled);
    }

    @Test
    public void recoveryWithKnownNameOffersDrawer() {
        String phone = newPhone();
        // The user is registered, given a name, then registered again with the same phone, so the
        // screen opens as recovery of an account that already has a name.
        registerUser(phone);
        UserInfo info = new UserInfo();
        info.userName = "Анна";
        info.phone = phone;
        saveUser(info);
        registerUser(phone);

        NewUserActivity activity = open(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.accountRecoveryView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.newUserView).getVisibility());
        activity.findViewById(R.id.closeButton).performClick();
        assertStartedDrawer(activity);
    }
}

package ru.dalvanix.loyalty;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import example.loyaltyservice.LoyaltyApiServer;
import ru.dalvanix.loyalty.activities.DrawerActivity;
import ru.dalvanix.loyalty.classes.API.RegisterUserRequest;
import ru.dalvanix.loyalty.classes.API.RegisterUserResponse;
import ru.dalvanix.loyalty.classes.BaseActivity;
import ru.dalvanix.loyalty.classes.CafeInfo;
import ru.dalvanix.loyalty.classes.UserInfo;
import ru.dalvanix.loyalty.modules.APILoaderHelper;
import ru.dalvanix.loyalty.modules.DataHelper;
import ru.dalvanix.loyalty.modules.SettingsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the replacement API server runs in-process with the data that ships in
 * stubs/, and the app is pointed at it before its first request.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    // One server for the whole run: the app reads the API address once, when APILoaderHelper loads.
    protected static final LoyaltyApiServer server = startServer();

    private static LoyaltyApiServer startServer() {
        try {
            LoyaltyApiServer s = new LoyaltyApiServer(new File("stubs/data/cafes.json"));
            s.start(0);
            System.setProperty("loyalty.api.url", s.getBaseUrl());
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int phoneCounter = 1000000;

    protected Context context;

    @Before
    public void resetApp() {
        context = RuntimeEnvironment.getApplication();
        BaseActivity.sessionDepth = 0;
    }

    /** A phone number no other test has used, in the form the app sends. */
    protected static String newPhone() {
        return "+7900" + (phoneCounter++);
    }

    /** Runs the main looper until the condition holds: Volley answers arrive there. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    fail("timed out");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers the phone through the app's own API calls and stores the user as the app does. */
    protected String registerUser(String phone) {
        final RegisterUserResponse[] answer = new RegisterUserResponse[1];
        RegisterUserRequest request = new RegisterUserRequest();
        request.login = phone;
        APILoaderHelper.registerUser(context, request, new APILoaderHelper.registerUserCompleted() {
            @Override
            public void completed(RegisterUserResponse response, boolean success) {
                answer[0] = response;
            }
        });
        waitFor(() -> answer[0] != null);

        request.transactionId = answer[0].transactionId;
        request.password = server.getLastCode(phone);
        answer[0] = null;
        APILoaderHelper.registerUser(context, request, new APILoaderHelper.registerUserCompleted() {
            @Override
            public void completed(RegisterUserResponse response, boolean success) {
                answer[0] = response;
            }
        });
        waitFor(() -> answer[0] != null);

        SettingsUtils.setUserId(context, answer[0].userId);
        SettingsUtils.setUserPhone(context, phone);
        return answer[0].userId;
    }

    /** Loads cafe and user data the way the splash screen does. */
    protected void loadData() {
        final int[] done = new int[1];
        APILoaderHelper.loadCafeData(context, success -> done[0]++);
        APILoaderHelper.loadUserData(context, success -> done[0]++);
        waitFor(() -> done[0] == 2);
    }

    /** Saves the user through the app's own postUserData call, as the new-user screen does. */
    protected void saveUser(UserInfo user) {
        final boolean[] saved = new boolean[1];
        APILoaderHelper.postUserData(context, user, success -> saved[0] = success);
        waitFor(() -> saved[0]);
    }

    /** The activity that the given one started last, created and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The controller of the drawer that startDrawer started last, to recreate it. */
    protected static ActivityController<DrawerActivity> drawerController;

    /** Starts the drawer and waits until its onStart reload of cafe and user data has settled. */
    protected static DrawerActivity startDrawer(Intent intent) {
        CafeInfo cafe = DataHelper.getCafeInfo();
        UserInfo user = DataHelper.getUserInfo();
        drawerController = Robolectric.buildActivity(DrawerActivity.class, intent).setup();
        DrawerActivity drawer = drawerController.get();
        waitFor(() -> DataHelper.getCafeInfo() != cafe && DataHelper.getUserInfo() != user);
        shadowOf(Looper.getMainLooper()).idle();
        return drawer;
    }

    protected static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return (AlertDialog) dialog;
    }

    protected static String alertMessage() {
        return ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString();
    }

    protected static void clickAlert(int which) {
        latestAlert().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static final int OK = DialogInterface.BUTTON_POSITIVE;
}

/*
 * Drives DrawerActivity through its menu, back handling, logout, support page and return from the
 * background. Each test opens the drawer for a newly registered user. The drawer replaces its
 * "main" fragment when its start-up reload of cafe and user data lands, so the tests wait for a
 * new instance of that fragment rather than for a fixed time. BaseActivity.sessionDepth decides
 * whether coming back to the foreground triggers a reload, and the tests check both outcomes.
 */
package ru.dalvanix.loyalty;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.dalvanix.loyalty.activities.DrawerActivity;
import ru.dalvanix.loyalty.activities.RegisterActivity;
import ru.dalvanix.loyalty.activities.SplashScreenActivity;
import ru.dalvanix.loyalty.activities.UserProfileActivity;
import ru.dalvanix.loyalty.classes.BaseActivity;
import ru.dalvanix.loyalty.classes.UserInfo;
import ru.dalvanix.loyalty.modules.DataHelper;
import ru.dalvanix.loyalty.modules.SettingsUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppTest {

    private ActivityController<DrawerActivity> controller;
    private DrawerActivity drawer;

    /**
     * The lifecycle is split so that the main fragment created in onCreate can be captured before
     * onStart begins the reload that replaces it.
     */
    private String open() {
        String userId = registerUser(newPhone());
        loadData();
        controller = Robolectric.buildActivity(DrawerActivity.class).create();
        drawer = controller.get();
        // Runs the transactions queued by onCreate, so main() finds the first fragment now instead
        // of after the looper turns.
        drawer.getSupportFragmentManager().executePendingTransactions();
        Fragment first = main();
        controller.start().postCreate(null).resume().visible();
        settle(first);
        return userId;
    }

    private void settle(Fragment old) {
        assertNotNull(old);
        // Waits for a different fragment under the "main" tag, then idles the looper once more so
        // the new page's posted work has run.
        waitFor(() -> main() != null && main() != old);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment main() {
        return drawer.getSupportFragmentManager().findFragmentByTag("main");
    }

    private Fragment page() {
        return drawer.getSupportFragmentManager().findFragmentById(R.id.activity_content);
    }

    private void menu(int item) {
        ((ListView) drawer.findViewById(R.id.list_slidermenu)).performItemClick(null, item, item);
        idle();
    }

    private String points() {
        ListView list = main().getView().findViewById(R.id.listView);
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.points_label)).getText().toString();
    }

    @Test
    public void menuPagesBackAndLogout() {
        String userId = open();
        // Menu positions used here: 1 main, 2 about cafe, 3 news, 4 profile screen, 5 logout.
        menu(2);
        assertEquals("about_cafe", page().getTag());
        drawer.onBackPressed();
        idle();
        assertEquals("main", page().getTag());
        menu(3);
        assertEquals("news", page().getTag());
        menu(1);
        assertEquals("main", page().getTag());
        menu(4);
        next(drawer, UserProfileActivity.class);

        drawer.showOfferDetailsFragment(1);
        idle();
        // Back from offer details must remove that page and show the very same main fragment
        // again, not a rebuilt one.
        Fragment mainPage = page();
        drawer.onBackPressed();
        idle();
        assertNull(drawer.getOfferDetailsFragment());
        assertSame(mainPage, page());

        // The OneSignal tag holds the user id while the user is logged in, and logout removes it.
        assertEquals(userId, OneSignal.getTags().get("userId"));
        menu(5);
        assertEquals("Вы действительно хотите выйти из аккаунта ?", alertMessage());
        // Confirming logout clears the stored user id, so the splash screen it starts goes on to
        // registration.
        clickAlert(OK);
        assertTrue(drawer.isFinishing());
        assertFalse(OneSignal.getTags().containsKey("userId"));
        assertNull(SettingsUtils.getUserId(context));
        Activity splash = next(drawer, SplashScreenActivity.class);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        next(splash, RegisterActivity.class);
    }

    @Test
    public void comingBackToForegroundReloadsMainPage() {
        open();
        assertEquals("0", points());
        // The drawer is the only started activity, so stopping it brings sessionDepth to 0. The
        // restart below makes it 1, which counts as coming back to the foreground.
        controller.pause().stop();
        assertEquals(0, BaseActivity.sessionDepth);

        UserInfo user = DataHelper.getUserInfo().clone();
        user.userName = "Иван";
        // The profile is changed on the server while the app is in the background. After the
        // reload, the main page shows the server's new points total: 60 for this change, against 0
        // before.
        saveUser(user);

        Fragment before = main();
        controller.restart().resume();
        settle(before);
        assertEquals("60", points());
    }

    @Test
    public void loadsFinishingAfterStateIsSavedStillRebuildMainPage() {
        open();
        Fragment before = main();
        // State is saved before stop, so the loads started by reloadAfterBackground finish after
        // onSaveInstanceState, and the main page must still be replaced.
        controller.pause().saveInstanceState(new Bundle()).stop();
        drawer.reloadAfterBackground();
        settle(before);
    }

    @Test
    public void noReloadWhileAnotherScreenIsOnTop() throws InterruptedException {
        open();
        Fragment before = main();
        drawer.navigateToUserProfileActivity();
        next(drawer, UserProfileActivity.class);
        controller.pause().stop();
        controller.restart().resume();
        // The profile screen stays started: drawer plus profile gives 2, the drawer's stop gives 1
        // and its restart gives 2 again. onStart therefore never sees 1 and does not reload.
        assertEquals(2, BaseActivity.sessionDepth);
        // Gives any reload time to happen before checking that the main fragment is still the same
        // instance.
        Thread.sleep(500);
        idle();
        assertSame(before, main());
    }

    @Test
    public void supportMessageIsSent() {
        open();
        drawer.showSupportFragment();
        idle();
        // nanoTime makes the text unique, because the one server kept for the whole run holds the
        // support messages from every test.
        String text = "Не начислились баллы " + System.nanoTime();
        ((EditText) drawer.findViewById(R.id.message_edit_text)).setText(text);
        drawer.findViewById(R.id.send_button).performClick();
        waitFor(() -> server.getSupportMessages().contains(text));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Сообщение отправлено", alertMessage());
    }
}

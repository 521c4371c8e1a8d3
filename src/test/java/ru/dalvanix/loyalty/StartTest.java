/*
 * Drives SplashScreenActivity under Robolectric and checks which activity it starts next. route
 * builds a fresh splash, waits until it is finishing and compares the class of the started intent.
 * Between calls the tests change stored user state or swap the server on its port, so each call
 * sees what earlier steps left.
 */
package ru.dalvanix.loyalty;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import example.loyaltyservice.LoyaltyApiServer;

import ru.dalvanix.loyalty.activities.DrawerActivity;
import ru.dalvanix.loyalty.activities.NewUserActivity;
import ru.dalvanix.loyalty.activities.RegisterActivity;
import ru.dalvanix.loyalty.activities.SplashScreenActivity;
import ru.dalvanix.loyalty.activities.UserBlockedActivity;
import ru.dalvanix.loyalty.classes.UserInfo;
import ru.dalvanix.loyalty.modules.SettingsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    private SplashScreenActivity splash;

    /**
     * Each call replaces the splash field with a new activity, and the returned intent lets
     * callers read extras.
     */
    private Intent route(Class<?> expected) {
        splash = Robolectric.setupActivity(SplashScreenActivity.class);
        waitFor(() -> splash.isFinishing());
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void routesByUserState() {
        route(RegisterActivity.class);
        SettingsUtils.setUserId(context, UUID.randomUUID().toString());
        route(RegisterActivity.class);
        registerUser("+79990000007");
        assertTrue(route(UserBlockedActivity.class).getBooleanExtra("isBlocked", false));

        // A new phone registers without being blocked, and until saveUser stores a name and phone
        // it routes to NewUserActivity.
        String phone = newPhone();
        registerUser(phone);
        route(NewUserActivity.class);
        UserInfo info = new UserInfo();
        info.userName = "Анна";
        info.phone = phone;
        saveUser(info);
        route(DrawerActivity.class);
    }

    @Test
    public void retriesThenUsesCacheWhenServerFails() throws Exception {
        // Reused so both servers answer where the app connects.
        int port = server.getPort();
        server.stop();
        // A new install whose first answer lacks the cafe's fields has no cache to fall back on.
        File data = File.createTempFile("cafes", ".json");
        Files.writeString(data.toPath(), "{\"cafes\":{\"" + BuildConfig.APPLICATION_ID + "\":{\"title\":\"x\"}}}");
        LoyaltyApiServer badServer = new LoyaltyApiServer(data);
        badServer.start(port);
        try {
            splash = Robolectric.setupActivity(SplashScreenActivity.class);
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals("Ошибка загрузки данных с сервера", alertMessage());
            assertEquals("Повторить", latestAlert().getButton(OK).getText().toString());
            badServer.stop();
            // The normal server is back before the retry button is pressed, so the retry loads and
            // routes on.
            server.start(port);
            clickAlert(OK);
            waitFor(() -> splash.isFinishing());
            assertEquals(RegisterActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

            // With the server down, routing still reaches RegisterActivity from the data kept
            // after the successful load.
            server.stop();
            route(RegisterActivity.class);
        } finally {
            badServer.stop();
            data.delete();
            server.stop();
            server.start(port);
        }
    }
}

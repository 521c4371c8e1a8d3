package ru.dalvanix.loyalty;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.dalvanix.loyalty.modules.UIUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test (surefire runs it only when asked for by name): starts
 * the app from its launcher activity against the replacement server and prints each screen. With
 * -Dphone=9001234567 it registers that phone with the code the server sends; with -Dname=Иван it
 * then fills the name and goes on to the main page.
 */
public class AppLauncher extends AppTest {

    @Test
    public void launch() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = show(waitForNext(start(launch)));
        String phone = System.getProperty("phone"), name = System.getProperty("name");
        if (phone == null)
            return;

        ((EditText) screen.findViewById(R.id.phoneEditText)).setText(phone);
        screen.findViewById(R.id.loginButton).performClick();
        final View codeRow = screen.findViewById(R.id.codeContainerView);
        waitFor(() -> codeRow.getVisibility() == View.VISIBLE);
        show(screen);
        String login = UIUtils.getClearPhoneNumber(((EditText) screen.findViewById(R.id.phoneEditText)).getText().toString());
        ((EditText) screen.findViewById(R.id.codeEditText)).setText(server.getLastCode(login));
        screen = show(waitForNext(screen));
        if (name == null)
            return;

        ((EditText) screen.findViewById(R.id.nameEditText)).setText(name);
        screen.findViewById(R.id.acceptButton).performClick();
        show(waitForNext(screen));
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Activity waitForNext(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Prints the screen's title and its visible texts: [field], (button), plain text. */
    private static Activity show(Activity screen) throws Exception {
        for (int i = 0; i < 20; i++) {   // lets its data requests settle
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + ((AppCompatActivity) screen).getSupportActionBar().getTitle());
        print(screen.getWindow().getDecorView());
        return screen;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && !(view.getParent() instanceof android.support.v7.widget.Toolbar)) {
            CharSequence text = ((TextView) view).getText();
            if (view instanceof EditText)
                System.out.println("  [" + (text.length() > 0 ? text : ((TextView) view).getHint()) + "]");
            else if (text.length() > 0)
                System.out.println(view instanceof Button ? "  (" + text + ")" : "  " + text);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}

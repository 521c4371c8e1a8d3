/*
 * Walks the SMS registration screen. Typing a phone formats it on entry, and requesting a code
 * reveals the code field and a resend countdown. Entering the code the test server sent finishes
 * the screen and starts the new-user screen, with the user id and phone stored. The controller and
 * views are kept in fields, so a test can pause and resume the same activity. The second test
 * covers empty and short phones, an empty or wrong code, going back to edit the phone, and
 * resending once the countdown is over.
 */
package ru.dalvanix.loyalty;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import ru.dalvanix.loyalty.activities.NewUserActivity;
import ru.dalvanix.loyalty.activities.RegisterActivity;
import ru.dalvanix.loyalty.modules.ObjectSerializer;
import ru.dalvanix.loyalty.modules.SettingsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTest {

    private ActivityController<RegisterActivity> controller;
    private RegisterActivity activity;
    private EditText phoneField, codeField;
    private Button loginButton;

    private void open() {
        controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        activity = controller.get();
        phoneField = activity.findViewById(R.id.phoneEditText);
        codeField = activity.findViewById(R.id.codeEditText);
        loginButton = activity.findViewById(R.id.loginButton);
    }

    private void requestCode(String phone) {
        // The field takes the digits after the +7 prefix, so "+79001234567" is typed as
        // "9001234567".
        phoneField.setText(phone.substring(2));
        loginButton.performClick();
        waitFor(() -> activity.findViewById(R.id.codeContainerView).getVisibility() == View.VISIBLE);
    }

    private Intent started() {
        // Registration ends by finishing this screen; only then is the started intent checked to
        // be the new-user screen.
        waitFor(() -> activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewUserActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void registersWithSmsCode() {
        open();
        phoneField.setText("9001234567");
        assertEquals("+7 (900) 123-45-67", phoneField.getText().toString());
        String phone = newPhone();
        requestCode(phone);
        assertEquals("Зарегистрироваться", loginButton.getText().toString());
        // Typing the code alone starts verification; no button press follows.
        codeField.setText(server.getLastCode(phone));

        // The default of true makes the check fail if the extra is missing, so the flag must be
        // present and false for a new phone.
        assertFalse(started().getBooleanExtra("isAccountRecovery", true));
        assertEquals(phone, SettingsUtils.getUserPhone(context));
        assertTrue(SettingsUtils.getUserId(context).length() > 0);
    }

    @Test
    public void refusesBadInputAndResendsCode() throws Exception {
        open();
        phoneField.setText("");
        loginButton.performClick();
        assertEquals("Необходимо указать телефон", ShadowToast.getTextOfLatestToast());
        phoneField.setText("900123");
        loginButton.performClick();
        assertEquals("Неверный формат номера телефона", ShadowToast.getTextOfLatestToast());

        String phone = newPhone();
        requestCode(phone);
        TextView resendLabel = activity.findViewById(R.id.resendSmsLabel);
        View resendButton = activity.findViewById(R.id.resendSmsButton);
        waitFor(() -> resendLabel.getVisibility() == View.VISIBLE);
        assertTrue(resendLabel.getText().toString().startsWith("Код можно отправить повторно через"));
        // While the countdown label shows, the resend button must not be visible.
        assertTrue(resendButton.getVisibility() != View.VISIBLE);

        loginButton.performClick();
        assertEquals("Необходимо указать код", ShadowToast.getTextOfLatestToast());
        // A wrong code is also checked as it is typed, and it ends in an alert.
        codeField.setText("00000");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Неверный код подтверждения", alertMessage());
        clickAlert(OK);

        // Back from the code step returns to phone entry: the label is hidden, the phone field is
        // editable again and the button reads "Получить код".
        activity.onBackPressed();
        Thread.sleep(600);   // a countdown tick, if the timer still ran
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, resendLabel.getVisibility());
        assertTrue(phoneField.isEnabled());
        assertEquals("Получить код", loginButton.getText().toString());
        requestCode(phone);

        String firstCode = server.getLastCode(phone);
        // The activity is taken through pause, stop, restart and resume while the code step is
        // shown. Then the stored send time, serialized the same way as the app's value, is set
        // 30000 ms in the past so the resend button appears without waiting.
        controller.pause().stop().restart().resume();
        context.getSharedPreferences("MyPreferences", 0).edit().putString("VALIDATE_SEND_TIME",
                ObjectSerializer.serialize(new Date(System.currentTimeMillis() - 30000))).commit();
        waitFor(() -> resendButton.getVisibility() == View.VISIBLE);
        resendButton.performClick();
        waitFor(() -> resendLabel.getVisibility() == View.VISIBLE);
        // Resending must make the server issue a different code, and that new code must complete
        // registration.
        assertNotEquals(firstCode, server.getLastCode(phone));
        codeField.setText(server.getLastCode(phone));
        started();
    }
}

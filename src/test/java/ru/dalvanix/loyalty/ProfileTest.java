/*
 * Exercises the profile editor, which shows the user as rows of a ListView. Rows up to 7 show a
 * value label, and rows 9 and 10 show a social sign-in status. The helpers tap a row and idle the
 * main looper, fill the alert's edit field, pick a date in the datePicker dialog, or feed a
 * sign-in result back to the activity. The tests check validation messages, when the done button
 * is enabled, the confirm-on-back alert and how data from two sign-ins is merged.
 */
package ru.dalvanix.loyalty;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import ru.dalvanix.loyalty.activities.UserProfileActivity;
import ru.dalvanix.loyalty.classes.UserInfo;
import ru.dalvanix.loyalty.modules.DataHelper;
import ru.dalvanix.loyalty.modules.UIUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    private UserProfileActivity profile;
    private ListView list;

    /**
     * Registers a fresh phone, loads its data and opens the profile, keeping the activity and its
     * list in fields for the helpers below; returns the phone for format checks.
     */
    private String open() {
        String phone = newPhone();
        registerUser(phone);
        loadData();
        profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        list = profile.findViewById(R.id.listView);
        return phone;
    }

    private String row(int pos) {
        // Positions 0 to 7 hold value rows; from 8 on, the row's text is read from the
        // social-network status label instead.
        int id = pos < 8 ? R.id.value_label : R.id.social_network_status_text;
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
    }

    private void tap(int pos) {
        list.performItemClick(null, pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void edit(int pos, String text) {
        tap(pos);
        ((EditText) latestAlert().findViewById(R.id.edit_text)).setText(text);
        clickAlert(OK);
    }

    private void pickDate(Calendar date) {
        // Row 7 is the birth-date row and opens the date picker fragment tagged "datePicker".
        tap(7);
        DialogFragment picker = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(OK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean doneEnabled() {
        return profile.findViewById(R.id.done_button).isEnabled();
    }

    private void signIn(int pos, int result, String... extras) {
        tap(pos);
        Intent data = new Intent();
        // Extras are given as key, value pairs, so the count must be even.
        for (int i = 0; i < extras.length; i += 2)
            data.putExtra(extras[i], extras[i + 1]);
        // Answers the last startActivityForResult with the given code and extras, as the sign-in
        // screen would.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, result, data);
    }

    @Test
    public void editsAndSavesProfile() {
        String phone = open();
        // newPhone values start with +7900, so for "+79001234567" row 5 must read "+7 (900)
        // 123-45-67".
        assertEquals("+7 (900) " + phone.substring(5, 8) + "-" + phone.substring(8, 10) + "-" + phone.substring(10), row(5));
        assertEquals("20 баллов", row(4));
        assertFalse(doneEnabled());

        // Clearing the name shows the required-name message in the row and keeps done disabled; a
        // real name enables it.
        edit(3, "");
        assertEquals("Необходимо указать имя", row(3));
        assertFalse(doneEnabled());
        edit(3, "Иван");
        assertEquals("Иван", row(3));
        assertTrue(doneEnabled());

        // Tomorrow's date is refused with a toast, and the row still shows "40 баллов" for an
        // empty birth date.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(date);
        assertEquals("Дата рождения не может быть указана в будущем", ShadowToast.getTextOfLatestToast());
        assertEquals("40 баллов", row(7));
        date.set(1990, Calendar.MARCH, 5);
        pickDate(date);
        assertEquals("05.03.1990", row(7));

        profile.findViewById(R.id.done_button).performClick();
        waitFor(() -> profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        UserInfo saved = DataHelper.getUserInfo();
        assertEquals("Иван", saved.userName);
        assertEquals("05.03.1990", UIUtils.formatDateTime(saved.birthDate));
        // The expected total is written as 50 + 10 + 40; the 40 matches the bonus that the empty
        // birth-date row showed.
        assertEquals(50 + 10 + 40, (int) saved.pointsCount);
    }

    @Test
    public void backAsksOnlyWithUnsavedChanges() {
        open();
        // With no edits, back finishes at once.
        profile.onBackPressed();
        assertTrue(profile.isFinishing());

        profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        list = profile.findViewById(R.id.listView);
        // After an email edit, back must first ask. OK on that alert discards the change and
        // finishes.
        edit(6, "a@b.example");
        profile.onBackPressed();
        assertFalse(profile.isFinishing());
        assertTrue(alertMessage().startsWith("Внесенные изменения не будут сохранены"));
        clickAlert(OK);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void mergesVkAndFacebookAccounts() {
        open();
        // A cancelled VK sign-in shows an error toast, leaves the status row empty and does not
        // enable done.
        signIn(9, Activity.RESULT_CANCELED);
        waitFor(() -> "Ошибка получения данных из соц. сети".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", row(9));
        assertFalse(doneEnabled());

        // VK data fills name, surname, email and birth date, and the status turns into a check
        // mark.
        signIn(9, Activity.RESULT_OK, "id", "vk1", "first_name", "Пётр", "last_name", "Петров",
                "bdate", "01.02.1991", "email", "p@vk.example", "sex", "2");
        waitFor(() -> row(9).equals("✓"));
        assertEquals("Пётр", row(3));
        assertEquals("Петров", row(4));
        assertEquals("p@vk.example", row(6));
        assertEquals("01.02.1991", row(7));
        assertTrue(doneEnabled());

        // A later Facebook sign-in overwrites surname, email and date, and its birthday
        // "07/30/1988" is shown as 30.07.1988.
        signIn(10, Activity.RESULT_OK, "id", "fb1", "first_name", "Анна", "last_name", "Смирнова",
                "email", "a@fb.example", "birthday", "07/30/1988");
        waitFor(() -> row(10).equals("✓"));
        assertEquals("Смирнова", row(4));
        assertEquals("a@fb.example", row(6));
        assertEquals("30.07.1988", row(7));
    }
}

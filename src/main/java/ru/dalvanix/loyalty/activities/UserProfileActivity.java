/*
 * Shows the user's profile as a list. The user can edit name, surname and email in text dialogs,
 * set the birth date in a date picker, or fill the profile from a VK or Facebook login, and then
 * save it to the server. Every edit goes into userInfo, a clone of DataHelper's user info that the
 * adapter also displays, and shouldSaveData records whether anything changed. The done button and
 * the back confirmation both read that flag. Social logins come back through onActivityResult to
 * the VK SDK or the Facebook callback manager, and the profile request that follows feeds
 * getUserInfoFromSocialNetworkCompleted, which merges the returned values into userInfo.
 */
package ru.dalvanix.loyalty.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.util.VKUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import ru.dalvanix.loyalty.R;
import ru.dalvanix.loyalty.adapters.UserProfileAdapter;
import ru.dalvanix.loyalty.classes.BaseActivity;
import ru.dalvanix.loyalty.classes.UserInfo;
import ru.dalvanix.loyalty.modules.APILoaderHelper;
import ru.dalvanix.loyalty.modules.ColorHelpers;
import ru.dalvanix.loyalty.modules.DataHelper;
import ru.dalvanix.loyalty.modules.UIUtils;

import timber.log.Timber;

public class UserProfileActivity extends BaseActivity {

    private ListView listView;
    private Button backButton;
    private Button doneButton;
    private ProgressDialog progressDialog;

    /**
     * Built over the same userInfo object, so after userInfo is changed, notifyDataSetChanged is
     * enough to redraw the rows.
     */
    private UserProfileAdapter userProfileAdapter;
    private UserInfo userInfo;

    private static final int GOOGLE_SIGN_IN_CODE = 10200;
    private static final String OK_REDIRECT_URL = "okauth://okYOUR_APP_ID";

    /**
     * Becomes true once an edit changes a value or social data is merged. After that it is only
     * ORed with new changes, and only setupControls resets it, so editing a value back to its old
     * text keeps it true.
     */
    private boolean shouldSaveData;

    /**
     * Null until authorizeFB runs; onActivityResult forwards to it only once it has been created.
     */
    private CallbackManager facebookCallbackManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profile);

        listView = (ListView) findViewById(R.id.listView);
        backButton = (Button) findViewById(R.id.cancel_button);
        doneButton = (Button) findViewById(R.id.done_button);

        // Must run before the restore below, because showEditUserProfileValueDialog reads userInfo
        // and the adapter that setupControls creates.
        setupControls();
        setupColors();

        // A birthday picker restored after rotation has lost its listener and date, so it is
        // opened again from this screen.
        DialogFragment restoredPicker = (DialogFragment) getSupportFragmentManager().findFragmentByTag("datePicker");
        if (restoredPicker != null) {
            restoredPicker.dismiss();
            // Position 7 is the birthday row, so it reaches the date picker branch.
            showEditUserProfileValueDialog(7);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int pos, long l) {

                // Rows have fixed positions, as mapped in showEditUserProfileValueDialog: 3 name,
                // 4 surname, 5 phone, 6 email, 7 birthday.
                final int viewType = userProfileAdapter.getItemViewType(pos);

                // The list is disabled for 250 ms after each tap, so a quick second tap is ignored
                // rather than opening another dialog.
                listView.setEnabled(false);

                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        listView.setEnabled(true);
                    }

                }, 250);


                // editable profile value row
                if (viewType == 2) {

                    // The phone row never opens an editor from a tap.
                    if (pos == 5) {
                        return;
                    }
                    // Once userBirthdayFilled is set, the birthday row ignores taps.
                    if (pos == 7 && userInfo.userBirthdayFilled) {
                        return;
                    }

                    showEditUserProfileValueDialog(pos);
                }

                // social network row
                if (viewType == 4) {
                    navigateToSocialNetwork(pos);
                }
            }
        });
    }

    /**
     * Positions below 7 get a text dialog and any other position gets the date picker. In both,
     * userInfo is written only when the user confirms, so cancelling leaves it untouched.
     */
    private void showEditUserProfileValueDialog(final int pos) {

        LayoutInflater inflater = LayoutInflater.from(this);


        if (pos < 7) {

            String value = "";
            String title = "";

            View dialogView = inflater.inflate(R.layout.edit_user_profile_value_dialog_layout, null);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);

            final TextView titleLabel = (TextView) dialogView.findViewById(R.id.title_label);
            final EditText editText = (EditText) dialogView.findViewById(R.id.edit_text);

            // The input type picks the keyboard: capitalised words for names, a phone pad, or an
            // email layout.
            if (pos == 3) {
                value = userInfo.userName;
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                title = "Имя";
            }

            if (pos == 4) {
                value = userInfo.userSurname;
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                title = "Фамилия";
            }

            if (pos == 5) {
                value = userInfo.phone;
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                title = "Телефон";
            }

            if (pos == 6) {
                value = userInfo.email;
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                title = "Почта";
            }

            titleLabel.setText(title);
            editText.setHint(title);
            editText.setText(value);

            // Not cancelable, so only OK or Cancel can close the dialog.
            builder.setCancelable(false)
                    .setPositiveButton("ОК", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            String value = editText.getText().toString();

                            if (pos == 3) {
                                // An empty name is ignored: the dialog closes and userInfo keeps
                                // the old name. Surname, phone and email accept empty text.
                                if (value == null || value.length() == 0) {
                                    return;
                                }

                                // The comparison runs before the assignment. For example, stored
                                // "Anna" confirmed as "Anna" leaves the flag as it was, while
                                // "Anya" sets it to true.
                                shouldSaveData = shouldSaveData || !value.equals(userInfo.userName);
                                userInfo.userName = value;
                            }

                            if (pos == 4) {
                                shouldSaveData = shouldSaveData || !value.equals(userInfo.userSurname);
                                userInfo.userSurname = value;
                            }

                            if (pos == 5) {
                                shouldSaveData = shouldSaveData || !value.equals(userInfo.phone);
                                userInfo.phone = value;
                            }

                            if (pos == 6) {
                                shouldSaveData = shouldSaveData || !value.equals(userInfo.email);
                                userInfo.email = value;
                            }

                            // Runs after every OK, whether or not the value changed.
                            userProfileAdapter.notifyDataSetChanged();
                            updateDoneButtonState();
                        }
                    })
                    .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = builder.create();
            // Keeps the soft keyboard open as soon as the dialog appears.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            alertDialog.show();
        }
        else {

            DatePickerFragment datePickerFragment = new DatePickerFragment();

            // selectedDate and dateSetListener are plain fields and must be set before show; the
            // fragment reads them in onCreateDialog.
            datePickerFragment.selectedDate = userInfo.birthDate;

            datePickerFragment.dateSetListener =  new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int month, int day) {

                    // getInstance starts at the current moment, so only year, month and day are
                    // replaced and the time of day stays. The month is zero-based in both
                    // DatePicker and Calendar (0 = January), so it is passed through unchanged.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.DAY_OF_MONTH, day);

                    Date date = cal.getTime();

                    // A date at or after the current moment is refused with a toast, and userInfo
                    // and the flag stay unchanged.
                    if (date.compareTo(new Date()) >= 0) {
                        Toast.makeText(UserProfileActivity.this, "Дата рождения не может быть указана в будущем", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    shouldSaveData = shouldSaveData || !date.equals(userInfo.birthDate);

                    userInfo.birthDate = date;

                    userProfileAdapter.notifyDataSetChanged();
                    updateDoneButtonState();
                }
            };

            // onCreate looks up this same "datePicker" tag after the activity is re-created.
            datePickerFragment.show(getSupportFragmentManager(), "datePicker");
        }
    }

    private void navigateToSocialNetwork(int pos) {

        // The social rows are the last rows of the list, one for each entry in socialNetworksList,
        // so this turns a list position into an index among them. Example: with 12 rows and 2
        // networks, position 10 gives 10 - 12 + 2 = 0 (VK) and 11 gives 1 (Facebook); any other
        // index does nothing.
        int socialNetworkIndex = pos - userProfileAdapter.getCount() + userInfo.socialNetworksList.size();

        if (socialNetworkIndex == 0) {
            authorizeVK();
        }
        if (socialNetworkIndex == 1) {
            authorizeFB();
        }
    }

    private void setupControls() {

        // All edits on this screen are made on the object returned by clone().
        userInfo = DataHelper.getUserInfo().clone();

        // Starting unchanged keeps the done button disabled until the first change.
        shouldSaveData = false;
        updateDoneButtonState();

        userProfileAdapter = new UserProfileAdapter(this, userInfo);

        listView.setAdapter(userProfileAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The cancel button finishes at once, without the discard confirmation that
                // onBackPressed shows.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                doneClicked();
            }
        });

    }

    /**
     * Posts userInfo and then reloads user data, with one progress dialog covering both requests.
     */
    private void doneClicked()  {

        progressDialog = ProgressDialog.show(UserProfileActivity.this, "", "Сохранение данных", true);

        // SAVE CHANGES TO SERVER

        APILoaderHelper.postUserData(this, userInfo, new APILoaderHelper.dataLoadCompleted() {

            @Override
            public void completed(boolean success) {

                // If the save fails, the screen stays open with userInfo and shouldSaveData
                // intact, so Done can be tapped again.
                if (!success) {
                    progressDialog.dismiss();
                    showErrorDialog("Ошибка сохранения данных пользователя");
                    return;
                }

                // After the save succeeds, the user data is reloaded. The activity finishes with
                // RESULT_OK even if the reload fails, because the save itself went through; the
                // error is shown first and its button finishes.
                APILoaderHelper.loadUserData(UserProfileActivity.this, new APILoaderHelper.dataLoadCompleted() {
                    @Override
                    public void completed(boolean success) {

                        Timber.v("loadUserData: %s", success ? "1" : "0");

                        if (!success) {
                            UIUtils.showAlertDialog(UserProfileActivity.this, "Ошибка обновления данных пользователя", "ОК", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            });
                        }

                        progressDialog.dismiss();

                        setResult(RESULT_OK);
                        if (success)
                            finish();
                    }
                });
            }
        });
    }

    private void setupColors() {

        int secondaryColor = ColorHelpers.getSecondaryColor(this);

        // The list gets the secondary color as its background and a primary-color selector for
        // pressed rows.
        listView.setBackgroundColor(secondaryColor);
        listView.setSelector(UIUtils.getPrimaryColorSelector(this));
    }

    private void updateDoneButtonState() {

        // Done needs both a pending change and an available network.
        boolean enabled = shouldSaveData && DataHelper.isNetworkAvailable(this);

        doneButton.setEnabled(enabled);
        // A disabled button is dimmed to half opacity.
        doneButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    private void showErrorDialog(String text) {

        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);

        dlgAlert.setMessage(text);
        dlgAlert.setCancelable(false);
        dlgAlert.setPositiveButton("ОК", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        dlgAlert.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The network may have changed while the activity was paused, so the button state is
        // checked again here.
        updateDoneButtonState();
    }

    @Override
    public void onBackPressed() {

        // With pending changes, back asks for confirmation. The first listener discards the
        // changes and finishes, leaving the default RESULT_CANCELED; the second does nothing, so
        // editing continues.
        if (shouldSaveData) {
            UIUtils.showConfirmDialog(UserProfileActivity.this, "Внесенные изменения не будут сохранены.\nВы хотите отменить изменения ?",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    },
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
        }
        else {
            super.onBackPressed();
        }
    }

//region Social networks stuff

    private void getUserInfoFromSocialNetworkCompleted(UserInfo userInfo, boolean success) {

        // VK and Facebook both end here. Failures pass null, so this check must come before any
        // use of the parameter. The parameter shadows the field: userInfo is the fetched data and
        // this.userInfo is the copy being edited.
        if (!success) {
            Toast.makeText(this, "Ошибка получения данных из соц. сети", Toast.LENGTH_SHORT).show();
            return;
        }

        // copy social network cred to current user

        if (userInfo.userName != null && !userInfo.userName.isEmpty()) {
            // Each field is copied only when the network returned a non-empty value, so blanks
            // never erase what the profile already holds.
            this.userInfo.userName = userInfo.userName;
        }

        if (userInfo.userSurname != null && !userInfo.userSurname.isEmpty()) {
            this.userInfo.userSurname = userInfo.userSurname;
        }

        if (userInfo.email != null && !userInfo.email.isEmpty()) {
            this.userInfo.email = userInfo.email;
        }

        if (userInfo.phone != null && !userInfo.phone.isEmpty()) {
            this.userInfo.phone = userInfo.phone;
        }

        if (userInfo.birthDate != null) {
            this.userInfo.birthDate = userInfo.birthDate;
        }

        // -1 means unknown gender; both request methods use it when sex is missing or not
        // recognised.
        if (userInfo.gender != null && userInfo.gender != -1) {
            this.userInfo.gender = userInfo.gender;
        }

        if (userInfo.vkUserId != null && !userInfo.vkUserId.isEmpty()) {
            this.userInfo.vkUserId = userInfo.vkUserId;
        }

        if (userInfo.fbUserId != null && !userInfo.fbUserId.isEmpty()) {
            this.userInfo.fbUserId = userInfo.fbUserId;
        }

        if (userInfo.okUserId != null && !userInfo.okUserId.isEmpty()) {
            this.userInfo.okUserId = userInfo.okUserId;
        }

        if (userInfo.glUserId != null && !userInfo.glUserId.isEmpty()) {
            this.userInfo.glUserId = userInfo.glUserId;
        }

        // Set even when every incoming field was empty and nothing was copied, so a successful
        // social login always enables saving.
        shouldSaveData = true;

        userProfileAdapter.notifyDataSetChanged();
        updateDoneButtonState();

        Toast.makeText(this, "Данные успешно обновлены", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

        // Returns true when the result belongs to the VK login. On success the token carries the
        // email, which requestVKInfo then passes on.
        boolean handled = VKSdk.onActivityResult(requestCode, resultCode, intent, new VKCallback<VKAccessToken>() {

            @Override
            public void onResult(VKAccessToken res) {

                requestVKInfo(res.email);
            }

            @Override
            public void onError(VKError error) {

                Timber.v(error.toString());

                getUserInfoFromSocialNetworkCompleted(null, false);
            }
        });
        if (handled) {
            return;
        }

        // Checked only after authorizeFB has created the manager.
        if (facebookCallbackManager != null) {
            handled = facebookCallbackManager.onActivityResult(requestCode, resultCode, intent);
            if (handled) {
                return;
            }
        }

        if (handled) {
            return;
        }

        // Results that neither SDK claims go to the base class.
        super.onActivityResult(requestCode, resultCode, intent);
    }


// VK driver specific

    private void authorizeVK() {

        VKUtil.getCertificateFingerprint(this, this.getPackageName());

        // Starts VK login with the "email" scope; the result arrives in onActivityResult.
        VKSdk.login(this, "email");
    }

    private void requestVKInfo(final String email) {

        // email is not among these fields, so the value from the login token is copied into the
        // result instead.
        VKParameters parameters = VKParameters.from("fields", "first_name,last_name,bdate,contacts,sex",
                "access_token", VKAccessToken.currentToken());

        VKApi.users().get(parameters).executeWithListener(new VKRequest.VKRequestListener() {

            @Override
            public void onComplete(VKResponse response) {

                super.onComplete(response);

                Timber.v(response.json.toString());

                UserInfo userInfo = new UserInfo();
                userInfo.email = email;

                try {
                    // Only the first entry of the "response" array is read.
                    JSONObject jsonObject = response.json.getJSONArray("response").getJSONObject(0);

                    // optString returns an empty string for a missing key, and the merge then
                    // skips that field.
                    userInfo.vkUserId = jsonObject.optString("id");
                    userInfo.userName = jsonObject.optString("first_name");
                    userInfo.userSurname = jsonObject.optString("last_name");
                    userInfo.phone = jsonObject.optString("mobile_phone");
                    String birthDate = jsonObject.optString("bdate");
                    // bdate is parsed as day.month.year. If an exception is thrown, fields
                    // assigned before it stay, the birth date and gender keep UserInfo's defaults,
                    // and the result is still reported as a success.
                    userInfo.birthDate = new SimpleDateFormat("dd.MM.yyyy").parse(birthDate);

                    String sex = jsonObject.optString("sex");

                    // VK sex "1" (female) becomes 0 and "2" (male) becomes 1, matching the
                    // Facebook mapping below; anything else stays -1.
                    Integer genderInt = -1;

                    if (sex != null && sex.length() > 0) {
                        if (sex.equals("1")) {
                            genderInt = 0;
                        }
                        if (sex.equals("2")) {
                            genderInt = 1;
                        }
                    }

                    userInfo.gender = genderInt;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                getUserInfoFromSocialNetworkCompleted(userInfo, true);
            }

            @Override
            public void onError(VKError error) {

                super.onError(error);

                Timber.v(error.toString());

                getUserInfoFromSocialNetworkCompleted(null, false);
            }
        });
    }


// FaceBook driver specific

    private void authorizeFB() {

        // Each tap creates a new manager and registers it with the LoginManager singleton;
        // onActivityResult forwards to the one created last.
        facebookCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(facebookCallbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // A successful login is followed by a separate Graph request for the
                        // profile.
                        requestFBInfo();
                    }

                    @Override
                    public void onCancel() {

                        // A cancelled login is reported like a failure, with the same error toast.
                        Timber.v("facebookCallbackManager canceled");

                        getUserInfoFromSocialNetworkCompleted(null, false);
                    }

                    @Override
                    public void onError(FacebookException exception) {

                        exception.printStackTrace();

                        getUserInfoFromSocialNetworkCompleted(null, false);

                    }
                });

        // Asks for profile, birthday and email read permissions; the result returns through
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("public_profile", "user_birthday", "email"));
    }

    private void requestFBInfo() {

        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        Timber.v(response.toString());

                        // A Graph error is reported as a failure, and nothing is merged.
                        if (response.getError() != null) {
                            response.getError().getException().printStackTrace();
                            getUserInfoFromSocialNetworkCompleted(null, false);
                            return;
                        }

                        UserInfo userInfo = new UserInfo();

                        try {
                            userInfo.fbUserId = object.optString("id");
                            userInfo.userName = object.optString("first_name");
                            userInfo.userSurname = object.optString("last_name");

                            userInfo.email = object.optString("email");

                            String birthday = object.optString("birthday");
                            // Facebook birthdays are parsed as month/day/year. If the parse
                            // throws, the remaining fields keep their defaults, just as in the VK
                            // path.
                            userInfo.birthDate = new SimpleDateFormat("MM/dd/yyyy").parse(birthday);

                            String sex = object.optString("gender");

                            Integer genderInt = -1;

                            if (sex != null && sex.length() > 0) {
                                if (sex.equals("female")) {
                                    // "female" becomes 0 and "male" becomes 1, the same codes the
                                    // VK path uses.
                                    genderInt = 0;
                                }
                                if (sex.equals("male")) {
                                    genderInt = 1;
                                }
                            }

                            userInfo.gender = genderInt;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Reported as a success even if parsing stopped part way.
                        getUserInfoFromSocialNetworkCompleted(userInfo, true);
                    }
                });

        Bundle parameters = new Bundle();
        // The fields parameter limits the response to these keys.
        parameters.putString("fields", "id,first_name,last_name,birthday,email");

        request.setParameters(parameters);

        // Runs asynchronously; onCompleted is called when the response arrives.
        request.executeAsync();
    }

//endregion

//region DatePickerFragment

    public static class DatePickerFragment extends DialogFragment {

        // use this member to set initial date
        public Date selectedDate;

        public DatePickerDialog.OnDateSetListener dateSetListener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // With no birth date set, the picker opens on today.
            if (selectedDate == null) {
                selectedDate = new Date();
            }

            // Use the current selectedDate as the default date in the picker
            final Calendar calendar = Calendar.getInstance();
            // The picker starts on selectedDate's year, month and day; the month stays zero-based,
            // as DatePickerDialog expects.
            calendar.setTime(selectedDate);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
        }
    }

//endregion

}

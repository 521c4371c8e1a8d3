/*
 * Runs a two-step phone registration. The phone step sends the masked number to the registration
 * API. On success it stores the returned transaction id and the send time, then switches to the
 * code step. The code step sends the number, the code and the transaction id in a second call; on
 * success it saves the user id and phone and hands over to NewUserActivity. The passwordMode flag
 * decides which step acceptClicked runs and what isDataValid checks. A Timer-driven resend
 * countdown, based on the stored send time, shows either a seconds label or the resend button.
 */
package ru.dalvanix.loyalty.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.redmadrobot.inputmask.MaskedTextChangedListener;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import ru.dalvanix.loyalty.R;
import ru.dalvanix.loyalty.classes.API.RegisterUserRequest;
import ru.dalvanix.loyalty.classes.API.RegisterUserResponse;
import ru.dalvanix.loyalty.modules.APILoaderHelper;
import ru.dalvanix.loyalty.modules.ColorHelpers;
import ru.dalvanix.loyalty.modules.SettingsUtils;
import ru.dalvanix.loyalty.modules.UIUtils;

import timber.log.Timber;

public class RegisterActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView personalAccountAgreementLabel;
    private EditText phoneEditText;
    private EditText codeEditText;
    private View phoneContainerView;
    private View codeContainerView;
    private Button resendSmsButton;
    private TextView resendSmsLabel;
    private Button loginButon;
    private View loadingView;
    private ProgressBar progressBar;

    /**
     * Starts true and is cleared when the hand-over to NewUserActivity happens, so a second
     * successful reply on this screen cannot start it again.
     */
    private boolean firstActivityExit;
    /**
     * False in the phone step, true in the code step; acceptClicked, isDataValid, onResume and
     * onBackPressed all branch on it.
     */
    private boolean passwordMode;

    /**
     * Set from the first successful registration reply and again from each successful resend, and
     * sent with both the code request and the resend request.
     */
    private String transactionId;
    /**
     * Non-null only while the resend countdown runs: updateResendSmsButton creates it only when it
     * is null, and stopTimer cancels it and sets it back to null.
     */
    private Timer timer;

    /**
     * Seconds that must pass after the stored send time before the resend button is shown again.
     */
    private final int kSMSSendTimeout = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        personalAccountAgreementLabel = (TextView) findViewById(R.id.personalAccountAgreementLabel);
        phoneEditText = (EditText) findViewById(R.id.phoneEditText);
        codeEditText = (EditText) findViewById(R.id.codeEditText);
        phoneContainerView = findViewById(R.id.phoneContainerView);
        codeContainerView = findViewById(R.id.codeContainerView);
        resendSmsButton = (Button) findViewById(R.id.resendSmsButton);
        resendSmsLabel = (TextView) findViewById(R.id.resendSmsLabel);
        loginButon = (Button) findViewById(R.id.loginButton);
        loadingView = findViewById(R.id.loadingView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        firstActivityExit = true;

        // setupActionBar has to run before setupFormMode, which sets the title through the support
        // action bar installed here.
        setupActionBar();
        setupButtons();
        setupColors();
        setupPhoneEditText();
        setupFormMode();

        // On API 21 and below the indeterminate spinner is tinted by hand with a color filter.
        if (Build.VERSION.SDK_INT <= 21){
            int secondaryColor = ContextCompat.getColor(this, R.color.secondaryColor);
            progressBar.getIndeterminateDrawable().setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        switchToPhoneMode();
    }

    private void setupColors(){
        int secondaryColor = ColorHelpers.getSecondaryColor(this);
        toolbar.setBackgroundColor(secondaryColor);
     }

    private void setupActionBar(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void setupButtons(){
        int secondaryColor = SettingsUtils.getSecondaryColor(this);
        // MULTIPLY tints the existing background drawable with the configured color instead of
        // replacing it.
        loginButon.getBackground().setColorFilter(secondaryColor, PorterDuff.Mode.MULTIPLY);

        loginButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptClicked();
            }
        });
        personalAccountAgreementLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.example/files/pd.pdf"));
                startActivity(browserIntent);
            }
        });
        // A resend runs the code-step request without a code; see continueAuthorization.
        resendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueAuthorization(true);
            }
        });
        phoneEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    acceptClicked();
                    return true;
                }
                return false;
            }
        });
        codeEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    acceptClicked();
                    return true;
                }
                return false;
            }
        });
        codeEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Reaching exactly five characters submits on its own, without a button press;
                // acceptClicked still validates first.
                if(codeEditText.getText().length() == 5){
                    acceptClicked();
                }
            }
        });
    }

    private void setupFormMode(){
        loadingView.setVisibility(View.GONE);

        getSupportActionBar().setTitle("Регистрация");

        // The bold and color spans below cover the last 29 characters, which is the length of the
        // inserted phrase (9 + 1 + 12 + 1 + 6). Changing that phrase means changing the 29 in both
        // setSpan calls.
        String text = String.format("Указывая свой номер телефона, вы соглашаетесь на %s", "обработку персональных данных");
        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        final StyleSpan bss = new StyleSpan(Typeface.BOLD);
        sb.setSpan(bss, text.length() -29, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int secondaryColor = SettingsUtils.getSecondaryColor(this);
        sb.setSpan(new ForegroundColorSpan(secondaryColor), text.length() -29, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        personalAccountAgreementLabel.setText(sb);
    }

    /**
     * Shared by the login button, the keyboard done action on both fields and the five-character
     * code watcher. Invalid input ends here after the toast shown by isDataValid.
     */
    private void acceptClicked(){
        if(!isDataValid()){
            return;
        }

        if(!passwordMode){
            startAuthorization();
        }
        else{
            continueAuthorization(false);
        }
    }

    private void setupPhoneEditText(){
        // The mask formats the typed digits behind a fixed +7 prefix; the same listener is
        // attached as both the text watcher and the focus listener.
        MaskedTextChangedListener listener = new MaskedTextChangedListener("+7 ([000]) [000]-[00]-[00]",
                true, phoneEditText, null, null);
        phoneEditText.addTextChangedListener(listener);
        phoneEditText.setOnFocusChangeListener(listener);
        phoneEditText.setHint("+7");
    }

    /**
     * On the first failing check it shows a toast, moves focus to that field and returns false.
     * The code is checked only in the code step, and only for being non-empty.
     */
    private boolean isDataValid(){
        String phoneString = phoneEditText.getText().toString();

        if(phoneString.length() == 0){
            Toast.makeText(this, "Необходимо указать телефон", Toast.LENGTH_SHORT).show();
            UIUtils.requestKeyboardFocus(this, phoneEditText);
            return false;
        }
        // The text goes through UIUtils.getClearPhoneNumber before counting, so it is the cleaned
        // number that must reach 12 characters.
        if(UIUtils.getClearPhoneNumber(phoneEditText.getText().toString()).length() < 12){
            Toast.makeText(this, "Неверный формат номера телефона", Toast.LENGTH_SHORT).show();
            UIUtils.requestKeyboardFocus(this, phoneEditText);

            return false;
        }

        if(!passwordMode){
            return true;
        }

        String codeString = codeEditText.getText().toString();
        if(codeString.length() == 0){
            Toast.makeText(this, "Необходимо указать код", Toast.LENGTH_SHORT).show();
            UIUtils.requestKeyboardFocus(this, codeEditText);

            return false;
        }
        return true;
    }

    private void switchToPhoneMode(){
        passwordMode = false;
        // Stopping the timer here keeps a pending tick from showing the resend label or button
        // after returning to the phone step.
        stopTimer();
        codeContainerView.setVisibility(View.INVISIBLE);
        loginButon.setText("Получить код");
        resendSmsButton.setVisibility(View.INVISIBLE);
        resendSmsLabel.setVisibility(View.INVISIBLE);
        phoneEditText.setEnabled(true);
    }

    private void switchToPasswordMode(){
        passwordMode = true;
        codeContainerView.setVisibility(View.VISIBLE);
        personalAccountAgreementLabel.setText("Если сообщение не пришло - проверьте номер вашего телефона");
        loginButon.setText("Зарегистрироваться");
        // The send time was just stored, so this starts a fresh countdown rather than showing the
        // button.
        updateResendSmsButton();
        // The number is locked so the code is entered for the same number the SMS was sent to.
        phoneEditText.setEnabled(false);
    }

    private void startAuthorization(){
        // Phone-step request: only the login is set, with no code and no transaction id.
        String phoneString = UIUtils.getClearPhoneNumber(phoneEditText.getText().toString());

        loadingView.setVisibility(View.VISIBLE);

        RegisterUserRequest request = new RegisterUserRequest();
        request.login = phoneString;

        APILoaderHelper.registerUser(RegisterActivity.this, request, new APILoaderHelper.registerUserCompleted() {
            @Override
            public void completed(RegisterUserResponse response, boolean connected) {
                // The loading overlay is hidden before any branch, so it is gone after every
                // reply, failed ones included.
                loadingView.setVisibility(View.GONE);

                if (!connected) {
                    UIUtils.showAlertDialog(RegisterActivity.this, "Ошибка отправки данных.\nПроверьте подключение к интернету и повторите попытку позднее", "ОК");
                    return;
                }

                if (!response.success) {
                    String errorString = response.errorText;
                    UIUtils.showAlertDialog(RegisterActivity.this, errorString, "ОК");
                    return;
                }

                transactionId = response.transactionId;
                // The send time saved here is what updateResendSmsButton counts from.
                SettingsUtils.setValidateSMSSendTime(RegisterActivity.this);
                switchToPasswordMode();
                UIUtils.requestKeyboardFocus(RegisterActivity.this, codeEditText);
            }
        });
    }

    private void continueAuthorization(final boolean resendSMSMode){
        final String phoneString = UIUtils.getClearPhoneNumber(phoneEditText.getText().toString());
        // A resend passes null here and leaves request.password unset, so only the login and the
        // transaction id are sent.
        final String codeString = resendSMSMode? null: codeEditText.getText().toString();

        loadingView.setVisibility(View.VISIBLE);

        RegisterUserRequest request = new RegisterUserRequest();
        request.login = phoneString;
        if(!resendSMSMode){
            request.password = codeString;
        }
        request.transactionId = transactionId;

        APILoaderHelper.registerUser(RegisterActivity.this, request, new APILoaderHelper.registerUserCompleted() {
            @Override
            public void completed(RegisterUserResponse response, boolean connected) {
                loadingView.setVisibility(View.GONE);

                if (!connected) {
                    UIUtils.showAlertDialog(RegisterActivity.this, "Ошибка отправки данных.\nПроверьте подключение к интернету и повторите попытку позднее", "ОК");
                    return;
                }

                if (!response.success) {
                    String errorString = response.errorText;
                    UIUtils.showAlertDialog(RegisterActivity.this, errorString, "ОК");
                    return;
                }

                // A successful resend keeps the user in the code step. It records a new send time
                // and transaction id, and the timer was stopped when the button appeared, so this
                // starts a new countdown.
                if(resendSMSMode){
                    SettingsUtils.setValidateSMSSendTime(RegisterActivity.this);
                    transactionId = response.transactionId;
                    updateResendSmsButton();
                    return;
                }

                Timber.v("Пользователь зарегистрирован, userId: %s, isAccountRecovery: %s", response.userId, response.isAccountRecovery ? "1":"0");
                // The user id and phone are stored in settings before leaving this screen.
                SettingsUtils.setUserId(RegisterActivity.this, response.userId);
                SettingsUtils.setUserPhone(RegisterActivity.this, phoneString);
                navigateToNewUserActivity(response.isAccountRecovery);
            }
        });
    }

    private void navigateToNewUserActivity(boolean isAccountRecovery){
        if(!firstActivityExit){
            return;
        }

        Intent intent = new Intent(this, NewUserActivity.class);
        // REORDER_TO_FRONT brings an existing NewUserActivity forward instead of stacking a new
        // one; this screen then finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("isAccountRecovery", isAccountRecovery);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        firstActivityExit = false;
        this.finish();
    }

    /**
     * Runs both on the UI thread and on the timer thread every 500 ms, so view changes go through
     * runOnUiThread. Elapsed time is cut to whole seconds: 20.9 s counts as 20, which is not over
     * 20, so the label shows 0; at 21 s the timer stops and the button appears.
     */
    private void updateResendSmsButton(){
        final Date lastSendTime = SettingsUtils.getValidateSMSSendTime(this);
        if (lastSendTime == null ||
                TimeUnit.MILLISECONDS.toSeconds((new Date()).getTime() - lastSendTime.getTime()) > kSMSSendTimeout){
            stopTimer();
            RegisterActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resendSmsButton.setVisibility(View.VISIBLE);
                    resendSmsLabel.setVisibility(View.GONE);
                }
            });
        }
        else{
            // The first call in a countdown only starts the timer. Its first tick runs with no
            // delay, calls back in, and takes the else branch below to draw the label.
            if (timer == null) {
                timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        updateResendSmsButton();
                    }
                };
                timer.scheduleAtFixedRate(timerTask, 0, 500);
            }
            else{
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resendSmsButton.setVisibility(View.GONE);
                        resendSmsLabel.setVisibility(View.VISIBLE);

                        // Example: a code sent 7.3 s ago gives 7 whole seconds, so the label reads
                        // 13. The value is recomputed later on the UI thread, so it can pass 20
                        // after the check and go negative; the next line clamps that to 0.
                        long secDiff = kSMSSendTimeout - TimeUnit.MILLISECONDS.toSeconds((new Date()).getTime() - lastSendTime.getTime());
                        secDiff = secDiff >= 0? secDiff: 0;
                        resendSmsLabel.setText(String.format("Код можно отправить повторно через %d сек", secDiff));
                    }
                });
            }
        }
    }

    private void stopTimer(){
        if (timer != null) {
            timer.cancel();
            // purge drops the cancelled tasks from the queue, and clearing the field makes the
            // next countdown build a new Timer.
            timer.purge();
            timer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UIUtils.requestKeyboardFocus(this, phoneEditText);
        // onStop stopped the countdown, so code entry starts it again.
        if (passwordMode)
            updateResendSmsButton();
    }

    @Override
    protected void onStop() {
        // No countdown ticks run while the screen is not visible.
        stopTimer();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // In the code step, back returns to the phone step instead of leaving. The old transaction
        // id stays until a new send replaces it.
        if(passwordMode){
            switchToPhoneMode();
        }
        else{
            super.onBackPressed();
        }
    }
}

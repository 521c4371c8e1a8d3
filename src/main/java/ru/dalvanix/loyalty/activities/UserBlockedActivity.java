/*
 * Shows a screen saying the user's account is blocked or could not be found, on a background
 * tinted with the secondary color, with a button labelled with the main phone number from the cafe
 * info that opens the dialer. onCreate binds the views before setupColors and setupText use them,
 * and setupText stores supportPhone for the click handler to read later.
 */
package ru.dalvanix.loyalty.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.dalvanix.loyalty.R;
import ru.dalvanix.loyalty.modules.ColorHelpers;
import ru.dalvanix.loyalty.modules.DataHelper;
import ru.dalvanix.loyalty.modules.UIUtils;

public class UserBlockedActivity extends AppCompatActivity {
    private ViewGroup rootView;
    private TextView textView;
    private Button callPhoneButton;
    private String supportPhone;
    private boolean isBlocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_blocked);

        rootView = (ViewGroup) findViewById(R.id.activity_user_blocked);
        textView = (TextView) findViewById(R.id.textView);
        callPhoneButton = (Button) findViewById(R.id.callPhoneButton);

        // A missing extra reads as false, which shows the "account not found" message instead of
        // the blocked one.
        isBlocked = getIntent().getBooleanExtra("isBlocked", false);

        setupColors();
        setupText();

        callPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSupportPhone();
            }
        });


    }

    private void setupColors() {
        int secondaryColor = ColorHelpers.getSecondaryColor(this);
        rootView.setBackgroundColor(secondaryColor);
    }

    private void setupText() {
        String text;
        if (isBlocked) {
            text = "Ваша учетная запись была заблокирована.\nСвязаться с технической поддержкой можно по телефону:";
        } else {
            text = "Не удалось найти учетную запись.\nСвязаться с технической поддержкой можно по телефону:";
        }

        textView.setText(text);

        // supportPhone is kept in a field because callSupportPhone reuses it, so this must run
        // before any button click.
        supportPhone = DataHelper.getCafeInfo().mainPhone;
        callPhoneButton.setText(supportPhone);
    }

    private void callSupportPhone() {
        // Returns without any feedback when UIUtils reports no telephony.
        if (!UIUtils.isTelephonyEnabled(this)) {
            return;
        }

        String phoneFormat = String.format("tel:%s", UIUtils.getClearPhoneNumber(supportPhone));

        // ACTION_DIAL only pre-fills the dialer with the number, and the user still places the
        // call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL).setData(Uri.parse(phoneFormat));
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(callIntent);
    }
}

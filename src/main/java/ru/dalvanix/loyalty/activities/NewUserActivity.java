/*
 * Shows either a name form or an account-recovery notice once the user's data has been fetched
 * from the server. onCreate binds the views and reads the recovery flag, then sets up the toolbar,
 * buttons and colors, and starts the load. The load callback decides which of the two views to
 * show. The accept button sends the entered name with the stored phone, and either a successful
 * send or the close button opens DrawerActivity and finishes this screen. The loading view is
 * shown for the length of each server call.
 */
package ru.dalvanix.loyalty.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import ru.dalvanix.loyalty.R;
import ru.dalvanix.loyalty.classes.UserInfo;
import ru.dalvanix.loyalty.modules.APILoaderHelper;
import ru.dalvanix.loyalty.modules.ColorHelpers;
import ru.dalvanix.loyalty.modules.DataHelper;
import ru.dalvanix.loyalty.modules.SettingsUtils;
import ru.dalvanix.loyalty.modules.UIUtils;

import timber.log.Timber;

public class NewUserActivity extends AppCompatActivity 
{

	private Toolbar toolbar;
	private View newUserView;
	private View nameContainerView;
	private EditText nameEditText;
	private Button acceptButton;

	private View accountRecoveryView;

	private Button closeButton;

	/**
	 * Read from the launching intent; it picks both the toolbar title and, together with the
	 * loaded name, which view is shown.
	 */
	private boolean isAccountRecovery;
	private View loadingView;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
        {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_user);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		
                newUserView = findViewById(R.id.newUserView);
                nameContainerView = findViewById(R.id.nameContainerView);
	        nameEditText = (EditText) findViewById(R.id.nameEditText);
    		acceptButton = (Button) findViewById(R.id.acceptButton);

                accountRecoveryView = findViewById(R.id.accountRecoveryView);
                closeButton = (Button) findViewById(R.id.closeButton);

		loadingView = findViewById(R.id.loadingView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		Intent intent = getIntent();
		// A missing extra gives false, which means new-user mode. The flag must be set before
		// setupActionBar builds the title from it.
		isAccountRecovery = intent.getBooleanExtra("isAccountRecovery", false);
		
		setupActionBar();
		setupButtons();
		setupColors();
		// Runs last because its callback touches views that are bound above.
		loadUserData();
	}
	
	private void setupColors() 
	{
		int toolbarColor = ColorHelpers.getSecondaryColor(this);
		toolbar.setBackgroundColor(toolbarColor);
	}

    private void setupActionBar() 
    {
    	setSupportActionBar(toolbar);
    	
    	getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    	
    	String title = isAccountRecovery ? "Восстановление аккаунта" : "Добро пожаловать";
    	getSupportActionBar().setTitle(title);
    }
    
	private void loadUserData()
	{
		loadingView.setVisibility(View.VISIBLE);
		// On failure the callback shows an alert whose button calls this method again, so each
		// press starts a new load. setupActualFormMode runs only after a successful load.
		APILoaderHelper.loadUserData(this, new APILoaderHelper.dataLoadCompleted() 
		{

			@Override
			public void completed(boolean success) 
			{
				Timber.v("loadUserData: %s", (success) ? "1" : "0");
				loadingView.setVisibility(View.GONE);
				if (!success) 
				{
					UIUtils.showAlertDialog(
                        NewUserActivity.this,
                        "Ошибка загрузки данных с сервера",
                        "Повторить",
                        new DialogInterface.OnClickListener() 
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) 
                            {
                                loadUserData();
                            }
                        }
                            
                    );
					return;
				}

                setupActualFormMode();
			}
		});
	}

	private void setupActualFormMode()
	{
		// True only when the user info and its name both exist and the name is blank after
		// trimming. A null info or a null name counts as not empty.
		boolean nameEmpty = (DataHelper.getUserInfo() != null && DataHelper.getUserInfo().userName != null && DataHelper.getUserInfo().userName.trim().length() == 0);
		
		// The recovery view wins only in recovery mode with a non-blank name. For example,
		// recovery with name "Anna" gives false, so the recovery view shows. Recovery with name "
		// " gives true, so the form shows. Outside recovery mode the form always shows.
		boolean showNewUserView = !(isAccountRecovery && !nameEmpty);
		
		newUserView.setVisibility(showNewUserView ? View.VISIBLE : View.GONE);
		accountRecoveryView.setVisibility(showNewUserView ? View.GONE : View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}
	
	private void setupButtons()
	{
		// The buttons take their color from SettingsUtils, while the toolbar takes its color from
		// ColorHelpers.
		int buttonColor = SettingsUtils.getSecondaryColor(this);
		// MULTIPLY tints the background and keeps the drawable's own shape, shading and states.
		acceptButton.getBackground().setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
		
		closeButton.getBackground().setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
		
		acceptButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Passes true, so a name is required before anything is sent.
				savePhone(true);
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				navigateToDrawerActivity();
			}
		});
	}

	/**
	 * Builds the request from the trimmed name when saveName is set, plus the phone held in
	 * settings. A blank name shows a toast and returns before any server call.
	 */
	private void savePhone(boolean saveName)
	{
		UserInfo userInfo = new UserInfo();
		if (saveName)
		{
			String name = nameEditText.getText().toString().trim();
			if (name.length() == 0) 
			{
				Toast.makeText(NewUserActivity.this, "Необходимо указать имя", Toast.LENGTH_SHORT).show();
				return;
			}
			userInfo.userName = name;
		}
		
	    // The phone is not entered here; it is taken from settings.
	    userInfo.phone = SettingsUtils.getUserPhone(this);
		
	    loadingView.setVisibility(View.VISIBLE);
		APILoaderHelper.postUserData(this, userInfo, new APILoaderHelper.dataLoadCompleted() 
		{
			
            @Override
            public void completed(boolean success) 
            {
            	loadingView.setVisibility(View.GONE);
                
                if (!success) {
                    // No listener is given, so no retry starts here; the form stays open and
                    // accept can be pressed again.
                    UIUtils.showAlertDialog(
                            NewUserActivity.this, 
                            "Ошибка загрузки данных с сервера",
                            "Повторить",
                            null);    
                } else {
                    navigateToDrawerActivity();
                }
            }
		});
	}

	private void navigateToDrawerActivity() 
	{
        Intent intent = new Intent(NewUserActivity.this, DrawerActivity.class);
        // REORDER_TO_FRONT brings an existing DrawerActivity in the task forward instead of
        // stacking a new one. finish() then drops this screen so Back does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        // Must follow startActivity for the fade to apply to this transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Runs on every resume, so the name field regains focus after the app returns to the
		// foreground.
		UIUtils.requestKeyboardFocus(this, nameEditText);
	}
	
}

/*
 * Routes the app at startup. It loads cafe data first, and each connection failure offers a retry
 * dialog. With no stored user id it goes to registration; otherwise it loads user data and routes
 * on the cached user info. Error code 2 or an unvalidated phone leads to registration, code 7 to
 * the blocked screen, an unfilled name to NewUserActivity, and anything else to DrawerActivity. A
 * newsId extra from the launching intent or a later intent is forwarded only to DrawerActivity,
 * and every exit path finishes this activity.
 */
package ru.dalvanix.loyalty.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.dalvanix.loyalty.R;
import ru.dalvanix.loyalty.modules.APILoaderHelper;
import ru.dalvanix.loyalty.modules.DataHelper;
import ru.dalvanix.loyalty.modules.UIUtils;

import timber.log.Timber;

public class SplashScreenActivity extends AppCompatActivity {


    /**
     * Null unless an intent carried a non-empty newsId extra.
     */
    private String newsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        parseArguments();
        // Cafe data is loaded before the user check, so first-time users also wait for it.
        loadCafeData();
    }

    private void parseArguments(){
        Bundle bundle = getIntent().getExtras();
        if(bundle == null){
            return;
        }

        if(bundle.containsKey("newsId")){
            String id = bundle.getString("newsId");
            if(id == null || id.isEmpty()){
                return;
            }

            newsId = id;
            Timber.v("onCreate newsId: %s", newsId);
        }
    }

    private void loadCafeData(){
        APILoaderHelper.loadCafeData(SplashScreenActivity.this, new APILoaderHelper.dataLoadCompleted() {
            @Override
            public void completed(boolean connected) {
                Timber.v("loadCafeData: %s", connected ? "1":"0");
                if(!connected){
                    // Each retry tap sends one new request with the same callback, so repeated
                    // failures bring the dialog back each time.
                    UIUtils.showAlertDialog(SplashScreenActivity.this, "Ошибка загрузки данных с сервера", "Повторить", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadCafeData();
                        }
                    });
                    return;
                }
                mainInit();
            }
        });
    }
    private void loadUserData(){
        APILoaderHelper.loadUserData(SplashScreenActivity.this, new APILoaderHelper.dataLoadCompleted() {
            @Override
            public void completed(boolean connected) {
                Timber.v("loadUserData: %s", connected ? "1":"0");
                onDataLoaded(connected);
            }
        });
    }

    private void mainInit(){
        String userId = DataHelper.getUserId(this);
        // A null stored id sends the user straight to registration without requesting user data.
        if(userId == null){
            navigateToRegisterUserActivity();
            return;
        }

        loadUserData();
    }

    private void onDataLoaded(boolean connected){
        if(!connected){
            UIUtils.showAlertDialog(SplashScreenActivity.this, "Ошибка загрузки данных с сервера", "Повторить", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadUserData();
                }
            });
            return;
        }

        // Only error codes 2 and 7 route here. DataHelper keeps no other error as the user, so
        // other failures arrive as the cached profile and go through the checks below.
        if(!DataHelper.getUserInfo().success){
            if(DataHelper.getUserInfo().errorCode == 2) {
                navigateToRegisterUserActivity();
                return;
            }
            else if(DataHelper.getUserInfo().errorCode == 7) {
                showUserBlockedVC(true);
                return;
            }
        }

        // The phone check comes before the name check, so an unvalidated account goes to
        // registration even if its name is missing.
        if(!DataHelper.getUserInfo().isPhoneValidated){
            navigateToRegisterUserActivity();
            return;
        }

        if(!DataHelper.getUserInfo().userNameFilled){
            navigateToNewUserActivity();
            return;
        }

        hideSplashScreen();
    }

    private void hideSplashScreen(){
        Intent intent = new Intent(this, DrawerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Only this destination receives the news id; the registration, new-user and blocked paths
        // drop it.
        if(newsId != null){
            Bundle bundle = new Bundle();
            bundle.putString("newsId", newsId);
            intent.putExtras(bundle);
        }

        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        this.finish();
    }

    private void showUserBlockedVC(boolean isBlocked){
        Intent intent = new Intent(this, UserBlockedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        Bundle bundle = new Bundle();
        // The only call shown here passes true.
        bundle.putBoolean("isBlocked", isBlocked);
        intent.putExtras(bundle);

        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        this.finish();
    }

    private void navigateToRegisterUserActivity(){
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        this.finish();
    }

    private void navigateToNewUserActivity(){
        Intent intent = new Intent(this, NewUserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        this.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Cleared first so that an intent without a valid extra does not keep the previous id.
        newsId = null;

        Bundle bundle = intent.getExtras();
        if(bundle == null){
            return;
        }

        if(bundle.containsKey("newsId")){
            String id = bundle.getString("newsId");
            if(id == null || id.isEmpty()){
                return;
            }
            newsId = id;
            Timber.v("onNewIntent newsId: %s", id);
        }
    }
}

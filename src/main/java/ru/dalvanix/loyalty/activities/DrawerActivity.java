/*
 * Hosts the app's main screen: a toolbar, a left slide-out menu and two fragment containers. The
 * main container holds one page at a time (main page, venue info, news list or support), switched
 * by menu clicks; a back press returns the venue info, news or support page to the main page. A
 * second container lays offer details and QR-code fragments over the page, and a back press closes
 * that overlay first. On each start where sessionDepth is 1, cafe and user data are reloaded from
 * the API, and once both loads report, the main page is rebuilt unless the news list is showing. A
 * push carrying a non-empty newsId, at launch or in a new intent, opens the news list with the
 * news details activity above it.
 */
package ru.dalvanix.loyalty.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.onesignal.OneSignal;

import ru.dalvanix.loyalty.R;
import ru.dalvanix.loyalty.adapters.LeftMenuItemAdapter;
import ru.dalvanix.loyalty.classes.BaseActivity;
import ru.dalvanix.loyalty.classes.LeftMenuItem;
import ru.dalvanix.loyalty.fragments.CafeInfoFragment;
import ru.dalvanix.loyalty.fragments.GenerateQRFragment;
import ru.dalvanix.loyalty.fragments.MainPageFragment;
import ru.dalvanix.loyalty.fragments.NewsListFragment;
import ru.dalvanix.loyalty.fragments.OfferDetailsFragment;
import ru.dalvanix.loyalty.fragments.SupportFragment;
import ru.dalvanix.loyalty.modules.APILoaderHelper;
import ru.dalvanix.loyalty.modules.ColorHelpers;
import ru.dalvanix.loyalty.modules.DataHelper;
import ru.dalvanix.loyalty.modules.SettingsUtils;
import ru.dalvanix.loyalty.modules.UIUtils;

import timber.log.Timber;

public class DrawerActivity extends BaseActivity {


    /**
     * Fragment tags: each fragment is committed under one of these, and the back handling and the
     * overlay hiding compare the current tag against them to choose what to do.
     */
    private final String kMainFragment = "main";
    private final String kAboutCafeFragment = "about_cafe";
    private final String kNewsFragment = "news";
    private final String kUserProfileFragment = "user_profile";
    private final String kSupportFragment = "support";
    private final String kOfferDetailsFragment = "offer_details";
    private final String kQRCodeFragment =  "qr_code";
    private final String kQRCodeFromMainScreenFragment =  "qr_code_main";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    private LeftMenuItemAdapter mSlideMenuAdapter;
    /**
     * The click handler looks items up by list position in this same array, so the adapter and the
     * handler stay aligned. Items with ids 0 and 6 have empty titles and match no branch, so
     * clicking them only closes the drawer.
     */
    private LeftMenuItem[] leftMenuItems = new LeftMenuItem[] {
            new LeftMenuItem("", 0),
            new LeftMenuItem("Главная", 1),
            new LeftMenuItem("О заведении", 2),
            new LeftMenuItem("Новости", 3),
            new LeftMenuItem("Мой профиль", 4),
            new LeftMenuItem("Выход", 5),
            new LeftMenuItem("", 6)
    };

    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        setupLeftMenu();
        setupColors();

        // After recreation the fragment manager restores fragments itself, so the first page and
        // push tag are set up only on a fresh start.
        if (savedInstanceState == null) {

            // Associates the push subscription with the stored user id; logout sends null for the
            // same key.
            OneSignal.sendTag("userId", SettingsUtils.getUserId(this));

            // When the launch intent carries a news id, the news list and details are shown
            // instead of the main page.
            if (!checkNewsIdParamater()) {
                showMainPageFragment();
            }
        }

    }

    /**
     * Returns true only when the launch intent has a non-null, non-empty "newsId" extra, after
     * starting navigation to that news item; a missing, null or empty value returns false.
     */
    private boolean checkNewsIdParamater() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            if (extras.containsKey("newsId")) {
                String newsId = extras.getString("newsId");
                if (newsId != null  && !newsId.isEmpty()) {
                    navigateToNewsDetailsFromPushNotification(newsId);
                    Timber.v("Loyalty: %s", newsId);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The toolbar must become the support action bar before getSupportActionBar is used, and both
     * views must be found before the drawer toggle and the menu list are set up.
     */
    private void setupLeftMenu() {

        toolbar = (Toolbar)findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayShowTitleEnabled(true);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        setupActionMenu();
        setupDrawerMenu();
    }

    private void setupActionMenu() {

        setupDrawer();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Opening or closing the drawer calls invalidateOptionsMenu, which rebuilds the options menu.
     * The toggle's own indicator is disabled and the burger icon is shown as the home button
     * instead, so a tap on it is handled in onOptionsItemSelected.
     */
    private void setupDrawer() {

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.drawer_open, R.string.drawer_close ) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.burger_icon);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    private void setupDrawerMenu() {

        mSlideMenuAdapter = new LeftMenuItemAdapter(this, leftMenuItems);
        mDrawerList.setAdapter(mSlideMenuAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Example: a tap on row 3 reads leftMenuItems[3], whose id is 3, and shows the
                // news list; after any branch the drawer is closed.
                LeftMenuItem item = leftMenuItems[position];

                if (item.id == 1) { // ГЛАВНАЯ
                    showMainPageFragment();
                }

                if (item.id == 2) { // О ЗАВЕДЕНИИ
                    showCafeInfoFragment();
                }

                if (item.id == 3) { // НОВОСТИ
                    showNewsListFragment();
                }

                if (item.id == 4) { // ПРОФИЛЬ
                    navigateToUserProfileActivity();
                }

                // Logout only runs after the user confirms; the dialog's second listener is null.
                if (item.id == 5) { // выход

                    UIUtils.showConfirmDialog(DrawerActivity.this, "Вы действительно хотите выйти из аккаунта ?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logoutAndNavigateToRoot();
                        }
                    }, null);
                }

                mDrawerLayout.closeDrawers();
            }
        });
    }


    /**
     * The toolbar is made transparent; only the menu list gets the secondary color.
     */
    private void setupColors() {
        int secondaryColor = ColorHelpers.getSecondaryColor(this);

        int transparent = ContextCompat.getColor(this, R.color.transparent);
        toolbar.setBackgroundColor(transparent);

        mDrawerList.setBackgroundColor(secondaryColor);
    }


    /**
     * The push tag and the stored user id are both cleared before the splash screen is opened and
     * this activity finishes.
     */
    private void logoutAndNavigateToRoot() {


        OneSignal.sendTag("userId", null);
        DataHelper.setUserId(this, null);

        navigateToSplashScreenActivity();
    }



    /**
     * This is reached from load callbacks that can finish after the activity is closing. A
     * transaction committed on a finishing or destroyed activity can throw, so both states are
     * checked. isDestroyed exists only from API 17. The callbacks can also finish after the state
     * was saved, so the commit allows state loss: the next onStart reload replaces the page again.
     */
    private void showMainPageFragment() {
        if (isFinishing())
            return;
        if (Build.VERSION.SDK_INT >= 17 && isDestroyed())
            return;


        MainPageFragment fragment = new MainPageFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        transaction.replace(R.id.activity_content, fragment, kMainFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The details fragment is added over the offer container, so the page below it stays in place;
     * position reaches it as the "pos" argument.
     */
    public void showOfferDetailsFragment(int position) {
        OfferDetailsFragment fragment = new OfferDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("pos", position);

        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        transaction.add(R.id.offer_detials_content, fragment, kOfferDetailsFragment);
        transaction.commit();
    }

    /**
     * Replace swaps any fragment already in the offer container (such as the offer details) for
     * the QR fragment, which receives the offer id as the "offerId" argument.
     */
    public void showQRCodeForOfferFragment(String offerId) {
        GenerateQRFragment fragment = new GenerateQRFragment();

        Bundle args = new Bundle();
        args.putString("offerId", offerId);
        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        transaction.replace(R.id.offer_detials_content, fragment, kQRCodeFragment);
        transaction.commit();
    }


    /**
     * Added with the pop animations and the main-screen tag; hideOfferDetailsFragment checks that
     * tag to play the matching pop_out animation before removing it.
     */
    public void showQRCodeFromMainScreenFragment() {
        GenerateQRFragment fragment = new GenerateQRFragment();

        Bundle args = new Bundle();
        args.putBoolean("mainScreenMode", true);
        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.pop_in, R.anim.pop_out);
        transaction.add(R.id.offer_detials_content, fragment, kQRCodeFromMainScreenFragment);
        transaction.commit();
    }

    /**
     * Does nothing when the offer container is empty. For the main-screen QR fragment, pop_out is
     * played on its view and the fragment is removed only when the animation ends. That removal
     * runs later, outside this call, so it allows state loss and any exception is printed rather
     * than thrown. Every other overlay is removed at once.
     */
    public void hideOfferDetailsFragment() {

        String tag = getOfferDetailsFragment();

        if (tag != null) {

            final Fragment currFragment = getSupportFragmentManager().findFragmentById(R.id.offer_detials_content);

            if (tag.equals(kQRCodeFromMainScreenFragment)) {

                Animation anim = AnimationUtils.loadAnimation(this, R.anim.pop_out);

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.remove(currFragment);
                            transaction.commitAllowingStateLoss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                currFragment.getView().startAnimation(anim);

            } else {

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(currFragment);

                transaction.commit();
            }
        }
    }

    /**
     * Returns the tag of the fragment in the offer container, or null when it is empty;
     * onBackPressed treats null as no overlay open.
     */
    public String getOfferDetailsFragment() {

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.offer_detials_content);

        if (fragment == null) {
            return null;
        }

        return fragment.getTag();
    }

    /**
     * Unlike the main page, this page and the news and support pages are switched without
     * animations and with a plain commit.
     */
    public void showCafeInfoFragment() {
        CafeInfoFragment fragment = new CafeInfoFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.activity_content, fragment, kAboutCafeFragment);
        transaction.commit();
    }



    public void navigateToUserProfileActivity() {
        Intent intent = new Intent(this, UserProfileActivity.class);
        startActivity(intent);
    }

    /**
     * REORDER_TO_FRONT brings an existing splash instance in the task to the front instead of
     * creating a new one.
     */
    public void navigateToSplashScreenActivity() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        // REORDER_TO_FRONT brings an existing splash instance in the task to the front instead of
        // creating a new one. This activity finishes, so Back can't bring it back without a user.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }


    public void showNewsListFragment() {

        NewsListFragment fragment = new NewsListFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.activity_content, fragment, kNewsFragment);
        transaction.commit();
    }


    public void showCafeMapActivity() {
        Intent intent = new Intent(this, CafeMapActivity.class);
        startActivity(intent);
    }

    public void showSupportFragment() {
        SupportFragment fragment = new SupportFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.activity_content, fragment, kSupportFragment);
        transaction.commit();
    }

    public void navigateToNewsDetailsActivity(String newsId) {
        Intent intent = new Intent(this, NewsDetailsActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("newsId", newsId);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * The news list is committed first, so it is the page under the details activity;
     * checkForFullLoaded keeps that page after a reload.
     */
    public void navigateToNewsDetailsFromPushNotification(String newsId) {
        showNewsListFragment();
        navigateToNewsDetailsActivity(newsId);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle in line with the drawer's open or closed state once the activity's
        // restored state is in place.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can update itself after the configuration change.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens the left drawer directly; the toggle is then still given the item,
        // and if it does not consume it, the base class handles it.
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }

        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back closes an open overlay (offer details or QR) before anything else.
        if (getOfferDetailsFragment() != null) { // если открыто подробное описание предложения - закрываем его
            hideOfferDetailsFragment();
            return;
        }

        // если открыта не главная страница - открываем ее и выходим
        String currTag = getCurrentFragmentTag();
        // Pages other than the main page go back to the main page. Any other tag, including the
        // main page's, falls through to the default back handling.
        if (currTag.equals(kAboutCafeFragment) ||
                currTag.equals(kUserProfileFragment) ||
                currTag.equals(kNewsFragment) ||
                currTag.equals(kSupportFragment))
        {
            showMainPageFragment();
            return;
        }

        // иначе выходим из приложения
        super.onBackPressed();
    }

    /**
     * Reads the tag of whatever fragment currently fills the main content container.
     */
    private String getCurrentFragmentTag()
    {
        Fragment currFragment = getSupportFragmentManager().findFragmentById(R.id.activity_content);
        return currFragment.getTag();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including the first one after onCreate, so the reload check applies
        // to fresh starts as well as returns from the background.
        reloadAfterBackgroundIfNeeded();
    }

    public void reloadAfterBackgroundIfNeeded() {

        /* Если всё еще открыты - ничего не делаем */
        Timber.v("sessionDepth: %d", sessionDepth);
        // sessionDepth comes from BaseActivity; only the value 1 triggers the reload.
        if (sessionDepth == 1) {
            reloadAfterBackground();
        }

    }

    public void reloadAfterBackground() {
        Timber.v("reloadAfterBackground");
        loadAPIData();
    }

    /**
     * Number of API loads still outstanding; set by loadAPIData and decremented once by each load
     * callback.
     */
    private int loadCounter;

    private void loadAPIData() {

        // Matches the two loads started below. Example: cafe data reports first, so the counter
        // drops to 1 and nothing happens; user data reports next, the counter drops to 0 and the
        // page is refreshed.
        loadCounter = 2;

        APILoaderHelper.loadCafeData(this, new APILoaderHelper.dataLoadCompleted() {
            @Override
            public void completed(boolean success) {
                Timber.v("loadCafeData: %s", success  ? "1" : "0");
                checkForFullLoaded(success);
            }
        });

        APILoaderHelper.loadUserData(this, new APILoaderHelper.dataLoadCompleted() {
            @Override
            public void completed(boolean success) {
                Timber.v("loadUserData: %s", success ? "1" : "0");
                checkForFullLoaded(success);
            }
        });
    }

    /**
     * Called from both load callbacks; the page refresh runs only on the call that brings the
     * counter to 0.
     */
    private void checkForFullLoaded(boolean success) {
        loadCounter--;

        if (loadCounter > 0)
            return;

        // The news list stays: opened from a push, it sits under the news details.
        if (!kNewsFragment.equals(getCurrentFragmentTag()))
            showMainPageFragment();
        Timber.v("Reloaded after background");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();
        if (extras != null) {

            if (extras.containsKey("newsId")) {
                final String newsIdStr = extras.getString("newsId");
                if (newsIdStr != null  && !newsIdStr.isEmpty()) {

                    // On a new intent, navigation to the pushed news item is posted with a 500 ms
                    // delay on a Handler created here; the intent extras are read the same way as
                    // in checkNewsIdParamater.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            navigateToNewsDetailsFromPushNotification(newsIdStr);
                        }
                    }, 500);
                    Timber.v("Loyalty: %s", newsIdStr);
                }
            }
        }
    }
}

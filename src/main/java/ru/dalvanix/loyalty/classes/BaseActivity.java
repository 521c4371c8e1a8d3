package ru.dalvanix.loyalty.classes;

import android.support.v7.app.AppCompatActivity;

/**
 * Counts the started screens of the app. sessionDepth is shared by every subclass, so a value of 1
 * in onStart means the app has just come back to the foreground.
 */
public class BaseActivity extends AppCompatActivity {

    public static int sessionDepth = 0;

    @Override
    protected void onStart() {
        super.onStart();
        sessionDepth++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sessionDepth > 0)
            sessionDepth--;
    }
}

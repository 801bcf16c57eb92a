package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanlarix.sentieriparlanti.splashscreen.SplashScreenActivity;

/**
 * Target of the notifications: brings the app to the front.
 * Opened over the app's task it just closes, showing the app as it was;
 * when the app isn't running it is the task's only activity, and it starts the app from the splash screen.
 */
public class JustOpenAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isTaskRoot()) {
            startActivity(new Intent(this, SplashScreenActivity.class));
        }
        finish();
    }
}

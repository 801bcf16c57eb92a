/*
 * Keeps its state in its own private preferences file: the launch count, the time of the first
 * counted launch and a don't-ask-again flag. Each call to appLaunched counts one launch and, once
 * both thresholds are met, shows the dialog. The dialog's buttons then either stop the prompts for
 * good or restart the count.
 */
package com.lanlarix.sentieriparlanti.common.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lanlarix.sentieriparlanti.R;

/**
 * Asks the user to rate the app on its store page, once the app has been launched
 * some times over some days. "Later" asks again after as many launches and days;
 * "Rate" and "No, thanks" never ask again.
 */
public class Appirater {

    private static final String PREFS_NAME = "appirater";
    private static final String PREF_LAUNCH_COUNT = "launchCount";
    private static final String PREF_FIRST_LAUNCH_TIME = "firstLaunchTime";
    private static final String PREF_DONT_ASK_AGAIN = "dontAskAgain";

    private static final int LAUNCHES_UNTIL_PROMPT = 5;
    private static final int DAYS_UNTIL_PROMPT = 3;

    public static void appLaunched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Once the flag is set, launches are no longer counted at all.
        if (prefs.getBoolean(PREF_DONT_ASK_AGAIN, false)) {
            return;
        }

        long now = System.currentTimeMillis();
        int launchCount = prefs.getInt(PREF_LAUNCH_COUNT, 0) + 1;
        // Defaults to now only while the key is absent, so the first counted launch time is
        // written once and then kept until "Later" resets it.
        long firstLaunchTime = prefs.getLong(PREF_FIRST_LAUNCH_TIME, now);
        // commit writes synchronously, so the new count is stored before the dialog can appear.
        prefs.edit()
                .putInt(PREF_LAUNCH_COUNT, launchCount)
                .putLong(PREF_FIRST_LAUNCH_TIME, firstLaunchTime)
                .commit();

        // Both thresholds must hold: a fifth launch within the first day shows nothing, while the
        // next launch at least 259200000 ms (3 days) after the first launch does. Closing the
        // dialog without a button changes no state, so the next launch prompts again.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT && now - firstLaunchTime >= DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, prefs);
        }
    }

    /**
     * Every button writes its choice to the same prefs instance that appLaunched reads.
     */
    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        String appName = context.getString(R.string.app_name);

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.appirater_title, appName))
                .setMessage(context.getString(R.string.appirater_message, appName))
                .setPositiveButton(R.string.appirater_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(PREF_DONT_ASK_AGAIN, true).commit();
                        // Tries the store app's scheme first; when no activity handles it, the
                        // catch opens the store's web page for the same package.
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException e) {
                            // No market app installed, open the store web page instead
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        }
                    }
                })
                .setNeutralButton(R.string.appirater_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Start counting again
                        prefs.edit()
                                .putInt(PREF_LAUNCH_COUNT, 0)
                                .putLong(PREF_FIRST_LAUNCH_TIME, System.currentTimeMillis())
                                .commit();
                    }
                })
                .setNegativeButton(R.string.appirater_no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(PREF_DONT_ASK_AGAIN, true).commit();
                    }
                })
                .show();
    }
}

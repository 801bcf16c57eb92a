/*
 * Hosts the app's main screen: a content area whose list fragments are swapped from a sliding side
 * menu, an audioguide console that slides open and shut, a video surface and a picture-zoom
 * overlay. Location logic talks to it through EventBus LocationRelatedMessage events: it asks
 * whether to enter assisted mode, tints the status bar, and pops up a dialog of reached points,
 * with a system notification when the app is not in the foreground. A back-stack listener built in
 * getListener keeps the toolbar icon, its label, each fragment's title and the menu's swipe mode
 * in step with whichever fragment is on top. onResume registers the activity with AppController
 * and either starts LocationService or prompts to enable GPS. onPause and onDestroy undo the
 * registrations made in onResume and onCreate.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.core.RegistrationIntentService;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.AudioTranslations;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.SensiblePoint;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.VideoTranslations;
import com.lanlarix.sentieriparlanti.common.sound.SoundPoolPlayer;
import com.lanlarix.sentieriparlanti.common.utils.Appirater;
import com.lanlarix.sentieriparlanti.common.utils.CloneableTouchImageView;
import com.lanlarix.sentieriparlanti.messaging.LocationRelatedMessage;
import com.lanlarix.sentieriparlanti.messaging.LocationRelatedReply;
import com.lanlarix.sentieriparlanti.slidingmenu.BaseActivity;
import com.lanlarix.sentieriparlanti.util.location.LocationService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * TopContentActivity acts as the container for the list content, the audioguide console
 * and the side menu.
 */
public class TopContentActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener, SurfaceHolder.Callback {

    /**
     * Views of the zoomed-picture overlay; zoomDoneClicked dereferences all four without null
     * checks, so they must be set before it runs.
     */
    private Button zoomDoneButton;
    private TextView zoomImageTitle;
    private CloneableTouchImageView zoomImageView;
    private FrameLayout zoomSurfaceView;

    /** For video playing */
    private MediaPlayer mediaPlayer = null;
    /**
     * Found in onCreate, with this activity registered as its holder callback; playVideo makes it
     * visible and surfaceDestroyed hides it again.
     */
    private SurfaceView vidSurface;
    private SurfaceHolder vidHolder;

    /**
     * Where the zoomed image returns to: zoomDoneClicked animates its Y to preZoomPositionY and
     * its layout height to preZoomHeight.
     */
    private int preZoomPositionY;
    private int preZoomWidth;
    private int preZoomHeight;

    /**
     * Created in onCreate, registered in onResume for the local "registrationComplete" broadcast
     * and unregistered in onPause, so it only receives while the activity is resumed.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private ActionBarDrawerToggle mDrawerToggle;

    /** Assisted mode related for pre lollipop devices */
    private View assistedModePreLollipopView = null;

    /**
     * The toolbar title view, given a custom font in onCreate; setActionBarTitle writes it and
     * getActionBarTitle reads it.
     */
    private TextView mTitle;
    /**
     * Created in onCreate and placed in menu_frame; the assisted-mode bar methods forward to it,
     * and sidebarScreenSelected hands the actual content switch to it.
     */
    private SideMenuFragment sideMenuFragment;
    /**
     * The fragment currently meant to fill list_top_content; it is saved under "mContent" in
     * onSaveInstanceState and restored in onCreate, so a recreated activity reuses it instead of
     * building a new ItineraryListFragment.
     */
    private Fragment mContent;

    /**
     * Hidden when onCreate runs and shown only through showFilterButton; its background is chosen
     * by updateHutFilterButtonImage from the saved filter status.
     */
    private Button filterButton = null;
    public Toolbar toolbar;
    private ProgressBar progressBar = null;

    /**
     * The reached-points dialog shown most recently, kept so that a new batch of points dismisses
     * it rather than stacking a second dialog on top.
     */
    private SensiblePointReachedListFragment lastSensiblePointReachedListFragment = null;
    /**
     * The last HutListFragment created from the side menu, returned by getHutListFragment.
     */
    private Fragment hutListFragment;

    /**
     * Created in onCreate and placed in play_console; playAudio forwards to it, so playAudio must
     * not be called before onCreate has run.
     */
    public PlayAudioguideConsoleFragment playAudioguideConsoleFragment = null;
    /**
     * While this is non-null, playVideo returns at once without touching the player.
     */
    private VideoTranslations videoTranslation = null;
    /**
     * Looked up only on devices below Lollipop and null otherwise, in which case the show and hide
     * bar methods skip the resize.
     */
    private LinearLayout assistedModeBarPreLollipop = null;
    private DrawerLayout mDrawerLayout;

    /**
     * Request code passed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private Fragment preBackFragmentScreen;
    /**
     * Set the fragment to return to when 'Back' is pressed.
     */
    public void setPreBackFragmentScreen(Fragment aFragment) {
        this.preBackFragmentScreen = aFragment;
    }

    /** Close the audioguide by collapsing the view.
     */
    public void closeAudioguide() {

        // The console's parent must be a RelativeLayout, since its layout params are cast to
        // RelativeLayout.LayoutParams below.
        final LinearLayout playToolbar = (LinearLayout)this.findViewById(R.id.play_console);
        // A target of 0 dp converts to 0 pixels at any density, so the console ends fully
        // collapsed but still in the layout.
        int targetHeightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, this.getResources().getDisplayMetrics());
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playToolbar.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;

        // Animates from whatever height the console has now, so closing halfway through an opening
        // animation still ends at zero.
        ValueAnimator animator= ValueAnimator.ofInt(params.height, targetHeightPixels);

        // Each frame writes the new height into the shared params object and calls requestLayout;
        // without the relayout the height change would not be drawn.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.height = (Integer) valueAnimator.getAnimatedValue();
                playToolbar.requestLayout();
            }
        });

        // Same 400 ms as the opening animation in playAudio, so opening and closing run at the
        // same pace.
        animator.setDuration(400);
        animator.start();
    }

    /** Play the audio for the audio guide.
     * Starts the audioguide, by animating its appearance
     * and call playAudio() from the PlayAudioguideConsoleFragment
     * @param: audioTranslation - the audio content to be played
     */
    public void playAudio(AudioTranslations audioTranslation) {
        // Opens the console with the same params-and-relayout animation as closeAudioguide, but
        // towards a fixed height.
        final LinearLayout playToolbar = (LinearLayout) this.findViewById(R.id.play_console);
        // 44 dp is converted to pixels by multiplying by the screen density and truncating, for
        // example 44 × 1.5 = 66 px, or 44 × 3.0 = 132 px.
        int targetHeightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, this.getResources().getDisplayMetrics());
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playToolbar.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;

        ValueAnimator animator = ValueAnimator.ofInt(params.height, targetHeightPixels);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.height = (Integer) valueAnimator.getAnimatedValue();
                playToolbar.requestLayout();
            }
        });

        animator.setDuration(400);
        animator.start();
        // Playback is started at once and does not wait for the animation, which changes only the
        // console's height.
        playAudioguideConsoleFragment.playAudio(audioTranslation);
    }

    /**
     * When in assisted mode, show the appropriate UI in the status bar
     */
    public void showAssistedModeBarPreLollipop() {
        // 10 dp in pixels, for example 30 px at density 3.0; the bar keeps full width and only its
        // height changes.
        final int heightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
        if (assistedModeBarPreLollipop != null) {
            // A new params object carries no layout rules or margins, so only width and height
            // apply to the bar after this call.
            assistedModeBarPreLollipop.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPixels));
            assistedModeBarPreLollipop.requestLayout();
        }

        // Also update the side menu
        if (sideMenuFragment != null) {
            // The side menu has its own copy of the bar, which is kept in the same state as the
            // one on the content screen.
            sideMenuFragment.showAssistedModeBarPreLollipop();
        }
    }

    /** Hide the assisted mode bar pre lollipop
     */
    public void hideAssistedModeBarPreLollipop() {
        // 0 dp gives 0 px, so the bar collapses but keeps its place in the view tree.
        final int heightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, this.getResources().getDisplayMetrics());
        if (assistedModeBarPreLollipop != null) {
            assistedModeBarPreLollipop.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPixels));
            assistedModeBarPreLollipop.requestLayout();
        }

        // Also update the side menu
        if (sideMenuFragment != null) {
            sideMenuFragment.hideAssistedModeBarPreLollipop();
        }
    }

    /**
     * Sets up a fresh MediaPlayer for the given video, drawing into vidHolder's surface, and
     * starts it once asynchronous preparation finishes.
     */
    public void playVideo(final VideoTranslations videoTranslation) {
        if (this.videoTranslation != null) {
            return;
        }

        // A player that is still playing is left alone, so a second call cannot cut off the
        // running video.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return;
        }

        // An idle player left over from an earlier call is stopped and released before a new one
        // is created, freeing its native resources.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The URL from fileVisualizationURL becomes the player's data source; a null
        // videoTranslation would throw here, before the try block.
        String url = videoTranslation.fileVisualizationURL();

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDisplay(vidHolder);
            mediaPlayer.setDataSource(url);
            // start() is called only here because prepareAsync returns before the player is ready,
            // and starting earlier would be an illegal state.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer arg0) {
                    mediaPlayer.start();
                }
            });
            // Returning false means the error is not handled here, so MediaPlayer goes on to call
            // its completion listener, and none is set.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Preparation runs off the main thread; onPrepared fires later and starts playback.
            mediaPlayer.prepareAsync(); // prepare async to not block main thread

            // The surface is shown as soon as preparation begins, before the first frame is ready.
            vidSurface.setVisibility(View.VISIBLE) ;
        } catch (Exception e) {
            // When setup fails, for example because setDataSource cannot open the URL, the new
            // player is released and cleared so that the next call starts from scratch.
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showAssistedModeInStatusBar() {
        // From Lollipop on, the window must draw system bar backgrounds and must not have a
        // translucent status bar for setStatusBarColor to take effect, so both flags are set
        // before the colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.assisted_mode_status_bar_color));
        } else {
            // On older devices a separate view under the status bar plays the same role; nothing
            // happens if that view was not found in onCreate.
            if (assistedModePreLollipopView != null) {
                assistedModePreLollipopView.setVisibility(View.VISIBLE);

                showAssistedModeBarPreLollipop();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void hideAssistedModeInStatusBar() {
        // Same flag handling as showAssistedModeInStatusBar, restoring a black status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.black));
        } else {
            if (assistedModePreLollipopView != null) {
                // INVISIBLE rather than GONE keeps the view's space in the layout, and the bar is
                // then collapsed to 0 px.
                assistedModePreLollipopView.setVisibility(View.INVISIBLE);

                hideAssistedModeBarPreLollipop();
            }
        }
    }

    /**
     * Returns true when a running process whose name equals appPackageName has foreground
     * importance; a null process list, or no match, gives false.
     */
    private boolean isAppOnForeground(Context context, String appPackageName) {
        boolean result = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            // The loop stops at the first match; only a process whose name equals the package name
            // counts, which is the app's default process.
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(appPackageName)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * EventBus handler for location-related commands; UI work is wrapped in runOnUiThread because
     * EventBus calls onEvent on the thread that posted the event, and unknown commands fall
     * through to the default case and are ignored.
     */
    public void onEvent(LocationRelatedMessage event) {
        int command = event.getCommand();

        switch (command) {
            case LocationRelatedMessage.CMD_OPEN_DIALOG_INSIDE_ITINERARY_ASSISTED_MODE: { // entered an itinerary
                final String itineraryName = event.getItineraryName();
                // The itinerary name is placed into the localized message, which is used both in
                // the notification text and in the dialog.
                final String insideItineraryMessage = getString(R.string.inside_itinerary_message, itineraryName);

                // Create a notification in case the application is not on foreground
                if (!isAppOnForeground(this, getApplicationContext().getPackageName())) {
                    Intent notificationIntent = new Intent(this, JustOpenAppActivity.class);

                    // Request code 1 with FLAG_CANCEL_CURRENT cancels any earlier pending intent
                    // with the same code and makes a new one, so tapping the notification opens
                    // JustOpenAppActivity.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    final Resources res = this.getResources();
                    Notification.Builder builder = new Notification.Builder(this);
                    final String notificationMessage = getString(R.string.inside_itinerary_title);

                    builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_notif)
                            .setWhen(
                                    System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setContentTitle(notificationMessage)
                            .setContentText(insideItineraryMessage);

                    Notification n;
                    // Notification.Builder.build() exists from Jelly Bean on; older releases only
                    // have the getNotification() method.
                    if (Build.VERSION.SDK_INT >=
                            Build.VERSION_CODES.JELLY_BEAN) {
                        n = builder.build();
                    } else {
                        n = builder.getNotification();
                    }

                    // Id 1 is also used for the reached-points notification, so each of these
                    // notifications replaces the other instead of adding a second entry.
                    nm.notify(1, n);
                }

                final TopContentActivity activity = this;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The alert sound is skipped when AppController has no sound player.
                        SoundPoolPlayer soundPoolPlayer = AppController.getInstance().getSoundPoolPlayer();

                        if (soundPoolPlayer != null) {
                            soundPoolPlayer.playShortResource(R.raw.trill);
                        }

                        // Ask the user whether to enter assisted mode
                        AlertDialog builder = new AlertDialog.Builder(activity)
                                .setTitle(R.string.inside_itinerary_title)
                                .setMessage(insideItineraryMessage)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Accepting replies with response code 1; declining,
                                        // below, replies with 0. Both record an analytics event
                                        // labelled with the itinerary name and post the reply on
                                        // the default EventBus.
                                        LocationRelatedReply toLocationServiceMessage = new LocationRelatedReply();

                                        toLocationServiceMessage.setResponseCode(1);

                                        AppController.getInstance().tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("InsideItinerary Mode")
                                                        .setAction("User Accepted assisted mode")
                                                        .setLabel(itineraryName)
                                                        .build()
                                        );

                                        EventBus.getDefault().post(toLocationServiceMessage);
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        LocationRelatedReply toLocationServiceMessage = new LocationRelatedReply();

                                        toLocationServiceMessage.setResponseCode(0);

                                        AppController.getInstance().tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("InsideItinerary Mode")
                                                .setAction("User Refused assisted mode")
                                                .setLabel(itineraryName)
                                                .build()
                                        );

                                        EventBus.getDefault().post(toLocationServiceMessage);
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert).create();

                        // Touching outside does not dismiss the dialog, so the user has to choose;
                        // the Back key can still cancel it, and then no reply is posted.
                        builder.setCanceledOnTouchOutside(false);
                        builder.show();
                    }
                });
                break;
            }
            // These two commands only switch the status-bar indication; the work is in the show
            // and hide methods.
            case LocationRelatedMessage.CMD_SHOW_ASSISTED_MODE_IN_STATUS_BAR: // assisted mode started
                showAssistedModeInStatusBar();
                break;
            case LocationRelatedMessage.CMD_HIDE_ASSISTED_MODE_IN_STATUS_BAR: // assisted mode stopped
                hideAssistedModeInStatusBar();
                break;
            case LocationRelatedMessage.CMD_SHOW_POPOVER_SENSIBLE_POINTS_REACHED: // interest points reached
                ArrayList<SensiblePoint> sensiblePointsReached = event.getSensiblePointsReached();

                // A null or empty list does nothing: no dialog and no notification.
                if ((sensiblePointsReached != null) && (sensiblePointsReached.size() > 0)) {
                    // If there is already a SensiblePointReachedFragment on the screen, dismiss it first
                    if (lastSensiblePointReachedListFragment != null) {
                        // dismissAllowingStateLoss avoids the exception a plain dismiss throws
                        // once the activity's state has been saved.
                        lastSensiblePointReachedListFragment.dismissAllowingStateLoss();
                    }

                    final SensiblePointReachedListFragment sensiblePointReachedListFragment = new SensiblePointReachedListFragment();

                    // The dialog fragment gets the whole list, while the notification below names
                    // only the first point.
                    sensiblePointReachedListFragment.setSensiblePointsReached(sensiblePointsReached);

                    // Create a notification in case the application is not on foreground
                    if (!isAppOnForeground(this, getApplicationContext().getPackageName())) {
                        Intent notificationIntent = new Intent(this, JustOpenAppActivity.class);

                        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notificationIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        final Resources res = this.getResources();
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

                        // Only index 0 is named; for three reached points the text names the first
                        // and leaves out the other two.
                        String sensiblePointReachedName = sensiblePointsReached.get(0).getName();

                        final String notificationMessage = String.format(
                                getString(R.string.interest_point_reached),
                                sensiblePointReachedName
                        );
                        final String notificationMessageTitle = getString(R.string.view_details);

                        builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_notif)
                                .setWhen(
                                        System.currentTimeMillis())
                                .setAutoCancel(true)
                                .setContentTitle(notificationMessageTitle)
                                .setContentText(notificationMessage);
                        Notification n;
                        if (Build.VERSION.SDK_INT >=
                                Build.VERSION_CODES.JELLY_BEAN) {
                            n = builder.build();
                        } else {
                            n = builder.getNotification();
                        }

                        // Uses notification id 1, the same as the itinerary notification, so it
                        // replaces that one in the notification shade.
                        nm.notify(1, n);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The field is updated on the UI thread inside the same runnable as
                            // the transaction, so it always refers to the dialog that was added
                            // last.
                            lastSensiblePointReachedListFragment = sensiblePointReachedListFragment;
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                            // Added with the tag "dialog" and no container, so the fragment shows
                            // as a dialog and not inside the layout; commitAllowingStateLoss lets
                            // this commit run even after the state has been saved.
                            transaction.add(sensiblePointReachedListFragment, "dialog");
                            transaction.commitAllowingStateLoss();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackStackChanged() {
        // The toolbar and swipe-mode updates after back-stack changes are made by the listener
        // from getListener; this callback only calls shouldDisplayHomeUp.
        shouldDisplayHomeUp();
    }

    public void shouldDisplayHomeUp(){
    }

    private Fragment getFragment(){
        // Whatever fragment currently occupies the main content container, or null if it is empty.
        return getSupportFragmentManager().findFragmentById(R.id.list_top_content);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up pops one back-stack entry and reports the event as handled; with an empty stack the
        // pop does nothing.
        getSupportFragmentManager().popBackStack();
        return true;
    }

    public void showProgressBar() {
        // progressBar is assigned in onCreate, so this and hideProgressBar must not be called
        // before it has run.
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_content);
        Appirater.appLaunched(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Registered before anything can post to it and unregistered in onDestroy; the two calls
        // must stay paired.
        EventBus.getDefault().register(this);

        // Registering BroadcastReceiver
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the "sentTokenToServer" flag from default shared preferences, with false
                // when it was never stored.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
            }
        };

        // check play service availability
        if(checkPlayServices()) {
            // calling registration intent service here
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
        // checkPlayServices may have called finish(), whose override removes every view from the
        // decor view, so setup stops here before any view lookup would fail.
        if (isFinishing())
            return;

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        toolbar = (Toolbar) findViewById(R.id.action_toolbar);

        filterButton = (Button) findViewById(R.id.filter_button);
        // Starts hidden; it is shown through showFilterButton when the hut list is on screen.
        filterButton.setVisibility(View.INVISIBLE);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setup the bundle for passing the identifier of the resource
                // to use
                HutFilterPopoverFragment newFragment = new HutFilterPopoverFragment();
                Bundle arg = new Bundle();

                // The popover gets the XML resource id of the filter definitions under the key
                // "xml".
                arg.putInt("xml", R.xml.hutfilter);
                newFragment.setArguments(arg);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction.add(newFragment, "hutFilterPopoverFragment");
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
        // Makes the button background match the filter status saved in preferences from the first
        // frame.
        updateHutFilterButtonImage();

        // For pre - Lollipop devices (those that have an assisted mode bar below status bar)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            assistedModeBarPreLollipop = (LinearLayout) findViewById(R.id.assisted_mode_pre_lollipop);
        }

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeButtonEnabled(true);
            // At the root the navigation shows the side-menu icon with the "menu" label; the
            // back-stack listener swaps in the back icon and label when entries are pushed.
            toolbar.setNavigationIcon(R.drawable.sideview_topbar_btn);
            ((TextView) toolbar.findViewById(R.id.navigation_word)).setText(R.string.menu);
        }
        mTitle = (TextView) toolbar.findViewById(R.id.action_toolbar_title);
        // The font is loaded from the app's assets and applied to the toolbar title.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/MateSC-Regular.ttf");

        mTitle.setTypeface(typeFace);
        mTitle.setText(R.string.itinerary_list_title);

        // After recreation the saved content fragment is fetched from the manager; only if none
        // was saved is a new ItineraryListFragment made.
        if (savedInstanceState != null)
            mContent = this.getSupportFragmentManager().getFragment(savedInstanceState, "mContent");

        if (mContent == null)
            mContent = new ItineraryListFragment();

        // This listener, not the activity itself, is what the manager notifies on back-stack
        // changes.
        this.getSupportFragmentManager().addOnBackStackChangedListener(
                this.getListener());

        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();

        // -- Fragment - PlayAudioConsole
        playAudioguideConsoleFragment = new PlayAudioguideConsoleFragment();

        // replace, rather than add, keeps a single console fragment in play_console.
        ft.replace(R.id.play_console, playAudioguideConsoleFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();

        // set the Above View
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction contentTransaction = fm.beginTransaction();

        // A restored fragment is already attached, so adding it again would be an error; the tag
        // stays "ItineraryListFragment" even when the restored fragment has another type.
        if (!mContent.isAdded())
            contentTransaction.add(R.id.list_top_content, mContent, "ItineraryListFragment");
        contentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        contentTransaction.commit();

        vidSurface = (SurfaceView) findViewById(R.id.video_player_surf_view);

        vidHolder = vidSurface.getHolder() ;
        // This activity receives the surface callbacks; surfaceDestroyed hides the video surface.
        vidHolder.addCallback(this) ;

        // A call into the sliding-menu base activity: with false, the action bar stays in place
        // and does not slide with the content.
        setSlidingActionBarEnabled(false);

        // Unlike the bar above, this view is looked up on every version; it is only shown or
        // hidden on pre-Lollipop devices.
        assistedModePreLollipopView = findViewById(R.id.assisted_mode_pre_lollipop);
        // set the Behind View
        setBehindContentView(R.layout.sidemenu_frame);
        Typeface typeFaceTytle = Typeface.createFromAsset(getAssets(), "fonts/MateSC-Regular.ttf");
        Typeface typeFaceSubtitle = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");

        TextView sidemenuTitle = (TextView) findViewById(R.id.sidemenu_title);
        sidemenuTitle.setTypeface(typeFaceTytle);

        // Kept in a field so the assisted-mode methods and sidebarScreenSelected can reach it
        // directly.
        sideMenuFragment = new SideMenuFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame, sideMenuFragment)
                .commit();

        // Customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        // Shadow width and menu offset come from dimension resources; a fade degree of 0.35
        // darkens the menu partly while it slides, and full-screen touch mode lets a swipe
        // anywhere on the content open the menu.
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    /**
     * Returns true only when Play services report SUCCESS; a user-resolvable error shows the
     * library's fix-up dialog, and any other error logs and finishes the activity. Both failure
     * paths return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    //To find the Fragment by its Class
    private Fragment retrieveFragmentFromList(List<Fragment> fragmentList, String fragmentClassName) {
        //It is necessary to search from last fragment, because the latest in backstack is the "the good one"
        Fragment foundFragment = null;
        // Searches from the end so that, when several fragments share a class, the newest wins:
        // for [HutList A, Map B, HutList C] and the HutList class name, C is returned. Null
        // entries are skipped, and no match returns null.
        for (int cont = fragmentList.size() - 1; cont >= 0; cont--) {//from last
            Fragment aFragment = fragmentList.get(cont);
            if (aFragment != null) {
                String className = aFragment.getClass().getCanonicalName();
                if (fragmentClassName.equals(className)) {
                    foundFragment = aFragment;
                    break;
                }
            }
        }
        return foundFragment;
    }

    @Override
    public void onBackPressed()
    {
        // super pops the back stack first, so the check below sees the fragment that is showing
        // after the pop.
        super.onBackPressed();
        // Looks up the hut list by the tag set by sidebarScreenSelected, and shows the filter
        // button again if that list is back on screen.
        HutListFragment myFragment = (HutListFragment) getSupportFragmentManager().findFragmentByTag("HutListFragment");
        if (myFragment != null && myFragment.isVisible()) {
            showFilterButton(true);
        }
    }

    /**
     * Builds the back-stack listener: at the root it restores the menu icon and refreshes the
     * content fragment's title; with entries on the stack it shows the back icon and configures
     * the fragment named by the top entry.
     */
    private FragmentManager.OnBackStackChangedListener getListener() {

        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();

                if (manager != null) {
                    List<Fragment> activeFragmentList = manager.getFragments();
                    int backStackCount = manager.getBackStackEntryCount();

                    // Root level with at least one fragment: the menu icon and label return, and
                    // the current content fragment's type decides the title and swipe mode.
                    if (backStackCount == 0 && activeFragmentList.size() > 0) {
                        toolbar.setNavigationIcon(R.drawable.sideview_topbar_btn);
                        ((TextView) toolbar.findViewById(R.id.navigation_word)).setText(R.string.menu);
                        // The active content fragment
                        Fragment currentGenericFragment = getFragment();
                        // Matching by canonical class name means a subclass of one of these
                        // fragments is not recognized and leaves the toolbar unchanged.
                        String className = currentGenericFragment.getClass().getCanonicalName();
                        if (className.equals(ItineraryListFragment.class.getCanonicalName())) {
                            ItineraryListFragment currentFragment = (ItineraryListFragment) currentGenericFragment;
                            currentFragment.actualizeToolbarTitle();
                            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                        } else if (className.equals(ObspointListFragment.class.getCanonicalName())) {
                            ObspointListFragment currentFragment = (ObspointListFragment) currentGenericFragment;
                            currentFragment.actualizeToolbarTitle();
                            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                        } else if (className.equals(HutListFragment.class.getCanonicalName())) {
                            HutListFragment currentFragment = (HutListFragment) currentGenericFragment;
                            currentFragment.actualizeToolbarTitle();
                            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                            // The hut list is the only root screen that brings back the filter
                            // button.
                            showFilterButton(true);
                        } else if (className.equals(SettingsFragment.class.getCanonicalName())) {
                            SettingsFragment currentFragment = (SettingsFragment) currentGenericFragment;
                            currentFragment.actualizeToolbarTitle();
                            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                        }
                    } else if (backStackCount > 0) {
                        // Back-stack entries have to be named with a fragment's canonical class
                        // name, because that name is used to find the fragment and decide its
                        // type.
                        FragmentManager.BackStackEntry topBackstackEntry = manager.getBackStackEntryAt(backStackCount - 1);
                        String backstackName = topBackstackEntry.getName();
                        if (backstackName != null) {
                            // The filter popover leaves the navigation icon as it was; any other
                            // named entry switches it to the back icon and the "back" label.
                            if (!backstackName.equals("com.lanlarix.sentieriparlanti.navigationdrawer.HutFilterPopoverFragment")) {
                                toolbar.setNavigationIcon(R.drawable.navbar_back_btn);
                                ((TextView) toolbar.findViewById(R.id.navigation_word)).setText(R.string.back);
                            }
                            // No match in the active list, or an unnamed entry, leaves the title
                            // and swipe mode as they were.
                            Fragment topFragment = retrieveFragmentFromList(activeFragmentList, backstackName);
                            if (topFragment != null) {
                                String className = topFragment.getClass().getCanonicalName();

                                if (className.equals(PictureZoomFragment.class.getCanonicalName())) {
                                    PictureZoomFragment currentFragment = (PictureZoomFragment) topFragment;
                                    currentFragment.actualizeToolbarTitle();
                                    // Picture zoom and the map detail turn off the menu swipe so
                                    // that gestures reach the image or map instead of opening the
                                    // side menu.
                                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                                } else if (className.equals(MapDetailFragment.class.getCanonicalName())) {
                                    MapDetailFragment currentFragment = (MapDetailFragment) topFragment;
                                    currentFragment.actualizeToolbarTitle();
                                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                                } else if (className.equals(ObspointDetailFragment.class.getCanonicalName())) {
                                    ObspointDetailFragment currentFragment = (ObspointDetailFragment) topFragment;
                                    currentFragment.actualizeToolbarTitle();
                                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                                } else if (className.equals(ItineraryDetailFragment.class.getCanonicalName())) {
                                    ItineraryDetailFragment currentFragment = (ItineraryDetailFragment) topFragment;
                                    currentFragment.actualizeToolbarTitle();
                                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                                } else if (className.equals(HutDetailFragment.class.getCanonicalName())) {
                                    HutDetailFragment currentFragment = (HutDetailFragment) topFragment;
                                    currentFragment.actualizeToolbarTitle();
                                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                                } else if (className.equals(SettingsSafetyFragment.class.getCanonicalName())) {
                                    SettingsSafetyFragment currentFragment = (SettingsSafetyFragment) topFragment;
                                    currentFragment.actualizeToolbarTitle();
                                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                                } else if (className.equals(TalkingTrailsPreferenceFragment.class.getCanonicalName())) {
                                    TalkingTrailsPreferenceFragment currentFragment = (TalkingTrailsPreferenceFragment) topFragment;
                                    currentFragment.actualizeToolbarTitle();
                                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                                } else if (className.equals(ItineraryListFragment.class.getCanonicalName())) {
                                    ItineraryListFragment currentFragment = (ItineraryListFragment) topFragment;
                                    currentFragment.actualizeToolbarTitle();
                                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                                } else if (className.equals(HutListFragment.class.getCanonicalName())) {
                                    HutListFragment currentFragment = (HutListFragment) topFragment;
                                    currentFragment.actualizeToolbarTitle();
                                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                                } else if (className.equals(ObspointListFragment.class.getCanonicalName())) {
                                    ObspointListFragment currentFragment = (ObspointListFragment) topFragment;
                                    currentFragment.actualizeToolbarTitle();
                                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // putFragment needs mContent to be attached to this manager at this point; a fragment that
        // is not attached makes the call throw.
        this.getSupportFragmentManager().putFragment(outState, "mContent", mContent);
    }

    /**
     * Replaces the main content without adding to the back stack, so Back does not return to the
     * previous content; the tag, such as "HutListFragment", is what onBackPressed looks up.
     */
    public void switchToListContent(Fragment fragment, String backStackTag){
        mContent = fragment;

        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.list_top_content, fragment, backStackTag)
                .commit();

        // Closes the side menu so the new content is visible.
        getSlidingMenu().showContent();

        // commit() runs asynchronously, so this call runs before the replacement has actually
        // happened.
        this.onBackStackChanged();
    }

    /**
     * Same as the tagged overload, but the new fragment gets no tag.
     */
    public void switchToListContent(Fragment fragment){
        mContent = fragment;

        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.list_top_content, fragment)
                .commit();
        getSlidingMenu().showContent();

        this.onBackStackChanged();
    }

    /**
     * Undoes a picture zoom: it turns the menu swipe back on, locks portrait, fades the overlay
     * background from black_87 to transparent and then hides it, and moves and shrinks the image
     * back to its pre-zoom Y and height before removing it from the overlay.
     */
    public void zoomDoneClicked(View view) {
        this.getSlidingMenu().setSlidingEnabled(true);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Integer colorTo = getResources().getColor(R.color.transp);
        Integer colorFrom = getResources().getColor(R.color.black_87);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                colorFrom, colorTo);
        colorAnimation.setDuration(700);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                zoomSurfaceView.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        colorAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                zoomSurfaceView.setVisibility(View.INVISIBLE);
            }
        });

        colorAnimation.start();

        // Fade and move take 600 ms, while the height change takes 700 ms, so the image is removed
        // only after the longest of its animations has ended.
        zoomImageView.animate().alpha(0.0f).setDuration(600).start();


        zoomImageView.animate().y(preZoomPositionY).setDuration(600).start();
        // Animates from the image's current layout height down to preZoomHeight, relaying it out
        // each frame.
        ValueAnimator positionAnimator = ValueAnimator.ofInt(zoomImageView.getLayoutParams().height, preZoomHeight);
        positionAnimator.setDuration(700);

        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                zoomImageView.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                zoomImageView.requestLayout();
            }
        });

        positionAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                zoomSurfaceView.removeView(zoomImageView);
            }
        });

        positionAnimator.start();

        // The done button and the title fade over the same 700 ms as the background, and they stay
        // in the layout with zero alpha.
        zoomDoneButton.animate().alpha(0.0f).setDuration(700).start();
        zoomImageTitle.animate().alpha(0.0f).setDuration(700).start();
    }

    /**
     * Asks the user to turn GPS on: the positive button opens the system location settings, and
     * the negative one marks the location manager as temporarily disabled, so later onResume calls
     * no longer ask.
     */
    private void promptEnableGps() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.enable_gps_message))
                .setPositiveButton(getString(R.string.enable_gps_positive_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        }
                )
                .setNegativeButton(getString(R.string.enable_gps_negative_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                LocationService.setLocationManagerState(Constants.kLocationManagerStateTemporaryDisabledByUserRequest);
                            }
                        }
                )
                .show();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so the receiver is registered exactly once per
        // resume.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // Registers this activity as the current one in AppController; clearReferences removes it
        // again on pause and destroy.
        AppController.getInstance().setCurrentActivity(this);

        // Only start the location service when it is neither disabled by the user nor active
        if ((LocationService.locationManagerState != Constants.kLocationManagerStateTemporaryDisabledByUserRequest) &&
            (LocationService.locationManagerState != Constants.kLocationManagerStateActive)) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            boolean isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);


            if (!isGPSEnabled) {
                promptEnableGps();
            } else if (LocationService.locationManagerState != Constants.kLocationManagerStateActive) {
                // The service is started from the application object rather than from this
                // activity.
                Intent intent = new Intent(AppController.getInstance(), LocationService.class);
                AppController.getInstance().startService(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        // Unregisters this activity as the current one before the receiver is removed.
        clearReferences();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearReferences();

        if (mediaPlayer != null) {
            // Frees the video player's native resources; after this, playVideo would create a new
            // player.
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Paired with the register call in onCreate; leaving it out would keep this destroyed
        // activity registered and receiving events.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    private void clearReferences() {
        Activity currActivity = AppController.getInstance().getCurrentActivity();

        // Clears the global reference only when it still points to this activity, so a newer
        // activity that registered itself in its own onResume keeps its entry.
        if (currActivity != null && currActivity.equals(this))
            AppController.getInstance().setCurrentActivity(null);
    }

    /**
     * The view's tag must be a numeric string: "0" to "3" pick itineraries, observation points,
     * huts or settings, other numbers switch nothing, and a tag that is not a number makes
     * Integer.valueOf throw NumberFormatException.
     */
    public void sidebarScreenSelected(View view) {
        Fragment newContent = null;
        SideMenuFragment fragment = (SideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);

        // The side menu is told about the selection first, before the new content is chosen.
        fragment.sidebarScreenSelected(view);

        int selectedScreenId = Integer.valueOf((String) view.getTag());
        String fragmentTag = "";

        TextView toolbarTitle = (TextView)toolbar.findViewById(R.id.action_toolbar_title);

        switch (selectedScreenId){
            case 0:
                newContent = new ItineraryListFragment();

                break;
            case 1:
                newContent = new ObspointListFragment();

                break;
            case 2:
                newContent = new HutListFragment();
                hutListFragment = newContent;
                // Only the hut list gets a tag; the other screens pass an empty string.
                fragmentTag = "HutListFragment";
                break;
            case 3:
                newContent = new SettingsFragment();

                break;
        }

        if (newContent != null) {
            // The field set in onCreate does the switch, while the lookup above only relays the
            // selection.
            sideMenuFragment.switchToFragment(newContent, fragmentTag);
        }
    }

    public void setActionBarTitle(String title) {
        // Requires onCreate to have run, since mTitle is assigned there.
        mTitle.setText(title);
    }

    public CharSequence getActionBarTitle() {
        // Returns an empty string when the title view or its text is missing, so callers never get
        // null.
        return (mTitle != null && mTitle.getText() != null) ? mTitle.getText() : "";
    }

    // SurfaceHolder.Callback - for videos
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Hides the video surface once its drawing surface has been destroyed.
        vidSurface.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void finish() {
        // Every view is detached from the window before finishing; this is why onCreate returns
        // early when checkPlayServices has already called finish().
        ViewGroup view = (ViewGroup) this.getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
    }


    @Override
    public void onAttachedToWindow() {
        final Window window = this.getWindow();

        // With these flags the window turns the screen on, dismisses a non-secure keyguard, shows
        // over the lock screen and keeps the display on while this activity is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    public void showFilterButton(boolean show) {
        if (show) {
            filterButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the toolbar, so the other toolbar items do not
            // shift.
            filterButton.setVisibility(View.INVISIBLE);
        }
    }

    public Fragment getHutListFragment() {
        return hutListFragment;
    }

    public void updateHutFilterButtonImage() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance().getApplicationContext());
        // The filter counts as active only when the preference is stored as true; when it is
        // missing the default is false and the inactive image is used.
        boolean hutFilterActive = sharedPreferences.getBoolean(Constants.kHutFilterStatus, false);

        if (hutFilterActive) {
            filterButton.setBackgroundResource(R.drawable.topbar_filter_active);
        } else {
            filterButton.setBackgroundResource(R.drawable.topbar_filter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports activity start to Google Analytics, paired with reportActivityStop in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}

package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubs.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen as the splash leaves it (bundled catalog loaded and ordered), and what the user does on it. */
final class AppSteps {

    /**
     * Static, so recreate works on the controller of the last start: start must come first.
     */
    private static ActivityController<TopContentActivity> controller;

    private AppSteps() {
    }

    /** The splash's part (bundled dump, ordered arrays, local multimedia inspected), then TopContentActivity started as Robolectric does. */
    static TopContentActivity start() throws Exception {
        AppController app = AppController.getInstance();
        // The splash's steps, in its order, before the activity exists.
        assertFalse(app.removeAndCopyDumpIfUpgraded());
        assertFalse(app.deserializeCatalogFullDump());
        app.reloadItineraryDownloadRequestedStatus();
        app.catalog.loadOrderedArrays();
        app.catalog.inspectMissingLocalMultimedia();
        app.catalog.updateItinerariesDownloadStatus();
        // setup takes the activity through create, start and resume, and makes it visible.
        controller = Robolectric.buildActivity(TopContentActivity.class).setup();
        // Lets the work the activity posted on start run.
        idle(300);
        return controller.get();
    }

    /** The started activity destroyed and re-created by the system (a configuration change), its state restored. */
    static TopContentActivity recreate() throws Exception {
        // The activity is a new instance afterwards. Callers must use the one returned.
        controller.recreate();
        idle(300);
        return controller.get();
    }

    /** Opens the side menu and taps its entry with the tag ("0" itineraries, "1" talking trails, "2" huts, "3" settings). */
    static void openSection(TopContentActivity activity, String tag) throws Exception {
        activity.getSlidingMenu().toggle();
        idle(300);
        Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        // performClick returns true only if a click listener ran, so a tag with no handler fails
        // here.
        assertTrue(menu.getView().findViewWithTag(tag).performClick());
        idle(300);
    }

    /** Taps the hut's row in the hut list, then the detail's second tab: returns that tab (strips). */
    static ViewGroup openHutTab2(TopContentActivity activity, String hut) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.list_top_content).findViewById(android.R.id.list);
        row(list, hut).performClick();
        idle(300);
        View detail = activity.findViewById(R.id.detail_container);
        // Only an ACTION_DOWN is sent, inside the tab's top-left corner; no ACTION_UP follows.
        detail.findViewById(R.id.tab2_bkg_unselected).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(100);
        return (ViewGroup) detail.findViewById(R.id.hut_tab2_container);
    }

    /** Runs the main looper with its clock moving on (animations, delayed posts). */
    static void idle(long millis) throws InterruptedException {
        // idleFor moves the looper clock on, so delayed posts and animations run. settle then
        // gives other threads time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Device.settle(60);
    }

    /** The child of list (a row) that shows text. */
    static View row(ViewGroup list, String text) {
        // Only rows that exist as children are searched, so a row scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++)
            if (Device.texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        throw new AssertionError("no row \"" + text + "\" in " + Device.texts(list));
    }

    /**
     * The list's row for position first, made anew and showing its picture (pictureId), then bound to position second
     * (a recycled row). A plain drawable stands for the loaded file: Picasso's singleton outlives each test, and a load
     * an earlier test left in flight never ends.
     */
    static View recycledRow(ListView list, int first, int second, int pictureId) {
        // A null convertView makes the adapter build a new row.
        View row = list.getAdapter().getView(first, null, list);
        ((ImageView) row.findViewById(pictureId)).setImageDrawable(new ColorDrawable(Color.BLUE));
        // Handing the used row back as convertView is how a list recycles a row.
        return list.getAdapter().getView(second, row, list);
    }

    /** Taps the preference row titled title. */
    static void tap(PreferenceFragmentCompat preferences, String title) throws Exception {
        assertTrue(row(preferences.getListView(), title).performClick());
        idle(300);
    }

    /** Taps the list preference row titled title, then the entry in its dialog. */
    static void choose(PreferenceFragmentCompat preferences, String title, String entry) throws Exception {
        tap(preferences, title);
        Fragment dialogFragment = preferences.getFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        ListView entries = ((AlertDialog) ((DialogFragment) dialogFragment).getDialog()).getListView();
        // The child index is used as the item position. This holds only while the first entry is
        // the first child.
        int position = entries.indexOfChild(row(entries, entry));
        entries.performItemClick(entries.getChildAt(position), position, entries.getItemIdAtPosition(position));
        idle(300);
    }

    static Intent nextStarted(TopContentActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    static void assertStarted(TopContentActivity activity, String action, String uri) {
        Intent intent = nextStarted(activity);
        assertEquals(action, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }
}

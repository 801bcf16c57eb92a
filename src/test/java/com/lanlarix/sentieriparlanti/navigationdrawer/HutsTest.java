/*
 * Robolectric tests of the hut section, opened as section "2": the hut list, its filter popover, a
 * hut's detail tabs and the contact values in them. hutNames idles before reading each row's name,
 * so list changes from the previous step are laid out first. value finds a strip by its text and
 * checks that its value view shows exactly that text. assertSameImage compares backgrounds by
 * drawable constant state. Tests that edit the catalog do so after start and before the views that
 * read it are built.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Catalog;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Huts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Device;

import static com.lanlarix.sentieriparlanti.navigationdrawer.AppSteps.assertStarted;
import static com.lanlarix.sentieriparlanti.navigationdrawer.AppSteps.choose;
import static com.lanlarix.sentieriparlanti.navigationdrawer.AppSteps.idle;
import static com.lanlarix.sentieriparlanti.navigationdrawer.AppSteps.row;
import static com.lanlarix.sentieriparlanti.navigationdrawer.AppSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the hut list, its filter popover, a hut's detail with its contact strips. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")   // a tall screen shows every hut row at once
public class HutsTest {

    /**
     * All five hut names in list order, as shown with no filter. The filter test compares against
     * this to prove that switching the filter off restores every hut.
     */
    private static final List<String> ALL = Arrays.asList("Rifugio Auronzo", "Rifugio Città di Fiume", "Rifugio Lavaredo",
            "Rifugio Passo Staulanza", "Rifugio Venezia - Alba Maria De Luca");

    @Test
    public void filterPopoverNarrowsTheHutList() throws Exception {
        TopContentActivity activity = AppSteps.start();
        AppSteps.openSection(activity, "2");
        ListView list = (ListView) activity.findViewById(R.id.list_top_content).findViewById(android.R.id.list);
        assertEquals(ALL, hutNames(list));
        Button filterButton = (Button) activity.findViewById(R.id.filter_button);
        // In the hut section the filter button is visible and starts with the inactive filter
        // icon.
        assertEquals(View.VISIBLE, filterButton.getVisibility());
        assertSameImage(activity, R.drawable.topbar_filter, filterButton);

        filterButton.performClick();
        idle(300);
        // The popover is found by its fragment tag, and its preferences by id in the popover's
        // child fragment manager.
        DialogFragment popover = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("hutFilterPopoverFragment");
        PreferenceFragmentCompat preferences = (PreferenceFragmentCompat) popover.getChildFragmentManager()
                .findFragmentById(R.id.hut_filter_preferences);
        // Switching the filter status on sets no criterion yet, so the list is unchanged, but the
        // button turns to the active icon.
        tap(preferences, activity.getString(R.string.filter_status));
        assertEquals(ALL, hutNames(list));
        assertSameImage(activity, R.drawable.topbar_filter_active, filterButton);

        // Criteria combine: the group leaves two huts, the manager leaves one, and the altitude
        // below 2000 leaves none. Switching the group to Pelmo with the other two criteria kept
        // gives two huts again.
        choose(preferences, activity.getString(R.string.mountain_group), "Dolomiti di Sesto");
        assertEquals(Arrays.asList("Rifugio Auronzo", "Rifugio Lavaredo"), hutNames(list));
        choose(preferences, activity.getString(R.string.Manager), activity.getString(R.string.filter_cai));
        assertEquals(Arrays.asList("Rifugio Auronzo"), hutNames(list));
        choose(preferences, activity.getString(R.string.Altitude), activity.getString(R.string.filter_below_2000));
        assertEquals(Arrays.asList(), hutNames(list));
        choose(preferences, activity.getString(R.string.mountain_group), "Pelmo");
        assertEquals(Arrays.asList("Rifugio Città di Fiume", "Rifugio Venezia - Alba Maria De Luca"), hutNames(list));

        // Switching the status off shows every hut again and restores the inactive icon, even
        // though the criteria are still set.
        tap(preferences, activity.getString(R.string.filter_status));
        assertEquals(ALL, hutNames(list));
        assertSameImage(activity, R.drawable.topbar_filter, filterButton);
    }

    @Test
    public void hutDetailShowsContactStripsThatOpenBrowserDialerAndMail() throws Exception {
        TopContentActivity activity = AppSteps.start();
        AppSteps.openSection(activity, "2");
        ViewGroup tab2 = AppSteps.openHutTab2(activity, "Rifugio Auronzo");
        List<String> shown = Device.texts(tab2);
        // The shown texts are the failure message, so a missing strip can be seen in the output.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(activity.getString(R.string.Contacts),
                "info@auronzo.example", "www.auronzo.example", "+39 0435 23201, +39 333 2320007")));

        ViewGroup strips = (ViewGroup) tab2.findViewById(R.id.hut_tab2_linear_container);
        value(strips, "www.auronzo.example").performClick();
        // The web value opens a view intent with an http scheme added in front.
        assertStarted(activity, Intent.ACTION_VIEW, "http://www.auronzo.example");
        value(strips, "+39 0435 23201, +39 333 2320007").performClick();
        // A value holding two numbers calls only the first one, the text before the comma.
        assertStarted(activity, Intent.ACTION_CALL, "tel:+39 0435 23201");
        value(strips, "info@auronzo.example").performClick();
        assertStarted(activity, Intent.ACTION_SENDTO, "mailto:info@auronzo.example");

        // Tab 3: its strips stand in the order the detail adds them
        View detail = activity.findViewById(R.id.detail_container);
        // A single ACTION_DOWN at (5, 5) on the unselected tab background selects tab 3.
        detail.findViewById(R.id.tab3_bkg_unselected).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(100);
        assertEquals(Arrays.asList("From Misurina along trail 101", activity.getString(R.string.Main_excursions),
                "Hikes in the Dolomiti di Sesto group", activity.getString(R.string.Cartographic_references),
                "Tabacco 1:25,000 sheet 03"), Device.texts(detail.findViewById(R.id.hut_tab3_container)));
    }

    @Test
    public void phoneStripWithoutAPhoneAppSaysSo() throws Exception {
        TopContentActivity activity = AppSteps.start();
        AppSteps.openSection(activity, "2");
        ViewGroup strips = (ViewGroup) AppSteps.openHutTab2(activity, "Rifugio Auronzo").findViewById(R.id.hut_tab2_linear_container);
        // With activity checking on, starting an intent that no activity answers fails. The app
        // must catch that and show the no-phone-app toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);   // a tablet: nothing answers a call
        value(strips, "+39 0435 23201, +39 333 2320007").performClick();
        assertEquals(activity.getString(R.string.no_phone_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hutDetailOpensWhenItsTextsAreMissingFromTheCatalog() throws Exception {
        TopContentActivity activity = AppSteps.start();
        Catalog catalog = AppController.getInstance().catalog;
        // The loop matches huts by name over all huts and removes the strings and texts keyed by
        // that hut's fields.
        for (Huts hut : catalog.getHuts().values())
            if (hut.getName().equals("Rifugio Auronzo")) {
                catalog.getStrings().remove(hut.getMainExcursionStringKey());
                catalog.getStrings().remove(hut.getCartographicRefStringKey());
                catalog.getTexts().remove(hut.getHistoryTextKey());
                catalog.getTexts().remove(hut.getGenericInfoTextKey());
            }
        AppSteps.openSection(activity, "2");
        AppSteps.openHutTab2(activity, "Rifugio Auronzo");
        View detail = activity.findViewById(R.id.detail_container);
        detail.findViewById(R.id.tab3_bkg_unselected).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(100);
        // With the excursion and map-reference strings gone, tab 3 keeps only its access text and
        // drops those two sections.
        assertEquals(Arrays.asList("From Misurina along trail 101"), Device.texts(detail.findViewById(R.id.hut_tab3_container)));
        // With those texts removed, the fourth tab's container must be GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.tab4_container).getVisibility());
    }

    @Test
    public void recycledHutRowWithoutPictureShowsNoPicture() throws Exception {
        TopContentActivity activity = AppSteps.start();
        AppSteps.openSection(activity, "2");
        ListView list = (ListView) activity.findViewById(R.id.list_top_content).findViewById(android.R.id.list);
        // The list adapter's items are hut keys. The hut behind row 1 gets an empty picture key.
        AppController.getInstance().catalog.getHuts().get((String) list.getAdapter().getItem(1)).setMainPictureKey("");
        View row = AppSteps.recycledRow(list, 0, 1, R.id.hut_main_picture);
        idle(300);
        // The row must end with no drawable at all, so no picture from an earlier binding may
        // remain.
        assertNull(((ImageView) row.findViewById(R.id.hut_main_picture)).getDrawable());
    }

    private static List<String> hutNames(ListView list) throws Exception {
        // Idling first lets a filter change reach the list before its children are read.
        idle(100);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(Device.texts(list.getChildAt(i).findViewById(R.id.hut_name)).get(0));
        return names;
    }

    /** The tappable value of the strip showing value. */
    private static View value(ViewGroup strips, String value) {
        // The value view is taken from the strip that contains the text and must itself show
        // exactly that text, so the click lands on the value rather than on its label.
        View text = row(strips, value).findViewById(R.id.parameter_val);
        assertEquals(value, Device.texts(text).get(0));
        return text;
    }

    private static void assertSameImage(TopContentActivity activity, int drawable, View view) {
        // Drawables loaded from the same resource share one ConstantState through the resources
        // cache, so assertSame holds only if the background was made from that resource.
        assertSame(activity.getResources().getDrawable(drawable).getConstantState(), view.getBackground().getConstantState());
    }
}

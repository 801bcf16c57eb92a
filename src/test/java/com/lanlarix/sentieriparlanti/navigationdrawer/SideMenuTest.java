/*
 * Robolectric tests, on a 360×640 dp xhdpi screen, for the side menu that the toolbar's navigation
 * button slides open. The first test goes through the tagged entries in turn. Each tap must hide
 * the menu, put the section's fragment in list_top_content and set the toolbar title. The
 * checklist test picks an itinerary in a chooser fragment tagged
 * "sideChooseItineraryListFragment", ticks an item, and reads the tick back from the JSON stored
 * under "iclaj". The last test recreates the activity and checks that the current section
 * survives.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.ItineraryChecklistActiveConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import stubs.Device;

import static com.lanlarix.sentieriparlanti.navigationdrawer.AppSteps.idle;
import static com.lanlarix.sentieriparlanti.navigationdrawer.AppSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the sliding side menu, opened by the toolbar's button: its sections and the "do not forget" checklist. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SideMenuTest {

    @Test
    public void menuEntriesSwitchTheSectionAndTheTitle() throws Exception {
        TopContentActivity activity = AppSteps.start();
        // The sliding menu's first child; it is VISIBLE while the menu is open and INVISIBLE once
        // a section is chosen.
        View menu = activity.getSlidingMenu().getChildAt(0);
        // Each row gives the menu tag, the fragment expected in list_top_content, the title
        // resource, and a text expected in that list, or null. The order 1, 2, 3, 0 makes every
        // tap change the section, starting from the itinerary list that start() shows, as the
        // recreation test asserts.
        Object[][] sections = {
                {"1", ObspointListFragment.class, R.string.talkingtrails_list_title, "Cappella degli Alpini"},
                {"2", HutListFragment.class, R.string.hut_list_title, "Rifugio Auronzo"},
                {"3", SettingsFragment.class, R.string.settings_title, null},
                {"0", ItineraryListFragment.class, R.string.itinerary_list_title, "Giro delle Tre Cime di Lavaredo"}};
        for (Object[] section : sections) {
            // Opened again each time because choosing an entry closes the menu.
            openMenu(activity);
            assertEquals(View.VISIBLE, menu.getVisibility());
            sideMenu(activity).getView().findViewWithTag(section[0]).performClick();
            idle(300);
            assertEquals(View.INVISIBLE, menu.getVisibility());
            Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.list_top_content);
            assertEquals(section[1], content.getClass());
            assertEquals(activity.getString((Integer) section[2]), ((TextView) activity.findViewById(R.id.action_toolbar_title)).getText().toString());
            // Settings has no list text to look for, so its row skips this check.
            if (section[3] != null)
                assertTrue(Device.texts(content.getView()).toString(), Device.texts(content.getView()).contains(section[3]));
        }
    }

    @Test
    public void checklistOfTheChosenItineraryKeepsTheTickedItem() throws Exception {
        TopContentActivity activity = AppSteps.start();
        openMenu(activity);
        SideCheckListFragment checklist = (SideCheckListFragment) sideMenu(activity).getChildFragmentManager()
                .findFragmentById(R.id.checklist_sticky_list_container);
        // The plain ListView inside the sticky-header list, so that row() can search its children.
        ListView rows = checklist.getListView().getWrappedList();
        // Until an itinerary is chosen, the checklist shows the choose_footpath prompt.
        assertTrue(Device.texts(checklist.getView()).contains(activity.getString(R.string.choose_footpath)));
        // Tapping the itinerary row adds the chooser fragment, found by its tag on the activity's
        // fragment manager.
        row(rows, "Giro delle Tre Cime di Lavaredo").findViewById(R.id.checklist_row_container_root).performClick();
        idle(300);

        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment chooser = fm.findFragmentByTag("sideChooseItineraryListFragment");
        ListView itineraries = (ListView) chooser.getView().findViewById(android.R.id.list);
        row(itineraries, "2. Rifugio Venezia e le orme del Pelmetto")
                .findViewById(R.id.choose_itinerary_row_container).performClick();
        idle(300);
        // Choosing an itinerary removes the chooser again.
        assertNull(fm.findFragmentByTag("sideChooseItineraryListFragment"));
        List<String> shown = Device.texts(checklist.getView());
        // All three must show: the chosen itinerary's name, the do_not_forget heading, and its
        // item "Hiking boots".
        assertTrue(shown.toString(), shown.contains("Rifugio Venezia e le orme del Pelmetto")
                && shown.contains(activity.getString(R.string.do_not_forget)) && shown.contains("Hiking boots"));

        // The row's view is kept so that its radio image can be read after the tap.
        View boots = row(rows, "Hiking boots").findViewById(R.id.checklist_row_container_root);
        boots.performClick();
        idle(100);
        ImageView radio = (ImageView) boots.findViewById(R.id.radio_button);
        // getCreatedFromResId tells which resource the shown drawable came from, here the ticked
        // state.
        assertEquals(R.drawable.sidebar_checklist_active, shadowOf(radio.getDrawable()).getCreatedFromResId());
        String stored = android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getString("iclaj", "");
        ItineraryChecklistActiveConfiguration ticks = new Gson().fromJson(stored, ItineraryChecklistActiveConfiguration.class);
        // The JSON maps itinerary ids to sets of ticked item ids; itn_2 must hold exactly chk_5,
        // and Set equality ignores the concrete set type Gson builds.
        assertEquals(Collections.singleton("chk_5"), ticks.getItineraryChecklistActive().get("itn_2"));
    }

    @Test
    public void recreatedMainScreenKeepsItsSection() throws Exception {
        AppSteps.start();
        // Recreated straight after start, so the default section is checked first.
        TopContentActivity activity = AppSteps.recreate();
        assertEquals(ItineraryListFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.list_top_content).getClass());
        AppSteps.openSection(activity, "2");
        // After switching to huts (tag "2"), the recreated screen must show huts and not fall back
        // to itineraries.
        activity = AppSteps.recreate();
        assertEquals(HutListFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.list_top_content).getClass());
    }

    /** The toolbar's navigation button (BaseActivity: home) slides the menu open. */
    private static void openMenu(TopContentActivity activity) throws Exception {
        // Takes the toolbar's first ImageButton, so the navigation button must come before any
        // other ImageButton in the toolbar.
        Device.first(activity.findViewById(R.id.action_toolbar), ImageButton.class).performClick();
        idle(300);
    }

    private static SideMenuFragment sideMenu(TopContentActivity activity) {
        // The side menu lives in menu_frame, separate from list_top_content and detail_container.
        return (SideMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
    }
}

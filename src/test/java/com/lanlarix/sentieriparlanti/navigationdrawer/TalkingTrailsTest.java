/*
 * Robolectric tests, on a 360×640 dp xhdpi screen, for the talking trails list (side-menu tag
 * "1"). The list is a StickyListHeadersListView of points grouped under their itinerary's name.
 * The first test scrolls to each point and pairs the stuck header with the row, then opens one
 * point's detail. The recreation test checks that the same point is still shown after the activity
 * is recreated. The audio test opens and closes a row's audio buttons, refreshes the adapter, and
 * checks that the closed buttons keep their off-screen margin.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubs.Device;

import static com.lanlarix.sentieriparlanti.navigationdrawer.AppSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: the talking trails, points grouped under their itinerary's sticky header, and a point's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TalkingTrailsTest {

    @Test
    public void pointsAreGroupedByItineraryAndOpenTheirDetail() throws Exception {
        TopContentActivity activity = AppSteps.start();
        AppSteps.openSection(activity, "1");
        StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.list_top_content)
                .findViewById(R.id.list);

        // Scrolled to each point in turn: the header stuck on top names the point's itinerary
        ListView rows = list.getWrappedList();
        List<String> seen = new ArrayList<>();
        // Goes through every adapter position, points only, since the headers are not counted.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            idle(100);
            // When a header is stuck on top, the sticky list draws it as its second child, after
            // the wrapped list; otherwise the first visible row's wrapper holds the header inline.
            View header = list.getChildCount() > 1 ? list.getChildAt(1) : rows.getChildAt(0);
            // Child indexes start at the first visible position, so position i is child i -
            // firstVisible.
            View row = rows.getChildAt(i - rows.getFirstVisiblePosition());
            seen.add(text(header, R.id.itinerary_name) + ": " + text(row, R.id.obspoint_name));
        }
        String treCime = "Giro delle Tre Cime di Lavaredo: ";
        String pelmo = "Rifugio Venezia e le orme del Pelmetto: ";
        // Four points, two per itinerary, in list order; a point under the wrong header changes
        // its prefix.
        assertEquals(Arrays.asList(treCime + "Cappella degli Alpini", treCime + "Forcella Lavaredo",
                pelmo + "Le orme dei dinosauri", pelmo + "Il Caregon del Padreterno"), seen);

        // Position 2 is "Le orme dei dinosauri", third in the expected list above.
        list.setSelection(2);
        idle(100);
        // The same offset rule as in the loop turns position 2 into a child index.
        rows.getChildAt(2 - rows.getFirstVisiblePosition()).findViewById(R.id.fake_obspoint_main_picture).performClick();
        idle(300);
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        assertEquals(ObspointDetailFragment.class, detail.getClass());
        assertEquals("Le orme dei dinosauri", text(activity.findViewById(R.id.action_toolbar), R.id.action_toolbar_title));
        List<String> shown = Device.texts(detail.getView());
        // The altitude is shown as "2.050 m", with a dot as the thousands separator.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Rifugio Venezia e le orme del Pelmetto", "2.050 m",
                "Where you are", "History and signs", "Geology and landscape")));
    }

    @Test
    public void recreatedPointDetailShowsTheSamePoint() throws Exception {
        TopContentActivity activity = AppSteps.start();
        AppSteps.openSection(activity, "1");
        ListView rows = ((StickyListHeadersListView) activity.findViewById(R.id.list_top_content).findViewById(R.id.list)).getWrappedList();
        // row() finds the point by its text, with no scrolling needed for the first point.
        AppSteps.row(rows, "Cappella degli Alpini").findViewById(R.id.fake_obspoint_main_picture).performClick();
        idle(300);
        activity = AppSteps.recreate();
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        assertEquals(ObspointDetailFragment.class, detail.getClass());
        assertEquals("Cappella degli Alpini", text(activity.findViewById(R.id.action_toolbar), R.id.action_toolbar_title));
        assertTrue(Device.texts(detail.getView()).contains("Giro delle Tre Cime di Lavaredo"));
    }

    @Test
    public void closedAudioButtonsStayClosedWhenTheListRefreshes() throws Exception {
        TopContentActivity activity = AppSteps.start();
        AppSteps.openSection(activity, "1");
        StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.list_top_content)
                .findViewById(R.id.list);
        ListView rows = list.getWrappedList();
        // Child 0 is the first visible row, the same row for all three lookups because the list is
        // not scrolled.
        rows.getChildAt(0).findViewById(R.id.show_audioguide_button).performClick();   // opens
        // 500 ms leaves room for the opening animation to end before the second tap.
        idle(500);
        rows.getChildAt(0).findViewById(R.id.show_audioguide_button).performClick();   // closes
        idle(500);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        idle(300);
        // Looked up after the refresh because getView may bind a row view again.
        View buttons = rows.getChildAt(0).findViewById(R.id.audioguide_buttons_container);
        // The closed state is a negative right margin of 56 dp in pixels: at xhdpi the density is
        // 2.0, so the margin is -112; a refresh that reopened the buttons would change it.
        assertEquals(-Math.round(56 * activity.getResources().getDisplayMetrics().density),
                ((RelativeLayout.LayoutParams) buttons.getLayoutParams()).rightMargin);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

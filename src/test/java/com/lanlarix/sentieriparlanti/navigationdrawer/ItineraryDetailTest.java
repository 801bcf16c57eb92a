/*
 * Robolectric tests on an xhdpi phone screen that open the Tre Cime itinerary from the itinerary
 * list and check its detail tabs, its map, the gate detail reached from a map marker or a
 * reached-points popover, and how these screens come back after the activity is recreated. Each
 * test gets a CatalogServer started before it and stopped after it. openItinerary and openMap
 * return the fragment on top of detail_container and the map inside it. touch sends raw touch
 * events because the tabs and the info window do not react to clicks. Several tests edit the
 * shared AppController catalog after start and before opening the screen that reads it.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.messaging.LocationRelatedMessage;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Catalog;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Gates;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MBTilesLayer;
import com.mapbox.mapboxsdk.views.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;
import stubs.CatalogServer;
import stubs.Device;

import static com.lanlarix.sentieriparlanti.navigationdrawer.AppSteps.idle;
import static com.lanlarix.sentieriparlanti.navigationdrawer.AppSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 4, 9, 10: an itinerary's detail with its tabs, its offline map with markers, a gate's detail from its marker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ItineraryDetailTest {

    private static final String TRE_CIME = "Giro delle Tre Cime di Lavaredo";

    /**
     * Set by startServer and stopped by stopServer, so each test has its own server and a failing
     * test still stops it.
     */
    private CatalogServer server;

    @Before
    public void startServer() throws Exception {
        server = CatalogServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void detailShowsInfoStripsAndTheItineraryElementsInItsTabs() throws Exception {
        TopContentActivity activity = start();
        View detail = openItinerary(activity).getView();
        assertEquals(TRE_CIME, title(activity));
        // The strips stand in the order the detail adds them
        assertEquals(Arrays.asList(activity.getString(R.string.travel_time_clockwise) + ": ", "4 h 00 min",
                activity.getString(R.string.level) + ": ", "Hiking", activity.getString(R.string.geological_interest),
                activity.getString(R.string.historical_interest), activity.getString(R.string.logistical_interest),
                activity.getString(R.string.tips_safety), activity.getString(R.string.general_info)),
                Device.texts(detail.findViewById(R.id.itinerary_tab1_container)));

        // Each tab is touched before its container's texts are read, since the container is filled
        // when its tab is selected.
        touch(detail.findViewById(R.id.tab2_bkg_unselected));
        assertContains(detail.findViewById(R.id.itinerary_tab2_container), activity.getString(R.string.min_altitude));

        touch(detail.findViewById(R.id.tab3_bkg_unselected));
        // Tab 3 has three sub-tabs: points, huts and gates. Each is opened by touching its box
        // before its list is checked.
        assertContains(detail.findViewById(R.id.itinerary_tab3_1_container), "Cappella degli Alpini", "Forcella Lavaredo");
        touch(detail.findViewById(R.id.tab_3_2_box));
        assertContains(detail.findViewById(R.id.itinerary_tab3_2_container), "Rifugio Auronzo", "Rifugio Lavaredo");
        touch(detail.findViewById(R.id.tab_3_3_box));
        View gates = detail.findViewById(R.id.itinerary_tab3_3_container);
        assertContains(gates, "Rifugio Auronzo - parcheggio", "Forcella Col di Mezzo");
        // This gate name must not appear in the list, so the list may hold only gates of this
        // itinerary.
        assertFalse(Device.texts(gates).contains("Passo Staulanza"));
    }

    @Test
    public void hutsAndGatesTabsLeaveWithTheirDetail() throws Exception {
        TopContentActivity activity = start();
        View detail = openItinerary(activity).getView();
        // Opening both sub-tabs adds the hut and gate list fragments that the back press must then
        // take away.
        touch(detail.findViewById(R.id.tab3_bkg_unselected));
        touch(detail.findViewById(R.id.tab_3_2_box));
        touch(detail.findViewById(R.id.tab_3_3_box));
        activity.onBackPressed();
        idle(300);
        activity = AppSteps.recreate();   // no list is left behind for a tab container that is gone
        // After recreate, no hut or gate list fragment may be restored without its tab container.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            assertFalse(fragment instanceof HutListFromItineraryDetailsFragment || fragment instanceof GateListFromItineraryDetailsFragment);
        // The top list slot must hold the itinerary list again after going back and recreating.
        assertEquals(ItineraryListFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.list_top_content).getClass());
    }

    @Test
    public void recreatedReachedPopoverListsItsGateWhoseRecreatedDetailShowsIt() throws Exception {
        start();
        reachGate2();
        TopContentActivity activity = AppSteps.recreate();
        // The reached-points popover is restored by recreate under the tag "dialog".
        View popover = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        AppSteps.row((ViewGroup) popover.findViewById(android.R.id.list), "Forcella Col di Mezzo").performClick();
        idle(300);
        // A second recreate, with the gate detail on top, must restore that detail with the same
        // gate.
        activity = AppSteps.recreate();
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        assertEquals(GateDetailFragment.class, top.getClass());
        assertEquals("Forcella Col di Mezzo", ((TextView) top.getView().findViewById(R.id.gate_name)).getText().toString());
    }

    @Test
    public void gateWithoutInfoTextOpensItsDetail() throws Exception {
        TopContentActivity activity = start();
        AppController.getInstance().catalog.getGates().get("gat_2").setGenericInfoTextKey("");   // as a gate sent without one
        reachGate2();
        View popover = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        AppSteps.row((ViewGroup) popover.findViewById(android.R.id.list), "Forcella Col di Mezzo").performClick();
        idle(300);
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        // The detail must still open and show the gate's name when the gate has no info text key.
        assertEquals("Forcella Col di Mezzo", ((TextView) top.getView().findViewById(R.id.gate_name)).getText().toString());
    }

    /** The location service tells the main screen that gat_2 is reached: the popover lists it. */
    private static void reachGate2() throws Exception {
        LocationRelatedMessage reached = new LocationRelatedMessage();
        reached.setCommand(LocationRelatedMessage.CMD_SHOW_POPOVER_SENSIBLE_POINTS_REACHED);
        // The popover gets a mutable list holding the catalog's sensible location "gat_2_3".
        reached.setSensiblePointsReached(new ArrayList<>(Arrays.asList(AppController.getInstance().catalog.getSensibleLocations().get("gat_2_3"))));
        // The message goes through the default EventBus, and idling gives the main screen time to
        // handle it and show the popover.
        EventBus.getDefault().post(reached);
        idle(300);
    }

    @Test
    public void recreatedNearbyListShowsItsPoints() throws Exception {
        TopContentActivity activity = start();
        // The fragment is added as a dialog with no container, under the "dialog" tag that
        // recreate must restore it with.
        NearbySensiblePointListFragment nearby = new NearbySensiblePointListFragment();   // as the map's nearby button opens it
        nearby.setNearbySensiblePointsReached(new ArrayList<>(Arrays.asList(AppController.getInstance().catalog.getSensibleLocations().get("obs_1_5"),
                AppController.getInstance().catalog.getSensibleLocations().get("gat_1_3"))));
        activity.getSupportFragmentManager().beginTransaction().add(nearby, "dialog").commit();
        idle(300);
        activity = AppSteps.recreate();
        View list = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(android.R.id.list);
        assertContains(list, "Cappella degli Alpini", "Rifugio Auronzo - parcheggio");
    }

    @Test
    @Config(qualifiers = "mdpi") // at 360x640dp the sample map's small bounds need zoom 14.3, past its last tiles (14)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadedItineraryShowsItsOfflineMapWithItsMarkers() throws Exception {
        TopContentActivity activity = start();
        ItineraryDetailFragment detail = openItinerary(activity);
        detail.getView().findViewById(R.id.download_button).performClick();
        idle(300);
        // The download asks for confirmation first, and the positive button starts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        long deadline = System.currentTimeMillis() + 30000;
        // Waits up to 30 s of wall-clock time. Integer.valueOf(2).equals compares safely while the
        // map has no entry for itn_1 and returns null.
        while (!Integer.valueOf(2).equals(AppController.getItineraryDwlRequestedStatus().get("itn_1"))
                && System.currentTimeMillis() < deadline)
            Device.settle(100);

        MapView map = openMap(activity, detail);
        assertTrue(map.getTileProvider().getTileSource() instanceof MBTilesLayer);
        // The screen shows the downloaded file's tiles (plain placeholders, one color per zoom level)
        Set<Integer> tileColors = new HashSet<>();
        // The path is built from the app's files directory, the "map/" folder and the map's file
        // name.
        String file = AppController.getInstance().catalog.getMaps().get("map_1").getMbtilesFilename();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(activity.getFilesDir(), "map/" + file).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor tiles = db.rawQuery("SELECT tile_data FROM tiles", null)) {
            while (tiles.moveToNext())
                tileColors.add(BitmapFactory.decodeByteArray(tiles.getBlob(0), 0, tiles.getBlob(0).length).getPixel(128, 128));
        }
        // The cursor is closed by the try block; the database is closed afterwards.
        db.close();
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        int[] at = new int[2];
        // The sample point lies a quarter of the way into the map from its window position. For
        // example, a map at (0, 100) measuring 360 × 540 px is sampled at (90, 235).
        map.getLocationInWindow(at);
        deadline = System.currentTimeMillis() + 10000;
        // Redraws for up to 10 s, because each draw can only ask for tiles, and they reach the
        // screen on a later pass.
        do {
            idle(200);
            screen.draw(new Canvas(shot)); // the map asks for its tiles while drawing
        } while (!tileColors.contains(shot.getPixel(at[0] + map.getWidth() / 4, at[1] + map.getHeight() / 4))
                && System.currentTimeMillis() < deadline);
        // The failure message is the sampled pixel in hex.
        assertTrue(Integer.toHexString(shot.getPixel(at[0] + map.getWidth() / 4, at[1] + map.getHeight() / 4)),
                tileColors.contains(shot.getPixel(at[0] + map.getWidth() / 4, at[1] + map.getHeight() / 4)));

        List<String> markers = new ArrayList<>();
        ItemizedIconOverlay overlay = map.getItemizedOverlays().get(0);
        for (int i = 0; i < overlay.size(); i++)
            markers.add(overlay.getItem(i).getTitle() + ": " + overlay.getItem(i).getDescription());
        assertTrue(markers.toString(), markers.containsAll(Arrays.asList("Gate: Rifugio Auronzo - parcheggio",
                "Gate: Forcella Col di Mezzo", "Hut: Rifugio Auronzo", "Hut: Rifugio Lavaredo",
                "Stopover: Cappella degli Alpini", "Stopover: Forcella Lavaredo")));
    }

    @Test
    public void gateMarkerInfoWindowOpensTheGateDetail() throws Exception {
        TopContentActivity activity = start();
        MapView map = openMap(activity, openItinerary(activity));
        ItemizedIconOverlay overlay = map.getItemizedOverlays().get(0);
        Marker gate = null;
        // Keeps the last marker whose description matches. If none matches, gate stays null.
        for (int i = 0; i < overlay.size(); i++)
            if ("Forcella Col di Mezzo".equals(overlay.getItem(i).getDescription()))
                gate = overlay.getItem(i);
        // The marker is selected as a tap on its icon would
        map.selectMarker(gate);
        idle(300);
        View infoWindow = infoWindow(map);
        assertEquals(Arrays.asList("Gate", "Forcella Col di Mezzo"), Device.texts(infoWindow));
        // The info window reacts to touches, so touch is used rather than a click.
        touch(infoWindow);

        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        assertEquals(GateDetailFragment.class, top.getClass());
        // The toolbar title changes to the gate's name.
        assertEquals("Forcella Col di Mezzo", title(activity));
        assertEquals("Forcella Col di Mezzo", ((TextView) top.getView().findViewById(R.id.gate_name)).getText().toString());
    }

    @Test
    public void hutMapOpensWithTheHutInfoWindowShown() throws Exception {
        TopContentActivity activity = start();
        AppSteps.openSection(activity, "2");
        ListView huts = (ListView) activity.findViewById(R.id.list_top_content).findViewById(android.R.id.list);
        AppSteps.row(huts, "Rifugio Auronzo").performClick();
        idle(300);
        activity.findViewById(R.id.detail_container).findViewById(R.id.map_button).performClick();
        idle(300);
        // The hut's map must open with the hut's info window already shown, with no marker
        // selected first.
        MapView map = (MapView) activity.findViewById(R.id.hut_container).findViewById(R.id.mapbox_mapview);
        assertEquals(Arrays.asList("Hut", "Rifugio Auronzo"), Device.texts(infoWindow(map)));
    }

    @Test
    public void profileTabShowsTheProfileWhenTheGridPictureIsMissing() throws Exception {
        TopContentActivity activity = start();
        Catalog catalog = AppController.getInstance().catalog;
        // Removes the elevation grid picture from the pictures map, so the profile tab lacks its
        // grid.
        catalog.getPictures().remove(catalog.getItineraries().get("itn_1").getElevationgridPictureKey());
        View detail = openItinerary(activity).getView();
        touch(detail.findViewById(R.id.tab2_bkg_unselected));
        View profile = detail.findViewById(R.id.itinerary_tab2_container).findViewById(R.id.itinerary_profile);
        // Without the grid, the profile takes the full display width from
        // AppController.displaySize.x.
        assertEquals(AppController.getInstance().displaySize.x, profile.getLayoutParams().width);
    }

    @Test
    public void recycledGateRowWithoutPictureAndTextShowsNeither() throws Exception {
        TopContentActivity activity = start();
        View detail = openItinerary(activity).getView();
        touch(detail.findViewById(R.id.tab3_bkg_unselected));
        touch(detail.findViewById(R.id.tab_3_3_box));
        ListView gates = (ListView) detail.findViewById(R.id.itinerary_tab3_3_container).findViewById(android.R.id.list);
        // The gate list's adapter items are gate keys. The gate behind row 1 loses both its
        // picture key and its info text key.
        Gates second = AppController.getInstance().catalog.getGates().get((String) gates.getAdapter().getItem(1));
        second.setMainPictureKey("");
        second.setGenericInfoTextKey("");
        View row = AppSteps.recycledRow(gates, 0, 1, R.id.itinerary_main_picture);
        idle(300);
        assertNull(((ImageView) row.findViewById(R.id.itinerary_main_picture)).getDrawable());
        // The info text view must be empty rather than keep text from an earlier binding.
        assertEquals("", ((TextView) row.findViewById(R.id.article_piece_text)).getText().toString());
    }

    @Test
    public void recycledPointRowWithoutPictureShowsNoPicture() throws Exception {
        TopContentActivity activity = start();
        View detail = openItinerary(activity).getView();
        touch(detail.findViewById(R.id.tab3_bkg_unselected));
        ListView points = (ListView) detail.findViewById(R.id.itinerary_tab3_1_container).findViewById(android.R.id.list);
        // The point list's adapter items are observation point keys, and its rows use the
        // hut_main_picture view id.
        AppController.getInstance().catalog.getObservationPoints().get((String) points.getAdapter().getItem(1)).setMainPictureKey("");
        View row = AppSteps.recycledRow(points, 0, 1, R.id.hut_main_picture);
        idle(300);
        assertNull(((ImageView) row.findViewById(R.id.hut_main_picture)).getDrawable());
    }

    /** The info window the map shows (the view of the map holding the tooltip's title). */
    private static View infoWindow(MapView map) {
        View infoWindow = map.findViewById(R.id.tooltip_title);
        // Walks up from the title view until it reaches the map's direct child, which is the whole
        // info window.
        while (infoWindow.getParent() != map)
            infoWindow = (View) infoWindow.getParent();
        return infoWindow;
    }

    /** Taps the picture of the Tre Cime itinerary's row in the list. */
    private static ItineraryDetailFragment openItinerary(TopContentActivity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.list_top_content).findViewById(android.R.id.list);
        AppSteps.row(list, TRE_CIME).findViewById(R.id.fake_itinerary_main_picture).performClick();
        idle(300);
        // The cast fails if anything other than the itinerary detail ends up on top of
        // detail_container.
        return (ItineraryDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.detail_container);
    }

    /** The social bar's map button. */
    private static MapView openMap(TopContentActivity activity, ItineraryDetailFragment detail) throws Exception {
        detail.getView().findViewById(R.id.map_button).performClick();
        idle(300);
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        assertEquals(MapDetailFragment.class, top.getClass());
        assertEquals(TRE_CIME, title(activity));
        // The map's container must be visible before the MapView inside it is returned.
        assertEquals(View.VISIBLE, top.getView().findViewById(R.id.mapbox_container).getVisibility());
        return (MapView) top.getView().findViewById(R.id.mapbox_mapview);
    }

    /** A finger down and up on the view (the tabs and the info window listen to touches, not clicks). */
    private static void touch(View view) throws Exception {
        long now = SystemClock.uptimeMillis();
        // Down and up share a down time and fall at (2, 2), inside any view's bounds. The up comes
        // 50 ms later so the pair reads as one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        idle(300);
    }

    private static String title(TopContentActivity activity) {
        // Reads the toolbar's own title view.
        return ((TextView) activity.findViewById(R.id.action_toolbar_title)).getText().toString();
    }

    private static void assertContains(View view, String... expected) {
        List<String> shown = Device.texts(view);
        // The shown texts are the failure message; the expected strings may appear among other
        // texts.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(expected)));
    }
}

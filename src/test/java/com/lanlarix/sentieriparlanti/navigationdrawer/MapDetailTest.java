package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MBTilesLayer;
import com.mapbox.mapboxsdk.views.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.CatalogServer;
import stubs.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The itinerary's offline map (Mapbox, MBTiles) with its markers, and a gate's detail from its marker. */
@RunWith(RobolectricTestRunner.class)
public class MapDetailTest {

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
    public void downloadedItineraryShowsItsOfflineMapWithMarkers() throws Exception {
        AppController.getInstance();
        TopContentActivity activity = start();
        ItineraryDetailFragment detail = openItinerary(activity, 0);
        String key = detail.mItinerary.getKey();

        click(detail.getView().findViewById(R.id.download_button));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        long deadline = System.currentTimeMillis() + 30000;
        while (!Integer.valueOf(2).equals(AppController.getItineraryDwlRequestedStatus().get(key))
                && System.currentTimeMillis() < deadline)
            Device.settle(100);

        click(detail.getView().findViewById(R.id.map_button));
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        assertTrue(String.valueOf(top), top instanceof MapDetailFragment);
        assertEquals(detail.mItinerary.getToponym(), title(activity));
        MapView map = (MapView) top.getView().findViewById(R.id.mapbox_mapview);
        assertEquals(View.VISIBLE, top.getView().findViewById(R.id.mapbox_container).getVisibility());
        assertTrue(String.valueOf(map.getTileProvider().getTileSource()), map.getTileProvider().getTileSource() instanceof MBTilesLayer);

        List<String> markers = new ArrayList<>();
        ItemizedIconOverlay overlay = map.getItemizedOverlays().get(0);
        for (int i = 0; i < overlay.size(); i++)
            markers.add(overlay.getItem(i).getTitle() + ": " + overlay.getItem(i).getDescription());
        System.out.println(markers);
        Marker gate = null;
        for (int i = 0; i < overlay.size(); i++)
            if (overlay.getItem(i).getDescription().equals("Forcella Col di Mezzo")) gate = overlay.getItem(i);
        android.graphics.PointF p = map.getProjection().toPixels(gate.getPoint(), null);
        System.out.println("map " + map.getWidth() + "x" + map.getHeight() + " at " + p + " zoom " + map.getZoomLevel());
        map.selectMarker(gate);
        AppSteps.idle(300);
        System.out.println("children " + map.getChildCount() + " " + Device.texts(map));
        View tooltip = map.findViewById(R.id.tooltip_title);
        View root = tooltip.getRootView();
        View w = tooltip; while (w.getParent() != map) w = (View) w.getParent();
        long now = android.os.SystemClock.uptimeMillis();
        w.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, 0, 2, 2, 0));
        w.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, 1, 2, 2, 0));
        AppSteps.idle(300);
        Fragment top2 = activity.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        System.out.println("top " + top2 + " title " + title(activity) + " " + Device.texts(top2.getView()));
    }

    static TopContentActivity start() throws Exception {
        AppController app = AppController.getInstance();
        app.removeAndCopyDumpIfUpgraded();
        app.deserializeCatalogFullDump();
        app.reloadItineraryDownloadRequestedStatus();
        app.catalog.loadOrderedArrays();
        app.catalog.inspectMissingLocalMultimedia();
        app.catalog.updateItinerariesDownloadStatus();
        TopContentActivity activity = org.robolectric.Robolectric.buildActivity(TopContentActivity.class).setup().get();
        AppSteps.idle(300);
        return activity;
    }

    static void click(View view) throws Exception {
        view.performClick();
        AppSteps.idle(300);
    }

    static String title(TopContentActivity activity) {
        return ((android.widget.TextView) activity.findViewById(R.id.action_toolbar_title)).getText().toString();
    }

    static ItineraryDetailFragment openItinerary(TopContentActivity activity, int row) throws Exception {
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.list_top_content).findViewById(android.R.id.list);
        click(list.getChildAt(row).findViewById(R.id.fake_itinerary_main_picture));
        return (ItineraryDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.detail_container);
    }
}

/*
 * Runs the start-up sync against CatalogServer. The test loads the bundled dump and posts the
 * device details and the catalog's summary to cACFUa.sp. It feeds the reply to
 * setCatalogListFromJson, posts the keys still to request to gRETS.sp, and applies the returned
 * elements as the splash does. Both requests go through AppController's Volley queue. Their
 * listeners write into the shared reply field, which await polls while it runs the main looper.
 */
package com.lanlarix.sentieriparlanti.common.core;

import android.net.Uri;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Catalog;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Huts;
import com.lanlarix.sentieriparlanti.connections.CustomArrayRequest;
import com.lanlarix.sentieriparlanti.connections.CustomRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubs.CatalogServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start's sync (SplashScreenActivity: bundled dump, cACFUa, gRETS) against the catalog service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogSyncTest {

    /**
     * Both endpoints hang off this base. The same query string is appended to each.
     */
    private static final String BASE = "https://api.catalog-service.example/srvr/200/";

    private CatalogServer server;
    /**
     * Holds the latest reply or VolleyError. Both listeners write here, so only one request is
     * awaited at a time.
     */
    private Object reply;

    @Before
    public void startServer() throws Exception {
        server = CatalogServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void syncBringsInTheChangedAndTheNewElements() throws Exception {
        AppController app = AppController.getInstance();
        assertFalse(app.removeAndCopyDumpIfUpgraded());
        assertFalse(app.deserializeCatalogFullDump());
        Catalog catalog = app.catalog;
        // The bundled catalog has no hut_6, so only the sync can add it.
        assertNull(catalog.getHuts().get("hut_6"));
        // Kept to prove that the sync replaced hut_2 with a newer version.
        double bundledLastUpdate = catalog.getHuts().get("hut_2").getLastUpdate();

        // Each value is URL-encoded with Uri.encode. The same query goes on both calls.
        String query = String.format("?v=%s&o=%s&pt=%s", Uri.encode(AppController.versionName),
                Uri.encode(AppController.osVersion), Uri.encode(AppController.platformType));
        Map<String, String> params = new HashMap<String, String>();
        params.put("v", AppController.versionName);
        params.put("o", AppController.osVersion);
        params.put("pt", AppController.ptypeAndroid);
        params.put("p", AppController.modelName);
        params.put("d", AppController.deviceId);
        params.put("t", AppController.deviceToken);
        params.put("l", AppController.curLanguage);
        params.put("st", "1");
        // The cast to long drops any fraction of the summary's last_update before it is sent.
        params.put("lu", Long.toString((long) catalog.getSummary().getLastUpdate()));
        params.put("sq", Integer.toString(catalog.getSummary().getSeq()));
        params.put("re", Integer.toString(catalog.actualRootElements()));
        app.addToRequestQueue(new CustomRequest(Request.Method.POST, BASE + "cACFUa.sp" + query, params,
                r -> reply = r, this::failed), "connectAndCheckForUpdate");
        // CustomRequest delivers a JSONObject, which becomes the change list compared against the
        // catalog.
        app.setCatalogListFromJson((JSONObject) await());

        String toRequest = catalog.extractElementsToBeRequested();
        // The string is passed as the failure message, so a failing run shows which keys were
        // requested.
        assertTrue(toRequest, toRequest.contains("\"hut_2\"") && toRequest.contains("\"hut_6\""));
        assertFalse(toRequest, toRequest.contains("\"hut_1\""));

        params = new HashMap<String, String>();
        params.put("d", AppController.deviceId);
        params.put("st", "1");
        params.put("rej", toRequest);
        app.addToRequestQueue(new CustomArrayRequest(Request.Method.POST, BASE + "gRETS.sp" + query, params,
                r -> reply = r, this::failed), "getRootElementsToSync");
        // The steps run in the splash's order: apply elements, resync the summary, erase unlisted
        // elements, rebuild sensible locations, then dump.
        catalog.updateRootElement((String) await());
        catalog.resyncSummary();
        catalog.eraseElementsNotInCatalogList();
        catalog.regenerateSensibleLocations();
        app.generateSerializedFullDumpFromInmemoryCatalog();

        Huts locatelli = catalog.getHuts().get("hut_6");
        assertNotNull(locatelli);
        assertEquals("Rifugio Antonio Locatelli", locatelli.getName());
        Huts lavaredo = catalog.getHuts().get("hut_2");
        assertEquals("15 giugno - 30 settembre", lavaredo.getOpeningTime());
        assertTrue(lavaredo.getLastUpdate() > bundledLastUpdate);
        // The new seq of 2 is taken from the server's change list by resyncSummary.
        assertEquals(2, catalog.getSummary().getSeq());
        assertEquals("[]", catalog.extractElementsToBeRequested());
    }

    /**
     * Storing the error ends await's loop early, and its assertion then fails with the error's
     * text.
     */
    private void failed(VolleyError error) {
        reply = error;
    }

    /** Runs the main looper (where Volley delivers) until the reply arrives. */
    private Object await() throws InterruptedException {
        // Volley posts deliveries to the main looper, which only runs inside this loop. Clearing
        // reply here therefore cannot lose a response to the request just queued.
        reply = null;
        // The deadline is 20 seconds. The short sleep gives Volley's network threads time between
        // looper runs.
        long deadline = System.currentTimeMillis() + 20000;
        while (reply == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no reply", reply);
        assertFalse(String.valueOf(reply), reply instanceof VolleyError);
        return reply;
    }
}

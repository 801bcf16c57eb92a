/*
 * Exercises the catalog kept by AppController and Catalog. The tests cover loading the sample JSON
 * catalog, dumping it to the files folder and reading it back, re-ordering its arrays after an
 * update, keeping the download status map across a cleared in-memory copy, and applying a change
 * list from the catalog service. Each test follows the app's own call order: update the in-memory
 * catalog, then dump it, then deserialize it. The tests expect false from
 * removeAndCopyDumpIfUpgraded and deserializeCatalogFullDump whenever the step succeeded.
 */
package com.lanlarix.sentieriparlanti.common.core;

import static com.lanlarix.sentieriparlanti.TestCatalog.json;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.google.gson.Gson;
import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.TestCatalog;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Catalog;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Itineraries;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Test
    public void catalogMadeFromJsonSurvivesTheDumpRoundTrip() throws Exception {
        AppController app = AppController.getInstance();
        Catalog catalog = TestCatalog.load(TestCatalog.SAMPLE);

        Itineraries itinerary = catalog.getItineraries().get("itn_1");
        assertEquals("Anello del Pelmo", itinerary.getToponym());
        assertEquals(Collections.singletonList("chk_1"), itinerary.getChecklistItems());
        assertEquals(app.getString(R.string.level_mountaineering), itinerary.getLevelStr());
        assertEquals(11, catalog.actualRootElements());
        assertEquals(new HashSet<String>(Arrays.asList("obs_1_5", "gat_1_3", "hut_1_4")), catalog.getSensibleLocations().keySet());
        // The expected language comes from the test environment's locale, which is English here.
        assertEquals("en", app.languageToUse);

        // a change of the in-memory catalog is dumped again and read back at the next start
        catalog.updateRootElement("[{\"key\":\"mas_1\",\"last_update\":120,\"name\":\"Pelmo\"}]");
        app.generateSerializedFullDumpFromInmemoryCatalog();
        app.catalog = null;
        // No upgrade is recorded yet, so the dump just written stays in place.
        assertFalse(app.removeAndCopyDumpIfUpgraded());
        assertFalse(app.deserializeCatalogFullDump());
        assertEquals("Pelmo", app.catalog.getMassifs().get("mas_1").getName());
        assertEquals(12, app.catalog.actualRootElements());

        // after an upgrade the dump bundled in the app replaces it
        app.getSharedPreferences(app).edit().putString(Constants.kLastInstalledCatalogForAppVersion, "0.9").commit();
        assertFalse(app.removeAndCopyDumpIfUpgraded());
        // A byte-for-byte comparison shows the bundled asset was copied over the dump written
        // earlier.
        assertArrayEquals(TestCatalog.bytes(app.getAssets().open("catalog/full_dump.dmp")),
                TestCatalog.bytes(new FileInputStream(new File(app.getFilesDir(), "catalog/full_dump.dmp"))));
        assertFalse(app.deserializeCatalogFullDump());
    }

    @Test
    public void catalogMadeFromJsonOrdersItsArraysAgainAfterAChange() throws Exception {
        // The catalog is built straight from JSON, so nothing orders its arrays until
        // loadOrderedArrays is called.
        Catalog catalog = new Catalog(json(TestCatalog.SAMPLE));
        catalog.loadOrderedArrays();
        assertEquals("gat_1", catalog.getGatesByItineraryArrays().get("itn_1").get(0).getKey());

        // gRETS brings a new itinerary with its point, then the arrays are ordered again
        catalog.updateRootElement("[{'key':'itn_2','last_update':200,'toponym':'Giro del Civetta','map_key':'map_1'},"
                .replace('\'', '"') + "{\"key\":\"obs_2\",\"last_update\":200,\"name\":\"Coldai\",\"itinerary_key\":\"itn_2\"}]");
        // The ordered lists are only rebuilt on request. Without this second call, obs_2 would be
        // missing from the flat list checked next.
        catalog.loadOrderedArrays();
        assertTrue(catalog.flatObservationPointsListOrderedByItineraryAndSequence.contains(catalog.getObservationPoints().get("obs_2")));
    }

    @Test
    public void aPointShowingItsPictureIsDumpedWithTheCatalog() throws Exception {
        AppController app = AppController.getInstance();
        Catalog catalog = TestCatalog.load(TestCatalog.SAMPLE);
        // A view is attached to a sensible location, so the dump below must still be written and
        // read back with a view hanging off a catalog element.
        catalog.getSensibleLocations().get("obs_1_5").setMainPictureImage(new ImageView(app));
        catalog.updateRootElement("[{\"key\":\"mas_1\",\"last_update\":120,\"name\":\"Pelmo\"}]");
        app.generateSerializedFullDumpFromInmemoryCatalog();
        assertFalse(app.deserializeCatalogFullDump());
        assertEquals("Pelmo", app.catalog.getMassifs().get("mas_1").getName());
    }

    @Test
    public void downloadStatusMapSurvivesARestart() throws Exception {
        AppController app = AppController.getInstance();
        Itineraries itinerary = TestCatalog.load(TestCatalog.SAMPLE).getItineraries().get("itn_1");

        app.updateAndStoreItinerariesDownloadStatus(itinerary, Constants.kItineraryDownloadRequestedIsCompleted);
        // Clearing the static map mimics a new process. Only the stored copy can restore the
        // entry.
        AppController.getItineraryDwlRequestedStatus().clear(); // the map in memory is lost with the process
        app.reloadItineraryDownloadRequestedStatus();

        assertEquals(Integer.valueOf(Constants.kItineraryDownloadRequestedIsCompleted),
                AppController.getItineraryDwlRequestedStatus().get("itn_1"));
        assertTrue(itinerary.downloadItineraryRequested());
    }

    @Test
    public void changeListFromTheServiceUpdatesAddsAndErasesElements() throws Exception {
        AppController app = AppController.getInstance();
        Catalog catalog = TestCatalog.load(TestCatalog.SAMPLE);

        // cACFUa: itn_1 changed, mas_1 is new, hut_1 is no longer listed, the others are unchanged
        StringBuilder elements = new StringBuilder("{'key':'itn_1','last_update':200},{'key':'mas_1','last_update':150}");
        for (String key : new String[]{"loc_1", "map_1", "pic_1", "art_1", "vid_1", "aud_1", "obs_1", "gat_1", "chk_1"}) {
            elements.append(",{'key':'").append(key).append("','last_update':100}");
        }
        app.setCatalogListFromJson(json("{'summary':{'seq':4,'last_update':200,'root_elements':11},'elements':[" + elements + "]}"));
        // The result is a JSON array string. Comparing it as a set ignores the order of the keys.
        List<?> toRequest = new Gson().fromJson(catalog.extractElementsToBeRequested(), List.class);
        assertEquals(new HashSet<Object>(Arrays.asList("itn_1", "mas_1")), new HashSet<Object>(toRequest));

        // gRETS: the requested elements
        catalog.updateRootElement("[{'key':'itn_1','last_update':200,'toponym':'Giro del Pelmo','map_key':'map_1'},"
                .replace('\'', '"') + "{\"key\":\"mas_1\",\"last_update\":150,\"name\":\"Pelmo\"}]");
        catalog.resyncSummary();
        // Removing hut_1 returns true. The count goes from 11, to 12 with mas_1, back to 11.
        assertTrue(catalog.eraseElementsNotInCatalogList());

        assertEquals("Giro del Pelmo", catalog.getItineraries().get("itn_1").getToponym());
        assertEquals("Pelmo", catalog.getMassifs().get("mas_1").getName());
        assertNull(catalog.getHuts().get("hut_1"));
        assertEquals(11, catalog.actualRootElements());
        assertEquals(200, catalog.getSummary().getLastUpdate(), 0);
        assertEquals(4, catalog.getSummary().getSeq());
        // Once every stored last_update matches the change list, nothing is left to request.
        assertEquals(Constants.EMPTY_ELEMENTS_TO_BE_REQUESTED, catalog.extractElementsToBeRequested());
    }
}

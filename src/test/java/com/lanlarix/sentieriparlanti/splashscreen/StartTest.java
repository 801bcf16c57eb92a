/*
 * Robolectric tests for the first start. With the local catalog service running, the splash syncs
 * the catalog and hands over to the tutorial's intro, whose start button leads to the itinerary
 * list. A second test marks an audio as a forced download in the device's catalog and expects the
 * splash's download bar to be full. A third test runs with no service and a broken working copy of
 * the catalog dump, and expects the corruption dialog with no next activity. assertChangesIn
 * checks two service changes in app.catalog: a new hut_6 and a changed opening time for hut_2.
 */
package com.lanlarix.sentieriparlanti.splashscreen;

import android.app.Activity;
import android.widget.ProgressBar;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Huts;
import com.lanlarix.sentieriparlanti.navigationdrawer.TopContentActivity;
import com.lanlarix.sentieriparlanti.tutorial.TutorialIntroActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import stubs.CatalogServer;
import stubs.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the splash syncs the catalog with the service, then the tutorial's intro, then the itinerary list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void firstStartSyncsThenPassesTheTutorialToTheItineraryList() throws Exception {
        // Started before the splash, and stopped in finally so a failed assertion does not leave
        // it running into later tests.
        CatalogServer server = CatalogServer.start(0);
        try {
            // setup() takes the splash through create, start and resume, which begins the sync.
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // follow returns the activity the splash goes on to, waiting no longer than the given
            // limit.
            Activity tutorial = Device.follow(splash, 60000);
            assertTrue(String.valueOf(tutorial), tutorial instanceof TutorialIntroActivity);

            // The service's changes reached the catalog: hut_2 changed, hut_6 added
            AppController app = AppController.getInstance();
            // Checked as soon as the splash is done, before the main screen loads anything.
            assertChangesIn(app);

            // The intro's start button leads to the main screen.
            tutorial.findViewById(R.id.tutorial_start_button).performClick();
            Activity main = Device.follow(tutorial, 30000);
            assertTrue(String.valueOf(main), main instanceof TopContentActivity);
            List<String> texts = Device.texts(main.findViewById(R.id.list_top_content));
            assertTrue(texts.toString(), texts.contains("Giro delle Tre Cime di Lavaredo")
                    && texts.contains("Rifugio Venezia e le orme del Pelmetto"));
            // The toolbar's first text is its title.
            assertEquals(main.getString(R.string.itinerary_list_title),
                    Device.texts(main.findViewById(R.id.action_toolbar)).get(0));

            // ... and the dump stored for the next start
            assertFalse(app.deserializeCatalogFullDump());
            // Checked again after reading the stored dump back, so the changes were saved as well
            // as applied in memory.
            assertChangesIn(app);
        } finally {
            server.stop();
        }
    }

    @Test
    public void eachForcedTranslationCountsInTheDownloadBar() throws Exception {
        // The catalog on the device forces the download of an audio with two translations
        JSONObject catalog = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalog-service/catalog.json")),
                StandardCharsets.UTF_8));
        // Marks the first audio as a forced download before the catalog is saved to the device.
        catalog.getJSONArray("audios").getJSONObject(0).put("force_dwl", 1);
        // Saved as the device's catalog before the splash starts, so the splash reads it as the
        // catalog already on the device.
        AppController.getInstance().saveCatalogFullDump(catalog, AppController.getInstance());
        CatalogServer server = CatalogServer.start(0);
        try {
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // Read from the splash before following it, since the splash may finish once it moves
            // on.
            ProgressBar downloadBar = (ProgressBar) splash.findViewById(R.id.progressUpdateContentSplash);
            assertTrue(Device.follow(splash, 60000) instanceof TutorialIntroActivity);
            // The bar is full after the hand-off, which holds only if the downloads counted in it
            // all finished.
            assertEquals(100, downloadBar.getProgress());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aBundledCatalogThatCannotBeReadOnlyShowsTheExitDialog() throws Exception {
        // offline (no service), with a broken working copy of the dump
        AppController app = AppController.getInstance();
        // Sets up the working copy of the dump first, so the write below replaces a file the
        // splash will read.
        assertFalse(app.removeAndCopyDumpIfUpgraded());
        // Three bytes cannot be parsed as a catalog dump, so loading it fails.
        Files.write(Paths.get(app.getFilesDir().getPath(), "catalog", "full_dump.dmp"), new byte[]{1, 2, 3});
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Lets the splash try to load, with no service to fall back on, until it shows its dialog.
        Device.settle(2000);
        assertEquals(app.getString(R.string.apk_corrupted_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // No next activity: the splash neither goes to the tutorial nor to the main screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private static void assertChangesIn(AppController app) {
        // hut_6 exists only after the service's changes are applied; a missing entry fails with a
        // NullPointerException on the next line.
        Huts added = app.catalog.getHuts().get("hut_6");
        assertEquals("Rifugio Antonio Locatelli", added.getName());
        assertEquals("15 giugno - 30 settembre", app.catalog.getHuts().get("hut_2").getOpeningTime());
    }
}

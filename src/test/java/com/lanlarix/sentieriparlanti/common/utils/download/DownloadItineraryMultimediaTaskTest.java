/*
 * Runs DownloadItineraryMultimediaTask on itn_1 of the bundled catalog while CatalogServer serves
 * the files. The first test checks the files in the activity's files folder, the stored download
 * status, the released wake lock and the recomputed size left to download. The second requests
 * cancellation before executing the task. It checks that no completion arrives and that the size
 * to download is unchanged. itineraryToDownload repeats the splash's loading steps so that itn_1
 * starts with multimedia to download.
 */
package com.lanlarix.sentieriparlanti.common.utils.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Catalog;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Itineraries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;

import stubs.CatalogServer;
import stubs.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading an itinerary's multimedia (ItineraryDetailFragment's download) from the media hosts' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadItineraryMultimediaTaskTest {

    /**
     * Set by the task's completion callback. The wait loop polls it.
     */
    private Itineraries downloaded;

    @Test
    public void itineraryMultimediaLandsInTheFilesFolder() throws Exception {
        // Stopped in finally, so a failed assertion does not leave the server running for later
        // tests.
        CatalogServer server = CatalogServer.start(0);
        try {
            Itineraries itinerary = itineraryToDownload();
            // Read after itineraryToDownload, which deserializes the catalog that app.catalog then
            // holds.
            Catalog catalog = AppController.getInstance().catalog;

            // A set-up activity hosts the task and its ProgressDialog.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            new DownloadItineraryMultimediaTask(activity, it -> downloaded = it,
                    itinerary.getTotalSizeOfMultimediaToDownloadMB(), new ProgressDialog(activity), itinerary).execute();
            long deadline = System.currentTimeMillis() + 30000;
            // The loop also stops on the task's static error flag, so a failed download ends the
            // wait at once instead of after 30 seconds.
            while (downloaded == null && !DownloadItineraryMultimediaTask.downloadErrorOccurred
                    && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotNull("download not completed", downloaded);
            // After a completed download the stored status for itn_1 is expected to be 2.
            assertEquals(Integer.valueOf(2), AppController.getItineraryDwlRequestedStatus().get("itn_1"));
            // The task must release its wake lock once it finishes.
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

            File files = activity.getFilesDir();
            String mbtiles = catalog.getMaps().get("map_1").getMbtilesFilename();
            // The file's length must equal the size recorded in the catalog, converted to long for
            // the comparison.
            assertEquals((long) catalog.getMaps().get("map_1").getFilesize(), new File(files, "map/" + mbtiles).length());
            assertEquals((long) catalog.getPictures().get("pic_1").getFilesize(), new File(files, "img/itn1_main.png").length());
            assertTrue(new File(files, "vid/itn1_video_it.mp4").isFile());
            assertTrue(new File(files, "aud/obs1_history_en.wav").isFile());
            // Recomputing from the files now on disk must leave zero megabytes to download.
            itinerary.updateMultimediaToDownload();
            assertEquals(0, itinerary.getTotalSizeOfMultimediaToDownloadMB(), 0);
            catalog.updateItinerariesDownloadStatus(); // as the splash does after downloading: its articles' media are here
            assertTrue(itinerary.getMultimediaToDownloadKeys().toString(), itinerary.getMultimediaToDownloadKeys().isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void cancelledDownloadLeavesTheQueuedFiles() throws Exception {
        CatalogServer server = CatalogServer.start(0);
        try {
            Itineraries itinerary = itineraryToDownload();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            DownloadItineraryMultimediaTask task = new DownloadItineraryMultimediaTask(activity, it -> downloaded = it,
                    itinerary.getTotalSizeOfMultimediaToDownloadMB(), new ProgressDialog(activity), itinerary);
            // Cancellation is requested before execute, so the task should stop without calling
            // back.
            DownloadItineraryMultimediaTask.cancelRunningDownloads();
            task.execute();
            // Gives the task three seconds to run, or to stop.
            Device.settle(3000);
            assertNull(downloaded);
            // The size is taken before recomputing. If a partial file counted as downloaded, the
            // recomputed size would shrink.
            double toDownload = itinerary.getTotalSizeOfMultimediaToDownloadMB();
            itinerary.updateMultimediaToDownload(); // the file begun is not taken for downloaded
            assertEquals(toDownload, itinerary.getTotalSizeOfMultimediaToDownloadMB(), 0);
            // The wake lock is released on cancellation too.
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        } finally {
            server.stop();
        }
    }

    /** itn_1 of the bundled catalog, loaded as the splash does, with its multimedia still to download. */
    private static Itineraries itineraryToDownload() {
        AppController app = AppController.getInstance();
        // The steps run in the splash's order: copy or keep the dump, deserialize, reload the
        // stored status, order the arrays, find missing local files, update download status.
        assertFalse(app.removeAndCopyDumpIfUpgraded());
        assertFalse(app.deserializeCatalogFullDump());
        app.reloadItineraryDownloadRequestedStatus();
        Catalog catalog = app.catalog;
        catalog.loadOrderedArrays();
        catalog.inspectMissingLocalMultimedia();
        catalog.updateItinerariesDownloadStatus();
        Itineraries itinerary = catalog.getItineraries().get("itn_1");
        // Precondition for both tests: something must be left to download.
        assertTrue(itinerary.getTotalSizeOfMultimediaToDownloadMB() > 0);
        return itinerary;
    }
}

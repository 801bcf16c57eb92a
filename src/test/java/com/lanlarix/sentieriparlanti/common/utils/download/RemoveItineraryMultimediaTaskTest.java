/*
 * Tests RemoveItineraryMultimediaTask. The sample catalog gets a second itinerary, itn_2, that
 * uses itn_1's picture. Empty files are created for itn_1's multimedia and both itineraries are
 * marked downloaded. The task then runs while the main looper is polled until its delegate reports
 * back. The test checks that the shared picture survives, that the other files are deleted and
 * their keys return to the to-download set, and that only itn_1's stored status is dropped.
 */
package com.lanlarix.sentieriparlanti.common.utils.download;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.lanlarix.sentieriparlanti.TestCatalog;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Catalog;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Itineraries;
import com.lanlarix.sentieriparlanti.navigationdrawer.UpdateAfterDownloadItineraryDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoveItineraryMultimediaTaskTest {

    /**
     * Set by the delegate when the task finishes. The wait loop polls it.
     */
    private Itineraries updatedItinerary;

    @Test
    public void removingAnItineraryDeletesItsFilesButNotThoseOfAnotherDownloadedItinerary() throws Exception {
        AppController app = AppController.getInstance();
        // itn_2, downloaded too, shares the picture of itn_1
        Catalog catalog = TestCatalog.load(TestCatalog.SAMPLE.replace("'itineraries':[",
                "'itineraries':[{'key':'itn_2','last_update':100,'toponym':'Civetta','main_picture_key':'pic_1'},"));
        // files[0] is the picture shared with itn_2. The other three belong only to itn_1.
        String[] files = {"img/pelmo.jpg", "map/pelmo.mbtiles", "vid/pelmo.mp4", "aud/pelmo.mp3"};
        for (String name : files) {
            File file = new File(app.getFilesDir(), name);
            // mkdirs creates the img, map, vid and aud folders under the files folder if they are
            // absent.
            file.getParentFile().mkdirs();
            // Opening and closing a stream leaves an empty file, which is enough for the files to
            // count as present.
            new FileOutputStream(file).close();
        }
        Itineraries itinerary = catalog.getItineraries().get("itn_1");
        // Both itineraries get status 2, so the removal has to spare what itn_2 still uses.
        app.updateAndStoreItinerariesDownloadStatus(itinerary, 2);
        app.updateAndStoreItinerariesDownloadStatus(catalog.getItineraries().get("itn_2"), 2);
        catalog.inspectMissingLocalMultimedia(); // as at the start: the multimedia is bound to the itineraries, found offline
        assertTrue(itinerary.getMultimediaToDownloadKeys().isEmpty());

        new RemoveItineraryMultimediaTask(app, new UpdateAfterDownloadItineraryDelegate() {
            @Override
            public void updateScreenAfterDownload(Itineraries theItinerary) {
                updatedItinerary = theItinerary;
            }
        }, itinerary.getMultimediaBoundToItinerary().size(), new ProgressDialog(app), itinerary).execute();
        long deadline = System.currentTimeMillis() + 10000;
        while (updatedItinerary == null && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(itinerary, updatedItinerary);
        // The picture stays because itn_2, still downloaded, uses pic_1.
        assertTrue(new File(app.getFilesDir(), files[0]).exists());
        for (int i = 1; i < files.length; i++) {
            assertFalse(files[i], new File(app.getFilesDir(), files[i]).exists());
        }
        // Only the three deleted elements go back to the to-download set. pic_1 does not.
        assertEquals(new HashSet<String>(Arrays.asList("map_1", "vid_1", "aud_1")), itinerary.getMultimediaToDownloadKeys());
        // Reloading from storage shows the removal of itn_1's status was persisted, not just made
        // in memory.
        app.reloadItineraryDownloadRequestedStatus();
        assertNull(AppController.getItineraryDwlRequestedStatus().get("itn_1"));
        assertEquals(Integer.valueOf(2), AppController.getItineraryDwlRequestedStatus().get("itn_2"));
    }
}

/*
 * Clears the offline copies of one itinerary's multimedia in the background and then updates the
 * screen. doInBackground walks the itinerary's bound keys and picks a folder by key prefix. It
 * deletes a file only when the item is not forced for download and is not bound to any other
 * itinerary that still has an entry in AppController's requested-status map. onPostExecute then
 * drops this itinerary's own entry, saves the statuses, refreshes the itinerary, dismisses the
 * dialog and notifies the delegate. Most state is held in static fields set by the constructor, so
 * all instances share it and each new task replaces it.
 */
package com.lanlarix.sentieriparlanti.common.utils.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.AudioTranslations;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Audios;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Catalog;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Itineraries;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Maps;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Pictures;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.VideoTranslations;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Videos;
import com.lanlarix.sentieriparlanti.navigationdrawer.UpdateAfterDownloadItineraryDelegate;

import java.io.File;
import java.util.HashMap;

public class RemoveItineraryMultimediaTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * Static, so this value, the dialog, the progress map and the delegate are shared by every
     * instance rather than owned by one task.
     */
    private static Itineraries selectedItinerary;
    private static int totalNumberOfFilesToDownload;
    private static int numMultimediaBoundToItinerary;
    private static ProgressDialog barProgressDialog;
    private static HashMap<String, Double> downloadProgress;
    private Context context;
    private static UpdateAfterDownloadItineraryDelegate
            theCallingAdapter = null;

    /**
     * Reset to false by every constructor; nothing else in this class writes it.
     */
    public static Boolean downloadErrorOccurred = false;


    /**
     * Assignments through this still write the static fields, so building a second task replaces
     * the itinerary, dialog and delegate a running task reads.
     */
    public RemoveItineraryMultimediaTask(Context context, UpdateAfterDownloadItineraryDelegate caller, int numMultimediaBoundToItinerary, ProgressDialog theBarProgressDialog, Itineraries selectedItinerary) {

        downloadErrorOccurred = false;
        this.numMultimediaBoundToItinerary = numMultimediaBoundToItinerary;
        this.context = context;
        this.barProgressDialog = theBarProgressDialog;
        this.downloadProgress = new HashMap<>();
        this.selectedItinerary = selectedItinerary;
        this.theCallingAdapter = caller;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs on the UI thread for each publishProgress call; progress[0] is the running count of
     * processed keys, and it is applied only while the dialog is visible.
     */
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (progress != null) {
            if (RemoveItineraryMultimediaTask.barProgressDialog.isShowing()) {
                RemoveItineraryMultimediaTask.barProgressDialog.setProgress(progress[0]);
            }
        }
    }


    @Override
    protected void onPostExecute(Integer error) {

        // A non-null value means a download was recorded for this itinerary under its key.
        Integer itineraryDwlRequested = AppController.getItineraryDwlRequestedStatus().get(selectedItinerary.getKey());

        // The entry is removed only here, after doInBackground, so the background checks never see
        // it; once gone, later removals of other itineraries no longer treat this one as
        // downloaded.
        if (itineraryDwlRequested != null) {
            AppController.getItineraryDwlRequestedStatus().remove(selectedItinerary.getKey());
            AppController.getInstance().saveItinerariesDownloadStatus();
        }

        // Called after doInBackground has set the offline flags to AVL_OFFLINE_NO, so it sees the
        // cleared state.
        selectedItinerary.updateMultimediaToDownload();
        RemoveItineraryMultimediaTask.barProgressDialog.dismiss();
        // The dialog is dismissed first, then the delegate is handed the updated itinerary to
        // redraw.
        theCallingAdapter.updateScreenAfterDownload(selectedItinerary);

    }

    @Override
    protected Integer doInBackground(Void... params) {

        Catalog theCatalog = AppController.getInstance().catalog;

        int numMultimediaProcessed = 0;

        // Keys shorter than three characters are skipped without counting, so the final count can
        // be lower than the number of bound keys.
        for (String aKey : selectedItinerary.getMultimediaBoundToItinerary()) {

            // verifica se è un immagine, una mappa, un video o un audio
            if (aKey.length() >= 3) {

                // The three-character prefix picks the type, e.g. "pic" selects the img folder; an
                // unknown prefix deletes nothing but is still counted.
                String elementType = aKey.substring(0, 3);

                if (elementType.equals("pic")) {
                    // rimuove le immagini per questo itinerario ma solo quelle che non sono legate anche ad altri itinerari già scaricati
                    // oppure che non è stato forzato il download
                    Pictures picture2Delete = theCatalog.getPictures().get(aKey);

                    if (!picture2Delete.getForceDwl()) {
                        // Example: a picture bound to itineraries A and B while A is removed. If B
                        // has a requested-status entry the picture is kept; otherwise it is
                        // deleted. A's own key is skipped because its entry is only removed in
                        // onPostExecute.
                        boolean pictureToDelete = true;
                        for (String itineraryKey : picture2Delete.getBoundedToItineraries()) {
                            if (!itineraryKey.equals(selectedItinerary.getKey())) {
                                if (AppController.getItineraryDwlRequestedStatus().get(itineraryKey) != null) {
                                    pictureToDelete = false;
                                }
                            }
                        }

                        if (pictureToDelete) {

                            // Pictures live under the app's files directory, in the img subfolder,
                            // named by the entry's filename.
                            String folderPath = AppController.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "img" + File.separator;
                            File thumbOrigFile = new File(folderPath + picture2Delete.getFilename());
                            if (thumbOrigFile.exists()) {
                                thumbOrigFile.delete();
                            }
                            // Marked unavailable offline whether or not the file existed on disk.
                            picture2Delete.setAvlOffline(Constants.AVL_OFFLINE_NO);
                        }
                    }
                } else if (elementType.equals("map")) {
                    // rimuove le mappe per questo itinerario ma solo quelle che non sono legate anche ad altri itinerari già scaricati
                    // oppure che non è stato forzato il download


                    Maps map2Delete = theCatalog.getMaps().get(aKey);

                    // Same rule as pictures: maps that were forced for download are never removed.
                    if (!map2Delete.getForceDwl()) {
                        boolean mapToDelete = true;
                        for (String itineraryKey : map2Delete.getBoundedToItineraries()) {
                            if (!itineraryKey.equals(selectedItinerary.getKey())) {
                                if (AppController.getItineraryDwlRequestedStatus().get(itineraryKey) != null) {
                                    mapToDelete = false;
                                }
                            }
                        }

                        if (mapToDelete) {

                            // Map tiles are a single mbtiles file per map, kept in the map
                            // subfolder.
                            String folderPath = AppController.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "map" + File.separator;
                            File mapDbOrigFile = new File(folderPath + map2Delete.getMbtilesFilename());
                            if (mapDbOrigFile.exists()) {
                                mapDbOrigFile.delete();
                            }
                            map2Delete.setAvlOffline(Constants.AVL_OFFLINE_NO);
                        }
                    }
                } else if (elementType.equals("vid")) {
                    // rimuove i video per questo itinerario ma solo quelli che non sono legate anche ad altri itinerari già scaricati
                    // oppure che non sono stati forzati ad essere scaricati

                    if (!theCatalog.getVideos().get(aKey).getForceDwl()) {
                        // Starts true and is cleared by any other bound itinerary that still has a
                        // requested-status entry.
                        boolean videoToDelete = true;

                        for (String itineraryKey : theCatalog.getVideos().get(aKey).getBoundedToItineraries()) {
                            if (!itineraryKey.equals(selectedItinerary.getKey())) {
                                if (AppController.getItineraryDwlRequestedStatus().get(itineraryKey) != null) {
                                    videoToDelete = false;
                                }
                            }
                        }

                        if (videoToDelete) {
                            // Every language translation of the video has its own file and flag,
                            // and each one is removed together.
                            for (VideoTranslations videoTranslationsToRemove : theCatalog.getVideos().get(aKey).getVideoTranslations().values()) {
                                String folderPath = AppController.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "vid" + File.separator;
                                File remVideo = new File(folderPath + videoTranslationsToRemove.getFilename());
                                if (remVideo.exists()) {
                                    remVideo.delete();
                                }
                                videoTranslationsToRemove.setAvlOffline(Constants.AVL_OFFLINE_NO);
                            }
                        }
                    }

                } else if (elementType.equals("aud")) {
                    // rimuove gli audio per questo itinerario ma solo quelli che non sono legati anche ad altri itinerari già scaricati
                    // oppure che non è stato forzato il download
                    if (!theCatalog.getAudios().get(aKey).getForceDwl()) {

                        // Same sharing rule as videos, applied to audio entries.
                        boolean audioToDelete = true;

                        for (String itineraryKey : theCatalog.getAudios().get(aKey).getBoundedToItineraries()) {
                            if (!itineraryKey.equals(selectedItinerary.getKey())) {
                                if (AppController.getItineraryDwlRequestedStatus().get(itineraryKey) != null) {
                                    audioToDelete = false;
                                }
                            }
                        }

                        if (audioToDelete) {
                            // Each audio translation's file in the aud folder is deleted and its
                            // flag cleared, one by one.
                            for (AudioTranslations audioTranslationsToRemove : theCatalog.getAudios().get(aKey).getAudioTranslations().values()) {
                                String folderPath = AppController.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "aud" + File.separator;
                                File remAudio = new File(folderPath + audioTranslationsToRemove.getFilename());

                                if (remAudio.exists()) {
                                    remAudio.delete();
                                }

                                audioTranslationsToRemove.setAvlOffline(Constants.AVL_OFFLINE_NO);
                            }
                        }
                    }
                }

                // Counted for every key of length three or more, whatever its type and whether or
                // not anything was deleted.
                numMultimediaProcessed++;

                // Routes the count to onProgressUpdate on the UI thread.
                publishProgress(numMultimediaProcessed);
                this.barProgressDialog.setProgress(numMultimediaProcessed);

                try {
                    // Pauses 50 ms per item, so 40 bound keys take at least 2 seconds; an
                    // interrupt is only logged and the loop goes on.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Always 0; onPostExecute does not read the value.
        return 0;
    }
}

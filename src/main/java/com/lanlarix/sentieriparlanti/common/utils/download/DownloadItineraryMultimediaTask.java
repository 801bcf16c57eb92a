/*
 * Downloads an itinerary's pictures, maps, videos and audio into app storage, one file per task,
 * and chains a fresh task until a shared static queue is empty. The five-argument constructor
 * resets the static state for a run. Its first onPreExecute takes a partial wake lock, refreshes
 * the itinerary's keys and fills the queue through loadMultimediaQueue. Each doInBackground polls
 * one file and streams it over HTTP into a subfolder of getFilesDir, recording the bytes read
 * under the file's key; onProgressUpdate sums these into the dialog. The chain stops when the user
 * cancels, when a file fails or when the queue is empty.
 */
package com.lanlarix.sentieriparlanti.common.utils.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.AudioTranslations;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Audios;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Itineraries;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Maps;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Pictures;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.VideoTranslations;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Videos;
import com.lanlarix.sentieriparlanti.navigationdrawer.UpdateAfterDownloadItineraryDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadItineraryMultimediaTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * True only between the five-argument constructor and the first onPreExecute, so the wake lock
     * and queue load happen once per run; the constructor used for chained tasks sets it false.
     */
    private static boolean firstTime;
    private static ProgressDialog  barProgressDialog;
    /**
     * Shared by every chained task of a run; a new queue is created by the five-argument
     * constructor.
     */
    private static Queue<MultimediaToDownloadFile> multimediaToDownloadFileSet = null;
    private static int totalNumberOfFilesToDownload;
    /**
     * Bytes read per file key. Both threads lock on the map, because doInBackground writes it on
     * the worker thread and onProgressUpdate reads it on the UI thread.
     */
    private static HashMap<String, Double> downloadProgress;
    private static Itineraries selectedItinerary;
    private static  UpdateAfterDownloadItineraryDelegate caller=null;
    /**
     * Itinerary total minus what is still queued, in MB: the base the progress bar counts up from.
     */
    private static double alreadyDownloadedSizeMB;
    /**
     * MB queued in this run; while it is 0, onProgressUpdate leaves the dialog unchanged.
     */
    private static double totalDownloadLengthMB;
    private Context context;
    /**
     * Set on the first failed file so that only one error dialog appears per run; the
     * five-argument constructor resets it.
     */
    public  static Boolean downloadErrorOccurred = false ;
    /**
     * Set by cancelRunningDownloads; both constructors reset it to false.
     */
    private static boolean toBeCancelled;
    private static PowerManager.WakeLock mWakeLock;
    HttpURLConnection connection = null;


    /**
     * Used for each chained task: the shared queue, progress map and dialog stay as they are.
     */
    public DownloadItineraryMultimediaTask(Context context){
        this.context = context;
        firstTime = false;
        toBeCancelled=false;
    }

    /**
     * Starts a new run; execute must follow so that onPreExecute builds the queue. The size passed
     * here is replaced when loadMultimediaQueue recomputes totalDownloadLengthMB.
     */
    public DownloadItineraryMultimediaTask(Context context, UpdateAfterDownloadItineraryDelegate caller, double totalDownloadLengthOfFilesMB, ProgressDialog theBarProgressDialog, Itineraries selectedItinerary){
        downloadErrorOccurred = false;
        totalDownloadLengthMB = totalDownloadLengthOfFilesMB;
        this.context = context;
        barProgressDialog = theBarProgressDialog;
        downloadProgress = new HashMap<String, Double>();
        multimediaToDownloadFileSet=new ConcurrentLinkedQueue<MultimediaToDownloadFile>();
        firstTime = true;
        DownloadItineraryMultimediaTask.selectedItinerary=selectedItinerary;
        DownloadItineraryMultimediaTask.caller=caller;
        toBeCancelled=false;
    }

    public static void setDownloadErrorOccurred(Boolean downloadErrorOccurred) {
        DownloadItineraryMultimediaTask.downloadErrorOccurred = downloadErrorOccurred;
    }

    /**
     * loadMultimediaQueue resets and recomputes this value, so whatever is set here before the
     * first onPreExecute is overwritten.
     */
    public static void setTotalDownloadLength(double totalDownloadLengthMB){
        DownloadItineraryMultimediaTask.totalDownloadLengthMB = totalDownloadLengthMB;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        if (firstTime==true) {
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();

            firstTime=false;
            // Runs before loadMultimediaQueue, which reads the keys from
            // getMultimediaToDownloadKeys.
            selectedItinerary.updateMultimediaToDownload();
            loadMultimediaQueue();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress){
        super.onProgressUpdate(progress);
        double totalParzialMB=0; // download count for already downloaded bytes plus those still in progress

        synchronized(downloadProgress) {
            for (Double partialSize:downloadProgress.values()) {
                // Bytes to MB with 1048576 = 1024*1024; for example, 3145728 bytes read gives 3.0.
                totalParzialMB += partialSize / 1048576.0 ;
            }

            if (barProgressDialog.isShowing() & totalDownloadLengthMB!=0) {
                // Progress is in whole MB against the max set in loadMultimediaQueue; for example,
                // 75.0 MB already present plus 3.5 MB read shows 78.
                barProgressDialog.setProgress((int) (alreadyDownloadedSizeMB + totalParzialMB));
                barProgressDialog.setMessage(
                        String.format(context.getResources().getString(R.string.we_are_downloading),
                                (alreadyDownloadedSizeMB + totalParzialMB), (selectedItinerary.getTotalSizeOfMultimediaMB())));
            }
        }
    }

    @Override
    protected void onPostExecute(Integer error){

        if (toBeCancelled) {
            // the user cancelled: the queued files are not downloaded
            mWakeLock.release();
            return;
        }
        // A nonzero result is either an HTTP status other than 200 or 1, for an exception or for a
        // path outside the folder.
        if (error!=0){
            // Only the first failed task of a run releases the lock, dismisses the dialog and
            // shows the alert.
            if (!downloadErrorOccurred) {
                mWakeLock.release();
                downloadErrorOccurred = true;
                barProgressDialog.dismiss();

                // show error dialog
                new AlertDialog.Builder(context).setTitle(R.string.unable_to_download)
                        .setMessage(R.string.download_retried_next_launch)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }else if (multimediaToDownloadFileSet.size()>0){
            // other files are still queued: download the next one
            DownloadItineraryMultimediaTask downloadTask = new DownloadItineraryMultimediaTask(context);
            // The new task shares the static queue and state, and because firstTime is false its
            // onPreExecute skips the setup.
            downloadTask.execute();
        }else {
            // Queue empty and no error: the itinerary is stored as completed before the caller
            // refreshes its screen.
            AppController.getInstance().updateAndStoreItinerariesDownloadStatus(selectedItinerary,Constants.kItineraryDownloadRequestedIsCompleted);
            mWakeLock.release();
            barProgressDialog.dismiss();
            caller.updateScreenAfterDownload(selectedItinerary);
        }

    }

    @Override
    protected Integer doInBackground( Void... params) {
        int count;
        InputStream input = null ;
        OutputStream output = null;
        // Each task takes one file; if the queue is empty, it returns 0 and onPostExecute treats
        // the run as complete.
        MultimediaToDownloadFile fileToDownload = multimediaToDownloadFileSet.poll();


        if (fileToDownload!=null) {
            try {

                synchronized(downloadProgress) {
                    // The key is registered at 0 bytes so onProgressUpdate counts the file from
                    // the start.
                    downloadProgress.put(fileToDownload.getKey(), 0.0);
                }


                String filename = fileToDownload.getFilename();
                String fileURL = fileToDownload.getDownloadUrlPath();
                String subdir = fileToDownload.getSubdir();

                URL url = new URL(fileURL);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // The status code itself becomes the result, and onPostExecute treats any
                    // nonzero value as an error.
                    return connection.getResponseCode();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();


                // download the file
                input = connection.getInputStream();


                // subdir is img/, map/, vid/ or aud/ and already ends in a separator, so
                // folderPath + filename below needs none added.
                String folderPath = context.getFilesDir().getAbsolutePath() + File.separator + subdir;
                File folder = new File(folderPath);
                if (!folder.exists()) {
                    folder.mkdir();
                }

                File file = new File(folderPath + filename);
                // Canonical paths resolve any .. or links in the filename, so a target outside the
                // subfolder is refused with 1 before anything is written.
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    return 1;
                }
                output = new FileOutputStream(file);


                byte data[] = new byte[4096];
                double total = 0;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (toBeCancelled || isCancelled()) {
                        input.close();
                        file.delete(); // a part of the file is no file: it is downloaded again next time
                        // 0 here is not an error; onPostExecute checks toBeCancelled before it
                        // looks at the result.
                        return 0;
                    }
                    total += count;

                    synchronized(downloadProgress) {
                        // The entry keeps its byte count after the file completes, so the sum in
                        // onProgressUpdate includes the finished files of this run.
                        downloadProgress.put(fileToDownload.getKey(), total);
                    }

                    // publishing the progress....
                    publishProgress((int) (100.0 * total / fileLength));
                    output.write(data, 0, count);
                }

            } catch (Exception e) {
                // Any failure, such as a bad URL or a write error, reports 1.
                return 1;
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
                // Runs on every exit from the try, success or not, and asks the catalog to update
                // the offline status of this file's element.
                AppController.getInstance().catalog.updateMultimediaOfflineStatusForSingleElement(fileToDownload.getMultimediaElement());
            }
        }

        return 0;

    }

    /**
     * Fills the shared queue from the itinerary's keys, choosing the catalog map by each key's
     * first three letters, and sums the queued sizes. It needs the five-argument constructor to
     * have set the queue, itinerary and dialog first.
     */
    public static void loadMultimediaQueue() {

        String elementType;
        MultimediaToDownloadFile multimediaToDownloadFile;

        // Reset so that a reload does not add onto a previous run's total.
        totalDownloadLengthMB=0;


        for(String aKey:selectedItinerary.getMultimediaToDownloadKeys()) {

            // Keys shorter than three characters, and keys with any other prefix, queue nothing.
            if (aKey.length() >= 3) {
                elementType = aKey.substring(0, 3);
                // to be sure key as at least three character
                if (elementType.equals("pic")) {
                    Pictures theElement = AppController.getInstance().catalog.getPictures().get(aKey);

                    // A picture is queued only if its size, width and height are all positive.
                    if (theElement!=null && theElement.getFilesize()>0 && theElement.getWidth()>0 && theElement.getHeight()>0){
                        multimediaToDownloadFile=new MultimediaToDownloadFile();
                        multimediaToDownloadFile.setFilename(theElement.getFilename());
                        multimediaToDownloadFile.setKey(theElement.getKey());
                        multimediaToDownloadFile.setSubdir("img/");
                        multimediaToDownloadFile.setSize(theElement.getFilesize());
                        multimediaToDownloadFile.setDownloadUrlPath(theElement.fileDownloadURL());
                        multimediaToDownloadFile.setMultimediaElement(theElement);
                        // For example, a filesize of 5242880 bytes adds 5.0 MB.
                        totalDownloadLengthMB+=(multimediaToDownloadFile.getSize()/1048576.0);
                        multimediaToDownloadFileSet.add(multimediaToDownloadFile);
                    }

                } else if (elementType.equals("map")) {
                    Maps theElement = AppController.getInstance().catalog.getMaps().get(aKey);

                    // A map is queued only with a positive size.
                    if (theElement!=null && theElement.getFilesize()>0){
                        multimediaToDownloadFile=new MultimediaToDownloadFile();
                        multimediaToDownloadFile.setFilename(theElement.getMbtilesFilename());
                        multimediaToDownloadFile.setKey(theElement.getKey());
                        multimediaToDownloadFile.setSubdir("map/");
                        multimediaToDownloadFile.setSize(theElement.getFilesize());
                        multimediaToDownloadFile.setDownloadUrlPath(theElement.fileDownloadURL());
                        multimediaToDownloadFile.setMultimediaElement(theElement);
                        totalDownloadLengthMB+=(multimediaToDownloadFile.getSize()/1048576.0);
                        multimediaToDownloadFileSet.add(multimediaToDownloadFile);
                    }

                } else if (elementType.equals("vid")) {
                    Videos theElement = AppController.getInstance().catalog.getVideos().get(aKey);
                    if (theElement!=null) {
                        // Each translation becomes its own file, keyed by video key + "_" + pk, so
                        // translations of one video keep separate progress entries.
                        for (VideoTranslations videoToDownload : theElement.getVideoTranslations().values()) {

                            if (videoToDownload.getFilesize()>0.0) {
                                multimediaToDownloadFile = new MultimediaToDownloadFile();
                                multimediaToDownloadFile.setFilename(videoToDownload.getFilename());
                                multimediaToDownloadFile.setKey(videoToDownload.getVideoKey() + "_" + videoToDownload.getPk());
                                multimediaToDownloadFile.setSubdir("vid/");
                                multimediaToDownloadFile.setSize(videoToDownload.getFilesize());
                                multimediaToDownloadFile.setDownloadUrlPath(videoToDownload.fileDownloadURL());
                                multimediaToDownloadFile.setMultimediaElement(videoToDownload);
                                totalDownloadLengthMB += (multimediaToDownloadFile.getSize() / 1048576.0);
                                multimediaToDownloadFileSet.add(multimediaToDownloadFile);
                            }
                        }
                    }
                } else if(elementType.equals("aud")) {
                    Audios theElement = AppController.getInstance().catalog.getAudios().get(aKey);
                    if (theElement!=null) {
                            // As for videos, each audio translation is queued separately under
                            // audio key + "_" + pk.
                            for (AudioTranslations audioToDownload : theElement.getAudioTranslations().values()) {

                            if (audioToDownload.getFilesize() > 0) {
                                multimediaToDownloadFile = new MultimediaToDownloadFile();
                                multimediaToDownloadFile.setFilename(audioToDownload.getFilename());
                                multimediaToDownloadFile.setKey(audioToDownload.getAudioKey() + "_" + audioToDownload.getPk());
                                multimediaToDownloadFile.setSubdir("aud/");
                                multimediaToDownloadFile.setSize(audioToDownload.getFilesize());
                                multimediaToDownloadFile.setDownloadUrlPath(audioToDownload.fileDownloadURL());
                                multimediaToDownloadFile.setMultimediaElement(audioToDownload);
                                totalDownloadLengthMB += (multimediaToDownloadFile.getSize() / 1048576.0);
                                multimediaToDownloadFileSet.add(multimediaToDownloadFile);
                            }
                        }
                    }

                }

            }
        }

        totalNumberOfFilesToDownload=multimediaToDownloadFileSet.size();
        // For example, an itinerary of 120 MB with 45 MB queued gives 75 MB counted as already
        // downloaded.
        alreadyDownloadedSizeMB=selectedItinerary.getTotalSizeOfMultimediaMB()-totalDownloadLengthMB;
        // The max is truncated to whole MB; for example, 120.7 becomes 120.
        barProgressDialog.setMax((int) selectedItinerary.getTotalSizeOfMultimediaMB());
    }


    /**
     * Only sets the flag: the running task stops at its next chunk, and onPostExecute then
     * releases the wake lock without starting another task.
     */
    public static void cancelRunningDownloads(){
        DownloadItineraryMultimediaTask.toBeCancelled=true;
    }
}

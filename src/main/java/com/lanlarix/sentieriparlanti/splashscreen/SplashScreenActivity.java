/*
 * Runs the startup screen: it loads the bundled catalog dump, asks a remote service whether the
 * catalog changed, downloads any missing multimedia, then opens the tutorial or the main content
 * screen. onCreate starts one of two background tasks. In the normal path,
 * DeserializeConnectAndCheckForUpdate loads the dump and sends a Volley POST. Its listeners may
 * send a second POST for changed root elements, and every path that completes calls
 * syncMultimediaAndHideSplashScreen. That method fills a queue of files and a shared byte-progress
 * map, then starts a DownloadTask. Each task downloads one file and starts the next task until the
 * queue is empty. The dump-generation path only requests the full catalog and saves the response.
 */
package com.lanlarix.sentieriparlanti.splashscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.AudioTranslations;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Catalog;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Maps;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Pictures;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.VideoTranslations;
import com.lanlarix.sentieriparlanti.common.datamodel.cataloglist.CatalogList;
import com.lanlarix.sentieriparlanti.common.utils.download.MultimediaToDownloadFile;
import com.lanlarix.sentieriparlanti.connections.CustomArrayRequest;
import com.lanlarix.sentieriparlanti.connections.CustomRequest;
import com.lanlarix.sentieriparlanti.navigationdrawer.TopContentActivity;
import com.lanlarix.sentieriparlanti.tutorial.TutorialIntroActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class SplashScreenActivity extends Activity {
    /**
     * Holds the simple name of AppController, not of this activity.
     */
    public static final String TAG = AppController.class.getSimpleName();

    SharedPreferences prefs;
    protected DownloadManager manager;
    protected long downloadId;

    /**
     * Set to the application context in onCreate; DownloadTask declares its own context field,
     * which hides this one inside the task.
     */
    private Context context;

    AtomicInteger msgId = new AtomicInteger();
    String now_playing, earned;

    /**
     * The indeterminate startup spinner; it is hidden with GONE in openTutorialIfActive just
     * before the next screen opens.
     */
    private ProgressBar mProgressBar;
    /**
     * Determinate bar with range 0..100, shown only once there is at least one file to download.
     */
    private ProgressBar mDownloadProgressBar;
    private LinearLayout mUpdatingContentContainer;

    private int totalNumberOfTasks = 0;

    /**
     * Becomes true on the first failed DownloadTask, so the failure dialog is built once; a failed
     * task also does not start another task.
     */
    Boolean downloadErrorOccurred = false;


    /**
     * Maps each file key to the bytes received so far for that file. It is null until
     * syncMultimediaAndHideSplashScreen creates it. It is written under its own lock from the
     * background threads and summed on the UI thread in onProgressUpdate.
     */
    protected HashMap<String, Double> downloadProgress = null;
    /**
     * Sum of the declared sizes of all queued files, used as the denominator of the overall
     * percentage. For example, queued files of 300 and 700 give 1000.
     */
    protected double totalDownloadLength = 0;
    /**
     * A ConcurrentLinkedQueue, because DownloadTask polls it on background threads while
     * onPostExecute checks its size on the UI thread.
     */
    Queue<MultimediaToDownloadFile> multimediaToDownloadFileSet = null;

    @Override
    public void onResume() {
        super.onResume();
        // Registers this instance as the app-wide current activity while it is in the foreground.
        AppController.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        // Drops the app-wide reference before the activity leaves the foreground, so AppController
        // does not point at a paused splash screen.
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    /**
     * Clears AppController's current activity only when it still refers to this instance. If
     * another activity has already registered itself in its own onResume, that newer reference is
     * kept.
     */
    private void clearReferences(){
        Activity currActivity = AppController.getInstance().getCurrentActivity();
        if (currActivity != null && currActivity.equals(this))
            AppController.getInstance().setCurrentActivity(null);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be looked up after setContentView, because findViewById searches the layout
        // set here.
        setContentView(R.layout.activity_splash);

        context = getApplicationContext();

        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mProgressBar.setVisibility(View.VISIBLE);


        mDownloadProgressBar = (ProgressBar) findViewById(R.id.progressUpdateContentSplash);
        // The download bar is made determinate with a maximum of 100, so setProgress in
        // onProgressUpdate takes whole percentages. It stays invisible until downloads start.
        mDownloadProgressBar.setMax(100);
        mDownloadProgressBar.setIndeterminate(false);
        mDownloadProgressBar.setVisibility(View.INVISIBLE);


        mUpdatingContentContainer  = (LinearLayout) findViewById(R.id.updatingContentContainer);
        mUpdatingContentContainer.setVisibility(View.INVISIBLE);

        TextView sentieriParlantiTextView = (TextView) findViewById(R.id.sentieriParlantiTextView);
        // Loads the title font from the assets folder; the text view keeps this typeface for the
        // life of the activity.
        Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/MateSC-Regular.ttf");
        sentieriParlantiTextView.setTypeface(typeFace);



        // With the dump flag on, the app only fetches and saves a full catalog. Otherwise the
        // normal load, update check and sync runs.
        if(Constants.GENERATE_SERIALIZED_FULLDUMP){
            new GetFullCatalogForDumping(this).execute();
        } else {
            DeserializeConnectAndCheckForUpdate connectAndCheckForUpdate = new DeserializeConnectAndCheckForUpdate();
            connectAndCheckForUpdate.execute();
        }
    }


    /**
     * Returns true only when Play services report SUCCESS. Recoverable and unrecoverable errors
     * both yield false, and the recoverable branch takes no action.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            } else {
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * The final step of every startup path. It either moves straight to the next screen or queues
     * the missing media and starts the chained downloads. Every caller in this class passes false
     * for gretsError.
     */
    private void syncMultimediaAndHideSplashScreen(boolean gretsError){
        AppController.getInstance().catalog.loadOrderedArrays();

        // Returns the catalog's multimedia objects that have no local copy. The set may mix
        // pictures, maps, videos and audio, so each element is sorted by type below.
        HashSet<Object> multimediaFilesToDownload = AppController.getInstance().catalog.inspectMissingLocalMultimedia();

        // With an error flag, a null set or an empty set, there is nothing to download. The
        // itinerary statuses are refreshed, the next screen opens, and the download bar is never
        // shown.
        if(gretsError || multimediaFilesToDownload == null || multimediaFilesToDownload.size() <= 0){
            AppController.getInstance().catalog.updateItinerariesDownloadStatus();
            openTutorialIfActive();
            return;
        }

        mDownloadProgressBar.setVisibility(View.VISIBLE);
        // Fresh progress map, total and queue for this run, so sizes from an earlier call are not
        // counted twice.
        downloadProgress = new HashMap<>();
        totalDownloadLength = 0;
        multimediaToDownloadFileSet = new ConcurrentLinkedQueue<>();
        for(Object multimediaElement : multimediaFilesToDownload){
            MultimediaToDownloadFile multimediaToDownloadFile;
            // Pictures are queued only with a positive file size, width and height. An element
            // that fails a check is neither queued nor added to totalDownloadLength, so the
            // percentage is based on queued files only.
            if(multimediaElement  instanceof Pictures) {
                Pictures pictureToDownload = (Pictures) multimediaElement;
                if(pictureToDownload.getFilesize() > 0 && pictureToDownload.getWidth() > 0 && pictureToDownload.getHeight() > 0){
                    multimediaToDownloadFile = new MultimediaToDownloadFile();
                    multimediaToDownloadFile.setFilename(pictureToDownload.getFilename());
                    multimediaToDownloadFile.setKey(pictureToDownload.getKey());
                    // The subdirectory is appended to the app's files directory in doInBackground.
                    // Pictures go under img/, maps under map/, videos under vid/ and audio under
                    // aud/.
                    multimediaToDownloadFile.setSubdir("img/");
                    multimediaToDownloadFile.setSize(pictureToDownload.getFilesize());
                    multimediaToDownloadFile.setDownloadUrlPath(pictureToDownload.fileDownloadURL());
                    multimediaToDownloadFile.setMultimediaElement(pictureToDownload);

                    // Each queued file adds its declared size here, before the first task runs, so
                    // the denominator is complete from the first progress update.
                    totalDownloadLength += multimediaToDownloadFile.getSize();

                    multimediaToDownloadFileSet.add(multimediaToDownloadFile);
                }
            } else if(multimediaElement instanceof Maps) {
                Maps mapToDownload = (Maps) multimediaElement;
                if(mapToDownload.getFilesize() > 0){
                    multimediaToDownloadFile = new MultimediaToDownloadFile();
                    // Maps are stored under their mbtiles file name rather than a plain file name.
                    multimediaToDownloadFile.setFilename(mapToDownload.getMbtilesFilename());
                    multimediaToDownloadFile.setKey(mapToDownload.getKey());
                    multimediaToDownloadFile.setSubdir("map/");
                    multimediaToDownloadFile.setSize(mapToDownload.getFilesize());
                    multimediaToDownloadFile.setDownloadUrlPath(mapToDownload.fileDownloadURL());
                    multimediaToDownloadFile.setMultimediaElement(mapToDownload);

                    totalDownloadLength += multimediaToDownloadFile.getSize();

                    multimediaToDownloadFileSet.add(multimediaToDownloadFile);
                }
            } else if(multimediaElement instanceof VideoTranslations) {
                VideoTranslations videoToDownload = (VideoTranslations) multimediaElement;
                if(videoToDownload.getFilesize() > 0){
                    multimediaToDownloadFile = new MultimediaToDownloadFile();
                    multimediaToDownloadFile.setFilename(videoToDownload.getFilename());
                    // The key joins the video key and pk with an underscore: video key v1 and pk 7
                    // give v1_7. Each translation therefore gets its own entry in
                    // downloadProgress.
                    multimediaToDownloadFile.setKey(videoToDownload.getVideoKey() + "_" + videoToDownload.getPk());
                    multimediaToDownloadFile.setSubdir("vid/");
                    multimediaToDownloadFile.setSize(videoToDownload.getFilesize());
                    multimediaToDownloadFile.setDownloadUrlPath(videoToDownload.fileDownloadURL());
                    multimediaToDownloadFile.setMultimediaElement(videoToDownload);

                    totalDownloadLength += multimediaToDownloadFile.getSize();

                    multimediaToDownloadFileSet.add(multimediaToDownloadFile);
                }
            } else if(multimediaElement instanceof AudioTranslations) {
                AudioTranslations audioToDownload = (AudioTranslations) multimediaElement;
                if(audioToDownload.getFilesize() > 0){
                    multimediaToDownloadFile = new MultimediaToDownloadFile();
                    multimediaToDownloadFile.setFilename(audioToDownload.getFilename());
                    // Same key scheme as videos, using the audio key and pk.
                    multimediaToDownloadFile.setKey(audioToDownload.getAudioKey() + "_" + audioToDownload.getPk());
                    multimediaToDownloadFile.setSubdir("aud/");
                    multimediaToDownloadFile.setSize(audioToDownload.getFilesize());
                    multimediaToDownloadFile.setDownloadUrlPath(audioToDownload.fileDownloadURL());
                    multimediaToDownloadFile.setMultimediaElement(audioToDownload);

                    totalDownloadLength += multimediaToDownloadFile.getSize();


                    multimediaToDownloadFileSet.add(multimediaToDownloadFile);
                }
            }
        }


        // Starts the first task; each task takes one file from the queue, and onPostExecute starts
        // the next.
        DownloadTask downloadTask = new DownloadTask(SplashScreenActivity.this);
        downloadTask.execute();
    }

    /**
     * Downloads a single queued file per run. The result is 0 on success or when the queue was
     * empty, the HTTP status when it is not 200, and 1 when an exception occurs.
     */
    private class DownloadTask extends AsyncTask<Void, Integer, Integer> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            super();
            this.context = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off. It is acquired before
            // each file and released in onPostExecute before the next task acquires its own.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            double totalParzial = 0;
            for(Double partialSize : downloadProgress.values())
                totalParzial += partialSize;

            // Skips the update when the total is 0, which avoids a division by zero.
            if(SplashScreenActivity.this.totalDownloadLength != 0)
                SplashScreenActivity.this.mDownloadProgressBar.setProgress((int) (totalParzial * 100 / SplashScreenActivity.this.totalDownloadLength));
        }

        @Override
        protected void onPostExecute(Integer error) {
            // Any non-zero result is an error. A 404 status and the value 1 from an exception are
            // handled the same way.
            if(error!= 0){
                // Only the first failure shows the dialog. Its OK button refreshes itinerary
                // statuses and opens the next screen, so the app still continues after a failed
                // file.
                if(!SplashScreenActivity.this.downloadErrorOccurred){
                    mWakeLock.release();
                    // Inform the user that an error occurred
                    SplashScreenActivity.this.downloadErrorOccurred = true;
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.unable_to_download)
                            .setMessage(R.string.download_retried_next_launch)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    AppController.getInstance().catalog.updateItinerariesDownloadStatus();
                                    openTutorialIfActive();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            } else if(multimediaToDownloadFileSet.size() > 0){
                mWakeLock.release();
                DownloadTask downloadTask = new DownloadTask(SplashScreenActivity.this);
                downloadTask.execute();
            }  else {
                mWakeLock.release();
                AppController.getInstance().catalog.updateItinerariesDownloadStatus();
                openTutorialIfActive();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            // poll removes the head of the queue. It returns null when the queue is empty, and the
            // task then returns 0 without touching the network.
            MultimediaToDownloadFile fileToDownload = multimediaToDownloadFileSet.poll();
            Integer returnValue = 0; // Ok
            if(fileToDownload != null){
                try {
                    synchronized (downloadProgress){
                        // Registers the file at 0 bytes so it takes part in the progress sum from
                        // the start.
                        downloadProgress.put(fileToDownload.getKey(), (double) 0);
                    }

                    String fname = fileToDownload.getFilename();
                    String url = fileToDownload.getDownloadUrlPath();
                    String subdir = fileToDownload.getSubdir();

                    URL urlConnect = new URL(url);
                    connection = (HttpURLConnection) urlConnect.openConnection();
                    connection.connect();

                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        return connection.getResponseCode();

                    // this will be useful to display download percentage
                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();

                    // download the file
                    input = connection.getInputStream();

                    // Builds the target directory as the app's files directory, a separator, then
                    // the subdirectory, for example the files directory plus /img/. mkdir creates
                    // only that last level.
                    String fileBaseFullPath = context.getFilesDir().getAbsolutePath()
                            + File.separator
                            + subdir;
                    File dir = new File(fileBaseFullPath);
                    if(!dir.exists())
                        dir.mkdir();

                    String fileName = fileBaseFullPath + fname;
                    File outputFile = new File(fileName);
                    // FileOutputStream truncates and replaces any existing file with the same
                    // name.
                    output = new FileOutputStream(outputFile);

                    byte data[] = new byte[4096];
                    double total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // stop if the task was cancelled
                        if (isCancelled()) {
                            input.close();
                            return 0;
                        }
                        total += count;

                        // Stores the running total for this file, not the size of the last chunk,
                        // so onProgressUpdate can simply sum the map.
                        synchronized (downloadProgress){
                            downloadProgress.put(fileToDownload.getKey(), total);
                        }


                        // publishing the progress....
                        publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }


                } catch (Exception e) {
                    // Any exception, whether from the URL, the connection, the directory or the
                    // writes, makes the result 1.
                    returnValue = 1;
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

                    // Runs for every polled file, whether it succeeded, failed or returned early.
                    // The element's offline status is recomputed from what is now on disk.
                    AppController.getInstance().catalog.updateMultimediaOfflineStatusForSingleElement(fileToDownload.getMultimediaElement());

                }
            }
            return returnValue;
        }
    }

    /**
     * Called when startup work ends. It reads the tutorialActive preference, which defaults to
     * true, hides the spinner, and opens the tutorial or the main content screen. The splash is
     * finished either way, so Back does not return to it.
     */
    private void openTutorialIfActive(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance().getApplicationContext());
        Boolean activeTutorial = prefs.getBoolean("tutorialActive", true); // Default, tutorial active
        mProgressBar.setVisibility(View.GONE);


        if (activeTutorial) {
            Intent i = new Intent(SplashScreenActivity.this, TutorialIntroActivity.class);
            // With NO_HISTORY, the tutorial screen is not kept in the back stack once the user
            // leaves it.
            i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(i);
            finish();
        } else {
            Intent intent = new Intent(SplashScreenActivity.this, TopContentActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void finish() {
        // Removes every view from the window's decor view before the normal finish.
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();

        super.finish();
    }

    /**
     * Loads the catalog from the bundled dump in the background, then runs the online update check
     * on the UI thread.
     */
    private class DeserializeConnectAndCheckForUpdate extends AsyncTask<Void, Void, Void> {
        Boolean errorResponseOccurred = false;
        Boolean catalogFullDumpDeserializationError;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // A true result means failure and skips deserialization. Deserialization runs only
            // after the copy step succeeds, and its result replaces the flag.
            catalogFullDumpDeserializationError = AppController.getInstance().removeAndCopyDumpIfUpgraded();
            if(!catalogFullDumpDeserializationError){
                catalogFullDumpDeserializationError = AppController.getInstance().deserializeCatalogFullDump();
            }

            if(catalogFullDumpDeserializationError) {
                // The bundled catalog could not be loaded: tell the user and quit
                SplashScreenActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashScreenActivity.this);

                        // create dialog box
                        alertDialogBuilder.setTitle(R.string.apk_corrupted_title);
                        // The dialog cannot be dismissed. Its only button ends the process with
                        // System.exit(0), so startup never continues after a failed load.
                        alertDialogBuilder.setMessage(R.string.apk_corrupted_message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, exit the application
                                System.exit(0);
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show alert
                        alertDialog.show();
                    }
                });
            } else {
                // Runs only after the catalog has loaded successfully.
                AppController.getInstance().reloadItineraryDownloadRequestedStatus();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A failed load ends here; no request is sent and no screen change happens.
            if (catalogFullDumpDeserializationError) {
                // the exit dialog is showing: nothing to sync
                return;
            }

            // onPostExecute runs on the main thread, so StrictMode is opened for the connectivity
            // check. Afterwards it installs a detect-all policy, not the policy that was active
            // before.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            boolean isConnectedToInternet =  AppController.getInstance()
                    .isInternetAvailable();
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());


            if (isConnectedToInternet) {
                String tag_json_obj = "connectAndCheckForUpdate";

                // Version and OS are URL-encoded for the query string; the raw values go in the
                // POST body below.
                String versionEscaped = Uri.encode(AppController.versionName);
                String osVersion =  Uri.encode(AppController.osVersion);


                Catalog catalog = AppController.getInstance().catalog;

                // With a null catalog, this branch sends no request and does not call
                // syncMultimediaAndHideSplashScreen.
                if(catalog != null){

                    // The last update time, actual root-element count and sequence sent below
                    // describe the local catalog.
                    long currentLastUpdate = (long) catalog.getSummary().getLastUpdate();
                    int currentRootElements = catalog.actualRootElements();
                    int currentSequence = catalog.getSummary().getSeq();
                    String platformType = Uri.encode(AppController.platformType);


                    // The URL is built from the base address, the path segment 200 and the file
                    // name, followed by the encoded v, o and pt query values.
                    String url = String.format("%s/%s/cACFUa.sp?v=%s&o=%s&pt=%s",
                            "https://api.catalog-service.example/srvr",
                            "200",
                            versionEscaped, osVersion, platformType);

                    // Body fields describe the device, language and current catalog state; st is
                    // always 1 here.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("v", AppController.versionName);
                    params.put("o", AppController.osVersion);
                    params.put("pt", AppController.ptypeAndroid);
                    params.put("p", AppController.modelName);
                    params.put("d", AppController.deviceId);
                    params.put("t", AppController.deviceToken);
                    params.put("l", AppController.curLanguage);
                    params.put("st", "1");
                    params.put("lu", Long.toString(currentLastUpdate));
                    params.put("sq", Integer.toString(currentSequence));
                    params.put("re", Integer.toString(currentRootElements));


                    CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, url, params,
                            createRequestSuccessListener(),
                            createRequestErrorListener());
                    // Uses the medium timeout and retry count from Constants, with Volley's
                    // default backoff multiplier.
                    jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(Constants.kMediumConnectionTimeoutMilliseconds, Constants.kMediumConnectionMaxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
                }
            } else {
                SplashScreenActivity.this.syncMultimediaAndHideSplashScreen(false);
            }
        }

        /**
         * Handles the update-check reply. It stores the catalog list, then asks the catalog which
         * elements need fetching. A reply of "[]" leads to a local resync only; anything else
         * leads to a second request.
         */
        private Response.Listener<JSONObject> createRequestSuccessListener() {
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    if(response != null){
                        AppController.getInstance().setCatalogListFromJson(response);
                    }

                    String jsonRequestElements = AppController.getInstance().catalog.extractElementsToBeRequested();
                    // A null response or "[]" means no elements need fetching, so the server's
                    // data is not requested.
                    if(response == null || jsonRequestElements.equals("[]")) {

                        CatalogList clist = AppController.getInstance().catalogList;
                        Catalog cat = AppController.getInstance().catalog;
                        // With a non-empty list and a summary resync that returns true, elements
                        // missing from the list are erased, locations are regenerated and a new
                        // dump is written. Otherwise, if only the sequence differs, for example
                        // list seq 5 and catalog seq 4, the catalog takes 5 and the dump is
                        // rewritten. A list seq of 0 is never copied.
                        if(clist.getElements().size() > 0 && cat.resyncSummaryFromCatalogList()) {
                            cat.eraseElementsNotInCatalogList();
                            cat.regenerateSensibleLocations();
                            AppController.getInstance().generateSerializedFullDumpFromInmemoryCatalog();
                        } else if(clist.getSummary().getSeq() != 0 && clist.getSummary().getSeq() != cat.getSummary().getSeq()){                        cat.getSummary().setSeq(clist.getSummary().getSeq());
                        AppController.getInstance().generateSerializedFullDumpFromInmemoryCatalog();
                        }

                        // Runs after either branch above, or after neither, so startup always
                        // continues from here.
                        SplashScreenActivity.this.syncMultimediaAndHideSplashScreen(false);
                        // No needed to perform complete synchronization
                    } else {

                        // The same StrictMode opening as in onPostExecute; this listener also runs
                        // on the main thread.
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                        boolean isConnectedToInternet =  AppController.getInstance()
                                .isInternetAvailable();
                        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());


                        if(isConnectedToInternet){

                            // Getting elements toBeRequested from API
                            String tag_json_obj = "getRootElementsToSync";

                            String versionEscaped = Uri.encode(AppController.versionName);
                            String osVersion =  Uri.encode(AppController.osVersion);

                            Catalog catalog = AppController.getInstance().catalog;
                            if(catalog != null){
                                long currentLastUpdate = (long) catalog.getSummary().getLastUpdate();
                                int currentRootElements = (int) catalog.getSummary().getRootElements();
                                int currentSequence = catalog.getSummary().getSeq();
                                String platformType = Uri.encode(AppController.platformType);

                                String url = String.format("%s/%s/gRETS.sp?v=%s&o=%s&pt=%s",
                                        "https://api.catalog-service.example/srvr",
                                        "200",
                                        versionEscaped, osVersion, platformType);

                                Map<String, String> params = new HashMap<String, String>();
                                params.put("d", AppController.deviceId);
                                params.put("st", "1");
                                // rej carries the JSON array string from
                                // extractElementsToBeRequested.
                                params.put("rej", jsonRequestElements);

                                // The response is handled as a plain String and passed unparsed to
                                // updateRootElement.
                                CustomArrayRequest jsonArrReq = new CustomArrayRequest(Request.Method.POST, url, params,
                                        createGRETSRequestSuccessListener(),
                                        createGRETSRequestErrorListener());
                                jsonArrReq.setRetryPolicy(new DefaultRetryPolicy(Constants.kMediumConnectionTimeoutMilliseconds, Constants.kMediumConnectionMaxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                // Adding request to request queue
                                AppController.getInstance().addToRequestQueue(jsonArrReq, tag_json_obj);
                            }
                        } else {
                            SplashScreenActivity.this.syncMultimediaAndHideSplashScreen(false);
                        }
                    }
                }


                // Applies the fetched root elements, then resyncs the summary, erases elements not
                // in the catalog list, regenerates locations and writes a new dump. The order
                // matters, because the dump is written from the in-memory catalog after all of
                // these steps have run.
                private Response.Listener<String> createGRETSRequestSuccessListener() {
                    return new Response.Listener<String>() {
                        @Override
                        public void onResponse(String jsonArray) {
                            AppController.getInstance().catalog.updateRootElement(jsonArray);
                            AppController.getInstance().catalog.resyncSummary();


                            AppController.getInstance().catalog.eraseElementsNotInCatalogList();
                            AppController.getInstance().catalog.regenerateSensibleLocations();
                            AppController.getInstance().generateSerializedFullDumpFromInmemoryCatalog();
                            SplashScreenActivity.this.syncMultimediaAndHideSplashScreen(false);
                        }
                    };
                }

                private Response.ErrorListener createGRETSRequestErrorListener() {
                    return new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            errorResponseOccurred = true;

                            if(error.getMessage() != null){

                            }

                            NetworkResponse response = error.networkResponse;
                            SplashScreenActivity.this.syncMultimediaAndHideSplashScreen(false);
                        }
                    };
                }
            };
        }

        /**
         * A failed update check, including one after the Volley retries, still continues startup
         * through syncMultimediaAndHideSplashScreen.
         */
        private Response.ErrorListener createRequestErrorListener() {
            return new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    errorResponseOccurred = true;

                    if(error.getMessage() != null){

                    }

                    NetworkResponse response = error.networkResponse;
                    SplashScreenActivity.this.syncMultimediaAndHideSplashScreen(false);
                }
            };
        }
    }

    /**
     * Used only when the dump flag is on. It sends one request for the full catalog and passes the
     * JSON reply and the calling context to saveCatalogFullDump. Errors are ignored.
     */
    private class GetFullCatalogForDumping extends AsyncTask<Void, Void, Void> {
        private Context mCallingContext = null;

        public GetFullCatalogForDumping (Context callingContext) {
            this.mCallingContext = callingContext;
        }


        private Response.Listener<JSONObject> createRequestSuccessListener() {
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    ((AppController) getApplication()).saveCatalogFullDump(response, mCallingContext);
                }
            };
        }

        private Response.ErrorListener createRequestErrorListener() {
            return new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            };
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String tag_json_obj = "getFullCatalogForDumping";

            String versionEscaped = Uri.encode(AppController.versionName);
            String osVersion =  Uri.encode(AppController.osVersion);
            String deviceId = AppController.deviceId;
            String platformType = Uri.encode(AppController.platformType);

            // Unlike the update-check URLs, this one also puts the device id in the query string,
            // unencoded.
            String url = String.format("%s/%s/gFCFD.sp?v=%s&o=%s&pt=%s&d=%s",
                    "https://api.catalog-service.example/srvr",
                    "200",
                    versionEscaped, osVersion, platformType, deviceId);

            Map<String, String> params = new HashMap<String, String>();
            params.put("d", deviceId);
            // st is 1 or 0 depending on the staging flag in Constants, while the update-check
            // requests always send 1.
            params.put("st", Constants.STAGING_VERSION ? "1" : "0");

            CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, url, params,
                    createRequestSuccessListener(),
                    createRequestErrorListener());

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}

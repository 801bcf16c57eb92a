package com.lanlarix.sentieriparlanti.common.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Catalog;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Itineraries;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.ItineraryDwlRequestedMap;
import com.lanlarix.sentieriparlanti.common.datamodel.cataloglist.CatalogList;
import com.lanlarix.sentieriparlanti.common.sound.SoundPoolPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The application object: one instance per process, reached through getInstance. It holds the
 * in-memory catalog, the catalog list and the device data sent to the catalog service.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    // Google Analytics property of the app
    private static final String kAnalyticsTrackingId = "UA-00000000-1";
    // the catalog service host, probed to know whether the internet can be reached
    private static final String kInternetProbeURL = "http://api.catalog-service.example/srvr";

    /**
     * Set at the start of onCreate, so getInstance returns null before the application is created.
     */
    private static AppController mInstance;

    // device and app data sent to the catalog service
    public static String versionName = "";
    public static String osVersion = "";
    public static String platformType = Constants.PLATFORM_TYPE_ANDROID;
    public static String ptypeAndroid = Constants.PLATFORM_TYPE_ANDROID;
    public static String modelName = "";
    /**
     * Stays "" when the system gives no ANDROID_ID.
     */
    public static String deviceId = "";
    public static String deviceToken = "";
    public static String curLanguage = Constants.kLanguageToUseIfAny;

    public static Tracker tracker;

    // itinerary key -> download requested status (Constants.kItineraryDownload...)
    private static HashMap<String, Integer> itineraryDwlRequestedStatus = new HashMap<String, Integer>();

    public Catalog catalog;
    public CatalogList catalogList;
    public String languageToUse = Constants.kLanguageToUseIfAny;
    public Point displaySize;

    private RequestQueue mRequestQueue;
    private SoundPoolPlayer mSoundPoolPlayer;
    private Activity mCurrentActivity = null;

    /**
     * Returns null until onCreate has run, and from then on the one application object.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so code run later in onCreate can already call
        // getInstance.
        mInstance = this;

        Constants.getInstance();
        FacebookSdk.sdkInitialize(getApplicationContext());

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        osVersion = Build.VERSION.RELEASE;
        modelName = Build.MODEL;
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            deviceId = androidId;
        }
        // The device's language code, for example "it". languageToUse is different: it comes from
        // the catalog once it is read.
        curLanguage = Locale.getDefault().getLanguage();

        // The display size in pixels, read once at start-up, so a later rotation does not change
        // it.
        displaySize = new Point();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(displaySize);

        tracker = GoogleAnalytics.getInstance(this).newTracker(kAnalyticsTrackingId);
    }

    /**
     * Always the app's default preferences file, whatever context is passed in.
     */
    public SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.mCurrentActivity = currentActivity;
    }

    // the trill is played only when the ringer is in normal mode: in silent or vibrate mode there is no player
    public SoundPoolPlayer getSoundPoolPlayer() {
        // Created lazily, and only if the ringer is normal at that moment. Otherwise null is
        // returned and the next call tries again, so callers must handle null.
        if (mSoundPoolPlayer == null) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                mSoundPoolPlayer = new SoundPoolPlayer(this);
            }
        }
        return mSoundPoolPlayer;
    }

    /**
     * True only for SUCCESS. Play services that are missing, outdated or disabled all give false.
     */
    public boolean mapsAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    //
    // Catalog dump
    //

    // the working copy of the catalog dump, in internal storage
    private static File getCatalogFullDumpFile(Context context) {
        // files/<dump dir>/<dump name> in internal storage; the tests use
        // files/catalog/full_dump.dmp.
        return new File(context.getFilesDir(), Constants.CATALOG_ASSETS_DUMP_DIR + File.separator + Constants.FULL_DUMP_FILENAME);
    }

    /** Copies the dump bundled in the assets on first run or after an upgrade. Returns true on error. */
    public boolean removeAndCopyDumpIfUpgraded() {
        boolean error = false;
        SharedPreferences prefs = getSharedPreferences(this);

        // A stored null (first run) or any other version differs and triggers the copy. With the
        // same version nothing is copied, even if the file is missing.
        if (!versionName.equals(prefs.getString(Constants.kLastInstalledCatalogForAppVersion, null))) {
            File dumpFile = getCatalogFullDumpFile(this);
            // The old copy goes first, so a failed copy leaves no dump at all and the next
            // deserializeCatalogFullDump reports an error.
            dumpFile.delete();
            dumpFile.getParentFile().mkdirs();

            InputStream in = null;
            OutputStream out = null;
            try {
                in = getAssets().open(Constants.CATALOG_ASSETS_DUMP_DIR + "/" + Constants.FULL_DUMP_FILENAME);
                out = new FileOutputStream(dumpFile);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                // Closed inside the try so a flush failure counts as an error. out is set to null
                // so finally does not close it twice.
                out.close();
                out = null;
                // The version is recorded only after a complete copy, so a failed copy is retried
                // at the next start.
                prefs.edit().putString(Constants.kLastInstalledCatalogForAppVersion, versionName).commit();
            } catch (IOException e) {
                Log.e(TAG, "cannot copy the bundled catalog dump", e);
                dumpFile.delete();
                error = true;
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
        }
        return error;
    }

    /** Loads the catalog from the working copy of the dump. Returns true on error. */
    public boolean deserializeCatalogFullDump() {
        // On error the previous catalog and languageToUse are left as they were.
        boolean error = false;
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(getCatalogFullDumpFile(this))));
            catalog = (Catalog) in.readObject();
            // From here on the content language follows the catalog, not the device.
            languageToUse = catalog.getContentLanguageToUse();
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "cannot read the catalog dump", e);
            error = true;
        } finally {
            closeQuietly(in);
        }
        return error;
    }

    /** Writes the in-memory catalog to the working copy of the dump, read at the next start. */
    public void generateSerializedFullDumpFromInmemoryCatalog() {
        // A write failure is only logged; the caller is not told.
        writeCatalogDump(catalog, getCatalogFullDumpFile(this));
    }

    /**
     * Makes a catalog from the full catalog sent by the service (gFCFD) and dumps it as the working copy, kept at the
     * next start; the developer pulls files/catalog/full_dump.dmp into assets/catalog/ to bundle it.
     */
    public void saveCatalogFullDump(JSONObject fullCatalogJson, Context context) {
        File dumpFile = getCatalogFullDumpFile(context);
        if (writeCatalogDump(new Catalog(fullCatalogJson), dumpFile)) {
            // Storing the current version makes the next removeAndCopyDumpIfUpgraded keep this
            // dump instead of replacing it with the bundled one.
            getSharedPreferences(context).edit()
                    .putString(Constants.kLastInstalledCatalogForAppVersion, versionName)
                    .putLong(Constants.kLastDumpInBundleModificationTimeKey, dumpFile.lastModified())
                    .commit();
            Log.i(TAG, "full catalog dump saved in " + dumpFile.getAbsolutePath());
        }
    }

    /**
     * Returns true only when the object was written and the stream closed without error.
     */
    private static boolean writeCatalogDump(Catalog theCatalog, File dumpFile) {
        boolean written = false;
        ObjectOutputStream out = null;
        try {
            dumpFile.getParentFile().mkdirs();
            out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(dumpFile)));
            out.writeObject(theCatalog);
            out.close();
            out = null;
            written = true;
        } catch (IOException e) {
            Log.e(TAG, "cannot write the catalog dump", e);
        } finally {
            closeQuietly(out);
        }
        return written;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void setCatalogListFromJson(JSONObject catalogListJson) {
        catalogList = new CatalogList(catalogListJson);
    }

    //
    // Itinerary download requested status, stored as JSON in the preferences
    //

    public static HashMap<String, Integer> getItineraryDwlRequestedStatus() {
        // The live shared map, not a copy. Changes are persisted only by
        // saveItinerariesDownloadStatus.
        return itineraryDwlRequestedStatus;
    }

    public void reloadItineraryDownloadRequestedStatus() {
        // Cleared first so keys that are no longer stored do not survive the reload.
        itineraryDwlRequestedStatus.clear();
        String json = getSharedPreferences(this).getString(Constants.kItineraryDwlRequestedStatus, "");
        // The "" default means nothing has been saved yet, and the map stays empty.
        if (!json.isEmpty()) {
            ItineraryDwlRequestedMap storedMap = new Gson().fromJson(json, ItineraryDwlRequestedMap.class);
            itineraryDwlRequestedStatus.putAll(storedMap.getDwlRequestedMap());
        }
    }

    /**
     * The whole map is rewritten each time; commit writes synchronously.
     */
    public void saveItinerariesDownloadStatus() {
        ItineraryDwlRequestedMap storedMap = new ItineraryDwlRequestedMap();
        storedMap.setDwlRequestedMap(itineraryDwlRequestedStatus);
        getSharedPreferences(this).edit()
                .putString(Constants.kItineraryDwlRequestedStatus, new Gson().toJson(storedMap))
                .commit();
    }

    public void updateAndStoreItinerariesDownloadStatus(Itineraries itinerary, int status) {
        itineraryDwlRequestedStatus.put(itinerary.getKey(), status);
        saveItinerariesDownloadStatus();
    }

    //
    // Network
    //

    // blocking: callers on the UI thread relax the StrictMode policy around it
    public boolean isInternetAvailable() {
        // True only when a network is connected and the probe gets any HTTP answer within the
        // timeout, which applies to the connect and to the read.
        boolean available = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(kInternetProbeURL).openConnection();
                connection.setConnectTimeout(Constants.kMediumConnectionTimeoutMilliseconds);
                connection.setReadTimeout(Constants.kMediumConnectionTimeoutMilliseconds);
                connection.getResponseCode(); // any answer will do
                available = true;
            } catch (IOException e) {
                Log.d(TAG, "the internet cannot be reached", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return available;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // One queue for the whole app, built on the application context so it holds no
            // activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every request carries a tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    //
    // Formatting
    //

    // decimal degrees as degrees, minutes and seconds
    public String degMinSec(double decimalDegrees) {
        // The sign is handled apart because (int) of a negative value rounds toward zero. For
        // example, -0.5 would otherwise lose its sign and print as 0°30'.
        double absDegrees = Math.abs(decimalDegrees);
        // Example: -12.5125 gives 12 degrees, 30.75 minutes (0.5125 * 60), 30 minutes and 45.0
        // seconds (0.75 * 60), printed as -12°30'45.0".
        int degrees = (int) absDegrees;
        double decimalMinutes = (absDegrees - degrees) * 60.0;
        int minutes = (int) decimalMinutes;
        double seconds = (decimalMinutes - minutes) * 60.0;
        // String.format uses the default locale, so in Italian the seconds print with a decimal
        // comma, for example 45,0.
        return String.format("%s%d°%02d'%04.1f\"", decimalDegrees < 0 ? "-" : "", degrees, minutes, seconds);
    }
}

/*
 * Posts a gFCFD request through the app's Volley queue to the server in base mode and runs the
 * main looper until the response has been saved or 30 seconds pass. It then copies the dump
 * written under the app's files directory over the bundled asset.
 */
package stubs;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.connections.CustomRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dump command: makes the bundled catalog src/main/assets/catalog/full_dump.dmp through the app's own
 * GENERATE_SERIALIZED_FULLDUMP path (SplashScreenActivity.GetFullCatalogForDumping: gFCFD, then
 * AppController.saveCatalogFullDump) from the catalog service stand-in in base mode (the catalog before changes.json).
 * Run: mvn -B test -Dtest=DumpCatalog -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class DumpCatalog {

    @Test
    public void dump() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final boolean[] done = new boolean[1];
        CatalogServer server = CatalogServer.start(0, true);
        try {
            // as GetFullCatalogForDumping.doInBackground
            String deviceId = AppController.deviceId;
            String url = String.format("%s/%s/gFCFD.sp?v=%s&o=%s&pt=%s&d=%s",
                    "https://api.catalog-service.example/srvr",
                    "200",
                    Uri.encode(AppController.versionName), Uri.encode(AppController.osVersion),
                    Uri.encode(AppController.platformType), deviceId);
            Map<String, String> params = new HashMap<String, String>();
            params.put("d", deviceId);
            params.put("st", Constants.STAGING_VERSION ? "1" : "0");
            CustomRequest request = new CustomRequest(Request.Method.POST, url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            AppController.getInstance().saveCatalogFullDump(response, context);
                            done[0] = true;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            throw new AssertionError("gFCFD failed", error);
                        }
                    });
            AppController.getInstance().addToRequestQueue(request, "getFullCatalogForDumping");

            long deadline = System.currentTimeMillis() + 30000;
            while (!done[0]) {
                assertTrue("no gFCFD reply", System.currentTimeMillis() < deadline);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            server.stop();
        }

        // AppController writes the dump as its working copy, files/catalog/full_dump.dmp
        File written = new File(context.getFilesDir(), Constants.CATALOG_ASSETS_DUMP_DIR + "/" + Constants.FULL_DUMP_FILENAME);
        File bundled = new File(System.getProperty("user.dir"), "src/main/assets/" + Constants.CATALOG_ASSETS_DUMP_DIR + "/" + Constants.FULL_DUMP_FILENAME);
        assertTrue("no dump written", written.isFile());
        bundled.getParentFile().mkdirs();
        Files.copy(written.toPath(), bundled.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.out.println("DumpCatalog: " + bundled + " (" + bundled.length() + " bytes)");
    }
}

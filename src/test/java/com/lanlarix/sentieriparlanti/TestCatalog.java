package com.lanlarix.sentieriparlanti;

import static org.junit.Assert.assertFalse;

import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Catalog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/** A small catalog for the tests, loaded the way the app gets its catalog. */
public final class TestCatalog {

    /** One itinerary (map box 46.0-46.1 N, 12.0-12.1 E) with its picture, article, video, audio, point, gate, hut. */
    public static final String SAMPLE = "{'summary':{'seq':3,'last_update':100,'root_elements':11},"
            + "'locales':[{'key':'loc_1','last_update':100,'lang':'en','default':1}],"
            + "'itineraries':[{'key':'itn_1','last_update':100,'toponym':'Anello del Pelmo','map_key':'map_1',"
            + "'main_picture_key':'pic_1','generic_article_key':'art_1','checklist_items':['chk_1'],'level':2}],"
            + "'maps':[{'key':'map_1','last_update':100,'upperleft_lat':46.1,'upperleft_lon':12.0,"
            + "'lowerright_lat':46.0,'lowerright_lon':12.1,'mbtiles_filename':'pelmo.mbtiles','filesize':2048}],"
            + "'pictures':[{'key':'pic_1','last_update':100,'filename':'pelmo.jpg','filesize':1024,'width':64,'height':48}],"
            + "'articles':[{'key':'art_1','last_update':100,"
            + "'article_items':[{'item_type':4,'item_key':'vid_1'},{'item_type':5,'item_key':'aud_1'}]}],"
            + "'videos':[{'key':'vid_1','last_update':100,'video_translations':[{'language':'en','filename':'pelmo.mp4','filesize':4096}]}],"
            + "'audios':[{'key':'aud_1','last_update':100,'audio_translations':[{'language':'en','filename':'pelmo.mp3','filesize':512}]}],"
            + "'observation_points':[{'key':'obs_1','last_update':100,'name':'Forcella','itinerary_key':'itn_1',"
            + "'lat':46.05,'lon':12.05,'popup_active':1,'sequence_order':1}],"
            + "'gates':[{'key':'gat_1','last_update':100,'toponym':'Staulanza','itinerary_key':'itn_1',"
            + "'lat':46.02,'lon':12.02,'popup_active':1}],"
            + "'huts':[{'key':'hut_1','last_update':100,'name':'Rifugio Venezia','itinerary_key':'itn_1','lat':46.07,'lon':12.08}],"
            + "'checklist_items':[{'key':'chk_1','last_update':100,'name_EN':'Water','name_IT':'Acqua'}]}";

    /**
     * Only static helpers; no instances.
     */
    private TestCatalog() {
    }

    /** Single quotes stand for double quotes, to keep the JSON readable in Java strings. */
    public static JSONObject json(String text) throws JSONException {
        // Every single quote is replaced, so test values cannot contain an apostrophe.
        return new JSONObject(text.replace('\'', '"'));
    }

    /** The full catalog from the service is dumped (saveCatalogFullDump) and read back as at the start of the app. */
    public static Catalog load(String catalogJson) throws JSONException {
        // Needs the application object that Robolectric creates.
        AppController app = AppController.getInstance();
        // Saving stores the current version, so the next call keeps this dump instead of the
        // bundled one; assertFalse checks there was no error.
        app.saveCatalogFullDump(json(catalogJson), app);
        assertFalse(app.removeAndCopyDumpIfUpgraded());
        assertFalse(app.deserializeCatalogFullDump());
        // Reloads the download map from the preferences, as at start-up.
        app.reloadItineraryDownloadRequestedStatus();
        return app.catalog;
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toByteArray();
    }
}

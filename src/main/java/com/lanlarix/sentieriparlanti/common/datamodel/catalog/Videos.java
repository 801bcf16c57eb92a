/*
 * Holds one catalog video read from JSON: a label, a download flag and translations stored by
 * language code. The constructor fills the translation map and starts an empty set of itinerary
 * keys. Callers add keys to that set, and getBoundedToItineraryWithDownloadRequested looks each
 * one up in the application catalog. The set is transient, so readObject rebuilds it empty after
 * deserialization and it has to be refilled before those lookups mean anything.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import com.lanlarix.sentieriparlanti.common.core.AppController;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Videos extends RootElementBase implements Serializable {

    private static final long serialVersionUID = 1L;
    private String label;
    /**
     * Raw value from the JSON; only its sign matters, through getForceDwl.
     */
    private double forceDwl;
    /**
     * Keyed by each translation's language code, so at most one translation per language is kept.
     */
    private Map<String, VideoTranslations> videoTranslations;
    transient private HashSet<String> boundedToItineraries;


    public HashSet<String> getBoundedToItineraries() {
        return boundedToItineraries;
    }

    public void setBoundedToItineraries(HashSet<String> boundedToItineraries) {
        this.boundedToItineraries = boundedToItineraries;
    }


    /**
     * Returns true only when no translation reports itself as not available offline, so an empty
     * map also gives true; the loop stops at the first translation that is not offline.
     */
    boolean isAvlOffline(){
        boolean isAvlOffline=true;
        for(VideoTranslations aVideoTranslation:videoTranslations.values()){
            if(!aVideoTranslation.isAvlOffline()){
                isAvlOffline=false;
                break;
            }
        }
        return isAvlOffline;
    }

    // the field boundedToItineraries is transient, so it is recreated empty after deserialization
    // it is a HashSet because a video can be bounded to multiple itineraries
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
        // Must run before anything else so the serialized fields are restored first.
        in.defaultReadObject();
        boundedToItineraries=new HashSet<String>();
    }


    public Videos(JSONObject json){
        super(json);

        label = json.optString("label");

        // optDouble yields NaN when the key is absent, and NaN > 0 is false, so a missing value
        // reads as not forced.
        forceDwl = json.optDouble("force_dwl");

        this.videoTranslations = new HashMap<String, VideoTranslations>();

        // Accepts either an array of translation objects or a single object under the same key;
        // array items that are not objects are skipped.
        JSONArray  arrayVideoTranslations = json.optJSONArray("video_translations");
        if (arrayVideoTranslations != null) {
            int videoTranslationsLength = arrayVideoTranslations.length();
            for (int i = 0; i < videoTranslationsLength; i++) {
                JSONObject item = arrayVideoTranslations.optJSONObject(i);
                if (item!=null) {
                    VideoTranslations videoTranslation = new VideoTranslations(item);
                    // If two items share a language, the later one replaces the earlier one in the
                    // map.
                    this.videoTranslations.put(videoTranslation.getLanguage(), videoTranslation);
                }

            }

        }  else { // in certain situation only one element could be present
            JSONObject item = json.optJSONObject("video_translations");
            if(item!=null) {
                VideoTranslations videoTranslation = new VideoTranslations(item);
                this.videoTranslations.put(videoTranslation.getLanguage(), videoTranslation);
            }
        }

        this.boundedToItineraries=new HashSet<String>();

    }



    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * True only for a strictly positive value: 1 gives true, while 0, negatives and NaN give
     * false.
     */
    public boolean getForceDwl() {
        return (forceDwl>0);
    }

    public void setForceDwl(double forceDwl) {
        this.forceDwl = forceDwl;
    }

    public Map<String, VideoTranslations> getVideoTranslations() {
        return videoTranslations;
    }

    public void setVideoTranslations(Map<String, VideoTranslations> videoTranslations) {
        this.videoTranslations = videoTranslations;
    }


    public VideoTranslations getActiveTranslation(){

        // Only Italian and English are supported: a default locale of "it" or "en" is kept, and
        // any other, such as "fr", falls back to "en". The result is null if that language has no
        // translation.
        String activeLanguage=Locale.getDefault().getLanguage();

        if(activeLanguage.equals("it")||activeLanguage.equals("en")){
            activeLanguage=Locale.getDefault().getLanguage();
        } else{
            activeLanguage="en";
        }

        return (videoTranslations==null) ? null: videoTranslations.get(activeLanguage);
    }


    // returns true if this video is used by at least one itinerary currently selected for download
    public boolean getBoundedToItineraryWithDownloadRequested() {

        boolean res=false;
        Itineraries anItinerary;

        // An empty set gives false without touching the catalog; otherwise the loop stops at the
        // first itinerary with a download requested.
        for (String itineraryKey:this.boundedToItineraries){
            anItinerary =AppController.getInstance().catalog.getItineraries().get(itineraryKey);
            if(anItinerary.downloadItineraryRequested()){
                res=true;
                break;
            }
        }

        return res;
    }


    public Collection<?> getTranslationFilenames() {

        // Collected into a set, so translations that share a filename yield that name only once.
        HashSet<String> allFilenames = new HashSet<String>();

        for(VideoTranslations aVideoTranslation:videoTranslations.values()){
            allFilenames.add(aVideoTranslation.getFilename());
        }
        return allFilenames;
    }
}

/*
 * Represents an audio entry of the catalog, built from JSON: its label, a download flag and its
 * translations keyed by language. It reports whether every translation is offline, picks the
 * translation for the device language and gathers all translation filenames. It also keeps a
 * runtime-only set of itinerary keys, filled by callers. Through the shared catalog it checks
 * whether any of those itineraries has a download requested.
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

public class Audios extends RootElementBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private double lastUpdate;
    private String label;
    private double forceDwl;
    private Map<String, AudioTranslations> audioTranslations;
    /**
     * Transient, so readObject rebuilds it empty after deserialization and callers fill it again.
     */
    private transient HashSet<String> boundedToItineraries;

    public HashSet<String> getBoundedToItineraries() {
        return boundedToItineraries;
    }

    public void setBoundedToItineraries(HashSet<String> boundedToItineraries) {
        this.boundedToItineraries = boundedToItineraries;
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException
    {
        // Without this the transient set would be null after deserialization, and
        // getBoundedToItineraryWithDownloadRequested would fail when iterating it.
        in.defaultReadObject();
        this.boundedToItineraries = new HashSet<>();
    }




    /**
     * Stops at the first translation that is not offline. An entry with no translations counts as
     * offline.
     */
    boolean isAvlOffline() {
        // NOTE: return true if all translations are offline
         boolean isAvlOffline = true;
        for (AudioTranslations aAudioTranslation: audioTranslations.values()){
            if (!aAudioTranslation.isAvlOffline()){
                isAvlOffline = false;
                break;
            }
        }
        return isAvlOffline;
    }

    public Audios(JSONObject json){
        super(json);
        this.label = json.optString("label");
        this.forceDwl = json.optDouble("force_dwl");
        this.audioTranslations = new HashMap<>();
        JSONArray arrayAudioTranslations = null;
        if ((arrayAudioTranslations = json.optJSONArray("audio_translations")) != null) {
            int audioTranslationsLength = arrayAudioTranslations.length();
            JSONObject item;
            for (int i = 0; i < audioTranslationsLength; i++ ){
                if ((item = arrayAudioTranslations.optJSONObject(i)) != null) {
                    AudioTranslations audioTranslation = new AudioTranslations(item);
                    // Keyed by language, so when two translations share a language the later one
                    // replaces the earlier.
                    this.audioTranslations.put(audioTranslation.getLanguage(), audioTranslation);
                }
            }
        } else { // may be dictionary
            JSONObject item = json.optJSONObject("audio_translations");
            if (item != null){
                AudioTranslations audioTranslation = new AudioTranslations(item);
                this.audioTranslations.put(audioTranslation.getLanguage(), audioTranslation);
            }
        }
        this.boundedToItineraries = new HashSet<>();
    }

    public String getLabel(){
        return this.label;
    }

    public void setLabel(String label){
        this.label = label;
    }

    public boolean getForceDwl(){
        // A missing force_dwl reads as NaN, and NaN > 0.0 is false, so absent, zero or negative
        // values all give false.
        return this.forceDwl > 0.0;
    }

    public void setForceDwl(double force_dwl){
        this.forceDwl = force_dwl;
    }

    public Map<String, AudioTranslations> getAudioTranslations(){
        return this.audioTranslations;
    }

    public void setAudioTranslations(Map<String, AudioTranslations> audioTranslations){
        this.audioTranslations = audioTranslations;
    }

    public AudioTranslations getActiveTranslation(){
        String activeLanguage = Locale.getDefault().getLanguage();

        // The language is kept only when it is it; every other language, en included, resolves to
        // en. For example, de looks up the en translation.
        if (!activeLanguage.equals("it") || activeLanguage.equals("en")){
            activeLanguage = "en";
        }
        // Null when that language has no translation.
        return (this.audioTranslations == null) ? null: this.audioTranslations.get(activeLanguage);
    }

    public Collection<?> getTranslationFilenames() {
        // NOTE: collects the filenames of all translations
        HashSet<String> allFilenames = new HashSet<>();
        for (AudioTranslations aAudioTranslations: audioTranslations.values()){
            allFilenames.add(aAudioTranslations.getFilename());
        }
        return allFilenames;
    }

    public boolean getBoundedToItineraryWithDownloadRequested() {
        boolean res = false;
        for (String itineraryKey: this.boundedToItineraries){
            // Each bound key is dereferenced without a null check, so every key in the set must
            // exist in the catalog's itineraries. The loop ends at the first itinerary with a
            // download requested, and an empty set gives false.
            Itineraries anItinerary = AppController.getInstance().catalog.getItineraries().get(itineraryKey);
            if (anItinerary.downloadItineraryRequested()){
                res = true; break;
            }
        }
        return res;
    }
}

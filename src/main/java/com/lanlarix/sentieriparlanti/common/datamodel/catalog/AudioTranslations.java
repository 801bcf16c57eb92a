/*
 * Holds one language version of an audio entry, read from its JSON record, and builds the URLs
 * used to reach its file. The offline state is set from outside through setAvlOffline.
 * fileVisualizationURL and isAvlOffline read that state to choose between a local file, a bundled
 * asset and the streaming server, so it should be set before a URL is requested.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import com.lanlarix.sentieriparlanti.common.Constants;

import java.io.Serializable;

import org.json.JSONObject;

public class AudioTranslations implements Serializable{

    private static final long serialVersionUID = 1L;

    private String audioKey;
    private double filesize;
    private double lastUpdate;
    private String titleTranslated;
    private String language;
    private String filename;
    private double pk;

    /**
     * Transient, so it is not serialized. After deserialization it holds the Java default of 0
     * rather than the value last set, until setAvlOffline is called again.
     */
    private transient int avlOffline;
    private transient String fileVisualizationURL = null;

    /**
     * Leaves every JSON-backed field null or zero and only initialises the offline state.
     */
    public AudioTranslations(){
        avlOffline = Constants.AVL_OFFLINE_UNKNOWN;
    }

    public AudioTranslations(JSONObject json){
        this.audioKey = json.optString("audio_key");
        this.filesize = json.optDouble("filesize");
        this.lastUpdate = json.optDouble("last_update");
        this.titleTranslated = json.optString("title_translated");
        this.language = json.optString("language");
        this.filename = json.optString("filename");
        this.pk = json.optDouble("pk");
        this.avlOffline = Constants.AVL_OFFLINE_UNKNOWN;
    }

    public void setAvlOffline(int avlOffline){
        this.avlOffline = avlOffline;
    }

    public String getAudioKey(){
        return this.audioKey;
    }

    public void setAudioKey(String audio_key){
        this.audioKey = audio_key;
    }

    public double getFilesize(){
        return this.filesize;
    }

    public void setFilesize(double filesize){
        this.filesize = filesize;
    }

    public double getLastUpdate(){
        return this.lastUpdate;
    }

    public void setLastUpdate(double last_update){
        this.lastUpdate = last_update;
    }

    public String getTitleTranslated(){
        return this.titleTranslated;
    }

    public void setTitleTranslated(String title_translated){
        this.titleTranslated = title_translated;
    }

    public String getLanguage(){
        return this.language;
    }

    public void setLanguage(String language){
        this.language = language;
    }

    public String getFilename(){
        return this.filename;
    }

    public void setFilename(String filename){
        this.filename = filename;
    }

    public double getPk(){
        return this.pk;
    }

    public void setPk(double pk){
        this.pk = pk;
    }

    public String fileVisualizationURL(){
        String url = null;
        // With no filename the result is null.
        if (this.filename != null){
            if ( fileVisualizationURL == null ) {
                if ((avlOffline == Constants.AVL_OFFLINE_IN_LOCALFILESYS) || (avlOffline == Constants.AVL_OFFLINE_IN_ASSETS)){
                    String base_uri = "file:///";
                    if (avlOffline == Constants.AVL_OFFLINE_IN_LOCALFILESYS){
                        base_uri = Constants.INTERNAL_FILESYS_BASE_PATH_URI_STR;
                    } else if (avlOffline == Constants.AVL_OFFLINE_IN_ASSETS){
                        base_uri = "file:///android_asset/";
                    }
                    url = base_uri + "aud/" + filename;
                } else {
                    // Any other offline state, unknown included, falls back to the streaming
                    // server.
                    url = fileStreamingURL();
                }
            } else {
                url = fileVisualizationURL;
            }
        }
        return url;
    }

    private String fileStreamingURL() {
        return "http://ss.audio-stream.example:8800/stream/aud/" + this.filename;
    }

    /**
     * Remote URL built on the same aud/filename path as the local copy; a null filename puts the
     * text null into it.
     */
    public String fileDownloadURL(){
        return "http://as2.audio-assets.example/aud/" + this.filename;
    }

    public boolean isAvlOffline(){
        return ((avlOffline == Constants.AVL_OFFLINE_IN_LOCALFILESYS) || (avlOffline == Constants.AVL_OFFLINE_IN_ASSETS));
    }

    /**
     * Relative path aud/filename, matching the layout of the local URLs; a null filename becomes
     * aud/null.
     */
    public String getExtendedFilename(){
        return String.format("%s/%s", "aud", this.getFilename());
    }

}

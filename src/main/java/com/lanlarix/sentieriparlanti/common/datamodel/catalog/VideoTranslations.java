/*
 * Holds one translated video's metadata from a JSON object and works out where the video should be
 * played from. fileVisualizationURL prefers a URL given through the setter, then a local file or
 * app-asset path chosen by the availability code, and otherwise the streaming server URL.
 * fileDownloadURL gives a separate URL for fetching the file itself. The availability code and the
 * cached URL are transient and are not kept by serialization.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import com.lanlarix.sentieriparlanti.common.Constants;

import java.io.Serializable;

import org.json.JSONObject;

public class VideoTranslations implements Serializable {
	private static final long serialVersionUID = 1L;

	private String videoKey;
	private double filesize;
	private double lastUpdate;
	private String titleTranslated;
	private String language;
	private String filename;
	private double pk;
	/**
	 * Transient, with no readObject in this class, so a deserialized instance holds the int
	 * default 0 until setAvlOffline is called.
	 */
	private transient int avlOffline;
	private transient String fileVisualizationURL = null;
	
	public VideoTranslations() {
    	avlOffline = Constants.AVL_OFFLINE_UNKNOWN;
	}
	
	/**
	 * Missing numeric keys become NaN and missing text keys become an empty string, so filename is
	 * never null after this constructor.
	 */
	public VideoTranslations(JSONObject videoTranslationsObject) {
    	this.videoKey = videoTranslationsObject.optString("video_key");
    	this.filesize = videoTranslationsObject.optDouble("filesize");
    	this.lastUpdate = videoTranslationsObject.optDouble("last_update");
    	this.titleTranslated = videoTranslationsObject.optString("title_translated");
    	this.language = videoTranslationsObject.optString("language");
    	this.filename = videoTranslationsObject.optString("filename");
    	this.pk = videoTranslationsObject.optDouble("pk");
    	this.avlOffline = Constants.AVL_OFFLINE_UNKNOWN; // presume that file is not available until check... either file null or invalid
	}

	public boolean isAvlOffline() {
		return avlOffline == Constants.AVL_OFFLINE_IN_LOCALFILESYS || avlOffline == Constants.AVL_OFFLINE_IN_ASSETS;
	}

	/**
	 * A non-null value set here takes precedence over every other source in fileVisualizationURL,
	 * as long as filename is non-null.
	 */
	public void setFileVisualizationURL(String fileVisualizationURL) {
		this.fileVisualizationURL = fileVisualizationURL;
	}

	public void setAvlOffline(int avlOffline) {
		this.avlOffline = avlOffline;
	}
	
	public String getVideoKey() {
		return videoKey;
	}

	public void setVideoKey(String videoKey) {
		this.videoKey = videoKey;
	}

	public double getFilesize() {
		return filesize;
	}

	public void setFilesize(double filesize) {
		this.filesize = filesize;
	}

	public double getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(double lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getTitleTranslated() {
		return titleTranslated;
	}

	public void setTitleTranslated(String titleTranslated) {
		this.titleTranslated = titleTranslated;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public double getPk() {
		return pk;
	}

	public void setPk(double pk) {
		this.pk = pk;
	}

	public String fileVisualizationURL() {
		String res;
		
		if (filename != null) {
			if (fileVisualizationURL == null) {
				if (avlOffline == Constants.AVL_OFFLINE_IN_LOCALFILESYS || avlOffline == Constants.AVL_OFFLINE_IN_ASSETS) {
					String basePath = "file:///";
					if (avlOffline == Constants.AVL_OFFLINE_IN_LOCALFILESYS) {
						basePath = Constants.INTERNAL_FILESYS_BASE_PATH_URI_STR;
					} else if (avlOffline == Constants.AVL_OFFLINE_IN_ASSETS) {
						basePath = "file:///android_asset/";
					}
					// build local uri ...
					res = basePath + "vid/" + filename;
				} else {
					// The video is not stored locally, which includes the unknown code, so
					// playback goes to the streaming server instead of the download URL.
					res = this.fileStreamingURL();
				}
			} else {
				res = fileVisualizationURL;
			}
		} else {
			res = null;
		}
		
		return res;
	}
	
	private String fileStreamingURL() {
		return "http://stream.example:8800/stream/vid/" + filename;
	}
	
	/**
	 * Used for fetching the file, and separate from the streaming URL used for playback.
	 */
	public String fileDownloadURL() {
		return "http://assets.example/vid/" + filename;
	}
	
	/**
	 * For example, clip.mp4 gives vid/clip.mp4, the same folder used in the local URIs.
	 */
	public String getExtendedFilename() {
		return String.format("%s/%s", "vid", getFilename());
	}
}

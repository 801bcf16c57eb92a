/*
 * Holds one catalog picture's metadata, read from a JSON object or set through setters, and works
 * out where the image can be shown from. The avlOffline code, set from outside after an
 * availability check, picks between a local file URI, an app-asset URI and the remote download URL
 * in fileVisualizationURIStr. Itinerary keys collected in boundedToItineraries are looked up in
 * the shared AppController catalog to tell whether any linked itinerary has asked for a download.
 * All availability state is transient and is reset on construction and deserialization, so it has
 * to be set again after a picture is restored.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashSet;

import org.json.JSONObject;

public class Pictures extends RootElementBase implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private double height;
	/**
	 * Kept as the raw JSON number; getForceDwl turns it into a flag.
	 */
	private double forceDwl;
	private double filesize;
	private double width;
	private String label;
	private String filename;
	private String titleStringKey;
	
	/**
	 * Availability code compared against the Constants AVL_OFFLINE values; it starts as unknown,
	 * which fileVisualizationURIStr handles like "not stored locally" and answers with the
	 * download URL.
	 */
	private transient int avlOffline;
	private transient String fileVisualizationURL = null;
	private transient boolean pictureAlreadyRequested = false;
	/**
	 * Keys into the catalog's itinerary map; getBoundedToItineraryWithDownloadRequested calls a
	 * method on each looked-up itinerary, so every key here must be present in that map.
	 */
	private transient HashSet<String> boundedToItineraries;
	
    public Pictures() {
    	super();

    	avlOffline = Constants.AVL_OFFLINE_UNKNOWN;
    	fileVisualizationURL = null;
    	boundedToItineraries = new HashSet<String>();
    }
    
    public void setAvlOffline(int avlOffline) {
		this.avlOffline = avlOffline;
	}
    
    public boolean isPictureAlreadyRequested() {
		return pictureAlreadyRequested;
	}

	public void setPictureAlreadyRequested(boolean pictureAlreadyRequested) {
		this.pictureAlreadyRequested = pictureAlreadyRequested;
	}
	
	public HashSet<String> getBoundedToItineraries() {
		return boundedToItineraries;
	}

	public void setBoundedToItineraries(HashSet<String> boundedToItineraries) {
		this.boundedToItineraries = boundedToItineraries;
	}

	public int getAvlOffline() {
		return avlOffline;
	}
	
    public Pictures(JSONObject picObject) {
    	super(picObject);
    	
		// optDouble yields NaN for a missing or non-numeric key and optString yields an empty
		// string, so filename is never null after this constructor.
		height = picObject.optDouble("height");
		forceDwl = picObject.optDouble("force_dwl");
		filesize = picObject.optDouble("filesize");
		width = picObject.optDouble("width");
		label = picObject.optString("label");
		filename = picObject.optString("filename");
		titleStringKey = picObject.optString("title_string_key");
		
		avlOffline = Constants.AVL_OFFLINE_UNKNOWN;
		fileVisualizationURL = null;
		boundedToItineraries = new HashSet<String>();
		avlOffline = Constants.AVL_OFFLINE_UNKNOWN; // presume that file is not available until check... either file null or invalid
	}
    
    /**
     * Restores the transient fields that serialization skips; without the new set,
     * boundedToItineraries would stay null on a deserialized picture and the itinerary loop would
     * fail.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    	in.defaultReadObject();
		
		avlOffline = Constants.AVL_OFFLINE_UNKNOWN;
    	fileVisualizationURL = null;
    	boundedToItineraries = new HashSet<String>();
    }
    
	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	/**
	 * A missing force_dwl is stored as NaN, and NaN > 0 is false, so it reads as false; 1 reads as
	 * true, while 0 or a negative value reads as false.
	 */
	public boolean getForceDwl() {
		return forceDwl > 0;
	}

	public void setForceDwl(double forceDwl) {
		this.forceDwl = forceDwl;
	}

	public double getFilesize() {
		return filesize;
	}

	public void setFilesize(double filesize) {
		this.filesize = filesize;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getTitleStringKey() {
		return titleStringKey;
	}

	public void setTitleStringKey(String titleStringKey) {
		this.titleStringKey = titleStringKey;
	}

	public String fileVisualizationURIStr() {
		String res;
		
		// Precedence is: no filename gives null, then a cached URL, then a local copy, then the
		// remote download URL.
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
					res = basePath + "img/" + filename;
				} else {
					res = this.fileDownloadURL();
				}
			} else {
				res = fileVisualizationURL;
			}
		} else {
			res = null;
		}
		
		return res;
	}
	
	public String fileDownloadURL() {
		return "http://assets.example/img/" + filename;
	}
	
	public boolean isAvlOffline() {
		return avlOffline == Constants.AVL_OFFLINE_IN_LOCALFILESYS || avlOffline == Constants.AVL_OFFLINE_IN_ASSETS;
	}
	
	/**
	 * Stops at the first linked itinerary whose download was requested; an empty set gives false.
	 */
	public boolean getBoundedToItineraryWithDownloadRequested() {
		boolean res = false;
		
		for (String itineraryKey : boundedToItineraries) {
			Itineraries anItinerary = AppController.getInstance().catalog.getItineraries().get(itineraryKey);
			if (anItinerary.downloadItineraryRequested()) {
				res = true;
				break;
			}
		}
		
		return res;
	}
	
	/**
	 * Gives the path under the media root, e.g. img/a.jpg; a null filename is formatted as the
	 * text null.
	 */
	public String getExtendedFilename() {
		return String.format("%s/%s", "img", getFilename());
	}
}

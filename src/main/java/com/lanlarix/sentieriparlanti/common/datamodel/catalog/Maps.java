/*
 * Holds one map package catalog record parsed from JSON: bounding box corners, zoom limits, file
 * size and an .mbtiles file name. Three transient fields carry runtime state that is not
 * serialized: an availability code, an optional visualisation address and the set of bound
 * itinerary keys. Both constructors and readObject reset these to unknown, null and empty. The
 * availability code, set through setAvlOffline, decides whether fileVisualizationURIStr returns a
 * local path, an asset URI or the fileDownloadURL address.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashSet;

import org.json.JSONObject;

public class Maps extends RootElementBase implements Serializable{
    private static final long serialVersionUID = 1L;
    
    private String thumbnailPictureKey;
    private double upperleftLon;
    private String label;
    private double maxZoom;
    private double upperleftLat;
    private double filesize;
    private double minZoom;
    private double lowerrightLon;
    private String mbtilesFilename;
    private double lowerrightLat;
    private double forceDwl;
    private transient int avlOffline; //0: not availavle, 1: available, 2: default available (i.e. included in app resources)
    private transient String fileVisualizationURL;
    private transient HashSet<String> boundedToItineraries;
    
    public void setAvlOffline(int avlOffline) {
        this.avlOffline = avlOffline;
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
    
    /**
     * Sets only the transient state; catalog fields keep Java defaults, i.e. null strings and 0.0
     * doubles.
     */
    public Maps() {
        this.avlOffline = Constants.AVL_OFFLINE_UNKNOWN;
        this.fileVisualizationURL = null;
        this.boundedToItineraries = new HashSet<String>();
    }
    
    /**
     * Default deserialization leaves transient fields at 0 and null. Resetting them here gives a
     * read-back record the state of a new one, and without the fresh set
     * getBoundedToItineraryWithDownloadRequested would loop over null.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException{
        in.defaultReadObject();
        this.avlOffline = Constants.AVL_OFFLINE_UNKNOWN;
        this.fileVisualizationURL = null;
        this.boundedToItineraries = new HashSet<String>();
    }
    
    public Maps(JSONObject jsonObj) {
        super(jsonObj);
        this.thumbnailPictureKey = jsonObj.optString("thumbnail_picture_key");
        this.upperleftLon = jsonObj.optDouble("upperleft_lon");
        this.label = jsonObj.optString("label");
        this.maxZoom = jsonObj.optDouble("max_zoom");
        this.upperleftLat = jsonObj.optDouble("upperleft_lat");
        this.filesize = jsonObj.optDouble("filesize");
        this.minZoom = jsonObj.optDouble("min_zoom");
        this.lowerrightLon = jsonObj.optDouble("lowerright_lon");
        this.mbtilesFilename = jsonObj.optString("mbtiles_filename");
        this.lowerrightLat = jsonObj.optDouble("lowerright_lat");
        this.forceDwl = jsonObj.optDouble("force_dwl");
        this.avlOffline = Constants.AVL_OFFLINE_UNKNOWN;
        this.fileVisualizationURL = null;
        this.boundedToItineraries = new HashSet<String>();
    }

    public String getThumbnailPictureKey() {
        return thumbnailPictureKey;
    }

    public void setThumbnailPictureKey(String thumbnailPictureKey) {
        this.thumbnailPictureKey = thumbnailPictureKey;
    }

    public double getUpperleftLon() {
        return upperleftLon;
    }

    public void setUpperleftLon(double upperleftLon) {
        this.upperleftLon = upperleftLon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(double maxZoom) {
        this.maxZoom = maxZoom;
    }

    public double getUpperleftLat() {
        return upperleftLat;
    }

    public void setUpperleftLat(double upperleftLat) {
        this.upperleftLat = upperleftLat;
    }

    public double getFilesize() {
        return filesize;
    }

    public void setFilesize(double filesize) {
        this.filesize = filesize;
    }

    public double getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(double minZoom) {
        this.minZoom = minZoom;
    }

    public double getLowerrightLon() {
        return lowerrightLon;
    }

    public void setLowerrightLon(double lowerrightLon) {
        this.lowerrightLon = lowerrightLon;
    }

    public String getMbtilesFilename() {
        return mbtilesFilename;
    }

    public void setMbtilesFilename(String mbtilesFilename) {
        this.mbtilesFilename = mbtilesFilename;
    }

    public double getLowerrightLat() {
        return lowerrightLat;
    }

    public void setLowerrightLat(double lowerrightLat) {
        this.lowerrightLat = lowerrightLat;
    }

    /**
     * Any positive stored value counts as true; 0, negatives and the NaN from a missing key give
     * false.
     */
    public boolean getForceDwl() {
        return (forceDwl > 0);
    }

    public void setForceDwl(double forceDwl) {
        this.forceDwl = forceDwl;
    }
    
    /**
     * True only for the local-file and asset codes; unknown and any other code count as
     * unavailable.
     */
    public boolean isAvlOffline() {
        return (avlOffline == Constants.AVL_OFFLINE_IN_LOCALFILESYS || avlOffline == Constants.AVL_OFFLINE_IN_ASSETS);
    }

    /**
     * Cuts the name at the first ".mbtiles", so "dolomiti.mbtiles" gives "dolomiti". A name
     * without that text, including the empty string from a missing key, gives null.
     * mbtilesFilename must not be null.
     */
    public String getFilename() {
        String res = null;
        int extpos = mbtilesFilename.indexOf(".mbtiles");
        if (extpos != -1) {
            res = mbtilesFilename.substring(0, extpos);
        }

        return res;
    }
    
    /**
     * Returns true at the first bound itinerary, looked up by key in the app catalog, whose
     * downloadItineraryRequested() is true; an empty set gives false. Every key must resolve,
     * since the lookup result is used without a null check.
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
     * E.g. "map/dolomiti".
     */
    public String getExtendedFilename() {
        return String.format("%s/%s", "map", this.getFilename());
    }   
    
    /**
     * Joins a fixed base address, the base-class key and the full file name.
     */
    public String fileDownloadURL() {
        return String.format("%s%s/%s", "http://tiles.example/map/", this.key, this.mbtilesFilename);

    }
    
    public String fileVisualizationURIStr() {
        String res = null;

        if (mbtilesFilename == null) {
            res = null;
        } else {
            if (fileVisualizationURL == null) {
                if (avlOffline == Constants.AVL_OFFLINE_IN_LOCALFILESYS || avlOffline == Constants.AVL_OFFLINE_IN_ASSETS) {
                    // Always replaced below, since the outer test admits only the two codes that
                    // each branch handles.
                    String fileVisPre = "file://";
                    if (avlOffline == Constants.AVL_OFFLINE_IN_LOCALFILESYS) {
                        fileVisPre = AppController.getInstance().getApplicationContext().getFilesDir().getPath() + File.separator;
                    } else {
                        if (avlOffline == Constants.AVL_OFFLINE_IN_ASSETS) {
                            fileVisPre = "file:///android_asset/";
                        }
                    }
                    res = fileVisPre + "map/" + mbtilesFilename;
                } else {
                    res = fileDownloadURL();
                }
            } else {
                res = fileVisualizationURL;
            }
        }
        return res;
    }

}

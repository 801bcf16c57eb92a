/*
 * Describes a map destination read from one JSON object: its own coordinate pair and an
 * intersection coordinate pair, a type, a name, an itinerary key, and two popup settings, each a
 * flag paired with a string key. The constructor fills every field, and the remaining members are
 * plain accessors.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import java.io.Serializable;

import org.json.JSONObject;

public class Destinations extends RootElementBase implements Serializable {

    
    private static final long serialVersionUID = 1L;

    private boolean popupIntersectionActive;
    private boolean popupActive;
    private String popupStringKey;
    /**
     * The intersection coordinates are kept apart from lat and lon and are read from their own
     * keys.
     */
    private double latIntersection;
    private double lonIntersection;
    private double lon;
    private double lat;
    private double type;
    private String name;
    private String itineraryKey;
    private String popupIntersectionStringKey;


    /**
     * Calls the base constructor with the same JSON before reading its own keys; absent numeric
     * keys become NaN and absent strings become empty, so a destination without lat or lon keeps
     * NaN coordinates rather than 0.
     */
    public Destinations(JSONObject json){
        super(json);
        // A flag is true only when the value is exactly 1; a missing key or a non-numeric value
        // reads as 0 and gives false, and so does 2.
        this.popupIntersectionActive = json.optInt("popup_intersection_active") == 1;
        this.popupActive = json.optInt("popup_active") == 1;
        this.popupStringKey = json.optString("popup_string_key");
        this.latIntersection = json.optDouble("lat_intersection");
        this.lonIntersection = json.optDouble("lon_intersection");
        this.lon = json.optDouble("lon");
        this.lat = json.optDouble("lat");
        // Type is read as a double, so a JSON value of 2 is stored as 2.0 and a missing key as
        // NaN.
        this.type = json.optDouble("type");
        this.name = json.optString("name");
        this.itineraryKey = json.optString("itinerary_key");
        this.popupIntersectionStringKey = json.optString("popup_intersection_string_key");
    }

    public double getLatIntersection(){
        return this.latIntersection;
    }

    public void setLatIntersection(double lat_intersection){
        this.latIntersection = lat_intersection;
    }

    public double getLonIntersection(){
        return this.lonIntersection;
    }

    public void setLonIntersection(double lon_intersection){
        this.lonIntersection = lon_intersection;
    }

    public boolean getPopupIntersectionActive(){
        return this.popupIntersectionActive;
    }

    public void setPopupIntersectionActive(boolean popup_intersection_active){
         this.popupIntersectionActive = popup_intersection_active;
    }

    public boolean getPopupActive(){
        return this.popupActive;
    }

    public void setPopupActive(boolean popup_active){
        this.popupActive = popup_active;
    }

    public String getPopupStringKey(){
        return this.popupStringKey;
    }

    public void setPopupStringKey(String popup_string_key){
        this.popupStringKey = popup_string_key;
    }

    public double getLon(){
        return this.lon;
    }

    public void setLon(double lon){
        this.lon = lon;
    }

    public double getLat(){
        return this.lat;
    }

    public void setLat(double lat){
        this.lat = lat;
    }

    public double getType(){
        return this.type;
    }

    public void setType(double type){
        this.type = type;
    }

    public String getName(){
        return this.name;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getItineraryKey(){
        return this.itineraryKey;
    }

    public void setItineraryKey(String itinerary_key){
        this.itineraryKey = itinerary_key;
    }

    public String getPopupIntersectionStringKey(){
        return this.popupIntersectionStringKey;
    }

    public void setPopupIntersectionStringKey(String popup_intersection_string_key){
        this.popupIntersectionStringKey = popup_intersection_string_key;
    }


}

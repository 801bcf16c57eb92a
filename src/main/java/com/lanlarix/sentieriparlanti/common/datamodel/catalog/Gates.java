/*
 * Models a gate of an itinerary built from one JSON record. It holds the position, altitude,
 * intersection coordinates, popup flags and the keys of related text, picture and itinerary
 * entries. Besides plain accessors it produces display strings. The altitude string is cached
 * until setAltitude changes the value. Latitude and longitude are formatted on each call according
 * to the coordinateSystem entry in the application's default shared preferences.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import android.preference.PreferenceManager;

import com.lanlarix.sentieriparlanti.common.core.AppController;

import java.io.Serializable;

import org.json.JSONObject;

public class Gates extends RootElementBase implements Serializable {

    
    private static final long serialVersionUID = 1L;

    private boolean popupActive;
    private double lon;
    private boolean primaryGate;
    private double latIntersection;
    private double lonIntersection;
    private boolean popupIntersectionActive;
    private double lat;
    private String mainPictureKey;
    private String itineraryKey;
    private String genericInfoTextKey;
    private String toponym;
    private double altitude;
    private String popupStringKey;
    private String popupIntersectionStringKey;

    /**
     * Cached altitude text. It is transient, so it is null after deserialization and rebuilt on
     * the next getAltitudeStr call.
     */
    private transient String altitudeStr;

    public Gates(JSONObject json){
        super(json);
        this.altitudeStr = null;
        // A flag is true only for the integer 1. A missing key reads as 0, and every value other
        // than 1 gives false.
        this.popupActive = json.optInt("popup_active") == 1;
        // Missing coordinates and altitude read as NaN through optDouble.
        this.lon = json.optDouble("lon");
        this.primaryGate = json.optInt("primary_gate") == 1;
        this.latIntersection = json.optDouble("lat_intersection");
        this.lonIntersection = json.optDouble("lon_intersection");
        this.popupIntersectionActive = json.optInt("popup_intersection_active") == 1;
        this.lat = json.optDouble("lat");
        this.mainPictureKey = json.optString("main_picture_key");
        this.itineraryKey = json.optString("itinerary_key");
        this.genericInfoTextKey = json.optString("generic_info_text_key");
        this.toponym = json.optString("toponym");
        this.altitude = json.optDouble("altitude");
        this.popupStringKey = json.optString("popup_string_key");
        this.popupIntersectionStringKey = json.optString("popup_intersection_string_key");
    }

    public boolean getPopupActive(){
        return this.popupActive;
    }

    public void setPopupActive(boolean popup_active){
        this.popupActive = popup_active;
    }

    public double getLon(){
        return this.lon;
    }

    public void setLon(double lon){
        this.lon = lon;
    }

    public boolean getPrimaryGate(){
        return this.primaryGate;
    }

    public void setPrimaryGate(boolean primary_gate){
        this.primaryGate = primary_gate;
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

    public double getLat(){
        return this.lat;
    }

    public void setLat(double lat){
        this.lat = lat;
    }

    public String getMainPictureKey(){
        return this.mainPictureKey;
    }

    public void setMainPictureKey(String main_picture_key){
        this.mainPictureKey = main_picture_key;
    }

    public String getItineraryKey(){
        return this.itineraryKey;
    }

    public void setItineraryKey(String itinerary_key){
        this.itineraryKey = itinerary_key;
    }

    public String getGenericInfoTextKey(){
        return this.genericInfoTextKey;
    }

    public void setGenericInfoTextKey(String generic_info_text_key){
        this.genericInfoTextKey = generic_info_text_key;
    }

    public String getToponym(){
        return this.toponym;
    }

    public void setToponym(String toponym){
        this.toponym = toponym;
    }

    public double getAltitude(){
        return this.altitude;
    }

    public void setAltitude(double altitude){
        this.altitude = altitude;
        // Clears the cached text so getAltitudeStr formats the new value.
        this.altitudeStr = null;
    }

    public String getPopupStringKey(){
        return this.popupStringKey;
    }

    public void setPopupStringKey(String popup_string_key){
        this.popupStringKey = popup_string_key;
    }

    public String getPopupIntersectionStringKey(){
        return this.popupIntersectionStringKey;
    }

    public void setPopupIntersectionStringKey(String popup_intersection_string_key){
        this.popupIntersectionStringKey = popup_intersection_string_key;
    }

    public String getAltitudeStr (){

        if(this.altitudeStr ==null){
            // The cast applies to altitude before the division, so the fraction is dropped first:
            // 1234.7 gives km 1 and m 234.
            int km = (int) this.altitude / 1000;
            int m = (int) this.altitude % 1000;
            if (km > 0){
                // A dot separates thousands and the metres are padded to three digits: 1234.7
                // gives 1.234 m and 1005 gives 1.005 m. 850 goes to the other branch as 850 m, and
                // a NaN altitude casts to 0 and shows 0 m.
                this.altitudeStr = String.format("%d.%03d m",km,m);
            } else {
                this.altitudeStr = String.format("%d m",m);
            }
        }
        return this.altitudeStr;
    }


    public String getLatitudeStr() {
        String latitudeStr;
        // The preference is read on every call, so a change shows at once. Only the exact value
        // decimal selects plain %f output with six decimals in the default locale; any other or
        // missing value uses degMinSec.
        if (PreferenceManager.getDefaultSharedPreferences(AppController.getInstance().getApplicationContext()).getString("coordinateSystem","dms").equals("decimal")){
            latitudeStr = String.format("%f",getLat());
        } else {
            latitudeStr = AppController.getInstance().degMinSec(getLat());
        }
        return latitudeStr;
    }

    public String getLongitudeStr() {
        String longitudeStr;
        // Same rule as getLatitudeStr, applied to the longitude.
        if (PreferenceManager.getDefaultSharedPreferences(AppController.getInstance().getApplicationContext()).getString("coordinateSystem","dms").equals("decimal")){
            longitudeStr = String.format("%f",getLon());
        } else {
            longitudeStr = AppController.getInstance().degMinSec(getLon());
        }
        return longitudeStr;
    }

}

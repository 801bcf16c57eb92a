/*
 * Holds one mountain hut catalog record parsed from a JSON object, adding location, contact,
 * capacity, service flags and string keys to the base record. The JSON constructor fills every
 * field once. After that, the getters and setters give plain access, and the other methods derive
 * filter and display results from the stored values. satisfiesCurrentFilter checks the record
 * against three choices saved in SharedPreferences. getAltitudeStr, getLatitudeStr and
 * getLongitudeStr format values for display, and the coordinate methods read the format from the
 * app's default preferences on every call. The altitude text is cached in a transient field that
 * setAltitude clears.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Under Java serialization every parsed field is kept. Only altitudeStr is transient, so a record
 * that is read back starts with no cached altitude text and getAltitudeStr rebuilds it.
 */
public class Huts extends RootElementBase implements Serializable {
    /**
     * Fixed version id: changing it makes records serialized earlier unreadable as this class.
     */
    private static final long serialVersionUID = 1L;
    
    private String ownerEmail;
    private String cartographicRefStringKey;
    private boolean forceDwl;
    private boolean inDolomites;
    private boolean voip;
    private double lon;
    private String genericInfoTextKey;
    private String mainPictureKey;
    private String historyTextKey;
    private boolean popupActive;
    private boolean byCai;
    private String gettingThereStringKey;
    private double altitude;
    private boolean inUnesco;
    /**
     * type, pos, bunkNum, bedSpace and massifId are stored as doubles exactly as optDouble returns
     * them, so a missing key leaves NaN.
     */
    private double type;
    private double pos;
    private boolean popupIntersectionActive;
    private String email;
    private double bunkNum;
    private double bedSpace;
    private boolean webcam;
    private String openingTime;
    private String ownerName;
    /**
     * massifId is cut to an int when matched against the mountain group filter, so 7.0 and 7.9
     * both match "mas_7".
     */
    private double massifId;
    private String name;
    private String mainExcursionStringKey;
    private boolean wavesOverMountains;
    private boolean wifi;
    private String phones;
    private String locality;
    private String province;
    private String websiteUrl;
    private double lat;
    private String massif;
    private String fax;
    private String emergencyShelter;
    private String municipality;
    private String itineraryKey;
    private String connectingFootpathCode;
    private String ownerPhone;
    private String popupIntersectionStringKey;
    /**
     * Second coordinate pair, kept apart from lat and lon and read from lat_intersection and
     * lon_intersection; NaN when absent.
     */
    private double latIntersection;
    private double lonIntersection;
    private String popupStringKey;
    
    /**
     * Cache for getAltitudeStr; null means not yet computed.
     */
    private transient String altitudeStr = null;
    
    /**
     * Reads each field with the org.json opt methods, which do not throw for a missing key:
     * strings become the empty string and doubles become NaN. Flags use optInt(...) == 1, so only
     * a value of 1 sets them, while 0, 2, a missing key or non-numeric text all give false.
     */
    public Huts(JSONObject jsonObj) {
        super(jsonObj);
        this.ownerEmail = jsonObj.optString("owner_email");
        this.cartographicRefStringKey = jsonObj.optString("cartographic_ref_string_key");
        this.forceDwl = (jsonObj.optInt("force_dwl") == 1);
        this.inDolomites = (jsonObj.optInt("in_dolomites") == 1);
        this.voip = (jsonObj.optInt("voip") == 1);
        this.lon = jsonObj.optDouble("lon");
        this.genericInfoTextKey = jsonObj.optString("generic_info_text_key");
        this.mainPictureKey = jsonObj.optString("main_picture_key");
        this.historyTextKey = jsonObj.optString("history_text_key");
        this.popupActive = (jsonObj.optInt("popup_active") == 1);
        this.byCai = (jsonObj.optInt("by_cai") == 1);
        this.gettingThereStringKey = jsonObj.optString("getting_there_string_key");
        // A missing altitude is NaN, and NaN compares false with 2000, so both altitude range
        // filters then reject the record.
        this.altitude = jsonObj.optDouble("altitude");
        this.inUnesco = (jsonObj.optInt("in_unesco") == 1);
        this.type = jsonObj.optDouble("type");
        this.pos = jsonObj.optDouble("pos");
        this.popupIntersectionActive = (jsonObj.optInt("popup_intersection_active") == 1);
        this.email = jsonObj.optString("email");
        this.bunkNum = jsonObj.optDouble("bunk_num");
        this.bedSpace = jsonObj.optDouble("bed_space");
        this.webcam = (jsonObj.optInt("webcam") == 1);
        this.openingTime = jsonObj.optString("opening_time");
        this.ownerName = jsonObj.optString("owner_name");
        this.massifId = jsonObj.optDouble("massif_id");
        this.name = jsonObj.optString("name");
        this.mainExcursionStringKey = jsonObj.optString("main_excursion_string_key");
        this.wavesOverMountains = (jsonObj.optInt("waves_over_mountains") == 1);
        this.wifi = (jsonObj.optInt("wifi") == 1);
        this.phones = jsonObj.optString("phones");
        this.locality = jsonObj.optString("locality");
        this.province = jsonObj.optString("province");
        this.websiteUrl = jsonObj.optString("website_url");
        this.lat = jsonObj.optDouble("lat");
        this.massif = jsonObj.optString("massif");
        this.fax = jsonObj.optString("fax");
        this.emergencyShelter = jsonObj.optString("emergency_shelter");
        this.municipality = jsonObj.optString("municipality");
        this.itineraryKey = jsonObj.optString("itinerary_key");
        this.connectingFootpathCode = jsonObj.optString("connecting_footpath_code");
        this.ownerPhone = jsonObj.optString("owner_phone");
        this.popupIntersectionStringKey = jsonObj.optString("popup_intersection_string_key");
        this.latIntersection = jsonObj.optDouble("lat_intersection");
        this.lonIntersection = jsonObj.optDouble("lon_intersection");
        this.popupStringKey = jsonObj.optString("popup_string_key");
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public String getCartographicRefStringKey() {
        return cartographicRefStringKey;
    }

    public void setCartographicRefStringKey(String cartographicRefStringKey) {
        this.cartographicRefStringKey = cartographicRefStringKey;
    }

    public boolean getForceDwl() {
        return forceDwl;
    }

    public void setForceDwl(boolean forceDwl) {
        this.forceDwl = forceDwl;
    }

    public boolean getInDolomites() {
        return inDolomites;
    }

    public void setInDolomites(boolean inDolomites) {
        this.inDolomites = inDolomites;
    }

    public boolean getVoip() {
        return voip;
    }

    public void setVoip(boolean voip) {
        this.voip = voip;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getGenericInfoTextKey() {
        return genericInfoTextKey;
    }

    public void setGenericInfoTextKey(String genericInfoTextKey) {
        this.genericInfoTextKey = genericInfoTextKey;
    }

    public String getMainPictureKey() {
        return mainPictureKey;
    }

    public void setMainPictureKey(String mainPictureKey) {
        this.mainPictureKey = mainPictureKey;
    }

    public String getHistoryTextKey() {
        return historyTextKey;
    }

    public void setHistoryTextKey(String historyTextKey) {
        this.historyTextKey = historyTextKey;
    }

    public boolean getPopupActive() {
        return popupActive;
    }

    public void setPopupActive(boolean popupActive) {
        this.popupActive = popupActive;
    }

    public boolean getByCai() {
        return byCai;
    }

    public void setByCai(boolean byCai) {
        this.byCai = byCai;
    }

    public String getGettingThereStringKey() {
        return gettingThereStringKey;
    }

    public void setGettingThereStringKey(String gettingThereStringKey) {
        this.gettingThereStringKey = gettingThereStringKey;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
        // Drops the cached text so the next getAltitudeStr call formats the new value instead of
        // returning the old one.
        this.altitudeStr = null;
    }

    public boolean getInUnesco() {
        return inUnesco;
    }

    public void setInUnesco(boolean inUnesco) {
        this.inUnesco = inUnesco;
    }

    public double getType() {
        return type;
    }

    public void setType(double type) {
        this.type = type;
    }

    public double getPos() {
        return pos;
    }

    public void setPos(double pos) {
        this.pos = pos;
    }

    public boolean getPopupIntersectionActive() {
        return popupIntersectionActive;
    }

    public void setPopupIntersectionActive(boolean popupIntersectionActive) {
        this.popupIntersectionActive = popupIntersectionActive;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public double getBunkNum() {
        return bunkNum;
    }

    public void setBunkNum(double bunkNum) {
        this.bunkNum = bunkNum;
    }

    public double getBedSpace() {
        return bedSpace;
    }

    public void setBedSpace(double bedSpace) {
        this.bedSpace = bedSpace;
    }

    public boolean getWebcam() {
        return webcam;
    }

    public void setWebcam(boolean webcam) {
        this.webcam = webcam;
    }

    public String getOpeningTime() {
        return openingTime;
    }

    public void setOpeningTime(String openingTime) {
        this.openingTime = openingTime;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public double getMassifId() {
        return massifId;
    }

    public void setMassifId(double massifId) {
        this.massifId = massifId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMainExcursionStringKey() {
        return mainExcursionStringKey;
    }

    public void setMainExcursionStringKey(String mainExcursionStringKey) {
        this.mainExcursionStringKey = mainExcursionStringKey;
    }

    public boolean getWavesOverMountains() {
        return wavesOverMountains;
    }

    public void setWavesOverMountains(boolean wavesOverMountains) {
        this.wavesOverMountains = wavesOverMountains;
    }

    public boolean getWifi() {
        return wifi;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    public String getPhones() {
        return phones;
    }

    public void setPhones(String phones) {
        this.phones = phones;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getMassif() {
        return massif;
    }

    public void setMassif(String massif) {
        this.massif = massif;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmergencyShelter() {
        return emergencyShelter;
    }

    public void setEmergencyShelter(String emergencyShelter) {
        this.emergencyShelter = emergencyShelter;
    }

    public String getMunicipality() {
        return municipality;
    }

    public void setMunicipality(String municipality) {
        this.municipality = municipality;
    }

    public String getItineraryKey() {
        return itineraryKey;
    }

    public void setItineraryKey(String itineraryKey) {
        this.itineraryKey = itineraryKey;
    }

    public String getConnectingFootpathCode() {
        return connectingFootpathCode;
    }

    public void setConnectingFootpathCode(String connectingFootpathCode) {
        this.connectingFootpathCode = connectingFootpathCode;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
    }
    
    /**
     * Applies three filters in order: mountain group, then altitude range, then manager. Each is
     * read from the given preferences with "all" as the default when the key is absent. The first
     * failing filter ends the check with false, and only a record that passes all three returns
     * true.
     */
    public boolean satisfiesCurrentFilter(SharedPreferences prefs) {
        boolean res = false;
        
        boolean mountainGroupOk = false;
        String mountainGroup = prefs.getString(Constants.kHutMountainGroupKey, "all");
        if (mountainGroup.equals("all")) {
            mountainGroupOk = true;
        } else {
            // Any value other than "all" must equal "mas_" plus massifId cut to an int, e.g.
            // massifId 12.0 gives "mas_12". Unlike the other two filters, an unrecognised value
            // here rejects every record.
            if (mountainGroup.equals(String.format("mas_%d",(int)massifId))) {
                mountainGroupOk = true;
            }
        }
        
        if (mountainGroupOk) {
            // an unrecognised range value does not filter out
            boolean altitudeGroupOk = true;
            String altitudeRange = prefs.getString(Constants.kHutAltitudeRangeKey, "all");
            if (altitudeRange.equals("all")) {
                altitudeGroupOk = true;
            } else {
                // "0-2000" includes exactly 2000 m and "2000-" starts above it, so an altitude of
                // 2000 falls only in the first range.
                if (altitudeRange.equals("0-2000")) {
                    if (altitude <= 2000) {
                        altitudeGroupOk = true;
                    } else {
                        altitudeGroupOk = false;
                    }
                 } else {
                     if (altitudeRange.equals("2000-")) {
                         if (altitude > 2000) {
                             altitudeGroupOk = true;
                         } else {
                             altitudeGroupOk = false;
                         }
                     }
                 }
            }
            
            if (altitudeGroupOk) {
                // an unrecognised manager value does not filter out
                boolean hutManagerOk = true;
                // Only "CAI" narrows the result, keeping records whose by_cai value was 1; any
                // other value keeps the record.
                String hutManager = prefs.getString(Constants.kHutManagerFilterKey, "all");
                if (hutManager.equals("all")) {
                    hutManagerOk = true;
                } else {
                    if (hutManager.equals("CAI")) {
                        if (this.byCai) {
                            hutManagerOk = true;
                        } else {
                            hutManagerOk = false;
                        }
                    }
                }
                
                res = hutManagerOk;
            }
        }
        
        return res;
    }

    public double getLatIntersection() {
        return latIntersection;
    }

    public void setLatIntersection(double latIntersection) {
        this.latIntersection = latIntersection;
    }

    public double getLonIntersection() {
        return lonIntersection;
    }

    public void setLonIntersection(double lonIntersection) {
        this.lonIntersection = lonIntersection;
    }

    public String getPopupStringKey() {
        return popupStringKey;
    }

    public void setPopupStringKey(String popupStringKey) {
        this.popupStringKey = popupStringKey;
    }

    public String getPopupIntersectionStringKey() {
        return popupIntersectionStringKey;
    }

    public void setPopupIntersectionStringKey(String popupIntersectionStringKey) {
        this.popupIntersectionStringKey = popupIntersectionStringKey;
    }
    
    /**
     * Splits phones on commas, dropping spaces around each comma, and returns the first piece:
     * "0471 11, 0471 22" gives "0471 11". Spaces before the first number are kept. An empty string
     * yields one empty piece and so returns "". A string of only commas splits to an empty array,
     * which is why the isEmpty check is needed.
     */
    public String getMainPhoneNumber() {
        if (phones == null) {
            return "";
        } else {
            List<String> phoneNumbers=Arrays.asList(phones.split("\\s*,\\s*"));
            return (phoneNumbers.isEmpty() ? "" : phoneNumbers.get(0));
        }
    }

    public String getAltitudeStr() {
        String res = "";
        
        // Altitude 0 gives "" and is not cached.
        if (altitude == 0) {
            res = "";
        } else {
            if (altitudeStr == null) {
                // The cast binds before the division, so the fraction is dropped first: 2345.7
                // gives altkm 2 and altm 345.
                int altkm = (int) altitude / 1000;
                int altm = (int) altitude % 1000;
                if (altkm > 0) {
                    // Metres are zero-padded to three digits after a dot used as thousands
                    // separator, so 2345 gives "2.345 m" and 1005 gives "1.005 m". Below 1000,
                    // e.g. 850, the other branch gives "850 m".
                    altitudeStr = String.format("%d.%03d m", altkm, altm);
                } else {
                    altitudeStr = String.format("%d m", altm);
                }
            }
            res = altitudeStr;
        }
        
        return res;
    }
    
    /**
     * Reads the coordinate format on each call, so a changed setting takes effect at once.
     * "decimal" uses %f with six decimals in the default locale, e.g. 46.5 becomes "46.500000".
     * Any other value, including the "dms" default, is passed to AppController.degMinSec.
     */
    public String getLatitudeStr() {
        String res = "";
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance().getApplicationContext());
        String coordSystem = prefs.getString("coordinateSystem", "dms");
        
        if (coordSystem.equals("decimal")) {
            res = String.format("%f", this.getLat());
        } else {
            res = AppController.getInstance().degMinSec(this.getLat());
        }
        
        return res;
    }
    
    /**
     * Same rules as getLatitudeStr, applied to the longitude.
     */
    public String getLongitudeStr() {
        String res = "";
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance().getApplicationContext());
        String coordSystem = prefs.getString("coordinateSystem", "dms");
        
        if (coordSystem.equals("decimal")) {
            res = String.format("%f", this.getLon());
        } else {
            res = AppController.getInstance().degMinSec(this.getLon());
        }
        
        return res;
    }
}

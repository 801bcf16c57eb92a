/*
 * Holds one catalog point read from a JSON object: its coordinates, a second intersection
 * position, altitude, two popup flags and string keys that name articles, a picture, an itinerary
 * and popup texts. The constructor reads each field once, and plain getters and setters expose the
 * values. compareTo orders points by sequence order. The three *Str methods turn numbers into
 * display text: altitude text is built once and cached, while latitude and longitude text is
 * rebuilt on every call from the user's coordinate preference.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import android.preference.PreferenceManager;

import com.lanlarix.sentieriparlanti.common.core.AppController;

import java.io.Serializable;

import org.json.JSONObject;

public class ObservationPoints extends RootElementBase  implements Serializable, Comparable<ObservationPoints> {
	private static final long serialVersionUID = 1L;
	
	private String geologyArticleKey;
	private double lon;
	private boolean popupActive;
	private double latIntersection;
	private double lonIntersection;
	private boolean popupIntersectionActive;
	private double lat;
	private String mainPictureKey;
	private String itineraryKey;
	private double sequenceOrder;
	private String historyArticleKey;
	private double altitude;
	private String logisticsArticleKey;
	private String name;
	private String popupIntersectionStringKey;
	private String popupStringKey;
	
	/**
	 * Cache for getAltitudeStr. It is transient, so it is not serialized, and a deserialized point
	 * rebuilds it on the first call.
	 */
	private transient String altitudeStr = null;
	
    /**
     * The superclass reads its own fields first. A missing string key becomes an empty string, a
     * missing number becomes NaN, and a missing flag reads as 0, which means false.
     */
    public ObservationPoints(JSONObject obsPointObject) {
    	super(obsPointObject);
    	
    	this.geologyArticleKey = obsPointObject.optString("geology_article_key");
    	this.lon = obsPointObject.optDouble("lon");
    	// Only the integer 1 counts as active; 0, 2 or an absent key all give false.
    	this.popupActive = obsPointObject.optInt("popup_active") == 1;
    	this.latIntersection = obsPointObject.optDouble("lat_intersection");
    	this.lonIntersection = obsPointObject.optDouble("lon_intersection");
    	this.popupIntersectionActive = obsPointObject.optInt("popup_intersection_active") == 1;
    	this.lat = obsPointObject.optDouble("lat");
    	this.mainPictureKey = obsPointObject.optString("main_picture_key");
    	this.itineraryKey = obsPointObject.optString("itinerary_key");
    	this.sequenceOrder = obsPointObject.optDouble("sequence_order");
    	this.historyArticleKey = obsPointObject.optString("history_article_key");
    	this.altitude = obsPointObject.optDouble("altitude");
    	this.logisticsArticleKey = obsPointObject.optString("logistics_article_key");
    	this.name = obsPointObject.optString("name");
    	this.popupIntersectionStringKey = obsPointObject.optString("popup_intersection_string_key");
    	this.popupStringKey = obsPointObject.optString("popup_string_key");
    }
	
	public String getGeologyArticleKey() {
		return geologyArticleKey;
	}

	public void setGeologyArticleKey(String geologyArticleKey) {
		this.geologyArticleKey = geologyArticleKey;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public boolean getPopupActive() {
		return popupActive;
	}

	public void setPopupActive(boolean popupActive) {
		this.popupActive = popupActive;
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

	public boolean getPopupIntersectionActive() {
		return popupIntersectionActive;
	}

	public void setPopupIntersectionActive(boolean popupIntersectionActive) {
		this.popupIntersectionActive = popupIntersectionActive;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getMainPictureKey() {
		return mainPictureKey;
	}

	public void setMainPictureKey(String mainPictureKey) {
		this.mainPictureKey = mainPictureKey;
	}

	public String getItineraryKey() {
		return itineraryKey;
	}

	public void setItineraryKey(String itineraryKey) {
		this.itineraryKey = itineraryKey;
	}

	public double getSequenceOrder() {
		return sequenceOrder;
	}

	public void setSequenceOrder(double sequenceOrder) {
		this.sequenceOrder = sequenceOrder;
	}

	public String getHistoryArticleKey() {
		return historyArticleKey;
	}

	public void setHistoryArticleKey(String historyArticleKey) {
		this.historyArticleKey = historyArticleKey;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public String getLogisticsArticleKey() {
		return logisticsArticleKey;
	}

	public void setLogisticsArticleKey(String logisticsArticleKey) {
		this.logisticsArticleKey = logisticsArticleKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPopupIntersectionStringKey() {
		return popupIntersectionStringKey;
	}

	public void setPopupIntersectionStringKey(String popupIntersectionStringKey) {
		this.popupIntersectionStringKey = popupIntersectionStringKey;
	}

	public String getPopupStringKey() {
		return popupStringKey;
	}

	public void setPopupStringKey(String popupStringKey) {
		this.popupStringKey = popupStringKey;
	}

	/**
	 * Orders points by ascending sequenceOrder, e.g. 2.0 before 5.0, so sorting a list of points
	 * puts them in sequence order.
	 */
	@Override
	public int compareTo(ObservationPoints another) {
		return (this.sequenceOrder < another.sequenceOrder ? -1 : (this.sequenceOrder == another.sequenceOrder ? 0 : 1));
	}

	/**
	 * Splits the whole metres into thousands and a remainder and joins them with a dot. For
	 * example, 1234.7 truncates to 1234, giving km 1 and m 234, so the result is "1.234 m"; 2000
	 * gives "2.000 m" and 850 gives "850 m". A NaN altitude casts to 0 and gives "0 m". The text
	 * is built on the first call and reused afterwards.
	 */
	public String getAltitudeStr() {
		if (this.altitudeStr == null) {
			// The cast binds before the division, so the fraction is dropped before the split.
			int km = (int)altitude / 1000;
			int m = (int)altitude % 1000;
			
			if (km > 0) {
				if (m == 0) {
					altitudeStr = String.format("%d.000 m", km);
				} else {
					altitudeStr = String.format("%d.%03d m", km, m);
				}
			} else {
				altitudeStr = String.format("%d m", m);
			}
		}
		
		return this.altitudeStr;
	}
	
	/**
	 * Reads the "coordinateSystem" preference on every call, so a changed setting shows at once.
	 * Only the exact value "decimal" selects %f with six decimals, e.g. 45.5 gives "45.500000".
	 * Any other value, or no value (which defaults to "dms"), hands the number to AppController's
	 * degMinSec.
	 */
	public String getLatitudeStr() {
		String latitudeStr;
		
		if ((PreferenceManager.getDefaultSharedPreferences(AppController.getInstance().getApplicationContext())).getString("coordinateSystem", "dms").equals("decimal")) {
			latitudeStr =  String.format("%f", this.getLat());
		} else {
			latitudeStr = AppController.getInstance().degMinSec(this.getLat());
		}
		
		return latitudeStr;
	}
	
	/**
	 * Makes the same preference choice as getLatitudeStr, applied to the longitude.
	 */
	public String getLongitudeStr() {
		String longitudeStr;
		
		if ((PreferenceManager.getDefaultSharedPreferences(AppController.getInstance().getApplicationContext())).getString("coordinateSystem", "dms").equals("decimal")) {
			longitudeStr =  String.format("%f", this.getLon());
		} else {
			longitudeStr = AppController.getInstance().degMinSec(this.getLon());
		}
		
		return longitudeStr;
	}
	
}

/*
 * Describes a map point of an itinerary: its coordinates, type, popup text key, main picture, and
 * distance and touch bookkeeping. getTypeIdentifier refines the generic root type from the key's
 * three-letter prefix, while compareTo sorts points by the stored type field alone. The on-screen
 * picture view is transient and is not kept by serialization, unlike the picture key.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import android.widget.ImageView;

import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.util.location.CLLocationCoordinate2D;

import java.io.Serializable;

public class SensiblePoint implements Serializable , Comparable<SensiblePoint> {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty coordinate object, so getLocation2d is non-null unless a caller sets
	 * null.
	 */
	private CLLocationCoordinate2D location2d = new CLLocationCoordinate2D();
	private int type;
	private boolean popupActive;
	private String name;
	private double haversineDst;
	private long lastTouchTime;
	private String mainPictureKey;
	/**
	 * Transient, so a deserialized point has no view until one is set again; mainPictureKey
	 * survives and can be used to find the picture again.
	 */
	private transient ImageView mainPictureImage;
	private String key;
	private String itineraryKey;
	private String popupStringKey;
	
	public String getKey() {
		return key;
	}



	public void setKey(String key) {
		this.key = key;
	}






	public String getItineraryKey() {
		return itineraryKey;
	}



	public void setItineraryKey(String itineraryKey) {
		this.itineraryKey = itineraryKey;
	}



	public CLLocationCoordinate2D getLocation2d() {
		return location2d;
	}

	public void setLocation2d(CLLocationCoordinate2D location2d) {
		this.location2d = location2d;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isPopupActive() {
		return popupActive;
	}

	public void setPopupActive(boolean popupActive) {
		this.popupActive = popupActive;
	}

	public String getPopupStringKey() {
		return popupStringKey;
	}

	public void setPopupStringKey(String popupStringKey) {
		this.popupStringKey = popupStringKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getHaversineDst() {
		return haversineDst;
	}

	public void setHaversineDst(double haversineDst) {
		this.haversineDst = haversineDst;
	}

	public long getLastTouchTime() {
		return lastTouchTime;
	}

	public void setLastTouchTime(long lastTouchTime) {
		this.lastTouchTime = lastTouchTime;
	}

	public String getMainPictureKey() {
		return mainPictureKey;
	}

	public void setMainPictureKey(String mainPictureKey) {
		this.mainPictureKey = mainPictureKey;
	}




	public ImageView getMainPictureImage() {
		return mainPictureImage;
	}



	public void setMainPictureImage(ImageView mainPictureImage) {
		this.mainPictureImage = mainPictureImage;
	}



	// overloading of type property, taken from key ... 
	public int getTypeIdentifier() {
		int elementType = Constants.kSensiblePointTypeRootGatElement;
		int keysLength = 3;
		
		if (this.type == Constants.kSensiblePointTypeRootElement) {
			// the key prefix tells observation points (5), gates (3) and huts (4) apart; anything else is -1
			if (this.key != null && !this.key.equals("") && this.key.length() > keysLength) {
				// The key must be longer than three characters, so obs12 gives the prefix obs and
				// the observation type, while a bare obs, or a key such as xyz9, ends in the
				// unknown type.
				String elementKeyType = this.key.substring(0, keysLength);
				if (elementKeyType.equals("obs")) {
					elementType = Constants.kSensiblePointTypeRootObsElement;
				} else if (elementKeyType.equals("gat")) {
					elementType = Constants.kSensiblePointTypeRootGatElement;
				} else if (elementKeyType.equals("hut")) {
					elementType = Constants.kSensiblePointTypeRootHutElement;
				} else {
					elementType = Constants.kSensiblePointTypeUnknown;
				}
			} else {
				elementType = Constants.kSensiblePointTypeUnknown;
			}
		} else {
			// Points that are not generic root elements keep their stored type unchanged, without
			// looking at the key.
			elementType = this.type;
		}
			
		return elementType;
	}
	
	
	/**
	 * Orders by the stored type only, ascending, so two root points compare equal whatever their
	 * key prefix; comparing with < and == rather than subtracting cannot overflow.
	 */
	@Override
	public int compareTo(SensiblePoint another) {
		return (this.type < another.type ? -1 : (this.type == another.type ? 0 : 1));
	}
}

/*
 * Holds one location-driven message: a type, a command code, the itinerary's name and key, the
 * sensible points reached, a time distance in seconds and a distance to the nearest point. It only
 * stores values through plain getters and setters, with no checks or derived values, so whatever a
 * sender sets is exactly what a reader gets.
 */
package com.lanlarix.sentieriparlanti.messaging;

import com.lanlarix.sentieriparlanti.common.datamodel.catalog.SensiblePoint;

import java.util.ArrayList;

public class LocationRelatedMessage {
	/**
	 * Stays null until setSensiblePointsReached is called; the getter hands back the same list
	 * reference the setter received, so sender and reader share one list.
	 */
	private ArrayList<SensiblePoint> sensiblePointsReached =  null;
	
	/**
	 * Both distance values default to 0 until their setters run, so a reader cannot tell "unset"
	 * from a real zero.
	 */
	private int possibleTimeDistanceSecs;
	private double distanceFromNearest;
	
	public static int TYPE_UNSPECIFIED = -1;
	
	/**
	 * Package-private, like command and the itinerary fields, so classes in this package can read
	 * or write them directly without the accessors; it stays -1 until setType is called.
	 */
	int type = TYPE_UNSPECIFIED;
	/**
	 * Defaults to 0, which matches none of the CMD_ codes (1 to 4) until setCommand assigns one.
	 */
	int command;
	public static final int CMD_OPEN_DIALOG_INSIDE_ITINERARY_ASSISTED_MODE = 1;
	public static final int CMD_SHOW_ASSISTED_MODE_IN_STATUS_BAR = 2;
	public static final int CMD_HIDE_ASSISTED_MODE_IN_STATUS_BAR = 3;
	public static final int CMD_SHOW_POPOVER_SENSIBLE_POINTS_REACHED = 4;
	String itineraryName  = null;  
	String itineraryKey  = null;  
	
	public void setPossibleTimeDistanceSecs(int possibleTimeDistanceSecs) {
		this.possibleTimeDistanceSecs = possibleTimeDistanceSecs;
	}

	

	public void setDistanceFromNearest(double distanceFromNearest) {
		this.distanceFromNearest = distanceFromNearest;
	}



	public ArrayList<SensiblePoint> getSensiblePointsReached() {
		return sensiblePointsReached;
	}

	
	public int getType() {
		return type;
	}



	public void setType(int type) {
		this.type = type;
	}



	public int getCommand() {
		return command;
	}



	public void setCommand(int command) {
		this.command = command;
	}



	public String getItineraryName() {
		return itineraryName;
	}



	public void setItineraryName(String itineraryName) {
		this.itineraryName = itineraryName;
	}



	public String getItineraryKey() {
		return itineraryKey;
	}



	public void setItineraryKey(String itineraryKey) {
		this.itineraryKey = itineraryKey;
	}



	public void setSensiblePointsReached(
			ArrayList<SensiblePoint> sensiblePointsReached) {
		this.sensiblePointsReached = sensiblePointsReached;
	}

	public int getPossibleTimeDistanceSecs() {
		return possibleTimeDistanceSecs;
	}

	public double getDistanceFromNearest() {
		return distanceFromNearest;
	}

	
	
	
}

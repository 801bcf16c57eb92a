package com.lanlarix.sentieriparlanti.messaging;

/*
 * The user's answer to a LocationRelatedMessage (1: assisted mode accepted, 0: refused).
 */
public class LocationRelatedReply {
	private int responseCode;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
}

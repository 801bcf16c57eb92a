/*
 * Holds fixed server addresses and a directory prefix as static constants that other code reads
 * directly.
 */
package com.lanlarix.sentieriparlanti.connections;

public final class Connections {

	public static final String mServerBaseURL = "http://app-server.example/srvr";
	public static final String mServerBaseURLHttps = "http://app-server.example/srvr";
	public static final String SAMPLE_JSON_OBJECT_URL = "http://api.androidhive.info/volley/person_object.json";
	
	public static final String mSeDirPrefix ="200"; 

	
    /**
     * Throwing here stops any instance being made, even by reflection.
     */
    private Connections() {
		    throw new AssertionError();
		  }
  }

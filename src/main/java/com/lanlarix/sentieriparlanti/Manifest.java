package com.lanlarix.sentieriparlanti;

/**
 * Holds the custom permission names used by the app.
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.lanlarix.permission.MAPS_RECEIVE";

    }

}

/*
 * Wraps a HashMap from itinerary key to an integer dwlRequested status. clear, remove and get do
 * nothing or return null when the map has been set to null.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import java.io.Serializable;
import java.util.HashMap;

/*
 * Defines a map <itineraryKey, dwlRequested> from the itinerary key to a dwl Requested status.
 */
public class ItineraryDwlRequestedMap implements Serializable {
    
    HashMap<String,Integer> dwlRequestedMap = null;
    
    public ItineraryDwlRequestedMap() {
        dwlRequestedMap = new HashMap<String, Integer>();
    }

    public HashMap<String, Integer> getDwlRequestedMap() {
        return dwlRequestedMap;
    }

    public void setDwlRequestedMap(HashMap<String, Integer> dwlRequestedMap) {
        this.dwlRequestedMap = dwlRequestedMap;
    }   
    
    public void clear() {
        if (dwlRequestedMap != null) {
            dwlRequestedMap.clear();
        }
    }

    /**
     * Overwrites any earlier status for the key. Unlike the other helpers it has no null check, so
     * the map must not have been set to null.
     */
    public void setStatusForItineraryKey(String theItineraryKey, int status) {
        this.dwlRequestedMap.put(theItineraryKey, status);
    }

    public void remove(String itineraryKey) {
        if (dwlRequestedMap != null) {
            dwlRequestedMap.remove(itineraryKey);
        }
    }

    /**
     * Returns null both for an absent key and for a null map, so callers cannot tell the two
     * apart.
     */
    public Integer get(String itineraryKey) {
        Integer res = null;
        if (dwlRequestedMap != null) {
            res = dwlRequestedMap.get(itineraryKey);
        }
        return res;
    }

}

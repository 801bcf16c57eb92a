package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

/*
 * Defines a map <itineraryKey, HashSet of POI keys> from the itinerary key to an hash set of POI keys.
 * The HashSet defines the POI keys (POI = points of interests) considered for checklist activation.
 */
public class ItineraryChecklistActiveConfiguration implements Serializable {
    
    HashMap<String,HashSet<String>> itineraryChecklistActive = null;
    
    public ItineraryChecklistActiveConfiguration() {
        this.itineraryChecklistActive = new HashMap<String,HashSet<String>>();
    }

    public HashMap<String,HashSet<String>> getItineraryChecklistActive() {
        return itineraryChecklistActive;
    }

    public void setItineraryChecklistActive(HashMap<String,HashSet<String>> itineraryChecklistActive) {
        this.itineraryChecklistActive = itineraryChecklistActive;
    }
}

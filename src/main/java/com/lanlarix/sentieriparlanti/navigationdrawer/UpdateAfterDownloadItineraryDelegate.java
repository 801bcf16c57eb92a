package com.lanlarix.sentieriparlanti.navigationdrawer;

import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Itineraries;

/*
 * Told by the download and remove tasks when an itinerary's multimedia has been downloaded or removed.
 */
public interface UpdateAfterDownloadItineraryDelegate {
    void updateScreenAfterDownload(Itineraries itinerary);
}

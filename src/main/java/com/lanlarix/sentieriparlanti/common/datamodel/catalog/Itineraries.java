/*
 * Holds one hiking itinerary of the catalog, parsed from a JSON object, and formats its altitudes,
 * times and difficulty for display. Besides the parsed fields it keeps three transient
 * collections: its observation points in natural order, the keys of the pictures, maps, videos and
 * audios bound to it, and the subset of those not yet offline. updateMultimediaBounded fills the
 * bound set from the shared AppController catalog and writes back-links on each element.
 * updateMultimediaToDownload then derives the download set from it, and the size methods sum file
 * sizes over either set.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.utils.SortedArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class Itineraries extends RootElementBase implements Serializable, Comparable<Itineraries> {
    private static final long serialVersionUID = 1L;

    private String toponym;
    private String mapKey;
    private String mainPictureKey;
    private String mapThumbnailPictureKey;
    private String elevationpathPictureKey;
    private String elevationgridPictureKey;
    private String inadvanceArticleKey;
    private String genericArticleKey;
    /**
     * Only the value 1 is tested, in getTravelTimeDescResourceStr; a missing field gives 0.
     */
    private int singleFootpath;
    private int starsGeological;
    private int starsHistorical;
    private int starsLegendary;
    private ArrayList<String> checklistItems;
    /**
     * Altitudes are in metres as formatted by altitudeStr; they are NaN when the JSON field is
     * missing.
     */
    private double minAltitude;
    private double maxAltitude;
    private double travelTime;
    private double travelTimeCounterclockwise;
    /**
     * A difficulty code matched against the Constants.ITINERARY_DIFFICULT_* values; any other
     * value, including 0 from a missing field, is shown as tourist.
     */
    private int level;

    // observation points of this itinerary ordered by sequence, filled by Catalog.loadOrderedArrays
    public transient SortedArrayList<ObservationPoints> orderedObservationPointsPerItineraryArray;
    // keys of the pictures, maps, videos and audios of this itinerary
    private transient HashSet<String> multimediaBoundToItinerary;
    // keys of the multimedia of this itinerary not yet available offline
    private transient HashSet<String> multimediaToDownload;

    /**
     * Every field is read with an opt* getter, so a missing field never throws: strings become
     * empty, ints 0 and doubles NaN. The transient collections are created here and again in
     * readObject, because serialization does not carry them.
     */
    public Itineraries(JSONObject jsonObj) {
        super(jsonObj);
        this.toponym = jsonObj.optString("toponym");
        this.mapKey = jsonObj.optString("map_key");
        this.mainPictureKey = jsonObj.optString("main_picture_key");
        this.mapThumbnailPictureKey = jsonObj.optString("map_thumbnail_picture_key");
        this.elevationpathPictureKey = jsonObj.optString("elevationpath_picture_key");
        this.elevationgridPictureKey = jsonObj.optString("elevationgrid_picture_key");
        this.inadvanceArticleKey = jsonObj.optString("inadvance_article_key");
        this.genericArticleKey = jsonObj.optString("generic_article_key");
        this.singleFootpath = jsonObj.optInt("single_footpath");
        this.starsGeological = jsonObj.optInt("stars_geological");
        this.starsHistorical = jsonObj.optInt("stars_historical");
        this.starsLegendary = jsonObj.optInt("stars_legendary");
        this.checklistItems = new ArrayList<String>();
        JSONArray arrayChecklistItems = jsonObj.optJSONArray("checklist_items");
        if (arrayChecklistItems != null) {
            for (int i = 0; i < arrayChecklistItems.length(); i++) {
                // Entries for which optString falls back to null are skipped, so the list holds
                // only string keys.
                String aChecklistItemKey = arrayChecklistItems.optString(i, null);
                if (aChecklistItemKey != null) {
                    this.checklistItems.add(aChecklistItemKey);
                }
            }
        }
        this.minAltitude = jsonObj.optDouble("min_altitude");
        this.maxAltitude = jsonObj.optDouble("max_altitude");
        this.travelTime = jsonObj.optDouble("travel_time");
        this.travelTimeCounterclockwise = jsonObj.optDouble("travel_time_counterclockwise");
        this.level = jsonObj.optInt("level");
        this.orderedObservationPointsPerItineraryArray = new SortedArrayList<ObservationPoints>();
        this.multimediaBoundToItinerary = new HashSet<String>();
        this.multimediaToDownload = new HashSet<String>();
    }

    /**
     * Default deserialization restores only the non-transient fields and leaves the transient
     * collections null. Recreating them empty here lets the add and update methods run after
     * loading, but the observation points and the multimedia sets must then be filled again by
     * Catalog.loadOrderedArrays, updateMultimediaBounded and updateMultimediaToDownload.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.orderedObservationPointsPerItineraryArray = new SortedArrayList<ObservationPoints>();
        this.multimediaBoundToItinerary = new HashSet<String>();
        this.multimediaToDownload = new HashSet<String>();
    }

    /**
     * Orders itineraries alphabetically by toponym, ignoring case; for example "alpe" sorts before
     * "Bosco".
     */
    @Override
    public int compareTo(Itineraries another) {
        return this.toponym.compareToIgnoreCase(another.toponym);
    }

    public String getToponym() {
        return toponym;
    }

    public String getMapKey() {
        return mapKey;
    }

    public String getMainPictureKey() {
        return mainPictureKey;
    }

    public String getMapThumbnailPictureKey() {
        return mapThumbnailPictureKey;
    }

    public String getElevationpathPictureKey() {
        return elevationpathPictureKey;
    }

    public String getElevationgridPictureKey() {
        return elevationgridPictureKey;
    }

    public String getInadvanceArticleKey() {
        return inadvanceArticleKey;
    }

    public String getGenericArticleKey() {
        return genericArticleKey;
    }

    public int getSingleFootpath() {
        return singleFootpath;
    }

    public int getStarsGeological() {
        return starsGeological;
    }

    public int getStarsHistorical() {
        return starsHistorical;
    }

    public int getStarsLegendary() {
        return starsLegendary;
    }

    /**
     * Returns the live list, so changes made by the caller alter this itinerary.
     */
    public ArrayList<String> getChecklistItems() {
        return checklistItems;
    }

    public String getMinAltitudeStr() {
        return altitudeStr(minAltitude);
    }

    public String getMaxAltitudeStr() {
        return altitudeStr(maxAltitude);
    }

    /**
     * Maps the level to a localized label through the application context. The cases match
     * getLevelIcon, so the two switches must be changed together.
     */
    public String getLevelStr() {
        int levelStringId;
        switch (level) {
            case Constants.ITINERARY_DIFFICULT_HIKING:
                levelStringId = R.string.level_hiking;
                break;
            case Constants.ITINERARY_DIFFICULT_MOUNTAINEERING:
                levelStringId = R.string.level_mountaineering;
                break;
            case Constants.ITINERARY_DIFFICULT_EXPERT:
                levelStringId = R.string.level_expert;
                break;
            default:
                levelStringId = R.string.level_tourist;
                break;
        }
        return AppController.getInstance().getString(levelStringId);
    }

    /**
     * Returns a drawable resource id, not a drawable.
     */
    public int getLevelIcon() {
        int levelIcon;
        switch (level) {
            case Constants.ITINERARY_DIFFICULT_HIKING:
                levelIcon = R.drawable.level_icon_hiking;
                break;
            case Constants.ITINERARY_DIFFICULT_MOUNTAINEERING:
                levelIcon = R.drawable.level_icon_mountaineering;
                break;
            case Constants.ITINERARY_DIFFICULT_EXPERT:
                levelIcon = R.drawable.level_icon_expert;
                break;
            default:
                levelIcon = R.drawable.level_icon_tourist;
                break;
        }
        return levelIcon;
    }

    // a single footpath is walked out and back, otherwise the itinerary is a loop walked clockwise
    public int getTravelTimeDescResourceStr() {
        return singleFootpath == 1 ? R.string.travel_time_on_way_out : R.string.travel_time_clockwise;
    }

    public String getTravelTimeValueStr() {
        return travelTimeStr(travelTime);
    }

    public String getTravelTimeCounterclockwiseValueStr() {
        return travelTimeStr(travelTimeCounterclockwise);
    }

    /**
     * Returns the live list. Only add(T) keeps the order, because the index-based ArrayList
     * inserts and addAll bypass SortedArrayList's ordering.
     */
    public SortedArrayList<ObservationPoints> getOrderedObservationPointsPerItineraryArray() {
        return orderedObservationPointsPerItineraryArray;
    }

    /**
     * SortedArrayList.add walks back from the end past every greater element and inserts there.
     * Points added in any order therefore stay in natural order, and equal ones keep their
     * insertion order; for example, adding 3, 1, 2 gives 1, 2, 3.
     */
    public void addObservationPointOrderedBySequenceOrder(ObservationPoints anObservationPoint) {
        orderedObservationPointsPerItineraryArray.add(anObservationPoint);
    }

    /**
     * A full stable sort by natural order. It matters when a point's ordering value changed after
     * insertion, or when elements were inserted by other means than add.
     */
    public void orderObservationPointsBySequence() {
        Collections.sort(orderedObservationPointsPerItineraryArray);
    }

    /**
     * Looks up this itinerary's key in the shared download-status map. It returns true only for
     * the in-progress and completed states, and false for any other state or when there is no
     * entry.
     */
    public boolean downloadItineraryRequested() {
        Integer status = AppController.getItineraryDwlRequestedStatus().get(getKey());
        return status != null && (status.intValue() == Constants.kItineraryDownloadRequestedIsInProgress
                || status.intValue() == Constants.kItineraryDownloadRequestedIsCompleted);
    }

    public HashSet<String> getMultimediaBoundToItinerary() {
        return multimediaBoundToItinerary;
    }

    public HashSet<String> getMultimediaToDownloadKeys() {
        return multimediaToDownload;
    }

    /**
     * The key goes into the set that updateMultimediaToDownload clears and rebuilds, so it lasts
     * only until the next rebuild.
     */
    public void addMultimediaKeyToDownload(String multimediaKey) {
        multimediaToDownload.add(multimediaKey);
    }

    // collects the multimedia of the itinerary, of its observation points, gates and huts, and binds each to it
    public void updateMultimediaBounded() {
        Catalog catalog = AppController.getInstance().catalog;

        // Only this itinerary's set is reset here; the itinerary key added to each element's
        // bounded-to collection on earlier runs is not removed.
        multimediaBoundToItinerary.clear();
        // Each bind looks the key up in the catalog and records the link in both directions only
        // when the element is found, so empty or unknown keys are ignored.
        bindPicture(catalog, mainPictureKey);
        bindPicture(catalog, mapThumbnailPictureKey);
        bindPicture(catalog, elevationpathPictureKey);
        bindPicture(catalog, elevationgridPictureKey);
        Maps theMap = catalog.getMaps().get(mapKey);
        if (theMap != null) {
            theMap.getBoundedToItineraries().add(getKey());
            multimediaBoundToItinerary.add(mapKey);
        }
        // Articles themselves are not added to the set; only the pictures, videos and audios they
        // contain are bound.
        bindArticle(catalog, inadvanceArticleKey);
        bindArticle(catalog, genericArticleKey);

        // Scans every observation point in the catalog and keeps those whose itinerary key equals
        // this key; the gates and huts below are matched the same way.
        for (ObservationPoints anObservationPoint : catalog.getObservationPoints().values()) {
            if (getKey().equals(anObservationPoint.getItineraryKey())) {
                bindPicture(catalog, anObservationPoint.getMainPictureKey());
                bindArticle(catalog, anObservationPoint.getGeologyArticleKey());
                bindArticle(catalog, anObservationPoint.getHistoryArticleKey());
                bindArticle(catalog, anObservationPoint.getLogisticsArticleKey());
            }
        }
        for (Gates aGate : catalog.getGates().values()) {
            if (getKey().equals(aGate.getItineraryKey())) {
                bindPicture(catalog, aGate.getMainPictureKey());
            }
        }
        for (Huts aHut : catalog.getHuts().values()) {
            if (getKey().equals(aHut.getItineraryKey())) {
                bindPicture(catalog, aHut.getMainPictureKey());
            }
        }
    }

    /**
     * Must run after updateMultimediaBounded, because it only examines the bound set. A key's
     * first three characters pick the pictures, maps, videos or audios table, and the key is
     * queued when that element reports isAvlOffline false. Any other prefix leaves avlOffline at
     * true, so such a key is never queued. For example, bound keys "pic1" and "map1" with only the
     * map offline leave just "pic1" to download.
     */
    public void updateMultimediaToDownload() {
        Catalog catalog = AppController.getInstance().catalog;

        multimediaToDownload.clear();
        for (String aKey : multimediaBoundToItinerary) {
            String elementKeyType = aKey.substring(0, 3);
            boolean avlOffline = true;
            if (elementKeyType.equals("pic")) {
                avlOffline = catalog.getPictures().get(aKey).isAvlOffline();
            } else if (elementKeyType.equals("map")) {
                avlOffline = catalog.getMaps().get(aKey).isAvlOffline();
            } else if (elementKeyType.equals("vid")) {
                avlOffline = catalog.getVideos().get(aKey).isAvlOffline();
            } else if (elementKeyType.equals("aud")) {
                avlOffline = catalog.getAudios().get(aKey).isAvlOffline();
            }
            if (!avlOffline) {
                multimediaToDownload.add(aKey);
            }
        }
    }

    /**
     * The total covers every bound key, whether already downloaded or not.
     */
    public double getTotalSizeOfMultimediaMB() {
        return sizeOfMultimediaMB(multimediaBoundToItinerary);
    }

    public double getTotalSizeOfMultimediaToDownloadMB() {
        return sizeOfMultimediaMB(multimediaToDownload);
    }

    /**
     * Sums file sizes by key prefix: a picture or map adds one size, while a video or audio adds
     * the size of every translation. Keys shorter than three characters, keys with another prefix
     * and keys missing from the catalog add nothing.
     */
    private double sizeOfMultimediaMB(HashSet<String> multimediaKeys) {
        Catalog catalog = AppController.getInstance().catalog;
        double totalSize = 0;

        for (String aKey : multimediaKeys) {
            if (aKey.length() >= 3) {
                String elementKeyType = aKey.substring(0, 3);
                if (elementKeyType.equals("pic")) {
                    Pictures aPicture = catalog.getPictures().get(aKey);
                    if (aPicture != null) {
                        totalSize += aPicture.getFilesize();
                    }
                } else if (elementKeyType.equals("map")) {
                    Maps aMap = catalog.getMaps().get(aKey);
                    if (aMap != null) {
                        totalSize += aMap.getFilesize();
                    }
                } else if (elementKeyType.equals("vid")) {
                    Videos aVideo = catalog.getVideos().get(aKey);
                    if (aVideo != null) {
                        for (VideoTranslations aVideoTranslation : aVideo.getVideoTranslations().values()) {
                            totalSize += aVideoTranslation.getFilesize();
                        }
                    }
                } else if (elementKeyType.equals("aud")) {
                    Audios anAudio = catalog.getAudios().get(aKey);
                    if (anAudio != null) {
                        for (AudioTranslations anAudioTranslation : anAudio.getAudioTranslations().values()) {
                            totalSize += anAudioTranslation.getFilesize();
                        }
                    }
                }
            }
        }
        // Divides by 1048576 (1024 × 1024); for example, a total of 5242880 gives 5.0.
        return totalSize / 1048576.0;
    }

    /**
     * Adds this itinerary's key to the picture's bounded-to collection and the picture key to this
     * itinerary's set, and does so only when the picture exists in the catalog.
     */
    private void bindPicture(Catalog catalog, String pictureKey) {
        Pictures thePicture = catalog.getPictures().get(pictureKey);
        if (thePicture != null) {
            thePicture.getBoundedToItineraries().add(getKey());
            multimediaBoundToItinerary.add(pictureKey);
        }
    }

    /**
     * Walks the article's items in order and binds each picture, video or audio item found in the
     * catalog; other item types and unknown keys are skipped.
     */
    private void bindArticle(Catalog catalog, String articleKey) {
        Articles theArticle = catalog.getArticles().get(articleKey);
        if (theArticle != null) {
            for (ArticleItems anItem : theArticle.getArticleItems()) {
                String itemKey = anItem.getItemKey();
                if (anItem.getItemType() == Constants.ARTICLE_ITEM_TYPE_PICTURE) {
                    bindPicture(catalog, itemKey);
                } else if (anItem.getItemType() == Constants.ARTICLE_ITEM_TYPE_VIDEO) {
                    Videos theVideo = catalog.getVideos().get(itemKey);
                    if (theVideo != null) {
                        theVideo.getBoundedToItineraries().add(getKey());
                        multimediaBoundToItinerary.add(itemKey);
                    }
                } else if (anItem.getItemType() == Constants.ARTICLE_ITEM_TYPE_AUDIO) {
                    Audios theAudio = catalog.getAudios().get(itemKey);
                    if (theAudio != null) {
                        theAudio.getBoundedToItineraries().add(getKey());
                        multimediaBoundToItinerary.add(itemKey);
                    }
                }
            }
        }
    }

    /**
     * The cast happens before the division, so fractions are dropped and a dot is used as the
     * thousands separator. For example, 2345.7 gives "2.345 m", 1005 gives "1.005 m", 850 gives
     * "850 m", and NaN casts to 0 and gives "0 m".
     */
    private String altitudeStr(double altitude) {
        int altkm = (int) altitude / 1000;
        int altm = (int) altitude % 1000;
        String res;
        if (altkm > 0) {
            res = String.format("%d.%03d m", altkm, altm);
        } else {
            res = String.format("%d m", altm);
        }
        return res;
    }

    // travel times are in minutes
    private String travelTimeStr(double minutes) {
        int hours = (int) minutes / 60;
        int mins = (int) minutes % 60;
        String res;
        if (hours > 0) {
            res = String.format("%d h %02d min", hours, mins);
        } else {
            res = String.format("%d min", mins);
        }
        return res;
    }
}

/*
 * Holds the downloaded content catalog as one key-to-element map per element kind, filled from a
 * catalog JSON object or by Java deserialization, and kept in step with the CatalogList held by
 * AppController. Syncing works in steps: extractElementsToBeRequested lists keys that are missing
 * locally or have a different lastUpdate, updateRootElement stores fetched elements,
 * eraseElementsNotInCatalogList drops stale ones, and resyncSummary recomputes the summary.
 * Transient views derived from the maps are rebuilt by loadOrderedArrays; on a catalog built from
 * JSON or deserialized, it must run before the filtered-hut and ordered-itinerary getters. These
 * views are the name-ordered itineraries and huts, the per-itinerary buckets, the flat
 * observation-point list and the filtered hut keys. regenerateSensibleLocations rebuilds the map
 * points, and inspectMissingLocalMultimedia reconciles media records with files on disk.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.cataloglist.CatalogList;
import com.lanlarix.sentieriparlanti.common.datamodel.cataloglist.Elements;
import com.lanlarix.sentieriparlanti.common.utils.SortedArrayList;
import com.lanlarix.sentieriparlanti.util.location.CLLocationCoordinate2D;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so the element maps, summary and sensible locations can be saved and restored;
 * every field marked transient is a view derived from those maps and comes back null or empty
 * after deserialization until it is rebuilt.
 */
public class Catalog implements Serializable {

	/**
	 * Explicit serialization id; saved catalogs stay readable while it is unchanged and field
	 * changes remain compatible with Java serialization rules.
	 */
	private static final long serialVersionUID = 1L;
	
	// map entries with huts ordered by name
	private transient LinkedHashMap<String, Huts> orderedHutsByNameMap;
	/**
	 * Itineraries keyed by code, inserted in ascending case-insensitive toponym order by
	 * loadOrderedArrays; getItineraryKeysOrdered copies its keys.
	 */
	private transient LinkedHashMap<String, Itineraries> orderedItinerariesByNameMap;
	
	// dictionary key: itineraryCode, value: (ArrayList of gates for each itinerary) 
	private transient Map<String, List<Gates>> gatesByItineraryArrays;
	// dictionary key: itineraryCode, value: (ArrayList of huts for each itinerary) 
	private transient Map<String, List<Huts>> hutsByItineraryArrays;
	
	// dictionary key: itineraryCode, value: (SortedArray of observationPoints for each itinerary ordered by sequence) 
	private transient Map<String, SortedArrayList<ObservationPoints>> observationPointsByItineraryArrays;

	/**
	 * Replaced by createOrderedItinerariesMapByName with an empty TreeMap whose comparator reads
	 * both keys' values from itineraries, so any key put into it must exist in itineraries for the
	 * comparison to find both itineraries.
	 */
	private transient Map<String, Itineraries> orderedItinerariesCodesByName;
	
	// ordered keys of the huts satisfying the current filter (huts ordered by name)
	private transient List<String> mOrderedHutsByNameKeys;
	/**
	 * Cached key list of orderedItinerariesByNameMap; null means it has to be rebuilt, which
	 * getItineraryKeysOrdered does on demand.
	 */
	private transient List<String> mOrderedItinerariesByNameKeys;
	/**
	 * Size of mOrderedHutsByNameKeys after the last updateHutKeysFiltered; zero before the first
	 * call and after deserialization.
	 */
	private transient int numberOfHutFiltered = 0;
	
	/**
	 * Observation points of every itinerary, itineraries in toponym order and points inside one
	 * itinerary in sequence order; built by loadOrderedArrays, null after the JSON constructor or
	 * deserialization until then.
	 */
	public transient List<ObservationPoints> flatObservationPointsListOrderedByItineraryAndSequence;
	
	/**
	 * Persisted element maps, one per kind and keyed by element key. The first three characters of
	 * a key (txt, obs, loc, mas, art, pic, itn, hut, dst, str, gat, map, vid, aud, chk) choose the
	 * map in the key-driven methods below.
	 */
	private Map<String, Itineraries> itineraries;
	private ConcurrentHashMap<String, Texts> texts;
	private ConcurrentHashMap<String, Massifs> massifs;
	private ConcurrentHashMap<String, ObservationPoints> observationPoints;
	private Map<String, Locales> locales;
	private Map<String, Audios> audios;
	private Map<String, Articles> articles;
	private Map<String, Pictures> pictures;
	private Map<String, Huts> huts;
	private Map<String, Destinations> destinations;
	private Map<String, Strings> strings;
	private Map<String, Maps> maps;
	private Map<String, Gates> gates;
	private Map<String, ChecklistItems> checklistItems;
	private Map<String, Videos> videos;
	private Summary summary;
	/**
	 * Map points derived from gates, destinations, huts and observation points, keyed by element
	 * key plus point type; replaced wholesale by regenerateSensibleLocations and null on a
	 * default-constructed catalog until that runs.
	 */
	private Map<String, SensiblePoint> sensibleLocations; 
	
	/**
	 * Creates an empty catalog with all transient views initialized to empty collections, so
	 * updateHutKeysFiltered and getItineraryKeysOrdered work on it without loadOrderedArrays;
	 * sensibleLocations is left null.
	 */
	public Catalog() {
		super();
		this.gatesByItineraryArrays = new HashMap<String, List<Gates>>();
		this.hutsByItineraryArrays = new HashMap<String, List<Huts>>();
		this.observationPointsByItineraryArrays = new HashMap<String, SortedArrayList<ObservationPoints>>();
		this.orderedItinerariesCodesByName = new HashMap<String, Itineraries>();
		
		this.orderedItinerariesByNameMap = new LinkedHashMap<String, Itineraries>();
		this.orderedHutsByNameMap = new LinkedHashMap<String, Huts>();
		this.mOrderedItinerariesByNameKeys = new ArrayList<String>();
		this.mOrderedHutsByNameKeys = new ArrayList<String>();
		
		this.flatObservationPointsListOrderedByItineraryAndSequence= new ArrayList<ObservationPoints>();
		
		this.itineraries = new ConcurrentHashMap<String, Itineraries>();
		this.texts = new ConcurrentHashMap<String, Texts>();
		this.massifs = new ConcurrentHashMap<String, Massifs>();
		this.observationPoints = new ConcurrentHashMap<String, ObservationPoints>();
		this.locales = new ConcurrentHashMap<String, Locales>();
		this.audios = new ConcurrentHashMap<String, Audios>();
		this.articles = new ConcurrentHashMap<String, Articles>();
		this.pictures = new ConcurrentHashMap<String, Pictures>();
		this.huts = new ConcurrentHashMap<String, Huts>();
		this.destinations = new ConcurrentHashMap<String, Destinations>();
		this.strings = new ConcurrentHashMap<String, Strings>();
		this.maps = new ConcurrentHashMap<String, Maps>();
		this.gates = new ConcurrentHashMap<String, Gates>();
		this.checklistItems = new ConcurrentHashMap<String, ChecklistItems>();
		this.videos = new ConcurrentHashMap<String, Videos>();
		this.summary = new Summary();

	}

	/**
	 * Builds the catalog from a catalog JSON object. For each kind the value may be an array of
	 * element objects or a single object; array items that are not objects are skipped, and an
	 * element whose key repeats replaces the earlier one. An absent kind gives an empty map. The
	 * name-ordered views are not created here, so loadOrderedArrays must run before the hut filter
	 * or itinerary order is read.
	 */
	public Catalog(JSONObject json) {

		// Null caches make getHutKeysFiltered and getItineraryKeysOrdered rebuild on first use.
		this.mOrderedHutsByNameKeys = null;
		this.mOrderedItinerariesByNameKeys = null;
		this.flatObservationPointsListOrderedByItineraryAndSequence = null;
		this.sensibleLocations = null;
		this.gatesByItineraryArrays = new HashMap<String, List<Gates>>();
		this.hutsByItineraryArrays = new HashMap<String, List<Huts>>();
		this.observationPointsByItineraryArrays = new HashMap<String, SortedArrayList<ObservationPoints>>();
		
		this.texts = new ConcurrentHashMap<String, Texts>();
        // optJSONArray returns null when the value is missing or is not an array, which sends
        // control to the single-object form in the else branch.
        JSONArray arrayTexts = json.optJSONArray("texts");
        if (arrayTexts != null) {
            int textsLength = arrayTexts.length();
            for (int i=0; i<textsLength; ++i) {
                JSONObject item = arrayTexts.optJSONObject(i);
                if (item != null) {
                    Texts aText = new Texts(item);
                    this.texts.put(aText.getKey(), aText);
                }
            }
        } else {
        	// A lone object is treated as a one-element list; optJSONObject gives null when the
        	// value is missing, leaving the map empty.
        	JSONObject item = json.optJSONObject("texts");
        	if (item != null) {
        		Texts aText = new Texts(item);
                this.texts.put(aText.getKey(), aText);
        	}
        }

		this.massifs = new ConcurrentHashMap<String, Massifs>();
        JSONArray arrayMassifs = json.optJSONArray("massifs");
        if (arrayMassifs != null) {
            int massifsLength = arrayMassifs.length();
            for (int i=0; i<massifsLength; ++i) {
                JSONObject item = arrayMassifs.optJSONObject(i);
                if (item != null) {
                    Massifs aMassif = new Massifs(item);
                    this.massifs.put(aMassif.getKey(), aMassif);
                }
            }
        } else {
			JSONObject item = json.optJSONObject("massifs");
			if (item != null) {
				Massifs aMassif = new Massifs(item);
				this.massifs.put(aMassif.getKey(), aMassif);
			}
        }

		this.observationPoints = new ConcurrentHashMap<String, ObservationPoints>();
		JSONArray arrayObservationPoints = json.optJSONArray("observation_points");
		if (arrayObservationPoints != null) {
			int observationPointsLength = arrayObservationPoints.length();
			for (int i=0; i<observationPointsLength; ++i) {
				JSONObject item = arrayObservationPoints.optJSONObject(i);
				if (item != null) {
					ObservationPoints anObservationPoint = new ObservationPoints(item);
					this.observationPoints.put(anObservationPoint.getKey(), anObservationPoint);
				}
			}
		} else {
			JSONObject item = json.optJSONObject("observation_points");
			if (item != null) {
				ObservationPoints anObservationPoint = new ObservationPoints(item);
				this.observationPoints.put(anObservationPoint.getKey(), anObservationPoint);
			}
		}

		this.locales = new ConcurrentHashMap<String, Locales>();
		JSONArray arrayLocales = json.optJSONArray("locales");
		if (arrayLocales != null) {
			int localesLength = arrayLocales.length();
			for (int i=0; i<localesLength; ++i) {
				JSONObject item = arrayLocales.optJSONObject(i);
				if (item != null) {
					Locales aLocale = new Locales(item);
					this.locales.put(aLocale.getKey(), aLocale);
				}
			}
		} else {
        	JSONObject item = json.optJSONObject("locales");
        	if (item != null) {
        		Locales aLocale = new Locales(item);
                this.locales.put(aLocale.getKey(), aLocale);
        	}
        }

		this.audios = new ConcurrentHashMap<String, Audios>();
        JSONArray arrayAudios = json.optJSONArray("audios");
        if (arrayAudios != null) {
            int audiosLength = arrayAudios.length();
            for (int i=0; i<audiosLength; ++i) {
                JSONObject item = arrayAudios.optJSONObject(i);
                if (item != null) {
                    Audios anAudio = new Audios(item);
                    this.audios.put(anAudio.getKey(), anAudio);
                }
            }
        } else {
        	JSONObject item = json.optJSONObject("audios");
			if (item != null) {
				Audios anAudio = new Audios(item);
				this.audios.put(anAudio.getKey(), anAudio);
			}
        }
        
		this.articles = new ConcurrentHashMap<String, Articles>();
		JSONArray arrayArticles = json.optJSONArray("articles");
		if (arrayArticles != null) {
			int articlesLength = arrayArticles.length();
			for (int i=0; i<articlesLength; ++i) {
				JSONObject item = arrayArticles.optJSONObject(i);
				if (item != null) {
					Articles anArticle = new Articles(item);
					this.articles.put(anArticle.getKey(), anArticle);
				}
			}
		} else {
			JSONObject item = json.optJSONObject("articles");
			if (item != null) {
				Articles anArticle = new Articles(item);
				this.articles.put(anArticle.getKey(), anArticle);
			}
		}
        
		this.pictures = new ConcurrentHashMap<String, Pictures>();
		JSONArray arrayPictures = json.optJSONArray("pictures");
		if (arrayPictures != null) {
			int picturesLength = arrayPictures.length();
			for (int i=0; i<picturesLength; ++i) {
				JSONObject item = arrayPictures.optJSONObject(i);
				if (item != null) {
					Pictures aPicture = new Pictures(item);
					this.pictures.put(aPicture.getKey(), aPicture);
				}
			}
		} else {
        	JSONObject item = json.optJSONObject("pictures");
        	if (item != null) {
        		Pictures aPicture = new Pictures(item);
                this.pictures.put(aPicture.getKey(), aPicture);
        	}
        }

        // optJSONObject yields null when the summary object is absent, and that null is passed
        // straight to the Summary constructor.
        this.summary = new Summary(json.optJSONObject("summary"));
		
		this.itineraries = new ConcurrentHashMap<String, Itineraries>();
		JSONArray arrayItineraries = json.optJSONArray("itineraries");
		if (arrayItineraries != null) {
			int itinerariesLength = arrayItineraries.length();
			for (int i=0; i<itinerariesLength; ++i) {
				JSONObject item = arrayItineraries.optJSONObject(i);
				if (item != null) {
					Itineraries anItinerary = new Itineraries(item);
					this.itineraries.put(anItinerary.getKey(), anItinerary);
				}
			}
		} else {
        	JSONObject item = json.optJSONObject("itineraries");
        	if (item != null) {
        		Itineraries anItinerary = new Itineraries(item);
                this.itineraries.put(anItinerary.getKey(), anItinerary);
        	}
        }

		this.huts = new ConcurrentHashMap<String, Huts>();
		JSONArray arrayHuts = json.optJSONArray("huts");
		if (arrayHuts != null) {
			int hutsLength = arrayHuts.length();
			for (int i=0; i<hutsLength; ++i) {
				JSONObject item = arrayHuts.optJSONObject(i);
				if (item != null) {
					Huts anHut = new Huts(item);
					this.huts.put(anHut.getKey(), anHut);
				}
			}
		} else {
        	JSONObject item = json.optJSONObject("huts");
        	if (item != null) {
        		Huts anHut = new Huts(item);
                this.huts.put(anHut.getKey(), anHut);
        	}
        }

		this.destinations = new ConcurrentHashMap<String, Destinations>();
		JSONArray arrayDestinations = json.optJSONArray("destinations");
		if (arrayDestinations != null) {
			int destinationsLength = arrayDestinations.length();
			for (int i=0; i<destinationsLength; ++i) {
				JSONObject item = arrayDestinations.optJSONObject(i);
				if (item != null) {
					Destinations aDestination = new Destinations(item);
					this.destinations.put(aDestination.getKey(), aDestination);
				}
			}
		} else {
			JSONObject item = json.optJSONObject("destinations");
			if (item != null) {
				Destinations aDestination = new Destinations(item);
				this.destinations.put(aDestination.getKey(), aDestination);
			}
		}

		this.strings = new ConcurrentHashMap<String, Strings>();
		JSONArray arrayStrings = json.optJSONArray("strings");
		if (arrayStrings != null) {
			int stringsLength = arrayStrings.length();
			for (int i=0; i<stringsLength; ++i) {
				JSONObject item = arrayStrings.optJSONObject(i);
				if (item != null) {
					Strings aString= new Strings(item);
					this.strings.put(aString.getKey(), aString);
				}
			}
		} else {
        	JSONObject item = json.optJSONObject("strings");
        	if (item != null) {
        		Strings aString = new Strings(item);
                this.strings.put(aString.getKey(), aString);
        	}
        }

		this.maps = new ConcurrentHashMap<String, Maps>();
		JSONArray arrayMaps = json.optJSONArray("maps");
		if (arrayMaps != null) {
			int mapsLength = arrayMaps.length();
			for (int i=0; i<mapsLength; ++i) {
				JSONObject item = arrayMaps.optJSONObject(i);
				if (item != null) {
					Maps aMap= new Maps(item);
					this.maps.put(aMap.getKey(), aMap);
				}
			}
		} else {
        	JSONObject item = json.optJSONObject("maps");
        	if (item != null) {
        		Maps aMap = new Maps(item);
                this.maps.put(aMap.getKey(), aMap);
        	}
        }

		this.gates = new ConcurrentHashMap<String, Gates>();
		JSONArray arrayGates = json.optJSONArray("gates");
		if (arrayGates != null) {
			int gatesLength = arrayGates.length();
			for (int i=0; i<gatesLength; ++i) {
				JSONObject item = arrayGates.optJSONObject(i);
				if (item != null) {
					Gates aGate= new Gates(item);
					this.gates.put(aGate.getKey(), aGate);
				}
			}
		} else {
        	JSONObject item = json.optJSONObject("gates");
        	if (item != null) {
        		Gates aGate = new Gates(item);
                this.gates.put(aGate.getKey(), aGate);
        	}
        }

		this.checklistItems = new ConcurrentHashMap<String, ChecklistItems>();
		JSONArray arrayChecklistItems = json.optJSONArray("checklist_items");
		if (arrayChecklistItems != null) {
			int checklistItemsLength = arrayChecklistItems.length();
			for (int i=0; i<checklistItemsLength; ++i) {
				JSONObject item = arrayChecklistItems.optJSONObject(i);
				if (item != null) {
					ChecklistItems aChecklistItem= new ChecklistItems(item);
					this.checklistItems.put(aChecklistItem.getKey(), aChecklistItem);
				}
			}
		} else {
        	JSONObject item = json.optJSONObject("checklist_items");
        	if (item != null) {
        		ChecklistItems aChecklistItem = new ChecklistItems(item);
                this.checklistItems.put(aChecklistItem.getKey(), aChecklistItem);
        	}
        }

		this.videos = new ConcurrentHashMap<String, Videos>();
		JSONArray arrayVideos = json.optJSONArray("videos");
		if (arrayVideos != null) {
			int videosLength = arrayVideos.length();
			for (int i=0; i<videosLength; ++i) {
				JSONObject item = arrayVideos.optJSONObject(i);
				if (item != null) {
					Videos aVideo= new Videos(item);
					this.videos.put(aVideo.getKey(), aVideo);
				}
			}
		} else {
        	JSONObject item = json.optJSONObject("videos");
        	if (item != null) {
        		Videos aVideo = new Videos(item);
                this.videos.put(aVideo.getKey(), aVideo);
        	}
        }
		
		// Needs gates, destinations, huts and observation points already filled, so it runs after
		// every map has been parsed.
		this.regenerateSensibleLocations();

	}

	/**
	 * Deserialization hook: defaultReadObject restores the non-transient maps, summary and
	 * sensible locations, then only the per-itinerary buckets and the codes map are recreated
	 * empty. The name-ordered maps, key lists and flat list remain null until loadOrderedArrays
	 * runs.
	 */
	private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        //always perform the default de-serialization first
        in.defaultReadObject();
       
        // Transient fields come back null, and loadOrderedArrays puts into these maps without
        // creating them, so they must exist before it is called.
        this.gatesByItineraryArrays = new HashMap<String, List<Gates>>();
		this.hutsByItineraryArrays = new HashMap<String, List<Huts>>();
		this.observationPointsByItineraryArrays = new HashMap<String, SortedArrayList<ObservationPoints>>();
		this.orderedItinerariesCodesByName = new HashMap<String, Itineraries>();

    }
	
	/**
	 * Getters hand out the live map, not a copy: changes through it act on the catalog directly,
	 * and the derived views and sensible locations do not follow until rebuilt.
	 */
	public Map<String, Texts> getTexts() {
		return texts;
	}

	/**
	 * Replacing a map does not rebuild loadOrderedArrays views or sensible locations; callers
	 * rebuild them after swapping content.
	 */
	public void setTexts(ConcurrentHashMap<String, Texts> texts) {
		this.texts = texts;
	}

	public Map<String, Massifs> getMassifs() {
		return massifs;
	}

	public void setMassifs(ConcurrentHashMap<String, Massifs> massifs) {
		this.massifs = massifs;
	}

	public Map<String, ObservationPoints> getObservationPoints() {
		return observationPoints;
	}

	public void setObservationPoints(ConcurrentHashMap<String, ObservationPoints> observationPoints) {
		this.observationPoints = observationPoints;
	}

	public Map<String, Locales> getLocales() {
		return locales;
	}

	/**
	 * Takes any Map; eraseElementsNotInCatalogList removes entries while iterating, which the
	 * ConcurrentHashMap installed by the constructors tolerates but a plain HashMap rejects with
	 * ConcurrentModificationException.
	 */
	public void setLocales(Map<String, Locales> locales) {
		this.locales = locales;
	}

	public Map<String, Audios> getAudios() {
		return audios;
	}

	public void setAudios(Map<String, Audios> audios) {
		this.audios = audios;
	}

	public Map<String, Videos> getVideos() {
		return videos;
	}

	public void setVideos(Map<String, Videos> videos) {
		this.videos = videos;
	}
	
	public Map<String, Articles> getArticles() {
		return articles;
	}
	
	public void setArticles(Map<String, Articles> articles) {
		this.articles = articles;
	}

	public Map<String, Pictures> getPictures() {
		return pictures;
	}

	public void setPictures(Map<String, Pictures> pictures) {
		this.pictures = pictures;
	}

	public Summary getSummary() {
		return summary;
	}

	public void setSummary(Summary summary) {
		this.summary = summary;
	}

	public Map<String, Itineraries> getItineraries() {
		return this.itineraries;
	}
	
	public void setItineraries(Map<String, Itineraries> itineraries) {
		this.itineraries = itineraries;
	}

	public Map<String, Huts> getHuts() {
		return huts;
	}
	
	public void setHuts(Map<String, Huts> huts) {
		this.huts = huts;
	}

	public Map<String, Destinations> getDestinations() {
		return destinations;
	}

	public void setDestinations(Map<String, Destinations> destinations) {
		this.destinations= destinations;
	}

	public Map<String, Strings> getStrings() {
		return strings;
	}

	public void setStrings(Map<String, Strings> strings) {
		this.strings = strings;
	}

	public Map<String, Maps> getMaps() {
		return maps;
	}

	public void setMaps(Map<String, Maps> maps) {
		this.maps = maps;
	}

	public Map<String, Gates> getGates() {
		return gates;
	}

	public void setGates(Map<String, Gates> gates) {
		this.gates = gates;
	}

	public Map<String, ChecklistItems> getChecklistItems() {
		return checklistItems;
	}

	public void setChecklistItems(Map<String, ChecklistItems> checklistItems) {
		this.checklistItems= checklistItems;
	}

	/**
	 * Returns a new LinkedHashMap whose insertion order is the huts sorted by name ignoring case;
	 * the input map is left as is. Collections.sort is stable, so equal names keep the input
	 * iteration order. Example: names "baita", "Alpe", "ALPE", with Alpe met first, give Alpe,
	 * ALPE, baita.
	 */
	public static LinkedHashMap<String, Huts> getHutsSortedByName(Map<String, Huts> unSortedMap) {
	    List<Entry<String, Huts>> list = new ArrayList<Entry<String, Huts>>(unSortedMap.entrySet());
	    Collections.sort(list, new Comparator<Entry<String, Huts>>() {
	        public int compare(Entry<String, Huts> a,Entry<String, Huts> b) {
	        	return a.getValue().getName().compareToIgnoreCase(b.getValue().getName());
	        }
	    });

	    LinkedHashMap<String, Huts> result = new LinkedHashMap<String, Huts>();
	    for (Iterator<Entry<String, Huts>> it = list.iterator(); it.hasNext();) {
	        Entry<String, Huts> entry = it.next();
	        result.put(entry.getKey(), entry.getValue());
	    }
	    return result;
	}

	
	/**
	 * Same procedure as getHutsSortedByName, ordering itineraries by toponym ignoring case; e.g.
	 * toponyms "Valle", "anello", "Cima" come out as anello, Cima, Valle.
	 */
	public static LinkedHashMap<String, Itineraries> getItinerariesSortedByName(Map<String, Itineraries> unSortedMap) {
	    List<Entry<String, Itineraries>> list = new ArrayList<Entry<String, Itineraries>>(unSortedMap.entrySet());
	    Collections.sort(list, new Comparator<Entry<String, Itineraries>>() {
	        public int compare(Entry<String, Itineraries> a,Entry<String, Itineraries> b) {
	        	return a.getValue().getToponym().compareToIgnoreCase(b.getValue().getToponym());
	        }
	    });

	    LinkedHashMap<String, Itineraries> result = new LinkedHashMap<String, Itineraries>();
	    for (Iterator<Entry<String, Itineraries>> it = list.iterator(); it.hasNext();) {
	        Entry<String, Itineraries> entry = it.next();
	        result.put(entry.getKey(), entry.getValue());
	    }
	    return result;
	}

	
	/**
	 * Recomputes the keys of the huts that pass the current filter, keeping name order, and
	 * records their count in numberOfHutFiltered. It iterates orderedHutsByNameMap, so it depends
	 * on loadOrderedArrays on a JSON-built or deserialized catalog.
	 */
	public void updateHutKeysFiltered() {
		
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance().getApplicationContext());
        // Filter switch read from the default shared preferences; it counts as off when the
        // preference was never written.
        boolean hutFilterActive = prefs.getBoolean(Constants.kHutFilterStatus, false);

        ArrayList<String> newOrderedHutsByNameKeys = new ArrayList<String>();
		
		
		Set<String> unSortedHutKeysSet = getHuts().keySet();
	
		// An existing list is cleared and refilled rather than replaced, so a list obtained
		// earlier from getHutKeysFiltered sees the new contents.
		if (mOrderedHutsByNameKeys == null) {
			mOrderedHutsByNameKeys = new ArrayList<String>();
		} else {
			mOrderedHutsByNameKeys.clear();
		}
		
		// Walking the name-ordered map keys is what keeps the filtered result in case-insensitive
		// name order.
		for (String key: orderedHutsByNameMap.keySet()) {
		
			// The hut object is read from the application-wide catalog held by AppController, not
			// from this instance's huts map, so each key must be present in that catalog as well.
			Huts anHut = AppController.getInstance().catalog.getHuts().get(key);
			
			// With the filter off every hut is kept; with it on, the hut itself evaluates the
			// filter against the same preferences.
			if (!hutFilterActive || anHut.satisfiesCurrentFilter(prefs)) {
				this.mOrderedHutsByNameKeys.add(key);
			}
		}

		this.numberOfHutFiltered = this.mOrderedHutsByNameKeys.size();
	}
	
	/**
	 * Lazy access: computes the filtered keys on first call, then returns the cached list until
	 * updateHutKeysFiltered is called again.
	 */
	public List<String> getHutKeysFiltered() {
        if (mOrderedHutsByNameKeys == null) {
        	this.updateHutKeysFiltered();
        }
		return mOrderedHutsByNameKeys;
	}
	
	
	/**
	 * Copies the keys of orderedItinerariesByNameMap into a cached list on first call;
	 * loadOrderedArrays resets the cache to null so the next call reflects the new order.
	 */
	public List<String> getItineraryKeysOrdered() {
		
		Set<String> unSortedItinerariesKeysSet = getItineraries().keySet();

		if (mOrderedItinerariesByNameKeys == null) {
			mOrderedItinerariesByNameKeys = new ArrayList<String>(this.orderedItinerariesByNameMap.keySet());
		}
		
		return mOrderedItinerariesByNameKeys;
	}

	
	/**
	 * Rebuilds the sensible-point map from scratch. Each gate, destination, hut and observation
	 * point can yield up to two points: an intersection point from its lat/lon intersection
	 * fields, with the intersection popup settings, and a root point from its own lat/lon, with
	 * its own popup settings and a kind-specific type. A pair is used only when both values are
	 * above zero.
	 */
	public void regenerateSensibleLocations() {
		
		// A new map replaces the previous one, so points of elements removed since the last run
		// disappear.
		this.sensibleLocations = new HashMap<String, SensiblePoint>();
		
		// gates
		Iterator<Entry<String, Gates>> iteratorGates = this.gates.entrySet().iterator();
		while (iteratorGates.hasNext()) {
			Entry<String, Gates> anEntry = iteratorGates.next();
			Gates anElement = anEntry.getValue();

			// Both intersection values must be positive; e.g. lat 45.8 with lon 0 produces no
			// intersection point for this gate.
			if (anElement.getLatIntersection() > 0 && anElement.getLonIntersection() > 0) {
				
				SensiblePoint aPoint = new SensiblePoint();

				aPoint.setPopupActive(anElement.getPopupIntersectionActive());
				aPoint.setPopupStringKey(anElement.getPopupIntersectionStringKey());
			
				// The point's own coordinate object is filled in place and set back on the point.
				CLLocationCoordinate2D _location2d = aPoint.getLocation2d();
				_location2d.latitude = anElement.getLatIntersection();
				_location2d.longitude = anElement.getLonIntersection();
				aPoint.setLocation2d(_location2d);
				
				aPoint.setType(Constants.kSensiblePointTypeIntersection);
				aPoint.setKey(anElement.getKey());
				aPoint.setItineraryKey(anElement.getItineraryKey());
				aPoint.setName(anElement.getToponym());
				
				// Key is element key, underscore, numeric type: e.g. "gat4" with a type value of 2
				// gives "gat4_2". The intersection and root points of one element differ only in
				// this suffix, so both can coexist.
				String key = String.format("%s_%d",  aPoint.getKey(), aPoint.getType());
				
				this.sensibleLocations.put(key, aPoint);
			
			}

			// Root point of the gate at its own coordinates; like the intersection point it is
			// named by the gate's toponym.
			if (anElement.getLat() > 0 && anElement.getLon() > 0) {
				
				SensiblePoint aPoint = new SensiblePoint();

				aPoint.setPopupActive(anElement.getPopupActive());
				aPoint.setPopupStringKey(anElement.getPopupStringKey());
			
				CLLocationCoordinate2D _location2d = aPoint.getLocation2d();
				_location2d.latitude = anElement.getLat();
				_location2d.longitude = anElement.getLon();
				aPoint.setLocation2d(_location2d);
				
				aPoint.setType(Constants.kSensiblePointTypeRootGatElement);
				aPoint.setKey(anElement.getKey());
				aPoint.setItineraryKey(anElement.getItineraryKey());
				aPoint.setName(anElement.getToponym());
				
				String key = String.format("%s_%d",  aPoint.getKey(), aPoint.getType());
				
				this.sensibleLocations.put(key, aPoint);
			
			}

		}

		// destinations
		Iterator<Entry<String, Destinations>> iteratorDestinations = this.destinations.entrySet().iterator();
		while (iteratorDestinations.hasNext()) {
			Entry<String, Destinations> anEntry = iteratorDestinations.next();
			Destinations anElement = anEntry.getValue();

			// Destinations follow the gate rules but take the display name from getName.
			if (anElement.getLatIntersection() > 0 && anElement.getLonIntersection() > 0) {
				
				SensiblePoint aPoint = new SensiblePoint();

				aPoint.setPopupActive(anElement.getPopupIntersectionActive());
				aPoint.setPopupStringKey(anElement.getPopupIntersectionStringKey());
			
				CLLocationCoordinate2D _location2d = aPoint.getLocation2d();
				_location2d.latitude = anElement.getLatIntersection();
				_location2d.longitude = anElement.getLonIntersection();
				aPoint.setLocation2d(_location2d);
				
				aPoint.setType(Constants.kSensiblePointTypeIntersection);
				aPoint.setKey(anElement.getKey());
				aPoint.setItineraryKey(anElement.getItineraryKey());
				aPoint.setName(anElement.getName());
				
				String key = String.format("%s_%d",  aPoint.getKey(), aPoint.getType());
				
				this.sensibleLocations.put(key, aPoint);
			
			}

			if (anElement.getLat() > 0 && anElement.getLon() > 0) {
				
				SensiblePoint aPoint = new SensiblePoint();

				aPoint.setPopupActive(anElement.getPopupActive());
				aPoint.setPopupStringKey(anElement.getPopupStringKey());
			
				CLLocationCoordinate2D _location2d = aPoint.getLocation2d();
				_location2d.latitude = anElement.getLat();
				_location2d.longitude = anElement.getLon();
				aPoint.setLocation2d(_location2d);
				
				// Root point of the destination, typed with the destination root constant so its
				// key differs from the intersection point's.
				aPoint.setType(Constants.kSensiblePointTypeRootDesElement);
				aPoint.setKey(anElement.getKey());
				aPoint.setItineraryKey(anElement.getItineraryKey());
				aPoint.setName(anElement.getName());
				
				String key = String.format("%s_%d",  aPoint.getKey(), aPoint.getType());
				
				this.sensibleLocations.put(key, aPoint);
			
			}

		}

		// huts
		Iterator<Entry<String, Huts>> iteratorHuts = this.huts.entrySet().iterator();
		while (iteratorHuts.hasNext()) {
			Entry<String, Huts> anEntry = iteratorHuts.next();
			Huts anElement = anEntry.getValue();

			// Huts follow the same two-point rule, named by getName.
			if (anElement.getLatIntersection() > 0 && anElement.getLonIntersection() > 0) {
				
				SensiblePoint aPoint = new SensiblePoint();

				aPoint.setPopupActive(anElement.getPopupIntersectionActive());
				aPoint.setPopupStringKey(anElement.getPopupIntersectionStringKey());
			
				CLLocationCoordinate2D _location2d = aPoint.getLocation2d();
				_location2d.latitude = anElement.getLatIntersection();
				_location2d.longitude = anElement.getLonIntersection();
				aPoint.setLocation2d(_location2d);
				
				aPoint.setType(Constants.kSensiblePointTypeIntersection);
				aPoint.setKey(anElement.getKey());
				aPoint.setItineraryKey(anElement.getItineraryKey());
				aPoint.setName(anElement.getName());
				
				String key = String.format("%s_%d",  aPoint.getKey(), aPoint.getType());
				
				this.sensibleLocations.put(key, aPoint);
			
			}

			if (anElement.getLat() > 0 && anElement.getLon() > 0) {
				
				SensiblePoint aPoint = new SensiblePoint();

				aPoint.setPopupActive(anElement.getPopupActive());
				aPoint.setPopupStringKey(anElement.getPopupStringKey());
			
				CLLocationCoordinate2D _location2d = aPoint.getLocation2d();
				_location2d.latitude = anElement.getLat();
				_location2d.longitude = anElement.getLon();
				aPoint.setLocation2d(_location2d);
				
				// Root point of the hut, typed with the hut root constant.
				aPoint.setType(Constants.kSensiblePointTypeRootHutElement);
				aPoint.setKey(anElement.getKey());
				aPoint.setItineraryKey(anElement.getItineraryKey());
				aPoint.setName(anElement.getName());
				
				String key = String.format("%s_%d",  aPoint.getKey(), aPoint.getType());
				
				this.sensibleLocations.put(key, aPoint);
			
			}

		}

		// ObsPoints
		Iterator<Entry<String, ObservationPoints>> iteratorObsP = this.observationPoints.entrySet().iterator();
		while (iteratorObsP.hasNext()) {
			Entry<String, ObservationPoints> anEntry = iteratorObsP.next();
			ObservationPoints anElement = anEntry.getValue();

			// Observation points follow the same two-point rule, named by getName.
			if (anElement.getLatIntersection() > 0 && anElement.getLonIntersection() > 0) {
				
				SensiblePoint aPoint = new SensiblePoint();

				aPoint.setPopupActive(anElement.getPopupIntersectionActive());
				aPoint.setPopupStringKey(anElement.getPopupIntersectionStringKey());
			
				CLLocationCoordinate2D _location2d = aPoint.getLocation2d();
				_location2d.latitude = anElement.getLatIntersection();
				_location2d.longitude = anElement.getLonIntersection();
				aPoint.setLocation2d(_location2d);
				
				aPoint.setType(Constants.kSensiblePointTypeIntersection);
				aPoint.setKey(anElement.getKey());
				aPoint.setItineraryKey(anElement.getItineraryKey());
				aPoint.setName(anElement.getName());
				
				String key = String.format("%s_%d",  aPoint.getKey(), aPoint.getType());
				
				this.sensibleLocations.put(key, aPoint);
			
			}

			if (anElement.getLat() > 0 && anElement.getLon() > 0) {
				
				SensiblePoint aPoint = new SensiblePoint();

				aPoint.setPopupActive(anElement.getPopupActive());
				aPoint.setPopupStringKey(anElement.getPopupStringKey());
			
				CLLocationCoordinate2D _location2d = aPoint.getLocation2d();
				_location2d.latitude = anElement.getLat();
				_location2d.longitude = anElement.getLon();
				aPoint.setLocation2d(_location2d);
				
				// Root point of the observation point, typed with the observation root constant.
				aPoint.setType(Constants.kSensiblePointTypeRootObsElement);
				aPoint.setKey(anElement.getKey());
				aPoint.setItineraryKey(anElement.getItineraryKey());
				aPoint.setName(anElement.getName());
				
				String key = String.format("%s_%d",  aPoint.getKey(), aPoint.getType());
				
				this.sensibleLocations.put(key, aPoint);
			
			}

		}

	}
	
	
	/**
	 * Installs an empty TreeMap ordered by Itineraries.compareTo in reverse (second itinerary
	 * compared to the first), resolving both keys through the itineraries map at comparison time.
	 */
	private void createOrderedItinerariesMapByName() {
		this.orderedItinerariesCodesByName = new TreeMap<String, Itineraries>(new Comparator<String>(){
	        @Override
	        public int compare(String itineraryKey1, String itineraryKey2) {
	        	
	        	Itineraries itinerary1 = Catalog.this.itineraries.get(itineraryKey1);
	        	Itineraries itinerary2 = Catalog.this.itineraries.get(itineraryKey2);
	            return itinerary2.compareTo(itinerary1);
	        }

	    });
	}
	
	/**
	 * Rebuilds the transient views from the element maps, in an order the steps depend on.
	 * Observation points are attached to their itineraries, the name-ordered itinerary and hut
	 * maps are built, and the flat observation-point list is filled in itinerary order. Then
	 * per-itinerary buckets are created and gates, huts and observation points are distributed
	 * into them.
	 */
	public void loadOrderedArrays() {
		
		
		// Attaches each observation point to its itinerary; the itineraryKey of every observation
		// point must name an entry of itineraries, because the lookup result is used without a
		// null check.
		Iterator iterator = observationPoints.entrySet().iterator();
		while(iterator.hasNext()){
		    Entry<String, ObservationPoints> anObservationPoint = (Entry<String, ObservationPoints>)iterator.next();
		    Itineraries theItinerary = this.itineraries.get(anObservationPoint.getValue().getItineraryKey());
		    theItinerary.addObservationPointOrderedBySequenceOrder(anObservationPoint.getValue());
		}
		
		// A fresh list, so calling this method again does not append the points a second time.
		this.flatObservationPointsListOrderedByItineraryAndSequence = new ArrayList<ObservationPoints>();
		
		// Create the names ordered itineraries map
		this.orderedItinerariesByNameMap = Catalog.getItinerariesSortedByName(this.itineraries);
		// Invalidates the cached key list so getItineraryKeysOrdered below copies the just-built
		// order.
		this.mOrderedItinerariesByNameKeys = null;

		// Create the names ordered huts map
		this.orderedHutsByNameMap = Catalog.getHutsSortedByName(this.huts);
		
		// Fills the flat list in toponym order; each itinerary sorts its own points by sequence
		// before they are appended.
		List<String> orderedItinerariesKeys = this.getItineraryKeysOrdered();
		Iterator<String> it = orderedItinerariesKeys.iterator();
		while(it.hasNext()){
			String itineraryKey = it.next();
			Itineraries anItinerary = this.itineraries.get(itineraryKey);
			anItinerary.orderObservationPointsBySequence();
			this.flatObservationPointsListOrderedByItineraryAndSequence.addAll(anItinerary.orderedObservationPointsPerItineraryArray);
		}
		
		// Runs after the itinerary maps are complete, since its comparator reads from itineraries.
		this.createOrderedItinerariesMapByName();
		
        // Gives every itinerary an empty gate list and hut list, and an observation-point list
        // only if it has points; put replaces any bucket left from an earlier call.
        iterator = itineraries.entrySet().iterator();
        while(iterator.hasNext()) {
            Entry<String, Itineraries> anItinerary = (Entry<String, Itineraries>)iterator.next();
            List<Gates> newArrayGates = new ArrayList<Gates>();
            if (newArrayGates != null)
            	this.gatesByItineraryArrays.put(anItinerary.getKey(), newArrayGates);
            List<Huts> newArrayhuts = new ArrayList<Huts>();
            if (newArrayhuts != null)
            	this.hutsByItineraryArrays.put(anItinerary.getKey(), newArrayhuts);
        	
        	if (anItinerary.getValue().getOrderedObservationPointsPerItineraryArray().size() > 0) {
	            SortedArrayList<ObservationPoints> newArrayObsPoints = new SortedArrayList<ObservationPoints>();
	            if (newArrayObsPoints!= null)
	            	this.observationPointsByItineraryArrays.put(anItinerary.getKey(), newArrayObsPoints);
        	}
        }
        
        
        // Distribute gates by itinerary key; a gate whose itinerary has no bucket is dropped from
        // the per-itinerary views.
        iterator = gates.entrySet().iterator();
        while(iterator.hasNext()) {
        	Entry<String, Gates> aGate = (Entry<String, Gates>)iterator.next();
            List<Gates> array = this.gatesByItineraryArrays.get(aGate.getValue().getItineraryKey());
            if (array != null)
            	array.add(aGate.getValue());
        }
        // Huts are distributed the same way; a hut whose itinerary key has no bucket is left out.
        iterator = huts.entrySet().iterator();
        while(iterator.hasNext()) {
        	Entry<String, Huts> aHut = (Entry<String, Huts>)iterator.next();
            List<Huts> array = this.hutsByItineraryArrays.get(aHut.getValue().getItineraryKey());
            if (array != null)
            	array.add(aHut.getValue());
        }
        // Observation points go only to itineraries that received a bucket above, i.e. those with
        // at least one ordered point.
        iterator = observationPoints.entrySet().iterator();
        while(iterator.hasNext()) {
        	Entry<String, ObservationPoints> aObsPoint = (Entry<String, ObservationPoints>)iterator.next();
            SortedArrayList<ObservationPoints> array = observationPointsByItineraryArrays.get(aObsPoint.getValue().getItineraryKey());
            if (array != null)
            	array.add(aObsPoint.getValue());
	    }
	}
	
	/**
	 * Returns the live map built by regenerateSensibleLocations; null on a default-constructed
	 * catalog until that has run.
	 */
	public Map<String, SensiblePoint> getSensibleLocations() {
		
		return this.sensibleLocations;
		
	}
	
	
	/**
	 * Collects the sensible points whose itinerary key equals the argument into a new
	 * SortedArrayList, ordered by that list's add; a point with a null itinerary key would fail
	 * the equals call, and an unknown key gives an empty list.
	 */
	public SortedArrayList<SensiblePoint> getSensibleLocationsByItinerary(String itineraryKey) {
		
		SortedArrayList<SensiblePoint> sortedSensibleLocationsOfItinerary = new SortedArrayList<SensiblePoint>();

		
		Iterator<Entry<String, SensiblePoint>> iterator = this.sensibleLocations.entrySet().iterator();
		while(iterator.hasNext()){
			Entry<String, SensiblePoint> aSensiblePointEntry = iterator.next();
			SensiblePoint aSensiblePoint = aSensiblePointEntry.getValue();
			if (aSensiblePoint.getItineraryKey().equals(itineraryKey))
				sortedSensibleLocationsOfItinerary.add(aSensiblePoint);
		}
		return sortedSensibleLocationsOfItinerary;
	}
	
	/**
	 * Picks the content language: the locale matching the device language if one exists, otherwise
	 * the locale flagged as default, otherwise "en". Example: device "de" with locales en
	 * (default) and de gives "de"; device "fr" with the same locales gives "en" through the
	 * default flag.
	 */
	public String getContentLanguageToUse() {
		// Two-letter ISO language of the device's default locale, e.g. "it".
		String deviceLanguage = Locale.getDefault().getLanguage();
		String languageToUse = null, defaultLanguage = null;
		
		Iterator<Entry<String, Locales>> iterator = this.locales.entrySet().iterator();
		while(iterator.hasNext()){
			Entry<String, Locales> aLocales= iterator.next();
			Locales anElement = aLocales.getValue();
			// A device match takes priority whatever the iteration order, because defaultLanguage
			// is used only when no match was found.
			if (anElement.getLang().equals(deviceLanguage)) {
				languageToUse = anElement.getLang();
			} else if (anElement.getDefaultProperty() == 1.0) {
				defaultLanguage = anElement.getLang();
			}
		}
		
		if (languageToUse == null) {
			if (defaultLanguage != null)
				languageToUse = defaultLanguage;
			else
				languageToUse = "en";
		}
		return languageToUse;
	}

	/**
	 * Reconciles media records with files under the app's files directory. It marks each picture,
	 * map and video or audio translation as available locally or not, and builds a set of element
	 * keys whose files must be kept. It then deletes files in the media folders that no kept
	 * element names, re-checks elements whose file was deleted, and has every itinerary recompute
	 * its download list. The returned set holds the element objects whose forced download is
	 * missing.
	 */
	public HashSet<Object> inspectMissingLocalMultimedia() {

	    // Verify that local multimedia files exist.
	    // If not found download is requested for elements with forced download

	    Context context = AppController.getInstance().getApplicationContext();
	    // Media live in four subfolders of the app's private files directory: img, vid, aud and
	    // map.
	    String contextFilesDir = context.getFilesDir().getAbsolutePath();
        
	    String appSupportDirImgPath = contextFilesDir+"/"+"img";
	    String appSupportDirVidPath = contextFilesDir+"/"+"vid";
	    String appSupportDirAudPath = contextFilesDir+"/"+"aud";
	    String appSupportDirMapPath = contextFilesDir+"/"+"map";
	    
	    // Holds the objects to fetch, not keys: Pictures, Maps, VideoTranslations or
	    // AudioTranslations depending on kind.
	    HashSet<Object>filesToDownload = new HashSet<Object>();
	    
	    // find all elements with downloads requested to verify that they will
	    //  not be removed
	    HashSet<String> multimediaKeysNotToBeRemovedLocally = new HashSet<String>();
	    
	    // file name -> elements whose file is available in the support folder
	    HashMap<String, HashSet<Object>> avlInSupportMultimediaFiles = new HashMap<String, HashSet<Object>>();
	    boolean inAppSupport, inBundle;
	    File inAppSupportFile;

		// updateMultimediaBounded runs first for each itinerary; the bound keys of itineraries
		// whose download is in progress or completed are then protected from deletion.
		for (Itineraries anItinerary: this.itineraries.values()) {
			anItinerary.updateMultimediaBounded();
            // Status comes from AppController's per-itinerary map; a missing entry means no
            // download was requested for that itinerary.
            Integer opType = AppController.getInstance().getItineraryDwlRequestedStatus().get(anItinerary.getKey());
    		if (opType != null && (opType.intValue() == Constants.kItineraryDownloadRequestedIsInProgress || opType.intValue() == Constants.kItineraryDownloadRequestedIsCompleted)) {
    			for (String aMultimediaKey: anItinerary.getMultimediaBoundToItinerary()) 
    				multimediaKeysNotToBeRemovedLocally.add(aMultimediaKey);
    		} 
		}

		Iterator<Pictures> iterator = this.pictures.values().iterator();
	   	while(iterator.hasNext()){
	   		Pictures anElement = iterator.next();
	   		// A picture without filename or with filesize zero or below skips the file check and
	   		// is marked not available offline.
	   		if (anElement.getFilename() != null && anElement.getFilesize() > 0) {
	   			inAppSupport = false;
	   			inBundle = false;
	   			inAppSupportFile = new File(appSupportDirImgPath+"/"+anElement.getFilename());
	   			inAppSupport = inAppSupportFile.exists();

   				// for pictures inBundle is always false
	   			
	   			if (anElement.getForceDwl() || anElement.getBoundedToItineraryWithDownloadRequested()) 
	   				multimediaKeysNotToBeRemovedLocally.add(anElement.getKey());

	   			// File present: mark it available locally and record the picture under its
	   			// filename, so it can be re-checked if that file is deleted below; elements
	   			// sharing one filename share one set.
	   			if (inAppSupport || inBundle) {

	   				if (inAppSupport) {
						anElement.setAvlOffline(Constants.AVL_OFFLINE_IN_LOCALFILESYS);
						HashSet<Object> keysPointingToIt = avlInSupportMultimediaFiles.get(anElement.getFilename());
						if (keysPointingToIt == null)
							keysPointingToIt = new HashSet<Object>();
						keysPointingToIt.add(anElement);
						avlInSupportMultimediaFiles.put(anElement.getFilename(), keysPointingToIt);
	   				}
	   				
	   			} else {
					// File missing: marked not available offline and queued only when download is
					// forced; pictures protected just by an itinerary download are not queued
					// here.
					anElement.setAvlOffline(Constants.AVL_OFFLINE_NO);
	   				if (anElement.getForceDwl()) {
	   					filesToDownload.add(anElement);
	   				}
	   			}
	   		} else {
				anElement.setAvlOffline(Constants.AVL_OFFLINE_NO);
	    	}
	   	}

	   	// Maps follow the picture rules, using the mbtiles filename inside the map folder.
	   	Iterator<Maps> iteratorMaps = this.maps.values().iterator();
	   	while(iteratorMaps.hasNext()){
	   		Maps anElement = iteratorMaps.next();
	   		if (anElement.getMbtilesFilename() != null && anElement.getFilesize() > 0) {

	   			inAppSupport = false;
	   			inBundle = false;
	   			inAppSupportFile = new File(appSupportDirMapPath+"/"+anElement.getMbtilesFilename());
	   			inAppSupport = inAppSupportFile.exists();

   				// for maps inBundle is always false
	   			
	   			if (anElement.getForceDwl() || anElement.getBoundedToItineraryWithDownloadRequested()) 
	   				multimediaKeysNotToBeRemovedLocally.add(anElement.getKey());

	   			if (inAppSupport || inBundle) {

	   				if (inAppSupport) {
						anElement.setAvlOffline(Constants.AVL_OFFLINE_IN_LOCALFILESYS);
						HashSet<Object> keysPointingToIt = avlInSupportMultimediaFiles.get(anElement.getMbtilesFilename());
						if (keysPointingToIt == null)
							keysPointingToIt = new HashSet<Object>();
						keysPointingToIt.add(anElement);
						avlInSupportMultimediaFiles.put(anElement.getMbtilesFilename(), keysPointingToIt);
	   				}
	   				
	   			} else {
					anElement.setAvlOffline(Constants.AVL_OFFLINE_NO);
	   				if (anElement.getForceDwl()) {
	   					filesToDownload.add(anElement);
	   				}
	   			}
	   		} else {
				anElement.setAvlOffline(Constants.AVL_OFFLINE_NO);
	    	}
	   	}
		
	   	// For videos, forceDwl protects the key even when no translation has a usable file.
	   	// Availability is tracked per translation, and each missing translation of a forced video
	   	// is queued as its own object.
	   	Iterator<Videos> iteratorVideos = this.videos.values().iterator();
		while(iteratorVideos.hasNext()){
			Videos anElement = iteratorVideos.next();

			if (anElement.getForceDwl()) 
				multimediaKeysNotToBeRemovedLocally.add(anElement.getKey());

			// Each translation carries its own file; protection is still recorded on the parent
			// video key, since the cleanup maps a video key to all its translation filenames.
			Iterator<VideoTranslations> iteratorVT = anElement.getVideoTranslations().values().iterator();
		   	while(iteratorVT.hasNext()){
				VideoTranslations aVideoElement = iteratorVT.next();

		   		if (aVideoElement.getFilename() != null && aVideoElement.getFilesize() > 0) {

		   			inAppSupport = false;
		   			inBundle = false;
					inAppSupportFile = new File(appSupportDirVidPath+"/"+aVideoElement.getFilename());
		   			inAppSupport = inAppSupportFile.exists();

	   				// for videos inBundle is always false
		   			
		   			if (anElement.getForceDwl() || anElement.getBoundedToItineraryWithDownloadRequested()) 
		   				multimediaKeysNotToBeRemovedLocally.add(anElement.getKey());

		   			if (inAppSupport || inBundle) {

		   				if (inAppSupport) {
		   					aVideoElement.setAvlOffline(Constants.AVL_OFFLINE_IN_LOCALFILESYS);
							HashSet<Object> keysPointingToIt = avlInSupportMultimediaFiles.get(aVideoElement.getFilename());
							if (keysPointingToIt == null)
								keysPointingToIt = new HashSet<Object>();
							keysPointingToIt.add(aVideoElement);
							avlInSupportMultimediaFiles.put(aVideoElement.getFilename(), keysPointingToIt);
		   				}
		   				
		   			} else {
		   				aVideoElement.setAvlOffline(Constants.AVL_OFFLINE_NO);
		   				if (anElement.getForceDwl()) {
		   					filesToDownload.add(aVideoElement);
		   				}
		   			}
		   		} else {
		   			aVideoElement.setAvlOffline(Constants.AVL_OFFLINE_NO);
		    	}
			}

		}

		// Audios follow the video rules: protection on the parent key, availability and queueing
		// per translation.
		Iterator<Audios> iteratorAudios = this.audios.values().iterator();
		while(iteratorAudios.hasNext()){
			Audios anElement = iteratorAudios.next();

			if (anElement.getForceDwl()) 
				multimediaKeysNotToBeRemovedLocally.add(anElement.getKey());

			Iterator<AudioTranslations> iteratorAT = anElement.getAudioTranslations().values().iterator();
		   	while(iteratorAT.hasNext()){
				AudioTranslations aAudioElement = iteratorAT.next();

		   		if (aAudioElement.getFilename() != null && aAudioElement.getFilesize() > 0) {

		   			inAppSupport = false;
		   			inBundle = false;
					inAppSupportFile = new File(appSupportDirAudPath+"/"+aAudioElement.getFilename());
		   			inAppSupport = inAppSupportFile.exists();

	   				// for audios inBundle is always false
		   			
		   			if (anElement.getForceDwl() || anElement.getBoundedToItineraryWithDownloadRequested()) 
		   				multimediaKeysNotToBeRemovedLocally.add(anElement.getKey());

		   			if (inAppSupport || inBundle) {

		   				if (inAppSupport) {
		   					aAudioElement.setAvlOffline(Constants.AVL_OFFLINE_IN_LOCALFILESYS);
							HashSet<Object> keysPointingToIt = avlInSupportMultimediaFiles.get(aAudioElement.getFilename());
							if (keysPointingToIt == null)
								keysPointingToIt = new HashSet<Object>();
							keysPointingToIt.add(aAudioElement);
							avlInSupportMultimediaFiles.put(aAudioElement.getFilename(), keysPointingToIt);
		   				}
		   				
		   			} else {
		   				aAudioElement.setAvlOffline(Constants.AVL_OFFLINE_NO);
		   				if (anElement.getForceDwl()) {
		   					filesToDownload.add(aAudioElement);
		   				}
		   			}
		   		} else {
		   			aAudioElement.setAvlOffline(Constants.AVL_OFFLINE_NO);
		    	}
			}

		}
	    
	    // Local files cleaning procedure:
	    // removes local files not bound to elements that must be kept

		// retrieve local file names
		List<String> imgFilesToRemove = null, mapFilesToRemove = null, vidFilesToRemove = null, audFilesToRemove = null;
		// Start from every file name present in each folder; File.list returns null when the
		// folder is missing or cannot be read, and that kind is then skipped by the cleanup.
		String [] list = (new File(appSupportDirImgPath)).list();
		if (list != null)
			imgFilesToRemove = new ArrayList<String>(Arrays.asList(list));
		list = (new File(appSupportDirMapPath)).list();
		if (list != null)
			mapFilesToRemove = new ArrayList<String>(Arrays.asList(list));
		list = (new File(appSupportDirVidPath)).list();
		if (list != null)
			vidFilesToRemove = new ArrayList<String>(Arrays.asList(list));
		list = (new File(appSupportDirAudPath)).list();
		if (list != null)
			audFilesToRemove = new ArrayList<String>(Arrays.asList(list));
		
		
		// Strike the files of protected elements from the removal lists. The key prefix picks the
		// kind; videos and audios strike all their translation filenames. A protected key with a
		// recognized prefix is looked up in the matching map, so it must be present there.
		Iterator<String> iteratorString = multimediaKeysNotToBeRemovedLocally.iterator();
		while (iteratorString.hasNext()) {
			String aKey = iteratorString.next();
			// Keys shorter than three characters carry no kind prefix and are ignored.
			if (aKey.length() >= 3) {
				String elementKeyType = aKey.substring(0, 3);
				if (elementKeyType.equals("pic")) {
					if (imgFilesToRemove != null)
						imgFilesToRemove.remove(this.pictures.get(aKey).getFilename());
				} else if (elementKeyType.equals("map")) {
					if (mapFilesToRemove != null)
						mapFilesToRemove.remove(this.maps.get(aKey).getMbtilesFilename());
		   		} else if (elementKeyType.equals("vid")) {
					if (vidFilesToRemove != null)
						vidFilesToRemove.removeAll(this.videos.get(aKey).getTranslationFilenames());
		   		} else if (elementKeyType.equals("aud")) {
					if (audFilesToRemove != null)
						audFilesToRemove.removeAll(this.audios.get(aKey).getTranslationFilenames());
		   		}
			}
		}

		// Delete the files left over. Only after a successful delete are the elements recorded
		// under that filename re-checked, which now marks them not available offline; a file no
		// element pointed to gives a null set, which is skipped. Example: img holds a.jpg and
		// b.jpg, forced pic1 uses a.jpg, so only b.jpg is deleted.
		if (imgFilesToRemove != null) {
			iteratorString = imgFilesToRemove.iterator();
			while (iteratorString.hasNext()) {
				String aFile = iteratorString.next();
				if (new File(appSupportDirImgPath+"/"+aFile) .delete()) { 
					this.updateMultimediaOfflineStatusForElements(avlInSupportMultimediaFiles.get(aFile));
				}
			}
		}

		if (mapFilesToRemove != null) {
			iteratorString = mapFilesToRemove.iterator();
			while (iteratorString.hasNext()) {
				String aFile = iteratorString.next();
				if (new File(appSupportDirMapPath+"/"+aFile) .delete()) { 
					this.updateMultimediaOfflineStatusForElements(avlInSupportMultimediaFiles.get(aFile));
				}
			}
		}

		if (vidFilesToRemove != null) {
			iteratorString = vidFilesToRemove.iterator();
			while (iteratorString.hasNext()) {
				String aFile = iteratorString.next();
				if (new File(appSupportDirVidPath+"/"+aFile) .delete()) { 
					this.updateMultimediaOfflineStatusForElements(avlInSupportMultimediaFiles.get(aFile));
				}
			}
		}

		if (audFilesToRemove != null) {
			iteratorString = audFilesToRemove.iterator();
			while (iteratorString.hasNext()) {
				String aFile = iteratorString.next();
				if (new File(appSupportDirAudPath+"/"+aFile) .delete()) { 
					this.updateMultimediaOfflineStatusForElements(avlInSupportMultimediaFiles.get(aFile));
				}
			}
		}

		
		// With files removed and availability updated, each itinerary recomputes what it still has
		// to download.
		Iterator<Itineraries> iteratorIt = this.itineraries.values().iterator();
		while(iteratorIt.hasNext()){
			Itineraries aItinerary = iteratorIt.next();
			aItinerary.updateMultimediaToDownload();
		}

		return filesToDownload;
	}

	/**
	 * Re-checks one media object's offline availability against its folder, setting it to
	 * available locally when the file exists and to not available otherwise or when filename or
	 * filesize is unusable. Supported objects are Pictures, Maps, VideoTranslations and
	 * AudioTranslations.
	 */
	public void updateMultimediaOfflineStatusForSingleElement(Object multimediaElement) {
	    Context context = AppController.getInstance().getApplicationContext();
        String contextFilesDir = context.getFilesDir().getAbsolutePath();
        
	    String appSupportDirImgPath = contextFilesDir+"/"+"img";
	    String appSupportDirVidPath = contextFilesDir+"/"+"vid";
	    String appSupportDirAudPath = contextFilesDir+"/"+"aud";
	    String appSupportDirMapPath = contextFilesDir+"/"+"map";

		boolean inAppSupport, inBundle;
	    
	    // Null and any other type are ignored without change.
	    if (multimediaElement != null) {
	    	if (multimediaElement instanceof Pictures) {
	    		Pictures anElement = (Pictures)multimediaElement;
		   		if (anElement.getFilename() != null && anElement.getFilesize() > 0) {
		   			inAppSupport = false;
		   			inBundle = false;

		   			File inAppSupportFile = new File(appSupportDirImgPath+"/"+anElement.getFilename());
		   			inAppSupport = inAppSupportFile.exists();

	   				// for pictures inBundle is always false
		   			
		   			if (inAppSupport || inBundle) {

		   				if (inAppSupport) {
							anElement.setAvlOffline(Constants.AVL_OFFLINE_IN_LOCALFILESYS);
		   				}
		   				
		   			} else {
						anElement.setAvlOffline(Constants.AVL_OFFLINE_NO);
		   			}
		   			
		   		} else {
					anElement.setAvlOffline(Constants.AVL_OFFLINE_NO);
		    	}
	    	} else if (multimediaElement instanceof Maps) {
	    		// For maps the existence check looks for the mbtiles filename inside the map
	    		// folder.
	    		Maps anElement = (Maps)multimediaElement;
		   		if (anElement.getFilename() != null && anElement.getFilesize() > 0) {
		   			inAppSupport = false;
		   			inBundle = false;

		   			File inAppSupportFile = new File(appSupportDirMapPath+"/"+anElement.getMbtilesFilename());
		   			inAppSupport = inAppSupportFile.exists();

	   				// for maps inBundle is always false
		   			
		   			if (inAppSupport || inBundle) {

		   				if (inAppSupport) {
							anElement.setAvlOffline(Constants.AVL_OFFLINE_IN_LOCALFILESYS);
		   				}
		   				
		   			} else {
						anElement.setAvlOffline(Constants.AVL_OFFLINE_NO);
		   			}
		   			
		   		} else {
					anElement.setAvlOffline(Constants.AVL_OFFLINE_NO);
		    	}
	    	} else if (multimediaElement instanceof VideoTranslations) {
	    		VideoTranslations anElement = (VideoTranslations)multimediaElement;
		   		if (anElement.getFilename() != null && anElement.getFilesize() > 0) {
		   			inAppSupport = false;
		   			inBundle = false;

		   			File inAppSupportFile = new File(appSupportDirVidPath+"/"+anElement.getFilename());
		   			inAppSupport = inAppSupportFile.exists();
		   			
	   				// for vids inBundle is always false
		   			
		   			if (inAppSupport || inBundle) {

		   				if (inAppSupport) {
							anElement.setAvlOffline(Constants.AVL_OFFLINE_IN_LOCALFILESYS);
		   				}
		   				
		   			} else {
						anElement.setAvlOffline(Constants.AVL_OFFLINE_NO);
		   			}
		   			
		   		} else {
					anElement.setAvlOffline(Constants.AVL_OFFLINE_NO);
		    	}
	    	} else if (multimediaElement instanceof AudioTranslations) {
	    		AudioTranslations anElement = (AudioTranslations)multimediaElement;
		   		if (anElement.getFilename() != null && anElement.getFilesize() > 0) {
		   			inAppSupport = false;
		   			inBundle = false;
		   			
		   			File inAppSupportFile = new File(appSupportDirAudPath+"/"+anElement.getFilename());
		   			inAppSupport = inAppSupportFile.exists();

	   				// for audios inBundle is always false
		   			
		   			if (inAppSupport || inBundle) {

		   				if (inAppSupport) {
							anElement.setAvlOffline(Constants.AVL_OFFLINE_IN_LOCALFILESYS);
		   				}
		   				
		   			} else {
						anElement.setAvlOffline(Constants.AVL_OFFLINE_NO);
		   			}
		   			
		   		} else {
					anElement.setAvlOffline(Constants.AVL_OFFLINE_NO);
		    	}
	    	}

	    }
	}
	

	/**
	 * Re-checks every element in a set recorded by inspectMissingLocalMultimedia; a null set,
	 * meaning no element pointed to the file, does nothing.
	 */
	private void updateMultimediaOfflineStatusForElements(HashSet<Object> elementSet) {
		if (elementSet != null) {
			Iterator<Object> iterator = elementSet.iterator();
			while(iterator.hasNext()){
				Object multimediaElement = iterator.next();
				updateMultimediaOfflineStatusForSingleElement(multimediaElement);
			}
		}
	}
	

	// copies last update and number of root elements from the catalog list summary;
	// returns true if any of them changed
	public boolean resyncSummaryFromCatalogList(){
		// Compared with exact inequality, so any difference, up or down, is copied. Example: local
		// lastUpdate 100 and list 120 sets 120 and returns true even when the root element counts
		// already match.
		boolean resynced = false;
		
		// Requires the catalog list to be loaded in AppController; its summary is read twice per
		// field.
		CatalogList catalogList = AppController.getInstance().catalogList;
		
		if (this.summary.getLastUpdate() != catalogList.getSummary().getLastUpdate()) {
			resynced = true;
			this.summary.setLastUpdate(catalogList.getSummary().getLastUpdate());
		}
		
		if (this.summary.getRootElements() != catalogList.getSummary().getRootElements()) {
			resynced = true;
			this.summary.setRootElements(catalogList.getSummary().getRootElements());
		}
		return resynced;
	}
	
	
	public boolean eraseElementsNotInCatalogList() {

		// remove all elements not in catalog list
		CatalogList cataogList = AppController.getInstance().catalogList;
		// Keys of the catalog list elements decide what stays: any stored element of the fifteen
		// kinds whose key is absent there is removed, and the method reports whether anything was
		// removed. Derived views, sensible locations and the summary are left untouched and
		// reflect the removal only after they are rebuilt.
		Set<String> allKeys = cataogList.getElements().keySet();
		String key;
		boolean someElementsErased = false;

		// Removing during iteration relies on the weakly consistent iterator of the
		// ConcurrentHashMap the constructors install.
		Iterator<String> it = this.texts.keySet().iterator();
	    while (it.hasNext()) {
	    	key = it.next();
	    	Texts anElement = this.texts.get(key);
	        if (!allKeys.contains(anElement.getKey())) {
	        	this.texts.remove(key);
	            someElementsErased = true;
	        }
	    }
	    	
		// The remaining kinds remove by element key, which matches the map key when entries were
		// stored under getKey as the JSON constructor does.
		it = this.observationPoints.keySet().iterator();
	    while (it.hasNext()) {
	    	key = it.next();
	    	ObservationPoints anElement = this.observationPoints.get(key);
	        if (!allKeys.contains(anElement.getKey())) {
	        	this.observationPoints.remove(anElement.getKey());
	            someElementsErased = true;
	        }
	    }
	    	
		it = this.locales.keySet().iterator();
	    while (it.hasNext()) {
	    	key = it.next();
	    	Locales anElement = this.locales.get(key);
	        if (!allKeys.contains(anElement.getKey())) {
	        	this.locales.remove(anElement.getKey());
	            someElementsErased = true;
	        }
	    }
	    	
		it = this.massifs.keySet().iterator();
	    while (it.hasNext()) {
	    	key = it.next();
	    	Massifs anElement = this.massifs.get(key);
	        if (!allKeys.contains(anElement.getKey())) {
	        	this.massifs.remove(anElement.getKey());
	            someElementsErased = true;
	        }
	    }
	    	
		it = this.articles.keySet().iterator();
	    while (it.hasNext()) {
	    	key = it.next();
	    	Articles anElement = this.articles.get(key);
	        if (!allKeys.contains(anElement.getKey())) {
	        	this.articles.remove(anElement.getKey());
	            someElementsErased = true;
	        }
	    }
	    	
		it = this.pictures.keySet().iterator();
	    while (it.hasNext()) {
	    	key = it.next();
	    	Pictures anElement = this.pictures.get(key);
	        if (!allKeys.contains(anElement.getKey())) {
	        	this.pictures.remove(anElement.getKey());
	            someElementsErased = true;
	        }
	    }
	    	
		it = this.itineraries.keySet().iterator();
	    while (it.hasNext()) {
	    	key = it.next();
	    	Itineraries anElement = this.itineraries.get(key);
	        if (!allKeys.contains(anElement.getKey())) {
	        	this.itineraries.remove(anElement.getKey());
	            someElementsErased = true;
	        }
	    }
	    	
		it = this.huts.keySet().iterator();
	    while (it.hasNext()) {
	    	key = it.next();
	    	Huts anElement = this.huts.get(key);
	        if (!allKeys.contains(anElement.getKey())) {
	        	this.huts.remove(anElement.getKey());
	            someElementsErased = true;
	        }
	    }
	    	
		it = this.destinations.keySet().iterator();
	    while (it.hasNext()) {
	    	key = it.next();
	    	Destinations anElement = this.destinations.get(key);
	        if (!allKeys.contains(anElement.getKey())) {
	        	this.destinations.remove(anElement.getKey());
	            someElementsErased = true;
	        }
	    }
	    	
		it = this.strings.keySet().iterator();
	    while (it.hasNext()) {
	    	key = it.next();
	    	Strings anElement = this.strings.get(key);
	        if (!allKeys.contains(anElement.getKey())) {
	        	this.strings.remove(anElement.getKey());
	            someElementsErased = true;
	        }
	    }
	    	
		it = this.gates.keySet().iterator();
	    while (it.hasNext()) {
	    	key = it.next();
	    	Gates anElement = this.gates.get(key);
	        if (!allKeys.contains(anElement.getKey())) {
	        	this.gates.remove(anElement.getKey());
	            someElementsErased = true;
	        }
	    }
	    	
		it = this.maps.keySet().iterator();
	    while (it.hasNext()) {
	    	key = it.next();
	    	Maps anElement = this.maps.get(key);
	        if (!allKeys.contains(anElement.getKey())) {
	        	this.maps.remove(anElement.getKey());
	            someElementsErased = true;
	        }
	    }
	    	
		it = this.videos.keySet().iterator();
	    while (it.hasNext()) {
	    	key = it.next();
	    	Videos anElement = this.videos.get(key);
	        if (!allKeys.contains(anElement.getKey())) {
	        	this.videos.remove(anElement.getKey());
	            someElementsErased = true;
	        }
	    }
	    	
		it = this.audios.keySet().iterator();
	    while (it.hasNext()) {
	    	key = it.next();
	    	Audios anElement = this.audios.get(key);
	        if (!allKeys.contains(anElement.getKey())) {
	        	this.audios.remove(anElement.getKey());
	            someElementsErased = true;
	        }
	    }
	    	
		it = this.checklistItems.keySet().iterator();
	    while (it.hasNext()) {
	    	key = it.next();
	    	ChecklistItems anElement = this.checklistItems.get(key);
	        if (!allKeys.contains(anElement.getKey())) {
	        	this.checklistItems.remove(anElement.getKey());
	            someElementsErased = true;
	        }
	    }
		return someElementsErased;
	}
	
	/**
	 * Compares the catalog list with the local maps and returns, as a JSON array string, the keys
	 * to fetch: those stored nowhere locally and those whose lastUpdate differs from the list.
	 */
	public String extractElementsToBeRequested() {
		
		ArrayList<String> toRequestElementKeys = new ArrayList<String>();
		CatalogList catalogList = AppController.getInstance().catalogList;
		
		if (catalogList != null) {
			for (Elements anElement: catalogList.getElements().values()) {
				
				Texts storedText;
				ObservationPoints storedObservationPoint;
				Locales storedLocale;
				Massifs storedMassif;
				Articles storedArticle;
				Pictures storedPicture;
				Itineraries storedItinerary;
				Huts storedHuts;
				Destinations storedDestination;
				Strings storedString;
				Gates storedGate;
				Maps storedMap;
				Videos storedVideo;
				Audios storedAudio;
				ChecklistItems storedChecklistItems;
				
				
				String elementKey = anElement.getKey();
				// Elements without a key are skipped.
				if (elementKey != null) {

					double elementLastUpdate = anElement.getLastUpdate();

					// Keys shorter than three characters, or with an unrecognized prefix, are
					// never requested.
					if (elementKey.length() >= 3) {
					
						String elementKeyType = elementKey.substring(0, 3);
						if (elementKeyType.equals("txt")) {
							storedText = this.texts.get(elementKey);
							// Exact inequality, so a stored element newer than the list is
							// requested again as well.
							if (storedText == null || storedText.getLastUpdate() != elementLastUpdate) {
								toRequestElementKeys.add(elementKey);
							}
						} else if (elementKeyType.equals("obs")) {
							storedObservationPoint = this.observationPoints.get(elementKey);
							if (storedObservationPoint == null || storedObservationPoint.getLastUpdate() != elementLastUpdate) {
								toRequestElementKeys.add(elementKey);
							}
						} else if (elementKeyType.equals("loc")) {
							storedLocale = this.locales.get(elementKey);
							if (storedLocale == null || storedLocale.getLastUpdate() != elementLastUpdate) {
								toRequestElementKeys.add(elementKey);
							}
						} else if (elementKeyType.equals("mas")) {
							storedMassif = this.massifs.get(elementKey);
							if (storedMassif == null || storedMassif.getLastUpdate() != elementLastUpdate) {
								toRequestElementKeys.add(elementKey);
							}
						} else if (elementKeyType.equals("art")) {
							storedArticle = this.articles.get(elementKey);
							if (storedArticle == null || storedArticle.getLastUpdate() != elementLastUpdate) {
								toRequestElementKeys.add(elementKey);
							}
						} else if (elementKeyType.equals("pic")) {
							storedPicture = this.pictures.get(elementKey);
							if (storedPicture == null || storedPicture.getLastUpdate() != elementLastUpdate) {
								toRequestElementKeys.add(elementKey);
							}
						} else if (elementKeyType.equals("itn")) {
							storedItinerary = this.itineraries.get(elementKey);
							if (storedItinerary == null || storedItinerary.getLastUpdate() != elementLastUpdate) {
								toRequestElementKeys.add(elementKey);
							}
						} else if (elementKeyType.equals("hut")) {
							storedHuts = this.huts.get(elementKey);
							if (storedHuts == null || storedHuts.getLastUpdate() != elementLastUpdate) {
								toRequestElementKeys.add(elementKey);
							}
						} else if (elementKeyType.equals("dst")) {
							storedDestination = this.destinations.get(elementKey);
							if (storedDestination == null || storedDestination.getLastUpdate() != elementLastUpdate) {
								toRequestElementKeys.add(elementKey);
							}
						} else if (elementKeyType.equals("str")) {
							storedString = this.strings.get(elementKey);
							if (storedString == null ||
								storedString.getLastUpdate() != elementLastUpdate) {
								toRequestElementKeys.add(elementKey);
							}
						} else if (elementKeyType.equals("gat")) {
							storedGate = this.gates.get(elementKey);
							if (storedGate == null || storedGate.getLastUpdate() != elementLastUpdate) {
								toRequestElementKeys.add(elementKey);
							}
						} else if (elementKeyType.equals("map")) {
							storedMap = this.maps.get(elementKey);
							if (storedMap == null || storedMap.getLastUpdate() != elementLastUpdate) {
								toRequestElementKeys.add(elementKey);
							}
						} else if (elementKeyType.equals("vid")) {
							storedVideo = this.videos.get(elementKey);
							if (storedVideo == null || storedVideo.getLastUpdate() != elementLastUpdate) {
								toRequestElementKeys.add(elementKey);
							}
						} else if (elementKeyType.equals("aud")) {
							storedAudio = this.audios.get(elementKey);
							if (storedAudio == null || storedAudio.getLastUpdate() != elementLastUpdate) {
								toRequestElementKeys.add(elementKey);
							}
						} else if (elementKeyType.equals("chk")) {
							storedChecklistItems = this.checklistItems.get(elementKey);
							if (storedChecklistItems == null || storedChecklistItems.getLastUpdate() != elementLastUpdate) {
								toRequestElementKeys.add(elementKey);
							}
						}
					}
				}
			}
		}
		
		// Gson writes the keys as a JSON array string, e.g. ["txt1","pic9"]; with nothing to
		// request, or no catalog list, the result is [].
		Gson gson = new Gson();
		String toBeRequestedJSON = gson.toJson(toRequestElementKeys);
		
		return toBeRequestedJSON;

	}
	
	/**
	 * Stores a batch of fetched elements. The string must be a JSON array of objects, each with a
	 * "key"; the key prefix picks the element class and map, and the element replaces any stored
	 * one under the key read from JSON. Derived views, sensible locations and the summary are not
	 * refreshed here.
	 */
	public void updateRootElement(String jsonArray) {

		
		Gson gson = new Gson();

		JsonParser parser = new JsonParser();
		// A string that is not a JSON array, or an item that is not an object or lacks "key",
		// makes Gson or the key read throw, which stops processing of later items.
		JsonArray array = parser.parse(jsonArray).getAsJsonArray();

		JsonElement jsonElement;
		JsonObject jsonObject;
		JsonElement jsonKeyElement;
		String elementKey;
		String jsonElementString;
		
		for (int i = 0; i < array.size(); i++) {
			
			jsonElement = array.get(i);
			jsonObject = jsonElement.getAsJsonObject();
			jsonKeyElement = jsonObject.get("key");
			elementKey = jsonKeyElement.getAsString();
			
			if (elementKey != null && elementKey.length() >= 3) {
					
				String elementKeyType = elementKey.substring(0, 3);
				// Each Gson item is written back to text and reparsed with org.json, because the
				// element constructors take an org.json JSONObject.
				jsonElementString = jsonElement.toString();

				if (elementKeyType.equals("txt")) {
					
					Texts theElement;
					try {
						theElement  = new Texts(new JSONObject(jsonElementString));
						this.texts.put(elementKey, theElement);
					} catch (JSONException e) {
						// A parse failure skips only this element; the loop goes on with the next
						// item.
						e.printStackTrace();
					}
				} else if (elementKeyType.equals("obs")){
					
					ObservationPoints theElement;
					try {
						theElement  = new ObservationPoints(new JSONObject(jsonElementString));
						this.observationPoints.put(elementKey, theElement);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (elementKeyType.equals("loc")){
					
					Locales theElement;
					try {
						theElement  = new Locales(new JSONObject(jsonElementString));
						this.locales.put(elementKey, theElement);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (elementKeyType.equals("mas")){

					Massifs theElement;
					try {
						theElement  = new Massifs(new JSONObject(jsonElementString));
						this.massifs.put(elementKey, theElement);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (elementKeyType.equals("art")){
					
					Articles theElement;
					try {
						theElement  = new Articles(new JSONObject(jsonElementString));
						this.articles.put(elementKey, theElement);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (elementKeyType.equals("pic")){
	
					Pictures theElement;
					try {
						theElement  = new Pictures(new JSONObject(jsonElementString));
						
						// When a picture with the same key and filename already exists, its
						// filesize, width and height are compared with the new record; either way
						// the new record is stored.
						Pictures previousExistingElement = this.pictures.get(elementKey);
						if (previousExistingElement != null  &&
							previousExistingElement.getFilename().equals(theElement.getFilename())) {
							if (previousExistingElement.getFilesize() != theElement.getFilesize() ||
								previousExistingElement.getWidth() != theElement.getWidth() ||
								previousExistingElement.getHeight() != theElement.getHeight()) {
								// same file name with changed content: not handled
							}
						}

						
						this.pictures.put(elementKey, theElement);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (elementKeyType.equals("itn")){

					Itineraries theElement;
					try {
						theElement  = new Itineraries(new JSONObject(jsonElementString));
						this.itineraries.put(elementKey, theElement);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (elementKeyType.equals("hut")){

					Huts theElement;
					try {
						theElement  = new Huts(new JSONObject(jsonElementString));
						this.huts.put(elementKey, theElement);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (elementKeyType.equals("dst")){

					Destinations theElement;
					try {
						theElement  = new Destinations(new JSONObject(jsonElementString));
						this.destinations.put(elementKey, theElement);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (elementKeyType.equals("str")){

					Strings theElement;
					try {
						theElement  = new Strings(new JSONObject(jsonElementString));
						this.strings.put(elementKey, theElement);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (elementKeyType.equals("gat")){

					Gates theElement;
					try {
						theElement  = new Gates(new JSONObject(jsonElementString));
						this.gates.put(elementKey, theElement);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (elementKeyType.equals("map")){

					Maps theElement;
					try {
						theElement  = new Maps(new JSONObject(jsonElementString));
						this.maps.put(elementKey, theElement);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (elementKeyType.equals("vid")){

					Videos theElement;
					try {
						theElement  = new Videos(new JSONObject(jsonElementString));
						this.videos.put(elementKey, theElement);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (elementKeyType.equals("aud")){

					Audios theElement;
					try {
						theElement  = new Audios(new JSONObject(jsonElementString));
						this.audios.put(elementKey, theElement);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (elementKeyType.equals("chk")){

					ChecklistItems theElement;
					try {
						theElement  = new ChecklistItems(new JSONObject(jsonElementString));
						this.checklistItems.put(elementKey, theElement);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
	

	/**
	 * Recomputes the summary from the local maps: rootElements becomes the total element count
	 * over the fifteen kinds, lastUpdate the largest element lastUpdate, and seq is copied from
	 * the catalog list summary. Example: three texts at 10, 20 and 15 plus two pictures at 25 and
	 * 5 give 5 elements and lastUpdate 25.
	 */
	public void resyncSummary() {
		

		// Starting at zero means an empty catalog, or one whose elements all have lastUpdate at or
		// below zero, ends with lastUpdate 0.
		double newLastUpdate = 0;
		int numElements = 0;
		
		Iterator<Texts> iteratorTexts = this.texts.values().iterator();
	    while (iteratorTexts.hasNext()) {
	    	Texts anElement = iteratorTexts.next();
	    	numElements += 1;
	    	if (anElement.getLastUpdate() > newLastUpdate) {
	    		newLastUpdate = anElement.getLastUpdate();
	    	}
	    }

		Iterator<ObservationPoints> iteratorObsP= this.observationPoints.values().iterator();
	    while (iteratorObsP.hasNext()) {
	    	ObservationPoints anElement = iteratorObsP.next();
	    	numElements += 1;
	    	if (anElement.getLastUpdate() > newLastUpdate) {
	    		newLastUpdate = anElement.getLastUpdate();
	    	}
	    }

		Iterator<Locales> iteratorLocales= this.locales.values().iterator();
	    while (iteratorLocales.hasNext()) {
	    	Locales anElement = iteratorLocales.next();
	    	numElements += 1;
	    	if (anElement.getLastUpdate() > newLastUpdate) {
	    		newLastUpdate = anElement.getLastUpdate();
	    	}
	    }

		Iterator<Massifs> iteratorMassifs = this.massifs.values().iterator();
	    while (iteratorMassifs.hasNext()) {
	    	Massifs anElement = iteratorMassifs.next();
	    	numElements += 1;
	    	if (anElement.getLastUpdate() > newLastUpdate) {
	    		newLastUpdate = anElement.getLastUpdate();
	    	}
	    }

		Iterator<Articles> iteratorArticles = this.articles.values().iterator();
	    while (iteratorArticles.hasNext()) {
	    	Articles anElement = iteratorArticles.next();
	    	numElements += 1;
	    	if (anElement.getLastUpdate() > newLastUpdate) {
	    		newLastUpdate = anElement.getLastUpdate();
	    	}
	    }

		Iterator<Pictures> iteratorPictures = this.pictures.values().iterator();
	    while (iteratorPictures.hasNext()) {
	    	Pictures anElement = iteratorPictures.next();
	    	numElements += 1;
	    	if (anElement.getLastUpdate() > newLastUpdate) {
	    		newLastUpdate = anElement.getLastUpdate();
	    	}
	    }

		Iterator<Itineraries> iteratorItineraries = this.itineraries.values().iterator();
	    while (iteratorItineraries.hasNext()) {
	    	Itineraries anElement = iteratorItineraries.next();
	    	numElements += 1;
	    	if (anElement.getLastUpdate() > newLastUpdate) {
	    		newLastUpdate = anElement.getLastUpdate();
	    	}
	    }
	    
		Iterator<Huts> iteratorHuts = this.huts.values().iterator();
	    while (iteratorHuts.hasNext()) {
	    	Huts anElement = iteratorHuts.next();
	    	numElements += 1;
	    	if (anElement.getLastUpdate() > newLastUpdate) {
	    		newLastUpdate = anElement.getLastUpdate();
	    	}
	    }

		Iterator<Destinations> iteratorDestinations = this.destinations.values().iterator();
	    while (iteratorDestinations.hasNext()) {
	    	Destinations anElement = iteratorDestinations.next();
	    	numElements += 1;
	    	if (anElement.getLastUpdate() > newLastUpdate) {
	    		newLastUpdate = anElement.getLastUpdate();
	    	}
	    }

		Iterator<Strings> iteratorStrings = this.strings.values().iterator();
	    while (iteratorStrings.hasNext()) {
	    	Strings anElement = iteratorStrings.next();
	    	numElements += 1;
	    	if (anElement.getLastUpdate() > newLastUpdate) {
	    		newLastUpdate = anElement.getLastUpdate();
	    	}
	    }

		Iterator<Gates> iteratorGates = this.gates.values().iterator();
	    while (iteratorGates.hasNext()) {
	    	Gates anElement = iteratorGates.next();
	    	numElements += 1;
	    	if (anElement.getLastUpdate() > newLastUpdate) {
	    		newLastUpdate = anElement.getLastUpdate();
	    	}
	    }

		Iterator<Maps> iteratorMaps = this.maps.values().iterator();
	    while (iteratorMaps.hasNext()) {
	    	Maps anElement = iteratorMaps.next();
	    	numElements += 1;
	    	if (anElement.getLastUpdate() > newLastUpdate) {
	    		newLastUpdate = anElement.getLastUpdate();
	    	}
	    }
		
		Iterator<Videos> iteratorVideos = this.videos.values().iterator();
	    while (iteratorVideos.hasNext()) {
	    	Videos anElement = iteratorVideos.next();
	    	numElements += 1;
	    	if (anElement.getLastUpdate() > newLastUpdate) {
	    		newLastUpdate = anElement.getLastUpdate();
	    	}
	    }

		Iterator<Audios> iteratorAudios = this.audios.values().iterator();
	    while (iteratorAudios.hasNext()) {
	    	Audios anElement = iteratorAudios.next();
	    	numElements += 1;
	    	if (anElement.getLastUpdate() > newLastUpdate) {
	    		newLastUpdate = anElement.getLastUpdate();
	    	}
	    }
	    
		Iterator<ChecklistItems> iteratorChecklistItems = this.checklistItems.values().iterator();
	    while (iteratorChecklistItems.hasNext()) {
	    	ChecklistItems anElement = iteratorChecklistItems.next();
	    	numElements += 1;
	    	if (anElement.getLastUpdate() > newLastUpdate) {
	    		newLastUpdate = anElement.getLastUpdate();
	    	}
	    }
	    
	    this.summary.setLastUpdate(newLastUpdate);
	    this.summary.setRootElements(numElements);
		// The catalog list must be loaded in AppController, since its summary supplies the
		// sequence number.
		int seq = AppController.getInstance().catalogList.getSummary().getSeq();
	    this.summary.setSeq(seq);

	}
	
	/**
	 * Counts the same fifteen maps as resyncSummary, so right after resyncSummary it equals the
	 * summary's rootElements until the maps change.
	 */
	public int actualRootElements() {
		
		int actualRootElements = this.texts.size() + 
							 this.observationPoints.size() +
							 this.locales.size() +
							 this.massifs.size() + 
							 this.articles.size() + 
							 this.pictures.size() + 
							 this.itineraries.size() + 
							 this.huts.size() + 
							 this.destinations.size() + 
							 this.strings.size() + 
							 this.gates.size() + 
							 this.maps.size() + 
							 this.videos.size() +
							 this.audios.size() +
							 this.checklistItems.size();
		return actualRootElements;
	}

	
	/**
	 * For each itinerary, adds to its download list the keys of its main picture, elevation path
	 * and elevation grid pictures, map, in-advance article and generic article. A key is added
	 * only when it is set, resolves to a stored element, and that element is not available
	 * offline.
	 */
	public void updateItinerariesDownloadStatus() {

		Iterator<Itineraries> iteratorIt = this.itineraries.values().iterator();
		while(iteratorIt.hasNext()){
			
			Pictures thePicture;
			Maps theMap;
			Articles theArticle;
			
			Itineraries anItinerary = iteratorIt.next();
			
			// main picture
			String thePictureKey = anItinerary.getMainPictureKey();
			if (thePictureKey != null) {
				thePicture = this.pictures.get(thePictureKey);
				// An unknown picture key or a picture already available offline adds nothing.
				if (thePicture != null && !thePicture.isAvlOffline()) {
					anItinerary.addMultimediaKeyToDownload(thePictureKey);
				}
			}
			
			// elevation path picture
			thePictureKey = anItinerary.getElevationpathPictureKey();
			if (thePictureKey != null) {
				thePicture = this.pictures.get(thePictureKey);
				if (thePicture != null && !thePicture.isAvlOffline()) {
					anItinerary.addMultimediaKeyToDownload(thePictureKey);
				}
			}
			
			// elevation grid picture
			thePictureKey = anItinerary.getElevationgridPictureKey();
			if (thePictureKey != null) {
				thePicture = this.pictures.get(thePictureKey);
				if (thePicture != null && !thePicture.isAvlOffline()) {
					anItinerary.addMultimediaKeyToDownload(thePictureKey);
				}
			}

			// elevation grid picture
			thePictureKey = anItinerary.getElevationgridPictureKey();
			if (thePictureKey != null) {
				thePicture = this.pictures.get(thePictureKey);
				if (thePicture != null && !thePicture.isAvlOffline()) {
					anItinerary.addMultimediaKeyToDownload(thePictureKey);
				}
			}

			// map
			String theMapKey = anItinerary.getMapKey();
			// Map referenced by the itinerary, checked in the maps collection with the same rule.
			if (theMapKey != null) {
				theMap = this.maps.get(theMapKey);
				if (theMap != null && !theMap.isAvlOffline()) {
					anItinerary.addMultimediaKeyToDownload(theMapKey);
				}
			}

			// inadvance article 
			String theArticleKey = anItinerary.getInadvanceArticleKey();
			// Articles are checked in the articles map with the same rule as pictures and maps.
			if (theArticleKey != null) {
				theArticle = this.articles.get(theArticleKey);
				if (theArticle != null && !theArticle.isAvlOffline()) {
					anItinerary.addMultimediaKeyToDownload(theArticleKey);
				}
			}

			// generic article 
			theArticleKey = anItinerary.getGenericArticleKey();
			if (theArticleKey != null) {
				theArticle = this.articles.get(theArticleKey);
				if (theArticle != null && !theArticle.isAvlOffline()) {
					anItinerary.addMultimediaKeyToDownload(theArticleKey);
				}
			}

		}
	}

	/**
	 * Reflects the last updateHutKeysFiltered run; it is not recomputed on read.
	 */
	public int getNumberOfHutFiltered() {
		return numberOfHutFiltered;
	}

	/**
	 * Buckets built by loadOrderedArrays: every itinerary has an entry, and a hut whose itinerary
	 * key matched no itinerary is absent.
	 */
	public Map<String, List<Huts>> getHutsByItineraryArrays() {
		return hutsByItineraryArrays;
	}

	/**
	 * Replacing the buckets is undone by the next loadOrderedArrays, which puts fresh lists for
	 * every itinerary into whatever map is set here.
	 */
	public void setHutsByItineraryArrays(Map<String, List<Huts>> hutsByItineraryArrays) {
		this.hutsByItineraryArrays = hutsByItineraryArrays;
	}

	/**
	 * Gate buckets from loadOrderedArrays, one list per itinerary; gates whose itinerary key
	 * matched no itinerary are not listed.
	 */
	public Map<String, List<Gates>> getGatesByItineraryArrays() {
		return gatesByItineraryArrays;
	}

	/**
	 * Like the hut buckets, these are overwritten entry by entry by the next loadOrderedArrays.
	 */
	public void setGatesByItineraryArrays(Map<String, List<Gates>> gatesByItineraryArrays) {
		this.gatesByItineraryArrays = gatesByItineraryArrays;
	}

}

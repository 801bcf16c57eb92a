/*
 * Parses a catalog string and its translations from JSON and picks the one that matches the device
 * language. The constructor fills a map from language code to StringTranslations, and
 * getActiveTranslation reads from that map, so a later setStringTranslations call changes what it
 * returns.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Strings extends RootElementBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private String label;
	/**
	 * Keyed by each translation's language. A later translation with the same language replaces an
	 * earlier one, and a translation with no language is stored under "".
	 */
	private Map<String, StringTranslations> stringTranslations;

	
    public Strings(JSONObject stringsObject) {
    	super(stringsObject);
    	
    	this.label = stringsObject.optString("label");
    	
    	// string translations: dictionary (key/value)
   	    stringTranslations = new HashMap<String, StringTranslations>();
   	   
    	// The field may hold an array of translations or a single object. optJSONArray returns
    	// null in the object case, which sends control to the else branch. Array items that are
    	// not objects are skipped.
    	JSONArray arrayStringTranslations = stringsObject.optJSONArray("string_translations");
    	if (arrayStringTranslations != null) { // its an array
    		int stringTranslationsLength = arrayStringTranslations.length();
    		for (int i = 0; i < stringTranslationsLength; ++i) {
        		JSONObject translationObject = arrayStringTranslations.optJSONObject(i);
        		if (translationObject != null) {
        			StringTranslations stringTranslations = new StringTranslations(translationObject);
        			this.stringTranslations.put(stringTranslations.getLanguage(), stringTranslations);
        		}
        	}
    	} else { // assume it is an object
    		JSONObject translationObject = stringsObject.optJSONObject("string_translations");
    		if (translationObject != null) {
    			StringTranslations stringTranslations = new StringTranslations(translationObject);
    			this.stringTranslations.put(stringTranslations.getLanguage(), stringTranslations);
    		}
    	}
    }

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Map<String, StringTranslations> getStringTranslations() {
		return stringTranslations;
	}


	public void setStringTranslations(
			Map<String, StringTranslations> stringTranslations) {
		this.stringTranslations = stringTranslations;
	}
	
	/** get active translation
	 * 
	 * @return return null if no compatible translation is found.
	 */
	public String getActiveTranslation() {
		String referredlanguage;
		// Italian and English are the only languages looked up directly; any other device
		// language, e.g. "de", looks up "en". If the chosen entry is absent, no second language is
		// tried.
		String languageSpecifier = Locale.getDefault().getLanguage();
		final String defaultLanguage = "en";
		
		if (languageSpecifier.equals("it") || languageSpecifier.equals(defaultLanguage)) {
		   referredlanguage = languageSpecifier;
		} else {
			referredlanguage = defaultLanguage;
		}			
		
		StringTranslations st = this.stringTranslations.get(referredlanguage);
		
		return st == null ? null : st.getString();
	}
}

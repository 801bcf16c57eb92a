/*
 * Applies the same parsing and language choice as Strings to longer texts. The constructor fills a
 * map from language code to TextTranslations, and getActiveTranslation returns the text of the
 * Italian or English entry found there. Replacing the map through setTextTranslations changes
 * later lookups.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Texts extends RootElementBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private String label;
	/**
	 * Keyed by each translation's language; a repeated language keeps the last entry, and an entry
	 * with no language lands under "".
	 */
	private Map<String, TextTranslations> textTranslations;

	
    public Texts(JSONObject textsObject) {
    	super(textsObject);
    	
    	this.label = textsObject.optString("label");
    	
    	// text translations: dictionary (key/value)
   	    textTranslations = new HashMap<String, TextTranslations>();
   	   
    	// Accepts either an array of translations or a single object. optJSONArray gives null for
    	// a single object, which routes control to the else branch, and array items that are not
    	// objects are skipped.
    	JSONArray arrayTextTranslations = textsObject.optJSONArray("text_translations");
    	if (arrayTextTranslations != null) { // its an array
    		int textTranslationsLength = arrayTextTranslations.length();
    		for (int i = 0; i < textTranslationsLength; ++i) {
        		JSONObject translationObject = arrayTextTranslations.optJSONObject(i);
        		if (translationObject != null) {
        			TextTranslations textTranslations = new TextTranslations(translationObject);
        			this.textTranslations.put(textTranslations.getLanguage(), textTranslations);
        		}
        	}
    	} else { // assume it is an object
    		JSONObject translationObject = textsObject.optJSONObject("text_translations");
    		if (translationObject != null) {
    			TextTranslations textTranslations = new TextTranslations(translationObject);
    			this.textTranslations.put(textTranslations.getLanguage(), textTranslations);
    		}
    	}
    }

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Map<String, TextTranslations> getTextTranslations() {
		return textTranslations;
	}


	public void setTextTranslations(
			Map<String, TextTranslations> textTranslations) {
		this.textTranslations = textTranslations;
	}
	
	/** get active translation
	 * 
	 * @return return null if no compatible translation is found.
	 */
	public String getActiveTranslation() {
		String referredlanguage;
		// A device language of "it" or "en" is used as is. Any other, e.g. "fr", looks up "en",
		// and a missing entry yields null without trying the other language.
		String languageSpecifier = Locale.getDefault().getLanguage();
		final String defaultLanguage = "en";
		
		if (languageSpecifier.equals("it") || languageSpecifier.equals(defaultLanguage)) {
		   referredlanguage = languageSpecifier;
		} else {
			referredlanguage = defaultLanguage;
		}			
		
		TextTranslations st = this.textTranslations.get(referredlanguage);
		
		return st == null ? null : st.getText();
	}
	
}

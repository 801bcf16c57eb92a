/*
 * One translated text of a catalog element, parsed from JSON. Only the language and text are
 * exposed, while pk and lastUpdate are kept as parsed, and missing fields become empty strings or
 * NaN.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import java.io.Serializable;

import org.json.JSONObject;

public class TextTranslations implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String language;
	private double pk;
	private String text;
	private double lastUpdate;
	
    public TextTranslations(JSONObject translationObject) {
    	this.language = translationObject.optString("language");
    	this.pk = translationObject.optDouble("pk");
    	this.text = translationObject.optString("text");
    	this.lastUpdate = translationObject.optDouble("last_update");	
	}

	public String getLanguage() {
		return language;
	}

	public String getText() {
		return text;
	}
}

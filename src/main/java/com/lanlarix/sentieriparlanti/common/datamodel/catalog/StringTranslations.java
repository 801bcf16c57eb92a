/*
 * Holds one language's version of a catalog string: the language code, pk, text and update stamp,
 * read from JSON. Absent strings become "" and absent numbers become NaN. Strings files these
 * entries in a map under getLanguage(), so the language value decides which entry a lookup finds.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import java.io.Serializable;

import org.json.JSONObject;

public class StringTranslations implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String language;
	private double pk;
	private String string;
	private double lastUpdate;
	
    public StringTranslations() {}
    
    public StringTranslations(JSONObject translationObject) {
    	this.language = translationObject.optString("language");
    	this.pk = translationObject.optDouble("pk");
    	this.string = translationObject.optString("string");
    	this.lastUpdate = translationObject.optDouble("last_update");	
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public double getPk() {
		return pk;
	}

	public void setPk(double pk) {
		this.pk = pk;
	}

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}

	public double getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(double lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
}

/*
 * Holds one locale entry parsed from JSON: its language and the number under the key "default",
 * with the base class receiving the whole object first.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import java.io.Serializable;

import org.json.JSONObject;

public class Locales extends RootElementBase implements Serializable{
    private static final long serialVersionUID = 1L;
    private String lang;
    private double defaultProperty;
    
    public Locales(JSONObject jsonObj) {
        super(jsonObj);
        // optString gives an empty string, not null, when "lang" is absent.
        this.lang = jsonObj.optString("lang");
        // A missing or non-numeric "default" leaves NaN here, which compares unequal to every
        // value.
        this.defaultProperty = jsonObj.optDouble("default");
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public double getDefaultProperty() {
        return defaultProperty;
    }

    public void setDefaultProperty(double defaultProperty) {
        this.defaultProperty = defaultProperty;
    }
    
}

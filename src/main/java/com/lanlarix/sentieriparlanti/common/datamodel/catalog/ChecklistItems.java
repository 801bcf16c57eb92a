/*
 * Extends the shared base element with an English and an Italian name, both read from JSON at
 * construction.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import java.io.Serializable;

import org.json.JSONObject;

public class ChecklistItems extends RootElementBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nameEN;
    private String nameIT;

    /**
     * Passes the same JSON to the base constructor first, then reads name_EN and name_IT; each
     * becomes an empty string when its key is absent.
     */
    public ChecklistItems(JSONObject json){
        super(json);
        this.nameEN = json.optString("name_EN");
        this.nameIT = json.optString("name_IT");
    }

    public String getNameEN(){
        return this.nameEN;
    }

    public void setNameEN(String name_EN){
        this.nameEN = name_EN;
    }

    public String getNameIT(){
        return this.nameIT;
    }

    public void setNameIT(String name_IT){
        this.nameIT = name_IT;
    }


}

/*
 * One catalog list entry, read from JSON: a key and its last update value.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.cataloglist;

import org.json.JSONObject;

public class Elements {


    private String key;
    private double lastUpdate;

    public Elements(){

    }

    public Elements(JSONObject json){

        key = json.optString("key");
        // optDouble returns NaN when "last_update" is absent.
        lastUpdate = json.optDouble("last_update");
    }


    public String getKey(){
        return key;
    }

    public void setKey(String key){
        this.key = key;
    }

    public double getLastUpdate(){
        return lastUpdate;
    }

    public void setLastUpdate(double lastUpdate){
        this.lastUpdate = lastUpdate;
    }


}

/*
 * Holds one catalog article entry built from a JSON object, with plain getters and setters, and
 * sorts entries by their sequence order through Comparable.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import java.io.Serializable;

import org.json.JSONObject;

public class ArticleItems implements Serializable, Comparable<ArticleItems> {

    
    private static final long serialVersionUID = 1L;
        
    private double pk;
    private String label;
    private int itemType;
    private double lastUpdate;
    private String itemKey;
    private double sequenceOrder;


    
    /**
     * Leaves every field at its Java default (0, 0.0 or null), unlike the JSON constructor, which
     * yields NaN or empty strings for missing keys.
     */
    public ArticleItems(){

    }

    /**
     * Reads each field with the org.json opt methods, so a missing key gives NaN for the doubles,
     * 0 for itemType and an empty string for the strings, instead of throwing.
     */
    public ArticleItems(JSONObject json){
        this.pk = json.optDouble("pk");
        this.label = json.optString("label");
        this.itemType = json.optInt("item_type");
        this.lastUpdate = json.optDouble("last_update");
        this.itemKey = json.optString("item_key");
        this.sequenceOrder = json.optDouble("sequence_order");
    }

    public double getPk(){
        return this.pk;
    }

    public void setPk(double pk){
        this.pk = pk;
    }

    public String getLabel(){
        return this.label;
    }

    public void setLabel(String label){
        this.label = label;
    }

    public int getItemType(){
        return this.itemType;
    }

    public void setItemType(int item_type){
        this.itemType = item_type;
    }

    public double getLastUpdate(){
        return this.lastUpdate;
    }

    public void setLastUpdate(double last_update){
        this.lastUpdate = last_update;
    }

    public String getItemKey(){
        return this.itemKey;
    }

    public void setItemKey(String item_key){
        this.itemKey = item_key;
    }

    public double getSequenceOrder(){
        return this.sequenceOrder;
    }

    public void setSequenceOrder(double sequence_order){
        this.sequenceOrder = sequence_order;
    }

    @Override
    public int compareTo(ArticleItems another) {
        // Sorts ascending by sequenceOrder: 1.0 against 2.5 gives -1, and equal values give 0; if
        // either value is NaN, neither test holds, so the result is 1.
        return (this.sequenceOrder < another.sequenceOrder ? -1 : (this.sequenceOrder == another.sequenceOrder ? 0 : 1));
    }


}

/*
 * Builds the catalog list from JSON: a summary plus its elements, stored by their key. The
 * no-argument constructor leaves both fields null until the setters are called.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.cataloglist;

import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Summary;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogList {


    private Summary summary;
    private HashMap<String, Elements> elements;

    public CatalogList(){

    }

    public CatalogList(JSONObject json){

        // A missing or non-object "summary" still gives a non-null, empty Summary.
        if(json.optJSONObject("summary") != null){
            this.summary = new Summary(json.optJSONObject("summary"));
        }else{
            this.summary = new Summary();
        }


        this.elements = new HashMap<String, Elements>();
        // Either an array of element objects or a single object is accepted. Array items that are
        // not objects are skipped, and when two elements share a key, the later one wins.
        JSONArray arrayElements = json.optJSONArray("elements");
        if(arrayElements != null){
            int elementsLength = arrayElements.length();
            for (int i = 0; i < elementsLength; ++i) {
                JSONObject item = arrayElements.optJSONObject(i);
                if (item!=null) {
                    Elements anElement = new Elements(item);
                    this.elements.put(anElement.getKey(), anElement);
                }
            }
        } else { // in certain situation only one element could be present
            JSONObject item = json.optJSONObject("elements");
            if (item!=null) {
                Elements anElement = new Elements(item);
                this.elements.put(anElement.getKey(), anElement);
            }
        }
    }


    public Summary getSummary(){
        return summary;
    }

    public void setSummary(Summary summary){
        this.summary = summary;
    }

    public HashMap<String, Elements> getElements(){
        return elements;
    }

    public void setElements(HashMap<String, Elements> elements){
        this.elements = elements;
    }


}

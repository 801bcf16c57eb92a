/*
 * A named mountain group from the catalog JSON; the key and last update come from RootElementBase,
 * and the name is empty when absent.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import java.io.Serializable;

import org.json.JSONObject;

public class Massifs extends RootElementBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;

    public Massifs(JSONObject massifObject) {
    	super(massifObject);

    	this.name = massifObject.optString("name");
    }

	public String getName() {
		return name;
	}
}

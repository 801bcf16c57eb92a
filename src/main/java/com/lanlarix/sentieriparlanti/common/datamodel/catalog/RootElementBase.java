/*
 * The common base of catalog elements: it reads the "key" and "last_update" fields, and missing
 * fields give an empty key and a NaN last update.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import java.io.Serializable;

import org.json.JSONObject;

public class RootElementBase implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String key;
	protected double lastUpdate;

	/**
	 * Leaves the key null and lastUpdate at 0.
	 */
	public RootElementBase() {}

	public RootElementBase(JSONObject rootElementObject) {
		this.key = rootElementObject.optString("key");
		this.lastUpdate = rootElementObject.optDouble("last_update");
	}

	public String getKey() {
		return key;
	}

	public double getLastUpdate() {
		return lastUpdate;
	}
}

/*
 * Holds catalog summary numbers (seq, last update and root element count) read from JSON. The
 * no-argument constructor sets all three to zero instead.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import java.io.Serializable;

import org.json.JSONObject;

public class Summary implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private double seq;
	private double lastUpdate;
	private double rootElements;
	
    public Summary() {
    	seq = 0;
		lastUpdate = 0;
		rootElements = 0;
    }
    
    public Summary(JSONObject summaryObject) {
		seq = summaryObject.optDouble("seq");
		lastUpdate = summaryObject.optDouble("last_update");
		rootElements = summaryObject.optDouble("root_elements");
	}

	/**
	 * Truncates the stored double, e.g. 7.9 gives 7. A NaN left by a missing "seq" key casts to 0.
	 */
	public int getSeq() {
		return (int)seq;
	}

	public void setSeq(double seq) {
		this.seq = seq;
	}

	public double getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(double lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public double getRootElements() {
		return rootElements;
	}

	public void setRootElements(double rootElements) {
		this.rootElements = rootElements;
	}
}

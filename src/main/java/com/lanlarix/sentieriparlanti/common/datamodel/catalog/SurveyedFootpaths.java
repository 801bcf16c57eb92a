/*
 * Holds one surveyed footpath read from JSON: a numeric difficulty and ownership, a code, a label
 * and the by_cai flag. Absent strings become "", absent numbers become NaN, and the no-argument
 * constructor leaves every field at its Java default.
 */
package com.lanlarix.sentieriparlanti.common.datamodel.catalog;

import java.io.Serializable;

import org.json.JSONObject;

public class SurveyedFootpaths implements Serializable {
	private static final long serialVersionUID = 1L;

	private double difficulty;
	private boolean byCai;
	private String code;
	private double ownership;
	private String label;
	
    public SurveyedFootpaths() {}
    
    public SurveyedFootpaths(JSONObject sfObject) {
    	difficulty = sfObject.optDouble("difficulty");
    	// Only the integer 1 sets the flag; 0, any other number or an absent key gives false.
    	byCai = sfObject.optInt("by_cai") == 1;
    	code = sfObject.optString("code");
    	ownership = sfObject.optDouble("ownership");
    	label = sfObject.optString("label");
	}

	public double getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(double difficulty) {
		this.difficulty = difficulty;
	}

	public boolean getByCai() {
		return byCai;
	}

	public void setByCai(boolean byCai) {
		this.byCai = byCai;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getOwnership() {
		return ownership;
	}

	public void setOwnership(double ownership) {
		this.ownership = ownership;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
}

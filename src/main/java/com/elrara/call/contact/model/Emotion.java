/*
 * Plain holder for one emotion entry: file, abbreviation, description text and sort id, each with
 * a getter and setter and no checks.
 */
package com.elrara.call.contact.model;

public class Emotion {
	
	private String file;
	private String abbreviation;
	private String describle;
	/**
	 * Defaults to 0 until setSortId is called.
	 */
	private int sortId;
	
	public int getSortId() {
		return sortId;
	}
	public void setSortId(int sortId) {
		this.sortId = sortId;
	}
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
	public String getAbbreviation() {
		return abbreviation;
	}
	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}
	public String getDescrible() {
		return describle;
	}
	public void setDescrible(String describle) {
		this.describle = describle;
	}
	
	
}

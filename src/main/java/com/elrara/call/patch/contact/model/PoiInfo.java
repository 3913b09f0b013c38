package com.elrara.call.patch.contact.model;

/**
 * 位置信息: a place near the shared location (title, address, distance in metres as the search
 * gives it) and its coordinates.
 */
public class PoiInfo {
	private String title;
	private String address;
	private String distance;
	private double lat;
	private double lang;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLang() {
		return lang;
	}

	public void setLang(double lang) {
		this.lang = lang;
	}
}

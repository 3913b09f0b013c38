package com.elrara.call.server.model;

import java.util.List;

/**
 * A friend or user profile; a friend list reply carries the friends as its lists. It is also a
 * friend request (the add-friend screen takes a profile as one).
 */
public class FriendInfoModel extends AddFriendInfoModel {

	private static final long serialVersionUID = 1L;

	private int id;
	private String birthday;
	private int status;
	private int isfriend;
	private long online;
	private double lat;
	private double lng;
	private double distance;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(int isfriend) {
		this.isfriend = isfriend;
	}

	public long getOnline() {
		return online;
	}

	public void setOnline(long online) {
		this.online = online;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * First letter of a section in the friend list, set on its first friend only.
	 */
	public String letter;

	public void setLetter(String letter) {
		this.letter = letter;
	}

	/**
	 * Pictures of the user's latest square posts.
	 */
	private List<String> picLists;

	public List<String> getPicLists() {
		return picLists;
	}

	public void setPicLists(List<String> picLists) {
		this.picLists = picLists;
	}
}

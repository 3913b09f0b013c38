package com.elrara.call.server.model;

import java.util.List;

/**
 * A friend or user profile; a friend list reply carries the friends as its lists.
 */
public class FriendInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private int id;
	private int relationId;
	private String account;
	private String name;
	private String image;
	private String sign;
	private String msg;
	private String birthday;
	private int sex;
	private int age;
	private String province;
	private String city;
	private int status;
	private int isfriend;
	private int invite;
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

	public int getRelationId() {
		return relationId;
	}

	public void setRelationId(int relationId) {
		this.relationId = relationId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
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

	public int getInvite() {
		return invite;
	}

	public void setInvite(int invite) {
		this.invite = invite;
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

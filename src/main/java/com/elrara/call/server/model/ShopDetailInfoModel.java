/*
 * Plain holder for one shop's fields. ResultParse.shop fills every field from a JSON object. That
 * object is either one entry of request 68's module array, collected into the reply's lists, or
 * the module object of requests 69 and 70, filled straight into the reply model. Absent text keys
 * become "", an absent status becomes 0 and absent coordinates become 0.
 */
package com.elrara.call.server.model;

/**
 * A shop; a shop list reply carries them as its lists.
 */
public class ShopDetailInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private int id;
	private String shopName;
	private String image;
	private String detail;
	private String description;
	private String address;
	private String gpsAddress;
	private String phone;
	private String url;
	private String province;
	private String city;
	/**
	 * type1 and type2 are kept as the server's text and are not parsed into numbers here.
	 */
	private String type1;
	private String type2;
	/**
	 * Read with optInt, so a missing or unparseable status arrives as 0.
	 */
	private int status;
	/**
	 * Defaults to 0 when "lat" is absent, the same as lng, so 0 stands both for a real zero
	 * coordinate and for no coordinate sent.
	 */
	private double lat;
	private double lng;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGpsAddress() {
		return gpsAddress;
	}

	public void setGpsAddress(String gpsAddress) {
		this.gpsAddress = gpsAddress;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public String getType1() {
		return type1;
	}

	public void setType1(String type1) {
		this.type1 = type1;
	}

	public String getType2() {
		return type2;
	}

	public void setType2(String type2) {
		this.type2 = type2;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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
}

/*
 * A plain bean that stores each value as given, with no checks. Strings start as null and ints as
 * 0, so an unset age, sex or relationId reads as 0. As a BaseInfoModel it also carries the success
 * flag and error texts of its reply. FriendInfoModel extends it, so a friend profile can be passed
 * wherever a request is expected.
 */
package com.elrara.call.server.model;

/**
 * A friend request: who asks (account, name, image, sign...), its text and relation id, and the local invite state.
 */
public class AddFriendInfoModel extends BaseInfoModel {

	/**
	 * Kept fixed, so adding fields does not make copies cached to files or passed in Intents
	 * unreadable; changing a field's type still would.
	 */
	private static final long serialVersionUID = 1L;

	private int relationId;
	private String account;
	private String name;
	private String image;
	private String sign;
	private String msg;
	private int sex;
	private int age;
	private String province;
	private String city;
	private int invite;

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

	public int getInvite() {
		return invite;
	}

	public void setInvite(int invite) {
		this.invite = invite;
	}
}

package com.elrara.call.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A province with its cities, or a city (no lists). The wheels show toString, the name.
 */
public class AddressModel {

	private String name;

	private List<AddressModel> lists = new ArrayList<AddressModel>();

	public AddressModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<AddressModel> getLists() {
		return lists;
	}

	public void setLists(List<AddressModel> lists) {
		this.lists = lists;
	}

	@Override
	public String toString() {
		return name;
	}
}

// Stand-in for the Baidu location SDK's address of a fix: plain data.
package com.baidu.location;

public class Address {

	public final String address;

	Address(String address) {
		this.address = address;
	}
}

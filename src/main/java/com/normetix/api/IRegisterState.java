/*
 * Callback receiving an account name with an integer registration state.
 */
package com.normetix.api;

public interface IRegisterState {
	void onRegisterCall(String accountName,int state);
}

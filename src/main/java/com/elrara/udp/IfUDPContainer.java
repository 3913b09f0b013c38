/*
 * Callback that receives delivered messages, either as a UDPMsg or as a String.
 */
package com.elrara.udp;

public interface IfUDPContainer {
    public abstract void onMsg(UDPMsg msg);
	public abstract void onMsg(String msg);
}

package com.elrara.call.server.model;

/**
 * The notify server's answer to a heartbeat (UDP packet type 1); it carries nothing of its own.
 */
public class HeartBeatInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;
}

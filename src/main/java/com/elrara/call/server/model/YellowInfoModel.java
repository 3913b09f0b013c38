package com.elrara.call.server.model;

/**
 * Reply to the yellow page list.
 */
public class YellowInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

}

/*
 * Adds only a serialVersionUID to BaseInfoModel; ErrorParse.getInfo uses it for id 57.
 */
package com.elrara.call.server.model;

public class DeletFriendInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = -8689716098830821509L;

}

/*
 * Adds only a serialVersionUID to BaseInfoModel; ErrorParse.getInfo uses it for id 31.
 */
package com.elrara.call.server.model;

public class TuchaoInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 4387758972901648276L;

}

/*
 * Adds only a serialVersionUID to BaseInfoModel; ErrorParse.getInfo uses it for id 64.
 */
package com.elrara.call.server.model;

public class EndCallInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = -343999860132832436L;

}

/*
 * Adds no fields to BaseInfoModel; ErrorParse.getInfo creates it for request id 9.
 */
package com.elrara.call.server.model;

public class ModitifyInfoModel extends BaseInfoModel {

}

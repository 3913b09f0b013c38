/*
 * Adds no fields or behaviour to MsgInfoModel; it serves only as a distinct type.
 */
package com.elrara.call.server.model;

public class PullInfoModel extends MsgInfoModel {

}

/*
 * Callback that receives each parsed or failure model from ResultHandler.
 */
package com.elrara.call.server.parse;

import com.elrara.call.server.model.BaseInfoModel;

public interface ResultHandlerInter {
	public void handleMessageInter(BaseInfoModel mBaseInfoModel);
}

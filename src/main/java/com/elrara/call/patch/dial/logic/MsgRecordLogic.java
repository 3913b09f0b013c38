/*
 * Lazily created singleton whose queryMsgCursor fetches the message list cursor from MsgDBImpl;
 * any failure is printed and rethrown as an IllegalArgumentException carrying the caught
 * exception's cause, which may be null.
 */
package com.elrara.call.patch.dial.logic;

import android.content.Context;
import android.database.Cursor;

import com.elrara.call.db.MsgDBImpl;

public class MsgRecordLogic {
	private static MsgRecordLogic msgRecordLogic;

	public static MsgRecordLogic getInstance() {
		synchronized (MsgRecordLogic.class) {
			if (msgRecordLogic == null) {
				msgRecordLogic = new MsgRecordLogic();
			}
		}
		return msgRecordLogic;
	}

	public Cursor queryMsgCursor(Context mContext)  {
		try {
			return MsgDBImpl.getInstance(mContext).getMsgList();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException("[queryMsgCursor]",e.getCause());
		}
	}
}

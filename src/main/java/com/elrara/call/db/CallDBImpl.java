/*
 * Concrete IMDBHelper opened from a Context that adds nothing to the helper's behavior.
 */
package com.elrara.call.db;

import android.content.Context;

public class CallDBImpl extends IMDBHelper {

	public CallDBImpl(Context context) {
		super(context);
	}

}

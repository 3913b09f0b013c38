package com.elrara.call.share;

/**
 * Told when a share has been made (the share bonus may then be claimed).
 */
public interface ShareComplete {
	public void shareComplete();
}

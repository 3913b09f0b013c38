/*
 * Checks that UploadService, started with the upload action once the account is marked new and
 * given the upload URL from resources, sends and deletes a small log from the logs folder while a
 * 60 KB one stays.
 */
package com.elrara.call.comm.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elrara.call.comm.ErrorLogic;
import com.elrara.sip.Account;
import com.valvatro.call.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

	/**
	 * Writes size 'x' characters into the logs folder under ErrorLogic.ERROR_PATH, creating the
	 * folder first, and returns the file.
	 */
	static File log(String name, int size) throws Exception {
		File dir = new File(ErrorLogic.ERROR_PATH + "/logs");
		dir.mkdirs();
		File f = new File(dir, name);
		FileWriter w = new FileWriter(f);
		for (int i = 0; i < size; i++) {
			w.write('x');
		}
		w.close();
		return f;
	}

	@Test
	public void uploadsTheSmallLogsAndKeepsTheLargeOne() throws Exception {
		ServerTestSupport.server();
		Context context = ServerTestSupport.context();
		// as WelcomeActivity sets the upload side
		Account.getInstance().setNew(context, true);
		Account.getInstance().setUploadurl(context, context.getString(com.valvatro.call.R.string.ip));
		File small = log("error_1.txt", 100);
		File large = log("debug_2.txt", 60 * 1024);
		Robolectric.buildService(UploadService.class, new Intent("com.elrara.call.upload")).create()
				.startCommand(0, 1);
		// Polls for at most 150 rounds, 15 s of looper time, and stops as soon as the small file
		// is gone; the real sleep gives threads outside the looper time to work.
		for (int i = 0; i < 150 && small.exists(); i++) {
			// the scan starts a second after the start, on the looper clock
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertFalse("uploaded and deleted", small.exists());
		assertTrue("over 50 KB stays", large.exists());
	}
}

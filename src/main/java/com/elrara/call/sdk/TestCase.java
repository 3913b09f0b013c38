/*
 * Runs each server request through RequestImpl and blocks the test thread until the reply comes
 * back on mHandler. The handler passes the reply to ResultParse, then sets replied and notifies.
 * setUp stores the test thread, and that thread object serves as the one monitor that each test
 * waits on and the handler notifies. Every test uses the same wait-until-replied loop after
 * sending its request.
 */
package com.elrara.call.sdk;

import android.os.Handler;
import android.os.Message;
import android.test.AndroidTestCase;

import com.elrara.call.server.parse.ResultParse;
import com.elrara.call.server.request.RequestImpl;

import org.json.JSONException;

public class TestCase extends AndroidTestCase {
	
	/**
	 * Thread that ran setUp; mHandler synchronizes on the same object, so waits and notifies meet
	 * on one monitor.
	 */
	private Thread currentThread;
	/**
	 * Set only by mHandler while holding the monitor; the wait loop checks it, so a notify that
	 * comes before the wait, or an early wakeup, does not end the test too soon.
	 */
	private boolean replied;


	protected void setUp() throws Exception {
		super.setUp();
		currentThread = Thread.currentThread();
	}
	
	public void testLogin(){
		RequestImpl.login(getContext(), mHandler, "10000000001","PASSWORD");
		try {
			synchronized (currentThread) {
				// Returns only once mHandler has handled the reply; a reply that never comes leaves the
				// test waiting.
				while (!replied) {
					currentThread.wait();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void testUserInfo(){
		RequestImpl.queryUserInfo(getContext(), mHandler, "10000000001", "PASSWORD");
		try {
			synchronized (currentThread) {
				while (!replied) {
					currentThread.wait();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void testLocation(){
		RequestImpl.getLocation(getContext(), mHandler, "10000000001");
		try {
			synchronized (currentThread) {
				while (!replied) {
					currentThread.wait();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void testLocations(){
		// Two numbers joined by a comma in a single string, so one request asks for several
		// locations.
		RequestImpl.getLocation(getContext(), mHandler, "10000000001,10000000002");
		try {
			synchronized (currentThread) {
				while (!replied) {
					currentThread.wait();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void testSettings(){
		RequestImpl.settingRequest(getContext(), mHandler);
		try {
			synchronized (currentThread) {
				while (!replied) {
					currentThread.wait();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
	public void testOutLink(){
		RequestImpl.outLinkListInfo(getContext(), mHandler);
		try {
			synchronized (currentThread) {
				while (!replied) {
					currentThread.wait();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Receives each request's reply: msg.obj is turned into a string and msg.what is passed to
	 * ResultParse as the request kind.
	 */
	private Handler mHandler = new Handler(){
		
		
		
		public void handleMessage(Message msg) {
			try {
				ResultParse.getResult(getContext(), msg.obj.toString(), msg.what);
			} catch (JSONException e) {
				// A JSON failure is only printed, so the waiting test is still released below.
				e.printStackTrace();
			}
			synchronized (currentThread) {
				replied = true;
				currentThread.notify();
			}
			
		};
		
	};
	
}

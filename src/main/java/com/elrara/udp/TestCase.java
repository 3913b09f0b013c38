/*
 * Android test case that starts the UDP SDK in setUp, retrying with the port moved up by 20 each
 * time, as the activity does. testUdp only sleeps 300000 ms (five minutes) so the SDK threads can
 * run meanwhile. The Handler overrides nothing, so messages passed to it are ignored.
 */
package com.elrara.udp;

import android.os.Handler;
import android.test.AndroidTestCase;

import com.elrara.server.impl.AddressUdpSdk;
import com.elrara.server.impl.AddressUdpServer;

import java.net.InetSocketAddress;

public class TestCase extends AndroidTestCase {

	private AddressUdpServer mServer = null;
	private IfUDP mUdpClient;
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		Address mAddress = new Address();
		mAddress.clientPort = 8888;
		mAddress.ip = "203.0.113.10";
		mAddress.serverAddress = new InetSocketAddress("203.0.113.10", 8888);
		mAddress.routerAddress = new InetSocketAddress("203.0.113.10", 8888);
		boolean init = AddressUdpSdk.getInstance().initSdk(mAddress, 65536,
				3000, 3, mHandler);
		for (int i = 0; i < 5 && !init; i++) {
			mAddress.clientPort += 20;
			init = AddressUdpSdk.getInstance().initSdk(mAddress, 65536, 3000, 3,
					mHandler);
		}
		mServer = AddressUdpSdk.getInstance().getAddressUdpServer();
		mUdpClient = AddressUdpSdk.getInstance().getUdpClient();
		
	}

	public void testUdp(){
		try {
			Thread.sleep(300000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private	Handler mHandler = new Handler() {
	};
}

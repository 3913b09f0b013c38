/*
 * Demo activity that starts the UDP SDK in onCreate, then sends two JSON packets through the
 * server object: one with packettype 2 carrying account credentials and one with packettype 1 as a
 * heartbeat. Incoming messages reach mHandler, which parses msg.obj as JSON and branches on
 * packettype. Type 1 starts the heartbeat, and type 3 accepts a friend request using
 * module.relationId.
 */
package com.elrara.udp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.elrara.call.server.request.RequestImpl_IM;
import com.elrara.server.impl.AddressUdpSdk;
import com.elrara.server.impl.AddressUdpServer;

import java.net.InetSocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity{
	private AddressUdpServer mServer = null;
	private IfUDP mUdpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		num = (EditText) findViewById(R.id.num);
		Address mAddress = new Address();
		mAddress.clientPort = 8888;
		mAddress.ip = "203.0.113.20";
		mAddress.serverAddress = new InetSocketAddress("203.0.113.10", 8888);
		mAddress.routerAddress = new InetSocketAddress("203.0.113.10", 8888);
		// mHandler is a field initializer, so it already exists when onCreate runs and can be
		// passed in here.
		boolean init = AddressUdpSdk.getInstance().initSdk(mAddress, 65536,
				3000, 3, mHandler);
		// If init fails, up to five more tries follow, each moving the port up by 20: 8908, 8928
		// and so on, up to 8988. The code then carries on whether or not the last try worked.
		for (int i = 0; i < 5 && !init; i++) {
			mAddress.clientPort += 20;
			init = AddressUdpSdk.getInstance().initSdk(mAddress, 65536, 3000, 3,
					mHandler);
		}
		mServer = AddressUdpSdk.getInstance().getAddressUdpServer();
		mUdpClient = AddressUdpSdk.getInstance().getUdpClient();
		JSONObject writer = new JSONObject();
		try {
			writer.put("packettype", 2);
			writer.put("account", "13800000000");
			writer.put("password", "PASSWORD_PLACEHOLDER");
			writer.put("agent", "example_agent");
			writer.put("lat", Double.parseDouble("0.2"));
			writer.put("lng", Double.parseDouble("0.2"));
			writer.put("round", Double.parseDouble("0.2"));
			mServer.sendMsg(writer.toString());
			
			System.err.println(writer.toString());
			
			JSONObject writer1 = new JSONObject();
			writer1.put("packettype", 1);
			writer1.put("account", "13800000000");
			writer1.put("lat", Double.parseDouble("0.2"));
			writer1.put("lng", Double.parseDouble("0.2"));
			writer1.put("round", Double.parseDouble("0.2"));
			mServer.sendHeatBeat(writer1.toString());
			System.err.println(writer1.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private EditText num;
	public void addfriend(View v){
		RequestImpl_IM.addFriend(MainActivity.this, mHandler, "13800000000", "PASSWORD_PLACEHOLDER", "13900000001", "", "");
	}
	
	private	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			System.out.println("[handleMessage]" + msg.obj.toString());
			try {
				// msg.obj must hold JSON object text; parse errors end up in the catch below and
				// the message is dropped.
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				if (!jsonObject.isNull("packettype")) {
					int packettype = jsonObject.getInt("packettype");
					if (packettype == 1) {
		                mServer.getHServer().startHeartBeat("");
					}	
					if (packettype == 3) {//好友请求，接受
						// Needs a "module" object with an int "relationId"; if either is missing,
						// a JSONException is thrown and the friend request is not accepted.
						int relationId = jsonObject.getJSONObject("module").getInt("relationId");
						RequestImpl_IM.acceptFriend(MainActivity.this, mHandler, "13800000000", "PASSWORD_PLACEHOLDER", relationId, "我是android");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		};
	};
}

/*
 * Holds one shared instance, created lazily under the class lock, whose TaskQueue is built with a
 * count of four; addRequest hands each ConnectionTask to that queue.
 */
package com.server.http;

import com.server.threadpool.TaskQueue;

public final class ConnectionLogic {
	private TaskQueue requestQueue;
	private static ConnectionLogic instance;
	private static final int MAXCOUNT = 4;

	private ConnectionLogic() {
		requestQueue = new TaskQueue(MAXCOUNT);

	}

	/**
	 * 单例
	 * 
	 * @return ConnectionLogic实例
	 */
	public static synchronized ConnectionLogic getInstance() {
		if (instance == null) {
			instance = new ConnectionLogic();
		}
		return instance;
	}

	/**
	 * 添加请求
	 * 
	 * @param req
	 */
	public void addRequest(ConnectionTask req) {
		if (requestQueue != null) {
			requestQueue.addTask(req);
		}
	}

}

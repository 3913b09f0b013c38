package com.server.threadpool;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A task run by TaskQueue on one of its workers, with a timeout timer around the run.
 */
public interface TaskObject {
	public void runTask();

	public void onCancelTask();

	public void onTaskResponse(int msgId);

	public void setTimer(Timer timer);

	public void setTimeoutTask(TimerTask timeoutTask);

	public void startTimeoutTimer();

	public void stopTimeoutTimer();
}

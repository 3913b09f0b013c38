package com.server.threadpool;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs added tasks in order on at most maxCount worker threads; each run is guarded by a timeout
 * timer that answers the task with onTaskResponse(2).
 */
public class TaskQueue {
	private final LinkedList<TaskObject> tasks = new LinkedList<TaskObject>();
	private final Timer timer = new Timer("TaskQueue-timer", true);
	private final int maxCount;
	private int workers = 0;

	public TaskQueue(int maxCount) {
		this.maxCount = maxCount > 0 ? maxCount : 1;
	}

	public void addTask(TaskObject task) {
		if (task == null) {
			return;
		}
		synchronized (tasks) {
			tasks.add(task);
			// a new worker only while fewer than maxCount run
			if (workers < maxCount) {
				workers++;
				new Worker().start();
			}
		}
	}

	private TaskObject nextTask() {
		synchronized (tasks) {
			TaskObject task = tasks.poll();
			if (task == null) {
				workers--;
			}
			return task;
		}
	}

	private void runTask(final TaskObject task) {
		task.setTimer(timer);
		task.setTimeoutTask(new TimerTask() {
			@Override
			public void run() {
				task.onTaskResponse(2); // 超时
			}
		});
		task.startTimeoutTimer();
		try {
			task.runTask();
		} finally {
			task.stopTimeoutTimer();
		}
	}

	private class Worker extends Thread {
		Worker() {
			super("TaskQueue-worker");
		}

		@Override
		public void run() {
			TaskObject task;
			while ((task = nextTask()) != null) {
				try {
					runTask(task);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}

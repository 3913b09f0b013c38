/*
 * Shared heartbeat state and scheduling. enableHeartbeat starts a Timer thread that calls the
 * subclass's onTimer, sleeps timerInterval milliseconds and repeats until disableHeartbeat or
 * finalizer closes it. lostHBCounter is volatile because the timer thread and the thread that
 * handles acks both write it.
 */
package com.elrara.heartbeat;

/**
 * 心跳类
 * 
 */
public abstract class Heartbeat
{
	protected boolean isEnabled = false;// 是否允许心跳流程
	protected IfHBOwner owner;// 心跳对象的拥有者
	protected String self;// 本端
	protected String peer;// 心跳对方
	protected byte maxLostNum; // 最大允许的丢失心跳次数
	protected volatile byte lostHBCounter;// 丢失心跳的计数器
	protected int timerInterval;// 心跳间隔,单位毫秒

	protected Timer timer;// 定时器

	public Heartbeat()
	{
	}

	public Heartbeat(IfHBOwner owner, String self, String peer)
	{
		this.owner = owner;
		this.self = self;
		this.peer = peer;

		this.timerInterval = HeartbeatConst.HEARTBEAT_DEFAULT_INTERVAL;
		this.maxLostNum = HeartbeatConst.HEARTBEAT_DEFAULT_LOSTNUM;
		this.isEnabled = false;
		this.lostHBCounter = 0;

	}

	/**
	 * 请求发送心跳
	 * 
	 * @return
	 */
	public boolean enableHeartbeat(String msg)
	{
		// Resetting the count gives a re-enabled heartbeat its full allowance of missed pulses.
		// Calling again while enabled keeps the existing thread instead of starting a second one.
		lostHBCounter = 0;
		this.self = msg;

		if (!isEnabled)
		{
			timer = new Timer(timerInterval);
			isEnabled = true;
		}

		return isEnabled;
	}

	/**
	 * 关闭心跳
	 * 
	 * @return
	 */
	public boolean disableHeartbeat()
	{
		boolean result = false;
		if (isEnabled)
		{
			// close only clears the loop flag, so the thread is not interrupted and exits at its
			// next loop check.
			timer.close();
			timer = null;
		}
		isEnabled = false;
		result = (!isEnabled);

		return result;
	}

	/**
	 * 设置心跳间隔
	 * 
	 * @param val
	 */
	public void setTimerIntervalVal(int val)
	{
		this.timerInterval = val;
	}

	/**
	 * 设置最大丢失次数
	 * 
	 * @param val
	 */
	public void setMaxLostNum(byte val)
	{
		this.maxLostNum = val;
	}

	/**
	 * 析构函数
	 */
	public void finalizer()
	{
		if (timer != null)
		{
			timer.close();
		}

	}

	public abstract void onTimer();

	/**
	 * 定时线程类,定期轮询
	 * 
	 */
	public class Timer extends Thread
	{
		private int interval = 3000;
		private volatile boolean isRunning = true;

		public Timer(int interval)
		{
			this.interval = interval;

			// The thread starts here, so the first onTimer call happens at once, before any sleep.
			start();
		}

		/**
		 * 线程执行体
		 */
		public void run()
		{
			while (isRunning)
			{
				// Any exception from onTimer or sleep is swallowed, so the loop keeps running.
				try
				{
					onTimer();
					// Reads the enclosing timerInterval on every pass, so a value set by
					// setTimerIntervalVal takes effect from the next sleep.
					sleep(timerInterval);
				}
				catch (Exception e)
				{
				}
			}
		}

		public void close()
		{
			isRunning = false;
		}
	}
}

/*
 * Runs one background thread that polls every sleep interval and sends a device.heartbeat message
 * through the configured sender at most once per beat interval, but only while started and
 * beating. start creates the thread if none is running and resumes beating; stop pauses beating
 * and interrupts the thread. pauseBeating and resumeBeating also track a session id: resuming with
 * no id yet, or after a pause longer than the session duration, draws a fresh random UUID.
 * setMessageSender must be called before the first beat, because sendHeartbeat uses the sender
 * without a null check.
 */
package com.fenredor.data.client.whalesdk.impl;

import com.fenredor.data.client.message.IMessageSender;
import com.fenredor.data.client.utils.Logger;
import com.fenredor.data.client.whalesdk.IWhaleSDK;
import com.fenredor.data.client.whalesdk.RoleInfo;
import com.fenredor.data.client.whalesdk.utils.JSONUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Heartbeat implements Runnable
{
	private static final int DEFAULT_SESSION_DURATION_SECONDS = 30;
	private static final int DEFAULT_SLEEP_DURATION_SECONDS = 5;
	private static final int DEFAULT_BEAT_DURATION_SECONDS = 300;
	private static final String HEARTBEAT_THREAD = "Heartbeat_Thread";

	private static final Logger logger = new Logger(Heartbeat.class.getName());

	private IWhaleSDK whaleSDK = null;
	private IMessageSender messageSender = null;
	private String sessionId = null;
	private Thread workThread = null;

	private boolean started = false;
	private boolean beating = false;
	private long lastHeartbeatTime = 0L;
	private long lastPauseTime = 0L;
	private int beatDurationSeconds = DEFAULT_BEAT_DURATION_SECONDS;
	private int sessionDurationSeconds = DEFAULT_SESSION_DURATION_SECONDS;
	private int sleepDurationSeconds = DEFAULT_SLEEP_DURATION_SECONDS;

	public Heartbeat(IWhaleSDK whaleSDK)
	{
		this.whaleSDK = whaleSDK;
	}

	public int getSessionDurationSeconds()
	{
		return this.sessionDurationSeconds;
	}

	public void setSessionDurationSeconds(int sessionDurationSeconds)
	{
		// Non-positive values fall back to the default instead of being stored, so 0 becomes 30.
		// The sleep and beat setters follow the same rule.
		this.sessionDurationSeconds = (sessionDurationSeconds <= 0 ? DEFAULT_SESSION_DURATION_SECONDS : sessionDurationSeconds);
	}

	public int getSleepDurationSeconds()
	{
		return this.sleepDurationSeconds;
	}

	public void setSleepDurationSeconds(int sleepDurationSeconds)
	{
		this.sleepDurationSeconds = (sleepDurationSeconds <= 0 ? DEFAULT_SLEEP_DURATION_SECONDS : sleepDurationSeconds);
	}

	public int getBeatDurationSeconds()
	{
		return this.beatDurationSeconds;
	}

	public void setBeatDurationSeconds(int durationSeconds)
	{
		this.beatDurationSeconds = (durationSeconds <= 0 ? DEFAULT_BEAT_DURATION_SECONDS : durationSeconds);
	}

	@Override
	public void run()
	{
		try
		{
			// An interrupt that arrives during sleep surfaces as InterruptedException, which ends
			// run through the catch below.
			while (!Thread.currentThread().isInterrupted())
			{
				// started is checked as well as beating, so the loop idles after stop without
				// sending anything.
				if ((this.started) && (isBeating()) && (isTimeToBeat()))
				{
					// A JSON error skips only this beat. Any other exception leaves the loop and
					// ends the thread.
					try
					{
						sendHeartbeat();
					}
					catch (JSONException jsonEx)
					{
						logger.e("error when Heartbeat.sendHeartbeat()", jsonEx);
					}
				}
				// The interval is re-read on every pass, so a new sleep setting applies from the
				// next cycle; with the default of 5 the loop checks every 5000 ms.
				Thread.sleep(getSleepDurationSeconds() * 1000);
			}
		}
		catch (InterruptedException e)
		{
			logger.e("thread[Heartbeat_Thread] has been interrupted");
		}
		catch (Exception e)
		{
			logger.e("error in thread[Heartbeat_Thread]", e);
		}
	}

	public IMessageSender getMessageSender()
	{
		return this.messageSender;
	}

	public void setMessageSender(IMessageSender messageSender)
	{
		this.messageSender = messageSender;
	}

	public synchronized void start()
	{
		if (!this.started)
		{
			// A second start while already started creates no new thread and only resumes beating.
			this.workThread = new Thread(this, HEARTBEAT_THREAD);
			this.workThread.start();
			this.started = true;
		}
		resumeBeating();
	}

	public synchronized void stop()
	{
		if (this.started)
		{
			pauseBeating();
			// A later start creates a new Thread, since a Java Thread cannot be started twice.
			this.workThread.interrupt();
			this.started = false;
		}
	}

	private void sendHeartbeat() throws JSONException
	{
		RoleInfo role = this.whaleSDK.getRole();
		// With no role, nothing is sent and the time is not updated, so the next poll tries again.
		if (role != null)
		{
			JSONObject content = JSONUtil.buildJSONObject("msgType", "device.heartbeat", "role", role);
			this.messageSender.send(content.toString());
			this.lastHeartbeatTime = System.currentTimeMillis();
		}
	}

	private boolean isTimeToBeat()
	{
		long currentTime = System.currentTimeMillis();
		// lastHeartbeatTime starts at 0, so the first check after start is true and a beat goes
		// out on the first poll. After that, with the default of 300, more than 300000 ms must
		// pass before the next beat.
		return currentTime - this.lastHeartbeatTime > getBeatDurationSeconds() * 1000;
	}

	public synchronized void resumeBeating()
	{
		if (!isBeating())
		{
			// For example, after a pause at time t with the default 30 s, resuming at t+20 s keeps
			// the old id, while resuming at t+31 s gets a new one.
			if ((getSessionId() == null) || (System.currentTimeMillis() - this.lastPauseTime > getSessionDurationSeconds() * 1000))
			{
				setSessionId(UUID.randomUUID().toString());
			}
			setBeating(true);
		}
	}

	public synchronized void pauseBeating()
	{
		if (isBeating())
		{
			// The pause time is stored so resumeBeating can tell whether the session has expired.
			this.lastPauseTime = System.currentTimeMillis();
			setBeating(false);
		}
	}

	public synchronized boolean isBeating()
	{
		return this.beating;
	}

	public synchronized void setBeating(boolean beating)
	{
		this.beating = beating;
	}

	public synchronized String getSessionId()
	{
		return this.sessionId;
	}

	public synchronized void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}
}

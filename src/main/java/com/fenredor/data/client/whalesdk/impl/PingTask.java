/*
 * Runs a ping against the host held in its NetworkDelay on a background thread and reports the
 * result as a network.delay JSON message through the given sender. Nothing is returned to the UI
 * thread, and any failure is only logged as a warning.
 */
package com.fenredor.data.client.whalesdk.impl;

import android.os.AsyncTask;

import com.fenredor.data.client.message.IMessageSender;
import com.fenredor.data.client.utils.Logger;
import com.fenredor.data.client.whalesdk.utils.NetworkDelay;
import com.fenredor.data.client.whalesdk.utils.Ping;

import org.json.JSONObject;

public class PingTask extends AsyncTask {
	private static final String CATCH_UNEXPECT_EXCEPTION = "catch unexpect exception";
	private static final Logger logger = new Logger(PingTask.class.getName());

	private NetworkDelay networkDelay = null;

	private IMessageSender messageSender = null;


	public PingTask(NetworkDelay networkDelay, IMessageSender messageSender) {
		this.networkDelay = networkDelay;
		this.messageSender = messageSender;
	}

	public NetworkDelay getNetworkDelay() {
		return networkDelay;
	}

	public void setNetworkDelay(NetworkDelay networkDelay) {
		this.networkDelay = networkDelay;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		try {
			Ping.ping(this.networkDelay);

			int delay = 0;
			// delay stays 0 when the ping did not pass, so the delay string is parsed only on
			// success. A non-numeric delay throws, is caught below, and nothing is sent.
			if (this.networkDelay.getIsPassed()) {
				delay = Integer.valueOf(this.networkDelay.getDelay()).intValue();
			}

			JSONObject pingMsg = new JSONObject();
			pingMsg.put("msgType", "network.delay");
			pingMsg.put("serverHost", this.networkDelay.getServerHost());
			pingMsg.put("isPingPassed", this.networkDelay.getIsPassed());
			pingMsg.put("delay", delay);
			pingMsg.put("lostPackage", this.networkDelay.getLostPackage());

			this.messageSender.send(pingMsg.toString());
		} catch (Exception e) {
			// Only the exception message is logged, appended directly after the fixed text with no
			// separator.
			logger.w(new StringBuilder().append(CATCH_UNEXPECT_EXCEPTION).append(e.getMessage()).toString());
		}

		return null;
	}
}

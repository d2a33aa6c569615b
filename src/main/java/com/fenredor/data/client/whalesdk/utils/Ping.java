package com.fenredor.data.client.whalesdk.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the system ping against the NetworkDelay's host and fills it from ping's summary.
 */
public class Ping {
	private static final String PING_COUNT = "3";
	private static final String PING_DEADLINE_SECONDS = "10";
	// "3 packets transmitted, 3 received, 0% packet loss, time 2003ms"
	private static final Pattern LOSS = Pattern.compile("([0-9.]+%) packet loss");
	// "rtt min/avg/max/mdev = 0.031/0.045/0.060/0.012 ms" (toybox: "round-trip min/avg/max = ...")
	private static final Pattern RTT = Pattern.compile("min/avg/max\\S* = [0-9.]+/([0-9.]+)/");
	
	/**
	 * Sets the loss as "N%" and the delay as the average round trip in whole milliseconds. With no
	 * summary (the host did not resolve) the loss is "100%", so the ping counts as not passed.
	 */
	public static void ping(NetworkDelay networkDelay) throws IOException, InterruptedException {
		Process process = new ProcessBuilder("ping", "-c", PING_COUNT, "-w", PING_DEADLINE_SECONDS,
				networkDelay.getServerHost()).redirectErrorStream(true).start();
		String lostPackage = "100%";
		String delay = null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher loss = LOSS.matcher(line);
				if (loss.find()) {
					lostPackage = loss.group(1);
				}
				Matcher rtt = RTT.matcher(line);
				if (rtt.find()) {
					delay = String.valueOf(Math.round(Double.parseDouble(rtt.group(1))));
				}
			}
		} finally {
			reader.close();
		}
		process.waitFor();
		
		networkDelay.setLostPackage(lostPackage);
		networkDelay.setDelay(delay);
	}
}

/*
 * Holds one server host's network check: the delay text, the packet-loss percentage and a pass
 * flag. setLostPackage takes text such as "12.5%", stores 12.5 and sets the pass flag at the same
 * time.
 */
package com.fenredor.data.client.whalesdk.utils;

public class NetworkDelay {
	private String   delay;
	private float    lostPackage;
	private boolean  isPassed;
	private String serverHost;
	
	public NetworkDelay(String host){
		this.setServerHost(host);
	}
	public NetworkDelay() {
		
	}
	public String getServerHost() {
		return serverHost;
	}
	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}
	public String getDelay() {
		return delay;
	}
	public void setDelay(String delay) {
		this.delay = delay;
	}
	public float getLostPackage() {
		return lostPackage;
	}
	public void setLostPackage(String lostPackage) {
		// The pass flag is set before the text is checked: only "100%" fails, so null, empty or
		// malformed text counts as passed.
		if("100%".equalsIgnoreCase(lostPackage)){
			isPassed = false;
		}else{
			isPassed = true;
		}
		if(lostPackage == null || lostPackage.length()<=0){
			return;
		}
		// Text that does not end in "%" leaves the stored loss unchanged; "25%" becomes 25.0.
		if(!"%".equals(lostPackage.substring(lostPackage.length()-1))){
			return;
		}
		lostPackage = lostPackage.substring(0, lostPackage.length()-1);
		try {
			this.lostPackage = Float.valueOf(lostPackage);
		} catch (NumberFormatException e) {
			// keep the previous value when the percentage is not a number
		}
	}
	public boolean getIsPassed() {
		return isPassed;
	}
	/**
	 * This overrides the flag set by setLostPackage until that method is called again.
	 */
	public void setIsPassed(boolean pass) {
		this.isPassed = pass;
	}
}

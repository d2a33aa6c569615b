/*
 * Adds the gain channel to the fields of VirtualCurrencyInfo; passed to onVirtualCurrencyGain.
 */
package com.fenredor.data.client.whalesdk;

/**
 * Virtual currency a role gained without paying.
 */
public class VirtualCurrencyGainInfo extends VirtualCurrencyInfo {
	private String gainChannel;
	private String gainChannelType;
	
	public String getGainChannel() {
		return gainChannel;
	}
	
	public void setGainChannel(String gainChannel) {
		this.gainChannel = gainChannel;
	}
	
	public String getGainChannelType() {
		return gainChannelType;
	}
	
	public void setGainChannelType(String gainChannelType) {
		this.gainChannelType = gainChannelType;
	}
}

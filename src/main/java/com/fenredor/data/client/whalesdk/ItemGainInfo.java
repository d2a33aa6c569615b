/*
 * Holds the facts of items a role gained, passed to onItemGain. It has the same fields as
 * ItemConsumeInfo, with a gain channel in place of the consume channel.
 */
package com.fenredor.data.client.whalesdk;

import java.util.Map;

/**
 * Items a role gained.
 */
public class ItemGainInfo {
	private int amount;
	private String itemName;
	private String itemType;
	/**
	 * As an int, this defaults to 0 when never set, so an unset total cannot be told apart from
	 * zero.
	 */
	private int itemTotal;
	private String gainChannel;
	private String gainChannelType;
	/**
	 * The setter keeps the map it is given rather than a copy.
	 */
	private Map<String, String> ext;
	
	public int getAmount() {
		return amount;
	}
	
	public void setAmount(int amount) {
		this.amount = amount;
	}
	
	public String getItemName() {
		return itemName;
	}
	
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	
	public String getItemType() {
		return itemType;
	}
	
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	
	public int getItemTotal() {
		return itemTotal;
	}
	
	public void setItemTotal(int itemTotal) {
		this.itemTotal = itemTotal;
	}
	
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
	
	public Map<String, String> getExt() {
		return ext;
	}
	
	public void setExt(Map<String, String> ext) {
		this.ext = ext;
	}
}

/*
 * Holds the facts of items a role used up, passed to onItemConsume; the setters do no checks.
 */
package com.fenredor.data.client.whalesdk;

import java.util.Map;

/**
 * Items a role used up; the amount is sent negative.
 */
public class ItemConsumeInfo {
	/**
	 * The caller sets a plain count here.
	 */
	private int amount;
	private String itemName;
	private String itemType;
	/**
	 * The int fields default to 0 when never set, so an unset total reads the same as a total of
	 * zero.
	 */
	private int itemTotal;
	private String consumeChannel;
	private String consumeChannelType;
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
	
	public String getConsumeChannel() {
		return consumeChannel;
	}
	
	public void setConsumeChannel(String consumeChannel) {
		this.consumeChannel = consumeChannel;
	}
	
	public String getConsumeChannelType() {
		return consumeChannelType;
	}
	
	public void setConsumeChannelType(String consumeChannelType) {
		this.consumeChannelType = consumeChannelType;
	}
	
	public Map<String, String> getExt() {
		return ext;
	}
	
	public void setExt(Map<String, String> ext) {
		this.ext = ext;
	}
}

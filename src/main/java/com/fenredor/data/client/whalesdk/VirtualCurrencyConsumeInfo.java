/*
 * Adds what the currency was spent on to the amount, type, total and ext fields of
 * VirtualCurrencyInfo; passed to onVirtualCurrencyConsume.
 */
package com.fenredor.data.client.whalesdk;

/**
 * Virtual currency a role spent, and on what.
 */
public class VirtualCurrencyConsumeInfo extends VirtualCurrencyInfo {
	private String itemName;
	/**
	 * The name is kept as it stands; the value defaults to 0 when never set.
	 */
	private int itmeNum;
	private String itemType;
	
	public String getItemName() {
		return itemName;
	}
	
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	
	public int getItmeNum() {
		return itmeNum;
	}
	
	public void setItmeNum(int itmeNum) {
		this.itmeNum = itmeNum;
	}
	
	public String getItemType() {
		return itemType;
	}
	
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
}

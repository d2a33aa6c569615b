/*
 * The base holder for virtual currency facts. On its own it goes to
 * onVirtualCurrencyGainForPurchased along with a separate trade number; the gain and consume
 * classes extend it.
 */
package com.fenredor.data.client.whalesdk;

import java.util.Map;

/**
 * Virtual currency a role bought; the gain and consume infos add their own facts to it.
 */
public class VirtualCurrencyInfo {
	/**
	 * An int, so an unset amount reads as 0.
	 */
	private int amount;
	private String virtualCurrencyType;
	/**
	 * The role's total of this currency, also defaulting to 0.
	 */
	private int virtualCurrencyTotal;
	/**
	 * The setter keeps the map it is given rather than a copy, and subclasses inherit it.
	 */
	private Map<String, String> ext;
	
	public int getAmount() {
		return amount;
	}
	
	public void setAmount(int amount) {
		this.amount = amount;
	}
	
	public String getVirtualCurrencyType() {
		return virtualCurrencyType;
	}
	
	public void setVirtualCurrencyType(String virtualCurrencyType) {
		this.virtualCurrencyType = virtualCurrencyType;
	}
	
	public int getVirtualCurrencyTotal() {
		return virtualCurrencyTotal;
	}
	
	public void setVirtualCurrencyTotal(int virtualCurrencyTotal) {
		this.virtualCurrencyTotal = virtualCurrencyTotal;
	}
	
	public Map<String, String> getExt() {
		return ext;
	}
	
	public void setExt(Map<String, String> ext) {
		this.ext = ext;
	}
}

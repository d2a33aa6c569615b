package com.fenredor.data.client.whalesdk;

import java.util.Map;

/**
 * Virtual currency a role spent, and on what.
 */
public class VirtualCurrencyConsumeInfo {
	private int amount;
	private String virtualCurrencyType;
	private int virtualCurrencyTotal;
	private String itemName;
	private int itmeNum;
	private String itemType;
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
	
	public Map<String, String> getExt() {
		return ext;
	}
	
	public void setExt(Map<String, String> ext) {
		this.ext = ext;
	}
}

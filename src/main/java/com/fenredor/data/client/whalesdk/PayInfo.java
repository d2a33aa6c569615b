/*
 * Holds one finished payment, passed to onPayFinish.
 */
package com.fenredor.data.client.whalesdk;

/**
 * A finished payment.
 */
public class PayInfo {
	private String currency;
	/**
	 * A double, so a value such as 0.1 is kept only as the nearest binary fraction.
	 */
	private double money;
	private String gameTradeNo;
	
	public String getCurrency() {
		return currency;
	}
	
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	public double getMoney() {
		return money;
	}
	
	public void setMoney(double money) {
		this.money = money;
	}
	
	public String getGameTradeNo() {
		return gameTradeNo;
	}
	
	public void setGameTradeNo(String gameTradeNo) {
		this.gameTradeNo = gameTradeNo;
	}
}

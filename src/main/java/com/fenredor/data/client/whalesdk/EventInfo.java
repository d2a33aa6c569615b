/*
 * A plain holder for one custom event, filled by the game and passed to onEvent; it has no logic
 * of its own.
 */
package com.fenredor.data.client.whalesdk;

/**
 * A custom event; a value or body left null is not sent.
 */
public class EventInfo {
	private String eventId;
	private String eventDesc;
	/**
	 * Integer rather than int, so an unset value stays null and is not taken for 0.
	 */
	private Integer eventVal;
	private String eventBody;
	
	public String getEventId() {
		return eventId;
	}
	
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	
	public String getEventDesc() {
		return eventDesc;
	}
	
	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}
	
	public Integer getEventVal() {
		return eventVal;
	}
	
	public void setEventVal(Integer eventVal) {
		this.eventVal = eventVal;
	}
	
	public String getEventBody() {
		return eventBody;
	}
	
	public void setEventBody(String eventBody) {
		this.eventBody = eventBody;
	}
}

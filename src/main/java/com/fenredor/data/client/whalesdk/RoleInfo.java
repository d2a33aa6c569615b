/*
 * Holds one role's facts: the game passes it to onRoleLogin, and getRole hands back a RoleInfo.
 * Every field is text and stays null until set.
 */
package com.fenredor.data.client.whalesdk;

/**
 * A role of the game as it logs in; the level is text, as the game shows it.
 */
public class RoleInfo {
	private String roleId;
	private String roleName;
	private String roleType;
	private String zoneId;
	private String zoneName;
	private String serverId;
	private String serverName;
	/**
	 * Text rather than a number, the same as the String that onRoleLevelUp takes.
	 */
	private String roleLevel;
	/**
	 * Also text, so the game can pass any form it shows.
	 */
	private String roleVipLevel;
	private String gender;
	private String partyName;
	
	public String getRoleId() {
		return roleId;
	}
	
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	
	public String getRoleName() {
		return roleName;
	}
	
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	
	public String getRoleType() {
		return roleType;
	}
	
	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}
	
	public String getZoneId() {
		return zoneId;
	}
	
	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}
	
	public String getZoneName() {
		return zoneName;
	}
	
	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}
	
	public String getServerId() {
		return serverId;
	}
	
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	
	public String getServerName() {
		return serverName;
	}
	
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	public String getRoleLevel() {
		return roleLevel;
	}
	
	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}
	
	public String getRoleVipLevel() {
		return roleVipLevel;
	}
	
	public void setRoleVipLevel(String roleVipLevel) {
		this.roleVipLevel = roleVipLevel;
	}
	
	public String getGender() {
		return gender;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public String getPartyName() {
		return partyName;
	}
	
	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}
}

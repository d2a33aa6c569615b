/*
 * Holds one mission, passed to onMissionBegin, onMissionSuccess or onMissionFail.
 */
package com.fenredor.data.client.whalesdk;

/**
 * A mission; counts left null are not sent.
 */
public class MissionInfo {
	private String missionId;
	private String missionName;
	/**
	 * Integer rather than int, so an unset count is null rather than 0.
	 */
	private Integer doMissionTimes;
	private Integer roleCurrentPower;
	
	public String getMissionId() {
		return missionId;
	}
	
	public void setMissionId(String missionId) {
		this.missionId = missionId;
	}
	
	public String getMissionName() {
		return missionName;
	}
	
	public void setMissionName(String missionName) {
		this.missionName = missionName;
	}
	
	public Integer getDoMissionTimes() {
		return doMissionTimes;
	}
	
	public void setDoMissionTimes(Integer doMissionTimes) {
		this.doMissionTimes = doMissionTimes;
	}
	
	public Integer getRoleCurrentPower() {
		return roleCurrentPower;
	}
	
	public void setRoleCurrentPower(Integer roleCurrentPower) {
		this.roleCurrentPower = roleCurrentPower;
	}
}

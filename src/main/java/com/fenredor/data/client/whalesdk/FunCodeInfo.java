/*
 * Holds the facts of one fun code use, passed to onPrivateFunCodeUse or onPublicFunCodeUse; the
 * setters store values with no checks.
 */
package com.fenredor.data.client.whalesdk;

import java.util.Map;

/**
 * A fun code (gift code) the player used.
 */
public class FunCodeInfo {
	private String code;
	private String codeDesc;
	private String codeType;
	private String batchId;
	/**
	 * The setter keeps the map it is given rather than a copy, so later changes to that map show
	 * up here.
	 */
	private Map<String, String> ext;
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public String getCodeDesc() {
		return codeDesc;
	}
	
	public void setCodeDesc(String codeDesc) {
		this.codeDesc = codeDesc;
	}
	
	public String getCodeType() {
		return codeType;
	}
	
	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}
	
	public String getBatchId() {
		return batchId;
	}
	
	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}
	
	public Map<String, String> getExt() {
		return ext;
	}
	
	public void setExt(Map<String, String> ext) {
		this.ext = ext;
	}
}

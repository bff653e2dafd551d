/*
 * Plain serializable holder for an account record: user identity and token fields, a result code
 * with its description, and a set of URL, time and domain strings. Each getter and setter only
 * reads or writes its own field, with no checks or conversion. Every field starts as null except
 * id, which starts at 0.
 */
package com.belmenex.childrensapp.datas;

import java.io.Serializable;

public class AAAReturnDatas implements Serializable {

	/**
	 * Fixed at 1 so a serialized instance can be read back as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The only numeric field; a value of 0 can mean never set or an actual 0, and the two can't be
	 * told apart.
	 */
	private int id = 0;
	private String userid = null;
	private String password = null;
	private String status = null;
	private String smp_stbid = null;
	private String onlinestatus = null;
	private String usertoken = null;
	private String installflag = null;
	private String wifimac = null;
	private String cpspid = null;
	private String ringLetterPassword = null;
	private String epgdomain = null;
	/**
	 * A String rather than a boolean, so callers compare its text themselves and must allow for
	 * null.
	 */
	private String isReporting = null;

	// Result
	private String returnCode = null;
	/**
	 * Kept as text alongside returnCode; neither is checked or interpreted here.
	 */
	private String description = null;

	private String EPGOfflineUrl = null;
	private String EPGHeartUrl = null;
	/**
	 * Held as a String like the URLs, so any numeric use needs parsing and a null check first.
	 */
	private String EPGHeartTime = null;
	private String EPGBookmarkUrl = null;
	private String TokenUpdateUrl = null;
	/**
	 * Also text; comparing it as a time requires the caller to parse it.
	 */
	private String TokenExpireTime = null;
	private String upgradedomain = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSmp_stbid() {
		return smp_stbid;
	}

	public void setSmp_stbid(String smp_stbid) {
		this.smp_stbid = smp_stbid;
	}

	public String getOnlinestatus() {
		return onlinestatus;
	}

	public void setOnlinestatus(String onlinestatus) {
		this.onlinestatus = onlinestatus;
	}

	public String getUsertoken() {
		return usertoken;
	}

	public void setUsertoken(String usertoken) {
		this.usertoken = usertoken;
	}

	public String getInstallflag() {
		return installflag;
	}

	public void setInstallflag(String installflag) {
		this.installflag = installflag;
	}

	public String getWifimac() {
		return wifimac;
	}

	public void setWifimac(String wifimac) {
		this.wifimac = wifimac;
	}

	public String getCpspid() {
		return cpspid;
	}

	public void setCpspid(String cpspid) {
		this.cpspid = cpspid;
	}

	public String getRingLetterPassword() {
		return ringLetterPassword;
	}

	public void setRingLetterPassword(String ringLetterPassword) {
		this.ringLetterPassword = ringLetterPassword;
	}

	public String getEpgdomain() {
		return epgdomain;
	}

	public void setEpgdomain(String epgdomain) {
		this.epgdomain = epgdomain;
	}

	public String getIsReporting() {
		return isReporting;
	}

	public void setIsReporting(String isReporting) {
		this.isReporting = isReporting;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEPGOfflineUrl() {
		return EPGOfflineUrl;
	}

	/**
	 * The parameter differs from the field only in letter case, so this plain assignment sets the
	 * field without needing this.
	 */
	public void setEPGOfflineUrl(String ePGOfflineUrl) {
		EPGOfflineUrl = ePGOfflineUrl;
	}

	public String getEPGHeartUrl() {
		return EPGHeartUrl;
	}

	public void setEPGHeartUrl(String ePGHeartUrl) {
		EPGHeartUrl = ePGHeartUrl;
	}

	public String getEPGHeartTime() {
		return EPGHeartTime;
	}

	public void setEPGHeartTime(String ePGHeartTime) {
		EPGHeartTime = ePGHeartTime;
	}

	public String getEPGBookmarkUrl() {
		return EPGBookmarkUrl;
	}

	public void setEPGBookmarkUrl(String ePGBookmarkUrl) {
		EPGBookmarkUrl = ePGBookmarkUrl;
	}

	public String getTokenUpdateUrl() {
		return TokenUpdateUrl;
	}

	public void setTokenUpdateUrl(String tokenUpdateUrl) {
		TokenUpdateUrl = tokenUpdateUrl;
	}

	public String getTokenExpireTime() {
		return TokenExpireTime;
	}

	public void setTokenExpireTime(String tokenExpireTime) {
		TokenExpireTime = tokenExpireTime;
	}

	public String getUpgradedomain() {
		return upgradedomain;
	}

	public void setUpgradedomain(String upgradedomain) {
		this.upgradedomain = upgradedomain;
	}
}

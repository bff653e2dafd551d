/*
 * Holds a status, an stbState and an UpdateInfo, each with a plain getter and setter.
 */
package com.belmenex.childrensapp.datas;

public class HeartDatas {

	private int status = 0;

	private int stbState = 0;

	private UpdateInfo updateInfo = null;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStbState() {
		return stbState;
	}

	public void setStbState(int stbState) {
		this.stbState = stbState;
	}

	public UpdateInfo getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(UpdateInfo updateInfo) {
		this.updateInfo = updateInfo;
	}

	/**
	 * Private and empty, so outside code can only pass null or a value taken from getUpdateInfo.
	 */
	private final class UpdateInfo {

	}
}

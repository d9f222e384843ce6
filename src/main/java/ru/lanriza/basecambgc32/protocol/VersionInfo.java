/*
 * Holds a board's version numbers, debug mode, feature bit mask and two identifier byte arrays,
 * all set and read through plain accessors; the two feature checks each test one bit of the mask.
 */
package ru.lanriza.basecambgc32.protocol;

public class VersionInfo {
	public static final int BOARD_FEATURE_3AXIS = 1;

	public static final int BOARD_FEATURE_BAT_MONITORING = 2;

	private int boardVer;
	private int firmwareVer;
	private int debugMode;
	private int boardFeatures;

	private byte[] deviceId;
	private byte[] mcuId;

	public int getBoardVer() {
		return boardVer;
	}

	public void setBoardVer(int boardVer) {
		this.boardVer = boardVer;
	}

	public int getFirmwareVer() {
		return firmwareVer;
	}

	public void setFirmwareVer(int firmwareVer) {
		this.firmwareVer = firmwareVer;
	}

	public int getDebugMode() {
		return debugMode;
	}

	public void setDebugMode(int debugMode) {
		this.debugMode = debugMode;
	}

	public int getBoardFeatures() {
		return boardFeatures;
	}

	public void setBoardFeatures(int boardFeatures) {
		this.boardFeatures = boardFeatures;
	}

	public byte[] getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(byte[] deviceId) {
		this.deviceId = deviceId;
	}

	public byte[] getMcuId() {
		return mcuId;
	}

	public void setMcuId(byte[] mcuId) {
		this.mcuId = mcuId;
	}

	/**
	 * With boardFeatures 3, bit 1 is set and this returns true; with 2 it returns false.
	 * hasBatterryMonitoring tests bit 2 the same way.
	 */
	public boolean hasExpansionBoard() {
		return (boardFeatures & BOARD_FEATURE_3AXIS) > 0;
	}

	public boolean hasBatterryMonitoring() {
		return (boardFeatures & BOARD_FEATURE_BAT_MONITORING) > 0;
	}
}

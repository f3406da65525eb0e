/*
 * Plain stand-in for the Baidu location SDK (com.baidu.location), which is not rebuilt here:
 * the request settings; the values are only kept.
 */
package com.baidu.location;

public class LocationClientOption {

	private boolean openGps;
	private String coorType;
	private int scanSpan;
	private boolean cacheDisabled;
	private int poiNumber;
	private float poiDistance;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disable) {
		this.cacheDisabled = disable;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void setPoiDistance(float poiDistance) {
		this.poiDistance = poiDistance;
	}
}

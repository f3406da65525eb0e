/*
 * Plain stand-in for the Baidu location SDK (com.baidu.location), which is not rebuilt here:
 * one position fix (latitude, longitude in degrees), as handed to BDLocationListener.
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}

/*
 * Plain stand-in for the Baidu location SDK (com.baidu.location), which is not rebuilt here:
 * receives the fixes a LocationClient delivers (on the main thread).
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}

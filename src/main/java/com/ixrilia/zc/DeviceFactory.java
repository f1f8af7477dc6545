package com.ixrilia.zc;

/**
 * Gives the platform's implementations of the library's interfaces.
 */
public class DeviceFactory {

    /**
     * @return false: this build runs on Android.
     */
    static boolean isBlackberry() {
	return false;
    }

    /**
     * @return a new Bluetooth device search.
     */
    public static IDeviceSearch getDeviceSearch() {
	return new AndroidDeviceSearch();
    }
}

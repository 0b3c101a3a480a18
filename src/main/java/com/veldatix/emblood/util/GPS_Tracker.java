/*
 * Everything is read once, in the constructor: it prefers the GPS provider's last known fix, falls
 * back to the network provider's, and records whether either provider is enabled. No updates are
 * requested, so later changes of position are not seen.
 */
package com.veldatix.emblood.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the last known position from the GPS or, failing that, the network provider.
 * canGetLocation() is false when both providers are off.
 */
public class GPS_Tracker {

	boolean canGetLocation = false;
	double latitude, longitude;

	public GPS_Tracker(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (isGPSEnabled || isNetworkEnabled) {
			canGetLocation = true;
			Location location = null;
			if (isGPSEnabled) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location == null && isNetworkEnabled) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			// When a provider is on but no provider has a cached fix, canGetLocation is still true
			// while latitude and longitude keep their default 0.0.
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}

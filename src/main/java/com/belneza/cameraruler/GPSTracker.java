package com.belneza.cameraruler;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GPSTracker {

	public boolean canGetLocation = false;
	private double latitude = 0;
	private double longitude = 0;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null)
			return;
		// GPS first, then the network provider. Only a last known location is used; no updates
		// are requested.
		Location location = lastKnownLocation(locationManager, LocationManager.GPS_PROVIDER);
		if (location == null)
			location = lastKnownLocation(locationManager, LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			canGetLocation = true;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}

	// A disabled provider, a missing permission or an unknown provider all count as no location.
	private static Location lastKnownLocation(LocationManager locationManager, String provider) {
		try {
			if (locationManager.isProviderEnabled(provider))
				return locationManager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
		} catch (IllegalArgumentException e) {
		}
		return null;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}

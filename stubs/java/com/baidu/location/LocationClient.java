// Stand-in for Baidu location LocationClient: start() reports, on the main thread, the newest fix Android's
// LocationManager last had, with city and address from android.location.Geocoder; no fix, no report.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : locationManager.getAllProviders()) {
			try {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		if (last == null) {
			return;
		}
		final BDLocation fix = new BDLocation();
		fix.latitude = last.getLatitude();
		fix.longitude = last.getLongitude();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					List<Address> addresses = new Geocoder(context).getFromLocation(fix.latitude, fix.longitude, 1);
					if (!addresses.isEmpty()) {
						fix.city = addresses.get(0).getLocality();
						fix.addrStr = addresses.get(0).getAddressLine(0);
					}
				} catch (IOException e) {
					// no address: the fix is reported without one
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						for (BDLocationListener listener : listeners) {
							listener.onReceiveLocation(fix);
						}
					}
				});
			}
		}.start();
	}
}

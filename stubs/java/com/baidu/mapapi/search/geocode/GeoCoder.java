// Stand-in for Baidu search GeoCoder: reverse geocoding through android.location.Geocoder (with the context
// given to SDKInitializer) on a background thread; the answer goes to the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns nothing here, whereas Baidu's reverseGeoCode returns a boolean saying whether the
	 * request was sent.
	 */
	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.location);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					List<Address> addresses = new Geocoder(SDKInitializer.getContext())
							.getFromLocation(result.location.latitude, result.location.longitude, 1);
					if (addresses.isEmpty()) {
						result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
					} else {
						result.address = addresses.get(0).getAddressLine(0);
					}
				} catch (IOException e) {
					result.error = SearchResult.ERRORNO.NETWORK_ERROR;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetReverseGeoCodeResult(result);
					}
				});
			}
		}.start();
	}
}

/*
 * On save, geocodes the typed address and passes the result back to the caller with
 * setResult(RESULT_OK); back finishes without a result. Empty input shows a toast and keeps the
 * screen open.
 */
package com.gallanor.app.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.gallanor.app.AppContex;
import com.gallanor.app.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.List;

/**
 * The user types an address; it is geocoded and returned as "Address", "Lat" and "Lon". Without
 * a geocoding result the current location is returned with the typed address.
 */
@ContentView(R.layout.activity_geocoder)
public class GeoCoderDemo extends BaseActivity {

	@ViewInject(R.id.searchkey)
	private EditText searchkey;

	@Override
	@OnClick({ R.id.geocoder_iv_back, R.id.geocoder_tv_save })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.geocoder_iv_back:
			finish();
			break;
		case R.id.geocoder_tv_save:
			String address = searchkey.getText().toString().trim();
			if (TextUtils.isEmpty(address)) {
				showToast("请输入地址");
				break;
			}
			// Starts from the current location in AppContex.HeaderArg; these values stay when the
			// geocoder throws or finds no match.
			double lat = AppContex.HeaderArg.Lat;
			double lon = AppContex.HeaderArg.Lon;
			try {
				// Asks for at most one match; getFromLocationName blocks until the lookup
				// finishes.
				List<Address> list = new Geocoder(this).getFromLocationName(address, 1);
				if (list != null && !list.isEmpty()) {
					lat = list.get(0).getLatitude();
					lon = list.get(0).getLongitude();
				}
			} catch (IOException e) {
				// An I/O failure is only logged, and the fallback coordinates are still returned.
				e.printStackTrace();
			}
			Intent intent = new Intent();
			intent.putExtra("Address", address);
			intent.putExtra("Lat", lat);
			intent.putExtra("Lon", lon);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}

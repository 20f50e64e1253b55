package lorrelin.proto.com.activity;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.utils.LorrelinUtils;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

/**
 * Map picker for an address. The first location fix places the marker and fills the address; a
 * tap on the map moves the marker, and the address text can be edited. Done hands the address,
 * the marker's position and the fix's city back through LorrelinUtils.addressName, latLng and
 * cityName, with result_code set, for the caller's onResume.
 */
public class LocationSourceActivity extends BaseActivity implements AMapLocationListener, AMap.OnMapClickListener {

	private MapView mapView;
	private AMap aMap;
	private Marker marker;
	private EditText addressEt;
	private LocationManagerProxy mAMapLocationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_source_view);
		closeOnLeftBar(this);
		findViewById(R.id.right_bar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is returned until a position has been placed.
				if (marker == null) {
					return;
				}
				LorrelinUtils.addressName = addressEt.getText().toString();
				LorrelinUtils.latLng = marker.getPosition();
				LorrelinUtils.result_code = LorrelinUtils.RESULT_OK;
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		addressEt = (EditText) findViewById(R.id.address_et);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		aMap.setOnMapClickListener(this);

		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		mAMapLocationManager.requestLocationUpdates("lbs", 2000, 10, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
		mapView.onDestroy();
	}

	private void stopLocation() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		placeMarker(latLng);
	}

	private void placeMarker(LatLng latLng) {
		if (marker == null) {
			marker = aMap.addMarker(new MarkerOptions().position(latLng));
		} else {
			marker.setPosition(latLng);
		}
	}

	/**
	 * Only the first fix is used. The address is built as the search screen builds it: province,
	 * city and district, each missing part (null or "null") left out.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		stopLocation();
		String address = "";
		for (String part : new String[] { location.getProvince(), location.getCity(), location.getDistrict() }) {
			if (part != null && !part.equals("null")) {
				address += part;
			}
		}
		String city = location.getCity();
		LorrelinUtils.cityName = city == null || city.equals("null") ? "" : city;
		addressEt.setText(address);
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		placeMarker(latLng);
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}

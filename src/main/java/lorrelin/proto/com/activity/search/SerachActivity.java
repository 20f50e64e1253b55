/*
 * Builds a job search form that combines keywords, a role type and either a city or a map position
 * into one condition map, then opens a map or list result screen with it. onActivityCreated wires
 * every control and starts location updates. Each location fix stores its coordinates in latLng,
 * saves them with a readable place name, and may post them to the server. The city and location
 * pickers are separate screens, and onResume copies their results in according to requestCode.
 * Location updates are requested only in onActivityCreated and stopped in onPause.
 */
package lorrelin.proto.com.activity.search;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseFragmet;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.LocationSourceActivity;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.sortlistview.SortListActivity;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.Logger;
import lorrelin.proto.com.utils.SharedPreferencesHelper;
import lorrelin.proto.com.view.ListDialogView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.model.LatLng;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Search form fragment. Results come back through static fields on LorrelinUtils rather than
 * activity results, and the requestCode field records which picker was opened last.
 */
public class SerachActivity extends BaseFragmet implements AMapLocationListener
{
	/**
	 * Created in onActivityCreated and set back to null by stopLocation, so it is non-null only
	 * between those two calls.
	 */
	private LocationManagerProxy mAMapLocationManager = null;
	private RadioGroup locationRg;
	protected int roleIndex;
	/**
	 * Maps city id to city name, built from the cached city metadata; the whole map is handed to
	 * the city picker as its "data" extra.
	 */
	private HashMap<Integer, String> citiesMap;
	private TextView jobType,cityTv,locationTv,keywords;
	private RadioButton mapRb,listRb;
	private RadioButton cityCheck,locationCheck;
	private String[] roleTypes;
	protected ListDialogView listDialog;
	private Button serachBtn;
	/**
	 * Name of the place last chosen in the location picker; it is shown in locationTv.
	 */
	private String address = "";
	/**
	 * Province, city and district of the last fix joined with no separator, saved next to latLng
	 * in shared preferences.
	 */
	private String myLocation;
	/**
	 * Set by each location fix and by the location picker result; the search sends it as lat and
	 * lng only when the location option is checked.
	 */
	private LatLng latLng = null;
	/**
	 * -1 means no city is chosen, and the search then leaves "city" out; the reset button sets it
	 * back to -1.
	 */
	private int city = -1;
	/**
	 * Null or "" means every role type, and the search then sends no "role_type".
	 */
	private String role_type;
	/**
	 * 1 means the location picker and 2 means the city list. onResume reads it to decide which
	 * LorrelinUtils result fields to apply.
	 */
	private int requestCode;
	@Override
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2)
	{
		return arg0.inflate(R.layout.search_activity_view, arg1, false);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
		// Asks the "lbs" provider for fixes with a 2000 ms interval and a 1000 m distance
		// threshold, delivered to this fragment's onLocationChanged.
		mAMapLocationManager.requestLocationUpdates("lbs", 2000, 1000, this);
		title.setText(getResources().getString(R.string.NAV_SEARCH));		
		getView().findViewById(R.id.left_bar).setVisibility(View.INVISIBLE);
		Button rightBar = (Button) getView().findViewById(R.id.right_bar);
		rightBar.setVisibility(View.VISIBLE);
		rightBar.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_all), null);
		rightBar.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// The right bar opens the result list with no "map" extra, so no search conditions
				// go with it.
				Intent intent = new Intent(getActivity(),JobSearchResultActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});		
		jobType = (TextView) getView().findViewById(R.id.type_text);
		keywords = (TextView)getView().findViewById(R.id.key_text);
		locationRg = (RadioGroup) getView().findViewById(R.id.locationRg);
		cityCheck = (RadioButton) getView().findViewById(R.id.city_check);
		locationCheck = (RadioButton) getView().findViewById(R.id.location_check);
		// Keeps the two radio groups in step: city mode also selects the list view and location
		// mode the map view. The arrow icons swap to mark which picker row is active.
		locationRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{		
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				if(checkedId == R.id.city_check)
				{
					getView().findViewById(R.id.city_arrow).setBackgroundResource(R.drawable.icon_arrow_right);
					getView().findViewById(R.id.location_arrow).setBackgroundResource(R.drawable.icon_intro);
					listRb.setChecked(true);
				}
				else
				{
					getView().findViewById(R.id.city_arrow).setBackgroundResource(R.drawable.icon_intro);
					getView().findViewById(R.id.location_arrow).setBackgroundResource(R.drawable.icon_arrow_right);
					mapRb.setChecked(true);
				}
			}
		});
		// The cast expects the cached value under this key to be a List of city metadata.
		List cityList = (List) LorrelinApplication.getObject("KEY_META_CITY");
		citiesMap = LorrelinUtils.metaJsonArrayToMap2(getActivity(), cityList);
		cityTv = (TextView) getView().findViewById(R.id.city_et);
		cityTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The city picker opens only while the city option is checked. Otherwise the tap
				// does nothing.
				if(!cityCheck.isChecked())
				{
					return;
				}else {
					Intent intent = new Intent(getActivity(),SortListActivity.class);
					intent.putExtra("data",citiesMap);
					intent.putExtra("title",getResources().getString(R.string.CITY));
					// onResume reads this value when the fragment comes back, so it must be set
					// before the picker returns.
					requestCode =2;
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			}
		});
		locationTv = (TextView) getView().findViewById(R.id.location_et);
		locationTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// The location picker opens only while the city option is not checked, which is
				// the reverse of the city row's guard.
				if(cityCheck.isChecked())
				{
					return;
				}else {
					Intent intent = new Intent(getActivity(),LocationSourceActivity.class);
					startActivity(intent);
					requestCode =1;
					getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			}
		});
		roleTypes = LorrelinUtils.roleTypes(getActivity());
		getView().findViewById(R.id.job_type).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// The dialog is rebuilt on each tap, with the last chosen roleIndex preselected.
				listDialog = new ListDialogView(getActivity(), roleTypes, roleIndex, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						roleIndex = position;
						jobType.setText(roleTypes[position]);
						// LorrelinUtils.role_types holds each value one index above its name in
						// roleTypes, with the "" of ROLE_TYPE_ALL (the last name) at index 0.
						role_type = LorrelinUtils.role_types[(position + 1) % LorrelinUtils.role_types.length];
						listDialog.dismiss();
					}
				});
				listDialog.show();
			}
		});
		RadioGroup radioGroup = (RadioGroup) getView().findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Only the map choice changes the location group; choosing the list leaves the
				// city or location mode as it is.
				if(checkedId==R.id.radiobutton1)
				{
					getView().findViewById(R.id.city_arrow).setBackgroundResource(R.drawable.icon_intro);
					getView().findViewById(R.id.location_arrow).setBackgroundResource(R.drawable.icon_arrow_right);
					locationCheck.setChecked(true);
				}
			}
		});
		mapRb = (RadioButton) getView().findViewById(R.id.radiobutton1);
		listRb = (RadioButton) getView().findViewById(R.id.radiobutton2);
		serachBtn = (Button)getView().findViewById(R.id.search_result_btn);
		serachBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Keywords are always sent, even as an empty string.
				HashMap<String,String> conditions = new HashMap<String, String>();
				conditions.put("keywords",keywords.getText().toString());
				if(role_type!=null&&!role_type.equals(""))
				{
					conditions.put("role_type", role_type);
				}
				// Only one place condition is sent. With city mode on and city 12, it sends
				// "city"="12". In location mode with latLng still null, it sends neither lat nor
				// lng.
				if(cityCheck.isChecked())
				{
					if(city>-1)
					{
						conditions.put("city", city+"");
					}
				}
				else {
					if(latLng!=null)
					{
						conditions.put("lng", latLng.longitude+"");
						conditions.put("lat", latLng.latitude+"");	
					}	
				}
				// The radius is sent on every search, in city mode as well.
				conditions.put("radius", "10000");
				Intent intent = null;
				// Either screen gets the same conditions HashMap under "map"; only the list screen
				// also gets hideCompany=true.
				if(mapRb.isChecked())
				{
					intent = new Intent(getActivity(),MapMarkerActivity.class);
				}else {
					intent = new Intent(getActivity(),JobSearchResultActivity.class);
					intent.putExtra("hideCompany", true);
				}
				intent.putExtra("map", conditions);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		getView().findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				cleanConditions();
			}
		});
	}
	
	/**
	 * Clears the form and returns it to map view and location mode. latLng, address and roleIndex
	 * are kept, so the role dialog still preselects the last pick.
	 */
	private void cleanConditions()
	{
		keywords.setText("");
		role_type = null;
		jobType.setText("");
		city = -1;
		cityTv.setText("");
		locationTv.setText("");
		mapRb.setChecked(true);
		locationRg.check(R.id.location_check);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		stopLocation();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// A result_code of 1 marks a fresh picker result. Setting it back to 0 stops a later
		// resume from applying it again. requestCode values other than 1 and 2 change nothing.
		if(LorrelinUtils.result_code==1)
		{
			LorrelinUtils.result_code = 0;
			switch (requestCode) {
			case 1:
				address = LorrelinUtils.addressName;
				latLng = LorrelinUtils.latLng;
				locationTv.setText(address);
				break;
			case 2:
				cityTv.setText(LorrelinUtils.result_name);
				city = LorrelinUtils.result_id;
				break;
			}
			
		}
	}
	/**
	 * 停止定位
	 */
	private void stopLocation()
	{
		// Once the manager is null, a later call only assigns null again.
		if(mAMapLocationManager != null)
		{
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * Left empty; fixes are read through the AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location arg0)
	{
		
	}

	@Override
	public void onLocationChanged(AMapLocation location)
	{
		// A null fix is ignored and leaves latLng as it was.
		if(location != null)
		{
			latLng = new LatLng(location.getLatitude(),location.getLongitude());
			String province = location.getProvince();
			// The literal text "null" counts as missing. For example, province "A", city "null"
			// and district "C" give myLocation "AC".
			if(province == null || province.equals("null"))
			{
				province = "";
			}
			// This local String hides the int field city, so a fix never changes the chosen city
			// id.
			String city = location.getCity();
			if(city == null || city.equals("null"))
			{
				city = "";
			}
			String district = location.getDistrict();
			if(district == null || district.equals("null"))
			{
				district = "";
			}
			myLocation = province+city+district;
			SharedPreferencesHelper.saveLocation(getActivity(),latLng,myLocation);
			// The geo info is posted only while LorrelinUtils.latLng is unset. Setting it right
			// after the call means later fixes skip the post, even if this request fails.
			if(LorrelinUtils.latLng == null )
			{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("lat",location.getLatitude()+"");
				params.put("lng",location.getLongitude()+"");
				LorrelinConnectionMananger.updateGeoInfo(params, new GsonHttpResponseHandler(null){
					public void onSuccess(int statusCode, Header[] headers,HttpResponse response)
					{
						super.onSuccess(statusCode, headers, response);
						Logger.info("REQUEST_SUCCESS");
					}
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,HttpResponse response) 
					{
						super.onFailure(statusCode, headers, throwable, response);
						Logger.info("REQUEST_FAIL");
					}
				});
				LorrelinUtils.latLng = latLng;
			}
		}
	}

	@Override
	public void onProviderDisabled(String arg0)
	{
		
	}

	@Override
	public void onProviderEnabled(String arg0)
	{
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2)
	{
		
	}
}

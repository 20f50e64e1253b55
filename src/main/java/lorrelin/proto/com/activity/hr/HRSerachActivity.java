/*
 * Collects candidate search conditions and starts CandidatesListActivity with them as a string
 * map. The conditions are keyword, education, major, age, role, CV status, and either a
 * country/province/city chain or a map point. Pickers are separate activities that hand their
 * choice back through static fields on LorrelinUtils, and onResume applies it to the field named
 * by requestCode. Region choices cascade: a country sets provinceList from its children, a
 * province sets cityList, and a level with exactly one child selects that child automatically.
 * Location updates start in onResume and stop in onPause, and a fix fills latLng while no point
 * has been picked.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseFragmet;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.LocationSourceActivity;
import lorrelin.proto.com.activity.setting.FeedbackActivity;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.sortlistview.SortListActivity;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.SharedPreferencesHelper;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.utils.TrackUtil;
import lorrelin.proto.com.view.ListDialogView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("HandlerLeak")
public class HRSerachActivity extends BaseFragmet implements AMapLocationListener {

	private TextView ageTv, locationTv, jobTv, educationTv, majorTv,
			keywords;
	/**
	 * -1 means the condition is not chosen: serachRequest sends nothing for it, and
	 * cleanConditions puts it back to -1.
	 */
	private int roleIndex = -1, educationIndex = -1, ageIndex = -1;
	protected ListDialogView listDialog;
	private String[] educationTypes, roleTypes;
	private Button serachBtn;
	private LocationManagerProxy aMapLocManager;
	/**
	 * myLocation is built from the province, city and district of the latest fix; address is the
	 * name returned by the location picker.
	 */
	private String myLocation, address;
	/**
	 * Point sent as lat/lng when the location mode is chosen, set either by the location picker
	 * (requestCode 2) or by a fix while locationTv is empty.
	 */
	private LatLng latLng;
	private TextView cvStatusTv;
	/**
	 * Starts at -1, so no status is sent until one is chosen.
	 */
	protected int cvStatusIndex = -1;
	private TextView cityTv;
	private TextView provinceTv;
	private TextView countryTv;
	/**
	 * cityList and provinceList hold the children of the selected province and country; countrys
	 * is the top-level list read from the application cache.
	 */
	private List<Location> cityList;
	private List<Location> provinceList;
	private List<Location> countrys;
	private HashMap<Integer, String> cityMap;
	private HashMap<Integer, String> provinceMap;
	private HashMap<Integer, String> countryMap;
	private String[] countryArray;
	private int[] countryIds;
	/**
	 * Each id stays -1 until picked, and picking a higher level resets the levels below it to -1.
	 */
	private int cityId = -1, provinceId = -1, countryId = -1;
	private RadioButton cityCheck, locationCheck;
	private RadioButton mapRb, listRb;
	private RadioGroup locationRg;
	private HashMap<Integer, String> majorsMap;
	/**
	 * Id returned by the major picker, sent as "majors".
	 */
	private int majorTag = -1;
	/**
	 * Set just before a picker is opened and read in onResume to route the static result: 1 major,
	 * 2 map point, 3 country, 4 province, 5 city. It is never passed to startActivity.
	 */
	private int requestCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.hr_serach_view, container, false);

	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		title.setText(getResources().getString(R.string.NAV_DATABASE_SEARCH));
		Button feedbackBtn = (Button) getView().findViewById(R.id.left_bar);
		Drawable drawableSeek = getResources().getDrawable(
				R.drawable.icon_forgot);
		// setCompoundDrawables only draws a drawable whose bounds are set, so the icon is given
		// bounds 15 px smaller than its minimum size, e.g. 60x60 drawn as 45x45.
		drawableSeek.setBounds(0, 0, drawableSeek.getMinimumWidth() - 15,
				drawableSeek.getMinimumHeight() - 15);
		feedbackBtn.setCompoundDrawables(drawableSeek, null, null, null);
		feedbackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						FeedbackActivity.class);
				startActivity(intent);
			}
		});
		keywords = (TextView) getView().findViewById(R.id.keyword_et);
		educationTv = (TextView) getView().findViewById(R.id.education_et);
		educationTypes = LorrelinUtils.educationTypes(getActivity());
		educationTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Row 4 is preselected while nothing is chosen, but the condition only exists once
				// an item click sets educationIndex.
				listDialog = new ListDialogView(getActivity(), educationTypes,
						educationIndex == -1 ? 4 : educationIndex,
						new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								educationIndex = position;
								educationTv.setText(educationTypes[position]);
								listDialog.dismiss();
							}
						});

				listDialog.show();
			}
		});
		majorTv = (TextView) getView().findViewById(R.id.major_et);
		List<Location> major = (List<Location>) LorrelinApplication
				.getObject("KEY_META_MAJOR");
		majorsMap = LorrelinUtils.metaJsonArrayToMap(getActivity(), major);
		majorTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The major picker opens only when the cached major metadata produced a non-empty
				// map.
				if (majorsMap.size() > 0) {

					Intent intent = new Intent(getActivity(),
							SortListActivity.class);
					intent.putExtra("data", majorsMap);
					intent.putExtra(
							"title",
							getResources().getString(
									R.string.CLIENT_MAJOR));
					requestCode = 1;
					startActivity(intent);
					getActivity()
							.overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
				}

			}
		});

		ageTv = (TextView) getView().findViewById(R.id.age);
		ageTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Row 0 is preselected while no age range is chosen.
				listDialog = new ListDialogView(getActivity(),
						LorrelinUtils.ageRange, ageIndex > -1 ? ageIndex : 0,
						new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								ageIndex = position;
								ageTv.setText(LorrelinUtils.ageRange[position]);
								listDialog.dismiss();
							}
						});

				listDialog.show();

			}
		});
		cvStatusTv = (TextView) getView().findViewById(R.id.cv_type);
		cvStatusTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listDialog = new ListDialogView(getActivity(),
						LorrelinUtils.CVStatusTypes(getActivity()),
						cvStatusIndex, new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								cvStatusIndex = position;
								cvStatusTv
										.setText(LorrelinUtils
												.CVStatusTypes(getActivity())[position]);
								listDialog.dismiss();
							}
						});

				listDialog.show();

			}
		});
		// 添加控件
		locationRg = (RadioGroup) getView().findViewById(R.id.locationRg);
		cityCheck = (RadioButton) getView().findViewById(R.id.city_check);
		locationCheck = (RadioButton) getView().findViewById(
				R.id.location_check);
		// City mode shows right arrows on the country, province and city rows and sets the list
		// result button; point mode does the reverse and sets the map button. mapRb and listRb are
		// assigned further down, before any user change can fire this.
		locationRg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.city_check) {
					getView().findViewById(R.id.country_arrow)
							.setBackgroundResource(R.drawable.icon_arrow_right);
					getView().findViewById(R.id.province_arrow)
							.setBackgroundResource(R.drawable.icon_arrow_right);
					getView().findViewById(R.id.city_arrow)
							.setBackgroundResource(R.drawable.icon_arrow_right);
					getView().findViewById(R.id.location_arrow)
							.setBackgroundResource(R.drawable.icon_intro);
					listRb.setChecked(true);

				} else {
					getView().findViewById(R.id.country_arrow)
							.setBackgroundResource(R.drawable.icon_intro);
					getView().findViewById(R.id.province_arrow)
							.setBackgroundResource(R.drawable.icon_intro);
					getView().findViewById(R.id.city_arrow)
							.setBackgroundResource(R.drawable.icon_intro);
					getView().findViewById(R.id.location_arrow)
							.setBackgroundResource(R.drawable.icon_arrow_right);
					mapRb.setChecked(true);
				}
			}
		});
		countryTv = (TextView) getView().findViewById(R.id.country_et);

		countryTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The region rows respond only in city mode, and the country map is rebuilt from
				// countrys on every click.
				if(!cityCheck.isChecked()){
					return;
				}
				countryMap = LorrelinUtils.metaJsonArrayToMap(getActivity(),
						countrys);
				Intent intent = new Intent(getActivity(),
						SortListActivity.class);
				intent.putExtra("data", countryMap);
				intent.putExtra("title",
						getResources().getString(R.string.COUNTRY));
				intent.putExtra("only_china", true);
				requestCode = 3;
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});

		provinceTv = (TextView) getView().findViewById(R.id.province_et);
		provinceTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!cityCheck.isChecked()) {
					return;
				}
				// A province can be picked only after a country, because provinceMap is built when
				// the country result arrives in onResume.
				if(countryId == -1){
					return;
				}
				Intent intent = new Intent(getActivity(),
						SortListActivity.class);
				intent.putExtra("data", provinceMap);
				intent.putExtra("title",
						getResources().getString(R.string.PROVINCE));
				requestCode = 4;
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		cityTv = (TextView) getView().findViewById(R.id.city_et);
		cityTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!cityCheck.isChecked()) {
					return;
				}
				// A city can be picked only after a province, which builds cityMap.
				if(provinceId == -1){
					return;
				}
				Intent intent = new Intent(getActivity(),
						SortListActivity.class);
				intent.putExtra("data", cityMap);
				intent.putExtra("title",
						getResources().getString(R.string.CITY));
				requestCode = 5;
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		// Must run before any country click, since it fills countrys.
		initLocationData();

		locationTv = (TextView) getView().findViewById(R.id.location_et);
		locationTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The map point picker opens only in point mode.
				if (cityCheck.isChecked()) {
					return;
				}
				Intent intent = new Intent(getActivity(),
						LocationSourceActivity.class);
				startActivity(intent);
				// Set after startActivity, but still before this fragment's onResume runs on
				// return.
				requestCode = 2;
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		jobTv = (TextView) getView().findViewById(R.id.job_type);
		roleTypes = LorrelinUtils.roleTypes(getActivity());

		jobTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listDialog = new ListDialogView(getActivity(), roleTypes,
						roleIndex, new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								roleIndex = position;
								jobTv.setText(roleTypes[position]);
								listDialog.dismiss();
							}
						});

				listDialog.show();
			}
		});
		// 结果搜索
		RadioGroup rg = (RadioGroup) getView().findViewById(R.id.radiogroup);

		// Choosing the map result button switches to point mode by checking locationCheck, which
		// also fires the locationRg listener. Choosing the list button changes nothing here.
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if (arg1 == R.id.radiobutton1) { // choose map
					getView().findViewById(R.id.city_arrow).setBackgroundResource(R.drawable.icon_intro);
					getView().findViewById(R.id.location_arrow)
							.setBackgroundResource(R.drawable.icon_arrow_right);

					locationCheck.setChecked(true);
				}
			}
		});

		mapRb = (RadioButton) getView().findViewById(R.id.radiobutton1);
		listRb = (RadioButton) getView().findViewById(R.id.radiobutton2);

		serachBtn = (Button) getView().findViewById(R.id.search_result_btn);
		serachBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				serachRequest();
			}
		});

		getView().findViewById(R.id.reset_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						cleanConditions();
					}
				});

	}

	/**
	 * Builds a new map on each search, so only conditions that are set at this moment are sent.
	 */
	private void serachRequest() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Emptiness is tested on the trimmed text, but the untrimmed text is sent, e.g. " java "
		// goes out with its spaces.
		if (!StrUtils.isEmpty(keywords.getText().toString().trim())) {
			params.put("keywords", keywords.getText().toString());
		} else {
			params.remove("keywords");
		}
		if (educationIndex > -1) {
			// Sends the code at the same index in LorrelinUtils.education_types, not the label
			// shown in the dialog.
			params.put("education_levels",
					LorrelinUtils.education_types[educationIndex].toString());
		} else {
			params.remove("education_levels");
		}
		if (majorTag > -1) {
			params.put("majors", majorTag + "");
		} else {
			params.remove("majors");
		}

		if (ageIndex > -1) {
			// One age row maps to a min and a max, e.g. row 2 sends ageMinRange[2] as age_s and
			// ageMaxRange[2] as age_e.
			params.put("age_s", LorrelinUtils.ageMinRange[ageIndex]);
			params.put("age_e", LorrelinUtils.ageMaxRange[ageIndex]);
		} else {
			params.remove("age_s");
			params.remove("age_e");
		}
		
		// City mode sends the city id once a city is set; with no country it sends no region. A
		// country without a city shows a toast and returns without searching. Point mode sends
		// latLng when one is known.
		if(cityCheck.isChecked())
		{
			if(cityId > -1){
				params.put("city", cityId + "");
			}else if(countryId == -1){
				
			}else {
				Toast.makeText(getActivity(),
						R.string.PLEASE_CHOOSE_COMPLETE_ADDRESS, Toast.LENGTH_SHORT).show();
				return ;
			}
			
		}
		else{
			if (latLng != null) {
				params.put("lng", latLng.longitude + "");
				params.put("lat", latLng.latitude + "");
			} 
		}
		
		if (roleIndex > -1) {
			// The role is sent as its display label, while the CV status below is sent as a code
			// from cv_status_types.
			params.put("role_type", roleTypes[roleIndex]);
		} else {
			params.remove("role_type");
		}
		if (cvStatusIndex > -1) {
			params.put("cv_status",
					LorrelinUtils.cv_status_types[cvStatusIndex]);
		} else {
			params.remove("cv_status");
		}
		// 搜索以后

		Intent intent = new Intent(getActivity(), CandidatesListActivity.class);
		intent.putExtra("type", 6);
		intent.putExtra("map", params);
		// An empty map is tracked as a plain search. In point mode a known latLng adds lat/lng, so
		// that search counts as one with conditions.
		if(params.size() == 0){
			TrackUtil.trackEvent("talent","hrsearch");
		}
		else
		{
			TrackUtil.trackEvent("talent","hrsearch_withcond");
			
		}
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * Resets texts and indexes. latLng and address are kept, but with locationTv empty the next
	 * fix overwrites latLng.
	 */
	private void cleanConditions() {

		keywords.setText("");
		educationIndex = -1;
		educationTv.setText("");
		majorTag = -1;
		majorTv.setText("");
		ageIndex = -1;
		ageTv.setText("");
		roleIndex = -1;
		jobTv.setText("");
		cvStatusIndex = -1;
		cvStatusTv.setText("");
		countryId = -1;
		provinceId = -1;
		cityId = -1;
		countryTv.setText("");
		provinceTv.setText("");
		cityTv.setText("");
		locationTv.setText("");

		// Checking city_check fires the locationRg listener, which restores the arrows and checks
		// the list result button.
		locationRg.check(R.id.city_check);

	}

	@Override
	public void onPause() {
		super.onPause();
		// stopLocation nulls the manager, so onResume gets a fresh instance each time.
		stopLocation();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (aMapLocManager == null) {
			aMapLocManager = LocationManagerProxy.getInstance(getActivity());
		}
		// Requests fixes from the "lbs" provider with thresholds of 2000 ms and 1000 m, delivered
		// to onLocationChanged(AMapLocation).
		aMapLocManager.requestLocationData("lbs", 2000L, 1000.0F, this);

		// Pickers report back through static fields on LorrelinUtils, not onActivityResult, so the
		// result is read here and requestCode (set by the click that opened the picker) says which
		// field it belongs to. result_code is reset first so a later resume does not apply the
		// same result again.
		if (LorrelinUtils.result_code == 1) {
			LorrelinUtils.result_code = 0;
			// 返回上一个activity
			switch (requestCode) {
			case 1:
				// 专业

				majorTv.setText(LorrelinUtils.result_name);
				majorTag = LorrelinUtils.result_id;
				break;
			case 2:
				address = LorrelinUtils.addressName;
				latLng = LorrelinUtils.latLng;

				locationTv.setText(address);
				break;
			case 3:
				countryTv.setText(LorrelinUtils.result_name);
				countryId = LorrelinUtils.result_id;
				// Clears the province and builds provinceMap for the new country. selectCountry
				// then also clears the city and may auto-select a single province.
				provinceId = -1;
				provinceTv.setText("");
				provinceMap = getProvinceMap(countryId);
				selectCountry(LorrelinUtils.result_id, LorrelinUtils.result_name);
				break;
			case 4:
				provinceTv.setText(LorrelinUtils.result_name);
				provinceId = LorrelinUtils.result_id;
				cityId = -1;
				cityTv.setText("");
				// Builds cityMap from provinceList, which the country step must already have set.
				cityMap = getCityMap(provinceId);
				selectProvince(LorrelinUtils.result_id, LorrelinUtils.result_name);
				break;
			case 5:
				cityTv.setText(LorrelinUtils.result_name);
				cityId = LorrelinUtils.result_id;
				selectCity(LorrelinUtils.result_id, LorrelinUtils.result_name);
				break;
			default:
				break;
			}
		}
	}

	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	/**
	 * Only the AMapLocation overload does any work; these plain Android listener callbacks are
	 * empty.
	 */
	@Override
	public void onLocationChanged(android.location.Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			// A fix updates latLng only while no point picked on the location screen is shown; the
			// search sends whatever is held last.
			LatLng current = new LatLng(location.getLatitude(), location.getLongitude());
			if (StrUtils.isEmpty(locationTv.getText().toString())) {
				latLng = current;
			}
			// 获取当前经纬度
			String loc1 = location.getProvince();
			String loc2 = location.getCity();
			String loc3 = location.getDistrict();
			// Each part may be null or the literal "null"; both become "", so myLocation never
			// contains "null".
			if (loc1 == null || loc1.equals("null"))
				loc1 = "";

			if (loc2 == null || loc2.equals("null"))
				loc2 = "";

			if (loc3 == null || loc3.equals("null"))
				loc3 = "";

			myLocation = loc1 + loc2 + loc3;

			// The fix and its place name are saved on every update, not only the first one.
			SharedPreferencesHelper.saveLocation(getActivity(), current,
					myLocation);
			// The geo info request is sent only for the first fix of the process; the static
			// LorrelinUtils.latLng marks that it has been done.
			if (LorrelinUtils.latLng == null) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("lat", location.getLatitude() + "");
				param.put("lng", location.getLongitude() + "");
				Log.i("Lorrelin", "location changed:" + location.getLatitude()
						+ "," + location.getLongitude());
				// get city info
				LorrelinConnectionMananger.updateGeoInfo(param,
						new GsonHttpResponseHandler(null) {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, HttpResponse response) {
								super.onSuccess(statusCode, headers, response);

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable errorResponse,
									HttpResponse response) {
								super.onFailure(statusCode, headers,
										errorResponse, response);
							}

						});

				// Set right after the request is sent, whatever its outcome, so no further geo
				// request goes out in this process.
				LorrelinUtils.latLng = current;
			}

		}
	}
	
	/**
	 * Reads the cached location tree that the country, province and city steps all walk.
	 */
	public void initLocationData() {
		countrys = (List<Location>) LorrelinApplication
				.getObject("KEY_META_LOCATION");

		countryMap = LorrelinUtils.metaJsonArrayToMap(getActivity(), countrys);

	}

	/**
	 * Stores the country's children in provinceList, which getCityMap and selectProvince read
	 * afterwards, and returns them as an id-to-name map.
	 */
	public HashMap<Integer, String> getProvinceMap(int countryId) {
		provinceList = metaJsonArrayToMap(countrys, countryId);
		HashMap<Integer, String> provinceMap = LorrelinUtils
				.metaJsonArrayToMap(getActivity(), provinceList);
		return provinceMap;

	}

	/**
	 * Searches provinceList, so a country must be selected first.
	 */
	public HashMap<Integer, String> getCityMap(int provinceId) {
		List<Location> location = metaJsonArrayToMap(provinceList, provinceId);
		HashMap<Integer, String> cityMap = LorrelinUtils.metaJsonArrayToMap(
				getActivity(), location);
		return cityMap;
	}

	/**
	 * Returns the children of the entry whose id matches. When none matches it returns the input
	 * list itself, e.g. an unknown id gives back the whole list.
	 */
	public List<Location> metaJsonArrayToMap(List<Location> location, int id) {
		for (int i = 0; i < location.size(); i++) {
			Location province = location.get(i);
			if (id == province.id) {
				location = province.children;
				break;
			}

		}
		return location;
	}

	private void selectCountry(int id, String name) {
		countryId = id;
		countryTv.setText(name);

		// If no country matches, provinceList keeps its previous value.
		for (int i = 0; i < countrys.size(); i++) {
			Location country = countrys.get(i);
			if (id == country.id) {
				provinceList = country.children;
				break;
			}
		}

		provinceId = -1;
		provinceTv.setText("");
		cityId = -1;
		cityTv.setText("");

		// A country with exactly one province selects it, labelled with cn_text or text depending
		// on systemLunarIsCh.
		if (provinceList.size() == 1) {
			if (LorrelinUtils.systemLunarIsCh(getActivity())) {

				selectProvince(provinceList.get(0).id,
						provinceList.get(0).cn_text);
			} else {
				selectProvince(provinceList.get(0).id,
						provinceList.get(0).text);
			}

		}

	}

	private void selectProvince(int id, String name) {

		provinceId = id;
		provinceTv.setText(name);
		// cityList may point into the cached location data, so replace it instead of clearing it
		cityList = new ArrayList<Location>();
		// After the loop, province holds the last entry checked even when none matched, so it is
		// null only for an empty provinceList. With no match, cityList stays empty and nothing is
		// auto-selected.
		Location province = null;
		for (int i = 0; i < provinceList.size(); i++) {
			province = provinceList.get(i);
			if (id == province.id) {
				cityList = provinceList.get(i).children;
				break;
			}
		}

		cityId = -1;
		cityTv.setText("");
		cityMap = getCityMap(provinceId);

		if (province != null) {
			// Exactly one city is selected automatically. province.children is the same list that
			// cityList took above.
			if (cityList.size() == 1) {
				cityMap = getCityMap(provinceId);

				if (LorrelinUtils.systemLunarIsCh(getActivity())) {

					selectCity(province.children.get(0).id,
							province.children.get(0).cn_text);
				} else {
					selectCity(province.children.get(0).id,
							province.children.get(0).text);
				}
			}
		}
	}

	/**
	 * Only records the choice; the city id is read by serachRequest.
	 */
	private void selectCity(int id, String name) {
		cityTv.setText(name);
		cityId = id;
	}

}

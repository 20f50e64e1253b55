/*
 * Lets the user pick areas inside the regions of a set of locations. The locations passed in are
 * shown sorted by text with a letter side bar. Tapping one opens a dialog pinned to the bottom
 * that lists its regions and, for the tapped region, checkable areas. Region lists are cached per
 * location id, loaded from and saved back to application storage under one key, and fetched from
 * the server only on a cache miss. One selection list is edited in place by the dialog's adapters;
 * confirming recomputes every summary from it, and leaving the screen returns it as the result.
 */
package lorrelin.proto.com.sortlistview;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.CBDRegion;
import lorrelin.proto.com.model.Location;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;

public class CBDListActivity extends Activity {
	private CharacterParser characterParser;
	private CBDComparator pinyinComparator;
	private ClearEditText mClearEditText;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private CBDAdapter adapter;
	ArrayList<Location> mDatas;
	private ArrayList<CBDRegion> mSelectedCBD=new ArrayList<CBDRegion>();
	private String titleName;
	private TextView subTitle;
	/**
	 * Region lists keyed by location id, filled by each successful fetch and persisted by
	 * onFinish.
	 */
	private HashMap<Integer, List<CBDRegion>> mCacheDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cbd_list);
		TextView titleTv=(TextView) findViewById(R.id.titleTv);
		titleName=getIntent().getStringExtra("title");
		titleTv.setText(titleName);
		// Restores regions fetched on earlier visits. The cast is unchecked, so whatever was saved
		// under this key must be such a map.
		mCacheDatas=(HashMap<Integer, List<CBDRegion>>) LorrelinApplication.getObject("KEY_CBD_CACHE");
		if(mCacheDatas==null)
			mCacheDatas=new HashMap<Integer, List<CBDRegion>>();
		findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result must be set before finish for the caller to receive the selection.
				onFinish();
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

			}
		});
		initViews();
	}

	@SuppressWarnings("unchecked")
	private void initViews() {
		// 实例化汉字转拼音类
		subTitle=(TextView)findViewById(R.id.cbd_select_city_region_area);
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new CBDComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no location starts with this letter, so the list is left where it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				final Location mLocation=(Location)adapter.getItem(position);
				// A null entry means this location's regions were never fetched, or the fetch
				// failed. The request then goes out, and the handler opens the dialog when it
				// returns.
				List<CBDRegion> mCacheData=mCacheDatas.get(mLocation.id);
				if(mCacheData==null){
					LorrelinConnectionMananger.getCBDRegions(mLocation.id, generateFetchCBDHandler(mLocation.id));
				}else{
					showCBDPop(mLocation.id, mCacheData);
				}
			}
		});

		// The "data" extra must be present: it is sorted in place below, and a null list would
		// throw there. A missing "CBD_DATA" simply starts with an empty selection.
		mDatas=(ArrayList<Location>) getIntent().getSerializableExtra("data");
		mSelectedCBD=(ArrayList<CBDRegion>) getIntent().getSerializableExtra("CBD_DATA");
		if(mSelectedCBD==null)
			mSelectedCBD=new ArrayList<CBDRegion>();
		// Sorting must precede building the count strings, because the adapter pairs each location
		// with the string at the same index.
		Collections.sort(mDatas, pinyinComparator);
		ArrayList<String> mCbdCountString=new ArrayList<String>();
		for(Location l:mDatas){
			mCbdCountString.add(countCBD(l.id));
		}
		adapter = new CBDAdapter(this, mDatas,mCbdCountString);

		sortListView.setAdapter(adapter);
		countAllCity();

	}

	/**
	 * Computes totals for the subtitle. For each location with cached regions it counts distinct
	 * parent ids of selected entries that match one of those regions. Otherwise it groups selected
	 * entries by their own parent_city and parent_region. A location adds 1 to cities if it has
	 * any match and adds its distinct region count to areas. The third figure is the raw size of
	 * the selection.
	 */
	private void countAllCity() {
		int cities=0;
		int areas=0;
				for (Location mCityData : mDatas) {
					List<CBDRegion> mRegionDatas =mCacheDatas.get(mCityData.id);
							
							if (mSelectedCBD.size()==0) {
								continue;
							}else{

								if (mRegionDatas!=null) {

									HashSet<Integer>selectRegionList=new HashSet<Integer>();
									for(CBDRegion mSelectCBD:mSelectedCBD){
										// List.contains compares with equals, so whether a probe
										// carrying only the id matches a cached region depends on
										// how CBDRegion defines equals.
										if(mRegionDatas.contains(genrateEmptyRegion(mSelectCBD.parent))){
											selectRegionList.add(mSelectCBD.parent);
										}
									}
										int mCount=0;
										for(CBDRegion mRegion:mRegionDatas){
											for(CBDRegion mArea:mRegion.areas){
												if(mSelectedCBD.contains(mArea)){
													mCount++;
												}
											}
										}
											if(selectRegionList.size()!=0)
												cities+=1;
											areas+=selectRegionList.size();
								}else{
									HashSet<Integer>selectRegionList=new HashSet<Integer>();
									HashSet<Integer>selectAreaList=new HashSet<Integer>();
									for(CBDRegion area:mSelectedCBD){
										// Without cached regions, selectRegionList can only hold
										// this location's id, so cities grows by at most 1 per
										// location.
										if(area.parent_city==mCityData.id){
											selectRegionList.add(area.parent_city);
											selectAreaList.add(area.parent_region);
										}
									}
									cities+=selectRegionList.size();
									areas+=selectAreaList.size();
								}
							}
				}
				// Example: one location with selected entries in regions 10 and 11 and another
				// with region 20, five entries in all, give format(2, 3, 5).
				subTitle.setText(String.format(getString(R.string.CBD_COUNT_ALL_FORMAT_STRING), cities,areas,mSelectedCBD.size()));
	}
	/**
	 * Builds one location's summary, which is empty when no selected entry belongs to it. With
	 * cached regions it formats the number of distinct matching parents and the number of selected
	 * entries among those regions' areas. Otherwise it uses the entries' parent_city,
	 * parent_region and id fields. Example without cache: entries (city 5, region 10, id 100), (5,
	 * 10, 101) and (5, 11, 102) give format(2, 3) for id 5.
	 */
	private String countCBD(int id) {
		String citys="";
		List<CBDRegion>mRegionDatas=mCacheDatas.get(id);
				if (mSelectedCBD.size()==0) {
					citys="";
				}else{
					if (mRegionDatas!=null) {

						HashSet<Integer>selectRegionList=new HashSet<Integer>();
								for(CBDRegion mSelectCBD:mSelectedCBD){
									if(mRegionDatas.contains(genrateEmptyRegion(mSelectCBD.parent))){
										selectRegionList.add(mSelectCBD.parent);
									}
								}
								int mCount=0;
								for(CBDRegion mRegion:mRegionDatas){
									for(CBDRegion mArea:mRegion.areas){
										if(mSelectedCBD.contains(mArea)){
											mCount++;
										}
									}
								}
									if (mCount>0) {
										citys=String.format(getString(R.string.CBD_COUNT_CITY_FORMAT_STRING), selectRegionList.size(),mCount);
									}else{
										citys="";
									}
					}else{
						HashSet<Integer>selectRegionList=new HashSet<Integer>();
						HashSet<Integer>selectAreaList=new HashSet<Integer>();
								for(CBDRegion area:mSelectedCBD){
									if(area.parent_city==id){
										selectRegionList.add(area.parent_region);
										selectAreaList.add(area.id);
									}
								}
						if(selectAreaList.size()!=0)
							citys=String.format(getString(R.string.CBD_COUNT_CITY_FORMAT_STRING), selectRegionList.size(),selectAreaList.size());
					}
				}
		return citys;
	}
	/**
	 * Probe used only for contains lookups against cached regions; every field except id keeps its
	 * default.
	 */
	private CBDRegion genrateEmptyRegion(int parent) {
		CBDRegion mCD=new CBDRegion();
		mCD.id=parent;
		return mCD;
	}
	private void showCBDPop(int id, List<CBDRegion> mDatas) {
		new CBDPopup(this, id, mDatas).show();
	}
	/**
	 * On success the response is cached under the city id before the popup opens; a screen
	 * already left opens none. On failure nothing is cached, so the next tap fetches again.
	 */
	private GsonHttpResponseHandler<List<CBDRegion>> generateFetchCBDHandler(final int cityId) {
		Type type = new TypeToken<List<CBDRegion>>() {
		}.getType();

		return new GsonHttpResponseHandler<List<CBDRegion>>(type) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					HttpResponse<List<CBDRegion>> response) {
				super.onSuccess(statusCode, headers, response);
				mCacheDatas.put(cityId, response.data);
				if (!isFinishing()) {
					showCBDPop(cityId, response.data);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error,
					HttpResponse<List<CBDRegion>> response) {
				super.onFailure(statusCode, headers, error, response);
			}
		};
	}

	@Override
	public void onBackPressed() {
		onFinish();
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Shared by both exit paths: hands back the selection list and persists the whole region
	 * cache, so later visits can skip fetches.
	 */
	private void onFinish() {
		Intent mIntent=new Intent();
		mIntent.putExtra("CBD_DATA",mSelectedCBD);
		setResult(Activity.RESULT_OK, mIntent);
		LorrelinApplication.save("KEY_CBD_CACHE", mCacheDatas);
	}
	
	/**
	 * Orders locations by text with String.compareTo, which compares UTF-16 code units
	 * case-sensitively. So "Beijing" precedes "beijing", because 'B' is 66 and 'b' is 98.
	 */
	class CBDComparator implements Comparator<Location> {
		public int compare(Location o1, Location o2) {
			
			return o1.text.compareTo(o2.text);
		}

	}
	/**
	 * Dialog for one location: the left list shows its regions with selected counts, and the right
	 * list shows the tapped region's areas with checkboxes. Both adapters hold the activity's
	 * mSelectedCBD by reference, so every toggle lands in the activity's selection at once.
	 */
	class CBDPopup extends Dialog {
		private ListView regionList;
		private ListView areaList;
		private CBDPopupAdapter regionAdapter;
		private CBDPopupAdapter areaAdapter;
		private  View.OnClickListener mOnClickListener=new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Recomputes every location's summary, not only this one's, and the overall
				// totals, since the selection is shared.
				dismiss();
				ArrayList<String>mString=new ArrayList<String>();
				// Qualified with the outer instance because the dialog's own mDatas field, which
				// holds regions, shadows the activity's location list.
				for(Location l:CBDListActivity.this.mDatas){
					mString.add(countCBD(l.id));
				}
				adapter.setStrings(mString);
				adapter.notifyDataSetChanged();
				countAllCity();
			}
			
			 
		 };
		private List<CBDRegion>mDatas;
		private TextView subTitle;
		private TextView submitLabel;
		private int mCityId;

		public CBDPopup(Context context, int cityId,List<CBDRegion> datas) {
			super(context,R.style.cbdDialog);
			// requestWindowFeature must come before setContentView, so window setup and view
			// lookups follow it.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.view_cbd_popup);
			mDatas=datas;
			mCityId=cityId;
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			getWindow().setGravity(Gravity.BOTTOM);
			getWindow().setWindowAnimations(R.style.dialog_style);
			
			regionList = (ListView) findViewById(R.id.cbd_region);
			areaList = (ListView) findViewById(R.id.cbd_area);
			subTitle=(TextView)findViewById(R.id.pop_sub_title);
			submitLabel=(TextView)findViewById(R.id.pop_submit);
			// The region adapter removes regions without areas from datas in place, which is the
			// same list object stored in the cache. The dialog's mDatas therefore lines up with
			// the regionList positions used in the click handler below.
			regionAdapter = new CBDPopupAdapter(CBDPopupAdapter.TYPE_ARROW, mDatas);
			// Starts with no rows; it gets data only when a region row is tapped.
			areaAdapter = new CBDPopupAdapter(CBDPopupAdapter.TYPE_CHECKBOX);
			regionAdapter.setSelectedDatas(mSelectedCBD);
			areaAdapter.setSelectedDatas(mSelectedCBD);

			regionList.setAdapter(regionAdapter);
			areaList.setAdapter(areaAdapter);
			subTitle.setText(countCBD(mCityId));
			
			areaAdapter.setOnDataChangedListener(new CBDPopupAdapter.OnDataChangedListener() {
				
				@Override
				public void onDataChanged(List<CBDRegion> mCBD) {
					// Runs after a checkbox toggle has already updated the shared selection,
					// refreshing region counts and this location's summary.
					regionAdapter.setSelectedDatas(mCBD);
					subTitle.setText(countCBD(mCityId));
				}
			});
			
			regionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
					// Switching regions rebuilds the area flags from the shared selection, so
					// earlier ticks reappear.
					areaAdapter.setDatas(mDatas.get(position).areas);
					regionAdapter.selectedIndex=position;
					regionAdapter.notifyDataSetChanged();
				}
			});
			
			areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
					// A row tap performs the same change as the checkbox listener: it flips the
					// flag, then adds to or removes from the shared list. notifyDataSetChanged
					// then redraws the checkbox from flags.
					areaAdapter.flags[position]=!areaAdapter.flags[position];
					if(areaAdapter.flags[position]){
						areaAdapter.mSelectedCBD.add(areaAdapter.mDatas.get(position));
					}else{
						areaAdapter.mSelectedCBD.remove(areaAdapter.mDatas.get(position));
					}
					areaAdapter.notifyDataSetChanged();
					regionAdapter.setSelectedDatas(areaAdapter.mSelectedCBD);
					subTitle.setText(countCBD(mCityId));
				}
			});
			
			submitLabel.setOnClickListener(mOnClickListener );

		}

		
	}
}

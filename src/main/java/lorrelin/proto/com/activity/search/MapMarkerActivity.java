/*
 * Shows job postings and recruiters as markers on an AMap map and lets the user filter the job
 * markers by role type from a bottom tab bar. Jobs come either from the "jobsArray" intent extra
 * or, when that is absent, from a job request followed by a recruiter request, both built from the
 * "map" extra. Each marker's title holds its index into mJobList or mHrList, and render() parses
 * that title back to fill the custom info window. The map itself acts as the location source: it
 * starts AMap location updates, passes on one fix, then stops them.
 */
package lorrelin.proto.com.activity.search;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.model.Recruiter;
import lorrelin.proto.com.model.VO.JobVO;
import lorrelin.proto.com.model.VO.RecruiterVO;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.view.CircleImageView;
import lorrelin.proto.com.view.CircleProgress;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("NewApi")
public class MapMarkerActivity extends BaseActivity implements AMap.OnMarkerClickListener, AMap.OnMapLoadedListener, LocationSource,
        AMapLocationListener, AMap.InfoWindowAdapter {

    private RadioGroup bottomRg;
    private AMap aMap;
    private MarkerOptions markerOption; //标记选项
    private MapView mapView;
    private View infoWindow;
    /**
     * Rebuilt from scratch on every call to addJobsMarkersToMap, so it only holds the positions of
     * the jobs that passed the current role filter.
     */
    private ArrayList<LatLng> latLngs; //岗位位置集合
    /**
     * Rebuilt on every call to addHrMarkersToMap; recruiters are never filtered by role type.
     */
    private ArrayList<LatLng> hrLatLngs; //HR位置集合
    private LocationSource.OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;
    /**
     * Role codes compared against Job.role_type; ALL, the empty string, turns the filter off.
     */
    private static final String ALL = "";
    private static final String FULL_TIME = "F";
    private static final String PART_TIME = "P";
    private static final String INTERN = "I";
    /**
     * Current filter, set by the tab bar, read by addJobsMarkersToMap and setTypeCount; starts as
     * ALL.
     */
    private String roleType = "";
    /**
     * Request parameters taken from the "map" extra; used for both network requests and forwarded
     * unchanged to the list screen.
     */
    private HashMap<String, String> requestMap;
    /**
     * True only until the first run of addJobsMarkersToMap, the only run in which the job counters
     * below are incremented.
     */
    private boolean isFirst = true;
    /**
     * Job totals per role, counted once from the first marker pass and reused by every later tab
     * change; a job counts only if its first location has no NaN coordinate.
     */
    private int A_count; //所有岗位数
    private int F_count; //全职总数
    private int P_count; //兼职总数
    private int I_count; //实习总数
    /**
     * Reset and recounted on every addHrMarkersToMap call, then added to whichever job total
     * setTypeCount shows.
     */
    private int HR_count;//HR总数
    private CircleProgress cp;
    /**
     * Marker titles index into these two lists, so they must not be replaced or reordered while
     * markers built from them are on the map.
     */
    private ArrayList<Job> mJobList = new ArrayList<Job>();
    private ArrayList<Recruiter> mHrList = new ArrayList<Recruiter>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_marker_activity);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        findViewById(R.id.list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, JobSearchResultActivity.class);
                intent.putExtra("hideCompany", true);
                intent.putExtra("map", requestMap);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        mapView = (MapView) findViewById(R.id.map);
        // MapView must receive onCreate before initMap calls getMap, and the map must exist before
        // getJobsData adds any markers.
        mapView.onCreate(savedInstanceState);
        initMap();
        setRadioGroup();
        getJobsData();
    }

    @SuppressWarnings("unchecked")
    private void getJobsData() {
        // The same parameters drive both the job request and the recruiter request below.
        requestMap = (HashMap<String, String>) getIntent().getSerializableExtra("map");
        try {
            // A missing extra yields null, which sends control to the network branch; the catch
            // only covers a failed cast.
            mJobList = (ArrayList<Job>) getIntent().getSerializableExtra("jobsArray");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mJobList != null) {
            // On this path no recruiter request is made, so mHrList stays empty and HR_count stays
            // 0.
            addJobsMarkersToMap(mJobList);
            setTypeCount();
        } else {
            cp = new CircleProgress(context);
            cp.show();
            LorrelinConnectionMananger.getJobList(requestMap, new GsonHttpResponseHandler<JobVO>(JobVO.class) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, HttpResponse<JobVO> response) {
                    super.onSuccess(statusCode, headers, response);
                    mJobList = response.data.results;
                    addJobsMarkersToMap(response.data.results);
                    // Recruiters are requested only after jobs succeed, so the counts are shown
                    // once both lists are in.
                    LorrelinConnectionMananger.getRecruiters(requestMap, new GsonHttpResponseHandler<RecruiterVO>(RecruiterVO.class) {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<RecruiterVO> response) {
                            super.onFailure(statusCode, headers, throwable, response);
                            cp.dismiss();
                            // Counts are still shown when recruiters fail, using the job totals
                            // alone.
                            setTypeCount();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, HttpResponse<RecruiterVO> response) {
                            super.onSuccess(statusCode, headers, response);
                            cp.dismiss();
                            mHrList = response.data.results;
                            addHrMarkersToMap(mHrList);
                            setTypeCount();
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<JobVO> response) {
                    super.onFailure(statusCode, headers, throwable, response);
                    // A failed job request only closes the spinner; no markers are added and no
                    // counts are set.
                    cp.dismiss();
                }
            });
        }
    }
    /**
     * 底部RadioGroup的点击事件
     */
    private void setRadioGroup() {
        bottomRg = (RadioGroup) findViewById(R.id.tabView);
        bottomRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.full_time) {
                    roleType = FULL_TIME;
                } else if (checkedId == R.id.intern) {
                    roleType = INTERN;
                } else if (checkedId == R.id.part_time) {
                    roleType = PART_TIME;
                } else {
                    roleType = ALL;
                }
                // Every marker is removed and both lists are re-added, so the new filter applies
                // to jobs; recruiters are re-added whatever the filter.
                aMap.clear();
                addJobsMarkersToMap(mJobList);
                addHrMarkersToMap(mHrList);
                setTypeCount();
            }
        });
    }
    /**
     * 初始化AMap对象
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            // Runs once, guarded by the null check above, so listeners and styling are not set up
            // twice.
            setUpMap();
        }
    }
    /**
     * 设置地图样式与监听
     */
    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        // Registering this activity as the location source with location enabled lets the map call
        // activate() to start updates.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setZoomControlsEnabled(false); // 隐藏默认的缩放按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false); // 隐藏默认的定位按钮
        aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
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
        // Stops location updates when the screen leaves the foreground.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLocationChanged(android.location.Location arg0) {

    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onProviderDisabled(String arg0) {

    }

    @Override
    public void onProviderEnabled(String arg0) {

    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

    }

    /**
     * Adds one marker per recruiter that has a location with no NaN coordinate and counts them in
     * HR_count. The title is the recruiter's index followed by "hr", e.g. index 3 gives "3hr",
     * which getInfoWindow and render use to tell recruiter markers from job markers and to find
     * the recruiter again.
     */
    private void addHrMarkersToMap(List<Recruiter> mHrList) {
        hrLatLngs = new ArrayList<LatLng>();
        HR_count = 0;
        if (mHrList != null && mHrList.size() > 0) {
            for (int i = 0; i < mHrList.size(); i++) {
                Location location = mHrList.get(i).location;
                if (location != null) {
                    double latitude = location.latitude;
                    double longitude = location.longitude;
                    // Concatenating a NaN double with "" gives the string "NaN", so this skips
                    // positions that are not numbers.
                    if (!(latitude + "").equals("NaN") && !(longitude + "").equals("NaN")) {
                        HR_count++;
                        LatLng latLng = new LatLng(latitude, longitude);
                        hrLatLngs.add(latLng);
                        markerOption = new MarkerOptions();
                        markerOption.position(latLng);
                        markerOption.anchor(0.5f, 0.5f);
                        markerOption.title(i + "hr");
                        markerOption.draggable(false);
                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_annotation_male));
                        aMap.addMarker(markerOption);
                    }
                }
            }
        }
    }

    /**
     * 向Amap中添加岗位标记
     * @param jobList 岗位列表
     */
    private void addJobsMarkersToMap(List<Job> jobList) {
        // Only a job's first location is plotted, and only when its role_type matches roleType or
        // the filter is ALL. The title is the job's index in the full list, not in the filtered
        // one, so with a full-time filter job 7 still gets the title "7" and render finds the
        // right job.
        latLngs = new ArrayList<LatLng>();
        if (jobList != null && jobList.size() > 0) {
            for (int i = 0; i < jobList.size(); i++) {
                List<Location> locations = jobList.get(i).locations;
                if (roleType == ALL || jobList.get(i).role_type.equals(roleType)) {
                    if (locations != null && locations.size() > 0) {
                        double latitude = locations.get(0).latitude;
                        double longitude = locations.get(0).longitude;
                        if (!(latitude + "").equals("NaN") && !(longitude + "").equals("NaN")) {
                            if (isFirst) {
                                A_count++;
                                String role_type = jobList.get(i).role_type;
                                if (role_type.equals(FULL_TIME)) {
                                    F_count++;
                                } else if (role_type.equals(PART_TIME)) {
                                    P_count++;
                                } else if (role_type.equals(INTERN)) {
                                    I_count++;
                                }
                            }
                            LatLng latLng = new LatLng(latitude, longitude);
                            latLngs.add(latLng);
                            markerOption = new MarkerOptions();
                            markerOption.position(latLng);
                            markerOption.anchor(0.5f, 0.5f);
                            markerOption.title(i + "");
                            markerOption.draggable(false);
                            // Jobs already applied to get the selected icon.
                            if (jobList.get(i).applied) {
                                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_annotation_selected));
                            } else {
                                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_annotation));
                            }
                            aMap.addMarker(markerOption);
                        }
                    }
                }
            }
        }
        // Set after the first pass even if the list was null or empty, so the totals are never
        // counted again later.
        isFirst = false;
    }
    /**
     * 设置地图上方结果数
     */
    private void setTypeCount() {
        // For ALL both the top button and the all_num badge show jobs plus recruiters, and the
        // three per-type badges are hidden. Any sum above 99 is shown as "99+", e.g. 90 jobs and
        // 15 recruiters give 105, so "99+".
        if (roleType.equals(ALL)) {
            Button _count = (Button) findViewById(R.id._count);
            _count.setVisibility(View.VISIBLE);
            TextView all_num = (TextView) findViewById(R.id.all_num);
            all_num.setVisibility(View.VISIBLE);
            if (A_count + HR_count > 99) {
                _count.setText("99+");
                all_num.setText("99+");
            } else {
                _count.setText((A_count+HR_count) + "");
                all_num.setText((A_count+HR_count) + "");
            }
            findViewById(R.id.full_time_num).setVisibility(View.INVISIBLE);
            findViewById(R.id.part_time_num).setVisibility(View.INVISIBLE);
            findViewById(R.id.intern_num).setVisibility(View.INVISIBLE);
        } else if (roleType.equals(FULL_TIME)) {
            Button _count = (Button) findViewById(R.id._count);
            if (F_count + HR_count > 99) {
                _count.setText("99+");
            } else {
                _count.setText((F_count+HR_count) + "");
            }
            findViewById(R.id.all_num).setVisibility(View.INVISIBLE);
            findViewById(R.id.part_time_num).setVisibility(View.INVISIBLE);
            findViewById(R.id.intern_num).setVisibility(View.INVISIBLE);
            if (F_count + HR_count > 0) {
                TextView full_time_num = (TextView) findViewById(R.id.full_time_num);
                full_time_num.setVisibility(View.VISIBLE);
                if (F_count + HR_count > 99) {
                    full_time_num.setText("99+");
                } else {
                    full_time_num.setText((F_count+HR_count) + "");
                }
            }
        } else if (roleType.equals(PART_TIME)) {
            Button _count = (Button) findViewById(R.id._count);
            if (P_count + HR_count > 99) {
                _count.setText("99+");
            } else {
                _count.setText((P_count+HR_count) + "");
            }
            findViewById(R.id.all_num).setVisibility(View.INVISIBLE);
            findViewById(R.id.full_time_num).setVisibility(View.INVISIBLE);
            findViewById(R.id.intern_num).setVisibility(View.INVISIBLE);
            if (P_count + HR_count > 0) {
                TextView part_time_num = (TextView) findViewById(R.id.part_time_num);
                part_time_num.setVisibility(View.VISIBLE);
                if (P_count + HR_count > 99) {
                    part_time_num.setText("99+");
                } else {
                    part_time_num.setText((P_count+HR_count) + "");
                }
            }
        } else if (roleType.equals(INTERN)) {
            Button _count = (Button) findViewById(R.id._count);
            if (I_count + HR_count > 99) {
                _count.setText("99+");
            } else {
                _count.setText((I_count+HR_count) + "");
            }
            findViewById(R.id.all_num).setVisibility(View.INVISIBLE);
            findViewById(R.id.full_time_num).setVisibility(View.INVISIBLE);
            findViewById(R.id.part_time_num).setVisibility(View.INVISIBLE);
            if (I_count + HR_count > 0) {
                TextView intern_num = (TextView) findViewById(R.id.intern_num);
                intern_num.setVisibility(View.VISIBLE);
                if (I_count + HR_count > 99) {
                    intern_num.setText("99+");
                } else {
                    intern_num.setText((I_count+HR_count) + "");
                }
            }
        }
    }

    @Override
    //自定义Marker点击后信息窗口的布局
    public View getInfoWindow(Marker marker) {
        if (marker.getTitle().contains("hr")) {
            infoWindow = getLayoutInflater().inflate(R.layout.map_info_window_hr, null);
        } else {
            infoWindow = getLayoutInflater().inflate(R.layout.map_info_window, null);
        }
        render(marker, infoWindow);
        return infoWindow;
    }
    @Override
    //这个方法用来监听Marker的点击事件
    public boolean onMarkerClick(Marker marker) {
        // Returning true below consumes the click, so the map's own click handling does not run;
        // the window is opened here instead.
        marker.showInfoWindow();
        // Centres the camera on the marker at zoom 15 with no tilt or bearing, then shifts the
        // view vertically by 100 pixels.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(marker.getPosition(), 15, 0, 0))); //跳转到选中Marker位置
        aMap.moveCamera(CameraUpdateFactory.scrollBy(0, -100)); //地图整体偏移100
        return true;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Null here, since getInfoWindow already supplies the whole window.
        return null;
    }

    /**
     * 对marker标注点点击时弹出的界面中的内容进行渲染
     * @param marker 为标记
     */
    public void render(final Marker marker, View view) {
        final String title = marker.getTitle();
        if (title.contains("hr")) {
            // Dropping the two-letter "hr" suffix recovers the recruiter index, e.g. "12hr" gives
            // 12.
            final int index = Integer.parseInt(title.substring(0, title.length()-2));
            TextView majorView = ((TextView) view.findViewById(R.id.major));
            // The company name shown is cn_name or name, depending on
            // LorrelinUtils.systemLunarIsCh for this context.
            if (LorrelinUtils.systemLunarIsCh(context))
                majorView.setText(mHrList.get(index).company.cn_name);
            else
                majorView.setText(mHrList.get(index).company.name);
            CircleImageView badgeView = (CircleImageView) view.findViewById(R.id.badge);
            // The stored photo value is appended to a fixed base URL and loaded into the badge
            // asynchronously.
            ImageLoader.getInstance().displayImage("https://www.company.example/"+mHrList.get(index).photo, badgeView);
            TextView nameView = ((TextView) view.findViewById(R.id.name));
            nameView.setText(mHrList.get(index).name);
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    marker.hideInfoWindow();
                }
            });
            view.findViewById(R.id.details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MapMarkerActivity.this, DetailCompanyActivity.class);
                    // The detail screen receives the recruiter's company id, not a recruiter id.
                    intent.putExtra("companyId", mHrList.get(index).company.id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        } else {
            // Job titles are the bare list index, so they parse directly.
            int index = Integer.parseInt(marker.getTitle());
            TextView subheadView = ((TextView) view.findViewById(R.id.subhead));
            if (LorrelinUtils.systemLunarIsCh(context))
                subheadView.setText(mJobList.get(index).company.cn_name);
            else
                subheadView.setText(mJobList.get(index).company.name);
            CircleImageView badgeView = (CircleImageView) view.findViewById(R.id.badge);
            ImageLoader.getInstance().displayImage("https://www.company.example/"+mJobList.get(index).company.logo, badgeView);
            TextView titleView = ((TextView) view.findViewById(R.id.title));
            titleView.setText(mJobList.get(index).title);
            TextView dateView = ((TextView) view.findViewById(R.id.date));
            String date = mJobList.get(index).created_time;
            // A timestamp with a "T" separator shows only the part before the first "T"; any other
            // value is shown as it is.
            if (date.contains("T")) {
                dateView.setText(date.split("T")[0]);
            } else {
                dateView.setText(date);
            }
            // A copy of the index is kept so the click listener below can capture it.
            final int finalIndex = index;
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    marker.hideInfoWindow();
                }
            });
            view.findViewById(R.id.details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MapMarkerActivity.this, DetailJobActivity.class);
                    intent.putExtra("jobId", mJobList.get(finalIndex).id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The map calls this when its location layer turns on; the listener is kept so
        // onLocationChanged can pass fixes back.
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // Requests fixes from the "lbs" provider at most every 2000 ms or 10 m of movement,
            // with this activity as the listener. The null check above stops a second request
            // while one manager is live.
            mAMapLocationManager.requestLocationUpdates("lbs", 2000, 10, this);
        }
    }

    @Override
    public void deactivate() {
        // Clearing mListener first makes any fix that arrives afterwards be ignored by
        // onLocationChanged.
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        // Nulling the manager lets the next activate() create a new one and request updates again.
        mAMapLocationManager = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only a non-null fix that arrives while the map is listening is used.
        if (mListener != null && aMapLocation != null) {
            // A position stored in LorrelinUtils.latLng takes the place of the fix before it reaches
            // the map.
            if (LorrelinUtils.latLng != null) {
                aMapLocation.setLatitude(LorrelinUtils.latLng.latitude);
                aMapLocation.setLongitude(LorrelinUtils.latLng.longitude);
            }
            mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            // Updates stop after the first fix is passed to the map, so the location dot is placed
            // once per activation.
            deactivate(); //停止定位
        }
    }
}

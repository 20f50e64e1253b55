/*
 * Lets a user edit a candidate search filter, a SearchWithQuestionVO received under SEARCH_VO, and
 * hands the edited filter back to the caller. onCreate reads cached location and job metadata from
 * LorrelinApplication, fills the widgets from the filter in initSearchData and renders the job's
 * questions as toggleable options. Dates, education levels, referrers and question options are
 * written into the filter as soon as they are picked. Location, experience and applied position
 * are held in int fields and copied into the filter only when the search button passes validate.
 * Country, province, city and job pickers return through shared LorrelinUtils fields read in
 * onResume, while the multi-select pickers return through onActivityResult.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.model.JobQuestion;
import lorrelin.proto.com.model.JobQuestionOption;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.model.VO.JobNameVO;
import lorrelin.proto.com.model.VO.SearchWithQuestionVO;
import lorrelin.proto.com.sortlistview.SortListActivity;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.DateUtils;
import lorrelin.proto.com.utils.LocationUtils;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.utils.ToastUtil;
import lorrelin.proto.com.view.DateDialogView;
import lorrelin.proto.com.view.ListDialogView;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class CandidatesSearchActivity extends BaseActivity {

	/**
	 * Tags passed to initYearsSelectedView to say which experience bound the dialog edits. They
	 * are not year values.
	 */
	private static final int EXPERIENCE_MIN = 1;
	private static final int EXPERIENCE_MAX = 2;

	/**
	 * Key used both to read the incoming filter in onCreate and to return the filter in every
	 * result intent.
	 */
	public static final String SEARCH_VO = "CandidatesSearchActivity.SearchWithQuestionVO";
	public static final String SEARCH_TYPE = "CandidatesSearchActivity.SEARCH_TYPE";
	/**
	 * With SEARCH_TYPE_TALENT_POOL, initSearchData shows the applied-position row and hides the
	 * referrer row. Any other value hides the applied-position row.
	 */
	public static final int SEARCH_TYPE_TALENT_POOL = 2;
	public static final int SEARCH_TYPE_DEFAULT = 1;
	/**
	 * Request codes for the two MultiSelectedListActivity launches, told apart in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_EDUCATION_LEVEL_SELECTED = 1;
	public static final int REQUEST_CODE_REFERRER_OPTION_SELECTED = 2;

	/**
	 * The filter being edited. It must be present in the intent, because initSearchData and the
	 * question loading dereference it without a check.
	 */
	private SearchWithQuestionVO searchWithQuestionVO;
	private EditText searchEt;

	private TextView applicationTimeTv;
	private LinearLayout applicationTimeLl;
	private TextView startTimeTv;
	private TextView endTimeTv;
	private DateDialogView dateDialogView;
	LinearLayout questionsLayout;
	private TextView countryTv;
	private TextView provinceTv;
	private TextView cityTv;
	private TextView experienceMinTv;
	private TextView experienceMaxTv;
	private TextView higherEducationLevelTv;
	private TextView referrerSearchTv;
	/**
	 * Positions into the education level list. getEducationTypesIndex rebuilds them from the
	 * filter's codes, and onActivityResult replaces them with the picker's result.
	 */
	private ArrayList<Integer> selectedIndex;
	/**
	 * Positions into the referrer options list. getSelectedReferrerCode stores these positions
	 * as-is in the filter's referrers string.
	 */
	private ArrayList<Integer> referrerSelectedIndex;
	private RelativeLayout referrerSearchLayout;

	private TextView appliedPositionTv;
	private RelativeLayout appliedPositionRl;
	private int searchType = SEARCH_TYPE_DEFAULT;

	/**
	 * Labels from CANDIDATE_SEARCH_WITHIN_DAYS. Positions 0 to 3 stand for 15, 30, 45 and 60 days
	 * back and position 4 for a custom range, so the array needs at least five entries.
	 */
	private String[] items = null;
	/**
	 * A value of -1 means nothing is chosen. These fields reach the filter only in the search
	 * button handler. selectedJobsIndex is both a position in jobs and a key in jobMap.
	 */
	private int countryId = -1;
	private int provinceId = -1;
	private int cityId = -1;
	private int experienceMin = -1;
	private int experienceMax = -1;
	private int selectedJobsIndex = -1;

	/**
	 * Maps from id to display name, handed to SortListActivity. The click handlers build
	 * provinceMap and cityMap only when they are null, and selectCountry and selectProvince
	 * rebuild them.
	 */
	private HashMap<Integer, String> countryMap;
	private HashMap<Integer, String> provinceMap;
	private HashMap<Integer, String> cityMap;
	private String[] countryArray;
	private int[] countryIds;
	private List<Job> jobs;
	/**
	 * Records which SortListActivity picker was opened last (3 country, 4 province, 5 city, 6
	 * job). SortListActivity is started with startActivity, not for a result, so onResume uses
	 * this field to decide where the shared LorrelinUtils result goes.
	 */
	private int requestCode;

	private List<Location> countrys;
	private List<Location> provinceList;
	private List<Location> cityList;
	private ListDialogView listDialogView;
	/**
	 * Snapshot taken when reset is pressed and returned with RESULT_CANCELED on back. It stays
	 * null until reset is used.
	 */
	private SearchWithQuestionVO submitSearchWithQuestionVO;
	/**
	 * Keys are positions in the job list, as built by getJobsMap.
	 */
	private HashMap<Integer, String> jobMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_candidates_search);
		items = getResources().getStringArray(
				R.array.CANDIDATE_SEARCH_WITHIN_DAYS);
		questionsLayout = (LinearLayout) findViewById(R.id.questionsLayout);
		searchWithQuestionVO = (SearchWithQuestionVO) getIntent()
				.getSerializableExtra(SEARCH_VO);
		countryTv = (TextView) findViewById(R.id.current_country_tv);
		provinceTv = (TextView) findViewById(R.id.province_tv);
		cityTv = (TextView) findViewById(R.id.city_tv);
		searchEt = (EditText) findViewById(R.id.title_et);
		experienceMinTv = (TextView) findViewById(R.id.experience_min_tv);
		experienceMaxTv = (TextView) findViewById(R.id.experience_max_tv);

		higherEducationLevelTv = (TextView) findViewById(R.id.higher_education_level_tv);
		referrerSearchTv = (TextView) findViewById(R.id.referrer_search_tv);

		referrerSearchLayout = (RelativeLayout) findViewById(R.id.referrer_search_layout);

		applicationTimeTv = (TextView) findViewById(R.id.request_time_tv);
		startTimeTv = (TextView) findViewById(R.id.start_time_tv);
		endTimeTv = (TextView) findViewById(R.id.end_time_tv);
		applicationTimeLl = (LinearLayout) findViewById(R.id.custom_application_time);

		appliedPositionTv = (TextView) findViewById(R.id.applied_position);
		appliedPositionRl = (RelativeLayout) findViewById(R.id.applied_position_rl);

		searchType = getIntent().getIntExtra(SEARCH_TYPE,
				SEARCH_TYPE_DEFAULT);

		// The cached job list may be missing here. In that case jobMap stays null until
		// loadJobList succeeds.
		JobNameVO vo = (JobNameVO) LorrelinApplication.getObject("KEY_META_JOBS");
		if(vo != null)
			jobMap = getJobsMap(vo.jobs);

		// initLocationData must run before initSearchData, because initLocation looks ids up in
		// countrys and labels in countryMap.
		initLocationData();
		initSearchData();
		
		// Refreshes the job list from the server even when a cached copy was found. A successful
		// response overwrites the cache.
		loadJobList();

		// 按鈕點擊事件區 START
		findViewById(R.id.left_bar).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// Carries submitSearchWithQuestionVO, which is null unless reset was
						// pressed.
						intent.putExtra(SEARCH_VO, submitSearchWithQuestionVO);
						setResult(RESULT_CANCELED, intent);
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				});
		
		((TextView)findViewById(R.id.titleTv)).setText(getString(R.string.QUESTIONNAIRE_SEARCH));

		Type candidateListType = new TypeToken<List<JobQuestion>>() {
		}.getType();

		// Questions are fetched only when the filter does not already carry them. renderQuestion
		// stores the fetched list back into the filter, so reset can re-render without another
		// request. A failed request renders nothing.
		if (searchWithQuestionVO.questions == null) {
			LorrelinConnectionMananger.getJobQuestions(searchWithQuestionVO.jobId,
					new GsonHttpResponseHandler<List<JobQuestion>>(
							candidateListType) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								HttpResponse<List<JobQuestion>> results) {
							super.onSuccess(statusCode, headers, results);

							renderQuestion(results.data);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String errorResponse, Throwable e) {
							super.onFailure(statusCode, headers, errorResponse,
									e);

						}
					});
		} else {
			renderQuestion(searchWithQuestionVO.questions);
		}

		findViewById(R.id.reset_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing empties the selected survey ids, so re-rendering removes every
						// option highlight. The copy taken afterwards is what back and the left
						// bar return.
						clearSearchParameters();
						renderQuestion(searchWithQuestionVO.questions);
						submitSearchWithQuestionVO = searchWithQuestionVO.copy();
					}
				});
		findViewById(R.id.search_result_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// Nothing is written to the filter when validation fails, so the user
						// stays on the screen with the staged values.
						if (!validate())
							return;

						searchWithQuestionVO.keyword = searchEt.getText()
								.toString().trim();
						
						// The most specific chosen level wins, as "<id>|<type>". For example,
						// cityId 12 gives "12|city". If no level is above 0, current_location
						// keeps its previous value.
						if (cityId > 0) {
							searchWithQuestionVO.current_location = cityId + "|" + "city";
						} else if (provinceId > 0) {
							searchWithQuestionVO.current_location = provinceId + "|" + "district";
						} else if (countryId > 0) {
							searchWithQuestionVO.current_location = countryId + "|" + "country";
						}
						// A bound left at -1 does not overwrite the value the filter already
						// holds.
						if (experienceMin >= 0)
							searchWithQuestionVO.experience_min = experienceMin;
						if (experienceMax >= 0)
							searchWithQuestionVO.experience_max = experienceMax;

						// job_index is saved alongside job_id so initSearchData and loadJobList
						// can restore the label by position later.
						if (selectedJobsIndex >= 0) {
							searchWithQuestionVO.job_id = jobs.get(selectedJobsIndex).id;
							searchWithQuestionVO.job_index = selectedJobsIndex;
						}

						intent.putExtra(SEARCH_VO, searchWithQuestionVO);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
		// 按鈕點擊事件區 END

		// 時間選擇區 START
		applicationTimeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initTimeSelectedView();
			}
		});
		startTimeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());

				// The selected date goes straight into the filter's start, not into a staged
				// field. Both date dialogs share the dateDialogView field, and each callback reads
				// the dialog created last.
				dateDialogView = new DateDialogView(
						CandidatesSearchActivity.this, calendar,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (dateDialogView != null) {
									searchWithQuestionVO.start = dateDialogView
											.getTimeStr();
									startTimeTv
											.setText(dateDialogView
													.getTimeStr());
									dateDialogView.dismiss();
								}
							}
						}, false);
				dateDialogView.show();
			}
		});
		endTimeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());

				dateDialogView = new DateDialogView(
						CandidatesSearchActivity.this, calendar,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (dateDialogView != null) {
									searchWithQuestionVO.end = dateDialogView
											.getTimeStr();
									endTimeTv.setText(dateDialogView.getTimeStr());
									dateDialogView.dismiss();
								}
							}
						}, false);
				dateDialogView.show();
			}
		});
		// 時間選擇區 END

		// 國家地區選擇區 START
		countryTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Started with startActivity, not for a result. requestCode is set first so
				// onResume knows the shared result belongs to the country row.
				Intent intent = new Intent(CandidatesSearchActivity.this,
						SortListActivity.class);
				intent.putExtra("data", countryMap);
				intent.putExtra("title", getResources().getString(
						R.string.COUNTRY));
				intent.putExtra("only_china", true);
				requestCode = 3;
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		provinceTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A province cannot be picked before a country. The map is built once here, and
				// selectCountry rebuilds it when the country changes.
				if (countryId == -1) {
					return;
				}

				if (provinceMap == null) {
					provinceMap = getProvinceMap(countryId);
				}

				Intent intent = new Intent(CandidatesSearchActivity.this,
						SortListActivity.class);
				intent.putExtra("data", provinceMap);
				intent.putExtra("title", getResources().getString(
						R.string.PROVINCE));
				requestCode = 4;
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});
		cityTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A city cannot be picked before a province, for the same reason as the province
				// row.
				if (provinceId == -1)
					return;

				if (cityMap == null)
					cityMap = getCityMap(provinceId);

				Intent intent = new Intent(CandidatesSearchActivity.this,
						SortListActivity.class);
				intent.putExtra("data", cityMap);
				intent.putExtra("title", getResources().getString(
						R.string.CITY));
				requestCode = 5;
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});
		// 國家地區選擇區 END

		// 工作經歷時間選擇區 START
		experienceMinTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initYearsSelectedView(EXPERIENCE_MIN);
			}
		});
		experienceMaxTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initYearsSelectedView(EXPERIENCE_MAX);
			}
		});
		// 工作經歷時間選擇區 END

		// 教育程度選擇事件 START
		higherEducationLevelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current positions so the picker opens with them ticked. The choice
				// comes back in onActivityResult.
				Intent intent = new Intent(CandidatesSearchActivity.this,
						MultiSelectedListActivity.class);
				intent.putStringArrayListExtra("MultiSelectedListActivity.OPTIONS",
						getEducationLevels());
				intent.putIntegerArrayListExtra(
						"MultiSelectedListActivity.SELECTED_INDEX", selectedIndex);
				intent.putExtra("MultiSelectedListActivity\u3002ITLE",
						getString(R.string.search));
				startActivityForResult(intent,
						REQUEST_CODE_EDUCATION_LEVEL_SELECTED);
			}
		});
		referrerSearchTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CandidatesSearchActivity.this,
						MultiSelectedListActivity.class);
				intent.putStringArrayListExtra("MultiSelectedListActivity.OPTIONS",
						getReferrerOptions());
				intent.putIntegerArrayListExtra(
						"MultiSelectedListActivity.SELECTED_INDEX", referrerSelectedIndex);
				intent.putExtra("MultiSelectedListActivity\u3002ITLE",
						getString(R.string.search));
				startActivityForResult(intent,
						REQUEST_CODE_REFERRER_OPTION_SELECTED);
			}
		});
		// 教育程度選擇事件 END

		appliedPositionTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no jobs are known yet, the tap starts a fetch instead of opening the picker.
				// The user has to tap again once the list has loaded.
				if (jobMap == null || jobMap.size() == 0) {
					loadJobList();
					return;
				}
				Intent intent = new Intent(CandidatesSearchActivity.this,
						SortListActivity.class);
				intent.putExtra("data", jobMap);
				intent.putExtra("title", getResources().getString(
						R.string.APPLIED_POSITION));
				requestCode = 6;
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	private void initSearchData() {
		// 關鍵字搜索 Start
		searchEt.setText(searchWithQuestionVO.keyword);
		// 關鍵字搜索 End

		// 最後申請日期 Start
		if (!StrUtils.isEmpty(searchWithQuestionVO.start)) {
			initTimeSelectedViewData(searchWithQuestionVO.start);
		} else if (!StrUtils.isEmpty(searchWithQuestionVO.end)) {
			applicationTimeLl.setVisibility(View.VISIBLE);
			endTimeTv.setText(searchWithQuestionVO.end);
			applicationTimeTv.setText(items[4]);
		}
		// 最後申請日期 End

		// 居住地選擇 Start
		initLocation();
		// 居住地選擇 End

		// 工作經歷時間選擇區 START
		if (searchWithQuestionVO.experience_min >= 0) {
			// experience_min and experience_max are positions in LorrelinUtils.getExperienceList(),
			// not year counts. A stored value must be a valid index there.
			experienceMinTv
					.setText(LorrelinUtils.getExperienceList()[searchWithQuestionVO.experience_min]);
			experienceMin = searchWithQuestionVO.experience_min;
		}

		if (searchWithQuestionVO.experience_max >= 0) {
			experienceMaxTv
					.setText(LorrelinUtils.getExperienceList()[searchWithQuestionVO.experience_max]);
			experienceMax = searchWithQuestionVO.experience_max;
		}
		// 工作經歷時間選擇區 END

		// 最高教育程度
		getEducationTypesIndex();
		// 內部推薦人
		getReferrerIndex();
		// Uses the index lists rebuilt just above from the filter's code strings.
		higherEducationLevelTv.setText(getSelectedEducationLevels(selectedIndex));
		referrerSearchTv.setText(getSelectedReferrerOptions(referrerSelectedIndex));

		// 應徵職務
		if (searchType == SEARCH_TYPE_TALENT_POOL) {
			// Jobs come from the cache here. Restoring the label by job_index assumes the list is
			// in the same order as when the index was saved.
			JobNameVO vo = (JobNameVO) LorrelinApplication
					.getObject("KEY_META_JOBS");
			if (vo != null) {
				jobs = vo.jobs;
			}

			appliedPositionRl.setVisibility(View.VISIBLE);
			referrerSearchLayout.setVisibility(View.GONE);

			if (searchWithQuestionVO.job_id > 0) {
				if (jobs != null && jobs.size() > 0) {

					selectedJobsIndex = searchWithQuestionVO.job_index;
					
					if (LorrelinUtils.systemLunarIsCh(this)) {
						appliedPositionTv.setText(jobs.get(selectedJobsIndex).company_cn_name + "-"
								+ jobs.get(selectedJobsIndex).cn_title);
					} else {
						appliedPositionTv.setText(jobs.get(selectedJobsIndex).company_name + "-"
								+ jobs.get(selectedJobsIndex).title);
					}
				}
			}
		} else {
			appliedPositionRl.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes the id before "|". For example, "12|city" gives 12. The type after the bar is ignored,
	 * because getLocationById searches all three levels of the tree.
	 */
	private void initLocation() {
		if (searchWithQuestionVO != null
				&& !StrUtils.isEmpty(searchWithQuestionVO.current_location)) {
			int locationId;
			String locationVO = searchWithQuestionVO.current_location;

			// current_location has the form "<id>|<type>"
			int delIndex = locationVO.indexOf("|");
			String locationType = locationVO.substring(0, delIndex);

			locationId = Integer.valueOf(locationType);

			getLocationById(countrys, locationId);
		}
	}

	/**
	 * Walks country, province and city levels looking for locationId and fills every ancestor id.
	 * For example, city 12 under province 5 under country 1 sets countryId 1, provinceId 5 and
	 * cityId 12. It then shows a label for each level that was found.
	 */
	private void getLocationById(List<Location> locations, int locationId) {

		if (locations == null) {
			return;
		}

		for (int i = 0; i < locations.size(); i++) {
			if (locations.get(i).id == locationId) {
				countryId = locations.get(i).id;
				break;
			} else {
				if (locations.get(i).children != null) {
					for (int j = 0; j < locations.get(i).children.size(); j++) {
						if (locations.get(i).children.get(j).id == locationId) {
							countryId = locations.get(i).id;
							provinceId = locationId;
						}

						if (locations.get(i).children.get(j).children != null) {
							for (int k = 0; k < locations.get(i).children
									.get(j).children.size(); k++) {
								if (locations.get(i).children.get(j).children
										.get(k).id == locationId) {
									countryId = locations.get(i).id;
									provinceId = locations.get(i).children
											.get(j).id;
									cityId = locationId;
									break;
								}
							}
						}

						// Stops scanning provinces once a city match has been found.
						if (cityId > 0)
							break;
					}

					// Leaves the country loop once a province is set, whether the match was the
					// province itself or a city under it.
					if (provinceId > 0)
						break;
				}
			}
		}

		if (countryId >= 0) {
			countryTv.setText(countryMap.get(countryId));
		}

		if (provinceId >= 0) {
			// These local maps shadow the fields, so the fields are untouched. getProvinceMap also
			// sets provinceList, which getCityMap on the next lines reads.
			HashMap<Integer, String> provinceMap = getProvinceMap(countryId);
			provinceTv.setText(provinceMap.get(provinceId));
		}

		if (cityId >= 0) {
			HashMap<Integer, String> cityMap = getCityMap(provinceId);
			cityTv.setText(cityMap.get(cityId));
		}
	}

	/**
	 * Shows a preset label when start plus 15, 30, 45 or 60 days falls on today. For example, a
	 * start exactly 30 days back shows items[1]. Any other start is treated as a custom range and
	 * shows its start and end.
	 */
	private void initTimeSelectedViewData(String start) {
		Long now = System.currentTimeMillis();
		Date date = DateUtils.formatDateFromString(start,
				"yyyy-MM-dd");

		// A start that cannot be parsed as yyyy-MM-dd leaves the range label empty.
		if (date == null) {
			return;
		}

		if (DateUtils.isSameDay(now, DateUtils.dateAdd(date.getTime(), 15))) {
			applicationTimeTv.setText(items[0]);
		} else if (DateUtils.isSameDay(now,
				DateUtils.dateAdd(date.getTime(), 30))) {
			applicationTimeTv.setText(items[1]);
		} else if (DateUtils.isSameDay(now,
				DateUtils.dateAdd(date.getTime(), 45))) {
			applicationTimeTv.setText(items[2]);
		} else if (DateUtils.isSameDay(now,
				DateUtils.dateAdd(date.getTime(), 60))) {
			applicationTimeTv.setText(items[3]);
		} else {
			applicationTimeTv.setText(items[4]);
			applicationTimeLl.setVisibility(View.VISIBLE);
			startTimeTv.setText(start);
			if (!StrUtils.isEmpty(searchWithQuestionVO.end)) {
				endTimeTv.setText(searchWithQuestionVO.end);
			}
		}
	}

	/**
	 * The chosen range is written into the filter's start at once through getStartTime.
	 */
	private void initTimeSelectedView() {
		listDialogView = new ListDialogView(
				CandidatesSearchActivity.this, items, 0,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						searchWithQuestionVO.start = getStartTime(position);
						applicationTimeTv.setText(items[position]);
						listDialogView.dismiss();
					}
				});
		listDialogView.show();
	}

	/**
	 * Stores the chosen list position, not a year count. It reaches the filter only through the
	 * search button.
	 */
	private void initYearsSelectedView(final int type) {
		listDialogView = new ListDialogView(
				CandidatesSearchActivity.this,
				LorrelinUtils.getExperienceList(), 0,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (type == EXPERIENCE_MIN) {
							experienceMin = position;
							experienceMinTv.setText(LorrelinUtils.getExperienceList()[position]);
						} else if (type == EXPERIENCE_MAX) {
							experienceMax = position;
							experienceMaxTv.setText(LorrelinUtils.getExperienceList()[position]);
						}
						listDialogView.dismiss();
					}
				});
		listDialogView.show();

	}

	/**
	 * Positions 0 to 3 return a start that many days back and clear end. Position 4 shows the
	 * custom-range row and returns an empty start, so start stays cleared until a date is picked.
	 */
	private String getStartTime(int position) {
		String start = "";
		// Hidden first so that every preset choice collapses the custom-range row. Only position 4
		// shows it again.
		applicationTimeLl.setVisibility(View.GONE);
		switch (position) {
		case 0:
			start = DateUtils.getPreDaysTime(15);
			searchWithQuestionVO.end = "";
			break;
		case 1:
			start = DateUtils.getPreDaysTime(30);
			searchWithQuestionVO.end = "";
			break;
		case 2:
			start = DateUtils.getPreDaysTime(45);
			searchWithQuestionVO.end = "";
			break;
		case 3:
			start = DateUtils.getPreDaysTime(60);
			searchWithQuestionVO.end = "";
			break;
		case 4:
			applicationTimeLl.setVisibility(View.VISIBLE);
			startTimeTv.setText("");
			endTimeTv.setText(searchWithQuestionVO.end);
			break;
		}

		return start;
	}

	/**
	 * Date rules apply only when the label is the custom-range entry items[4]. At least one of
	 * start and end is needed, and when both exist start must not come after end. Experience
	 * bounds are compared as list positions, and only when both are chosen.
	 */
	private boolean validate() {

		if (StrUtils.isEmpty(applicationTimeTv.getText().toString()) == false) {
			if (items[4].equals(applicationTimeTv.getText().toString()) == true) {

				if (StrUtils.isEmpty(searchWithQuestionVO.start) == true
						&& StrUtils.isEmpty(searchWithQuestionVO.end) == true) {
					ToastUtil.showLongToastOnUiThread(CandidatesSearchActivity.this,
							getResources().getString(R.string.START_TIME_AND_END_TIME));
					return false;
				}

				if (StrUtils.isEmpty(searchWithQuestionVO.start) == false
						&& StrUtils.isEmpty(searchWithQuestionVO.end) == false) {
					if (DateUtils.compareDate(searchWithQuestionVO.start,
							searchWithQuestionVO.end) > 0) {
						ToastUtil.showLongToastOnUiThread(CandidatesSearchActivity.this,
								getResources().getString(R.string.START_TIME_OLDER_THAN_END_TIME));
						return false;
					}
				}
			}
		}

		if (experienceMax >= 0 && experienceMin >= 0 && (experienceMin > experienceMax)) {
			ToastUtil.showLongToastOnUiThread(CandidatesSearchActivity.this,
					getString(R.string.YEAR_OF_EXPERIENCE_MIN_BIGGER_THAN_MORE));
			return false;
		}

		return true;
	}

	/**
	 * Resets the filter fields, the staged ids and every label. The survey id list is cleared in
	 * place, so the rendered options must be redrawn to reflect it.
	 */
	private void clearSearchParameters() {
		searchWithQuestionVO.getSurveyIds().clear();
		searchWithQuestionVO.keyword = "";
		searchWithQuestionVO.start = "";
		searchWithQuestionVO.end = "";
		searchWithQuestionVO.current_location = "";
		searchWithQuestionVO.education_levels = "";
		searchWithQuestionVO.referrers = "";
		searchWithQuestionVO.experience_max = -1;
		searchWithQuestionVO.experience_min = -1;
		searchWithQuestionVO.job_id = -1;
		countryId = -1;
		provinceId = -1;
		cityId = -1;
		experienceMin = -1;
		experienceMax = -1;
		selectedJobsIndex = -1;

		if (selectedIndex != null)
			selectedIndex.clear();

		if (referrerSelectedIndex != null)
			referrerSelectedIndex.clear();

		searchEt.setText("");
		applicationTimeTv.setText("");
		startTimeTv.setText("");
		endTimeTv.setText("");
		countryTv.setText("");
		provinceTv.setText("");
		cityTv.setText("");
		experienceMaxTv.setText("");
		experienceMinTv.setText("");
		appliedPositionTv.setText("");
		higherEducationLevelTv.setText("");
		referrerSearchTv.setText("");
	}

	@Override
	protected void onResume() {
		// requestCode says which SortListActivity launch produced the shared result.
		super.onResume();
		// LorrelinUtils.result_code is shared state set by SortListActivity. It is reset to 0 first
		// so a later resume does not apply the same pick again.
		if (LorrelinUtils.result_code == 1) {
			LorrelinUtils.result_code = 0;
			if (this.requestCode == 3) { // select Country
				selectCountry(LorrelinUtils.result_id, LorrelinUtils.result_name);
			} else if (this.requestCode == 4) { // select Province
				selectProvince(LorrelinUtils.result_id, LorrelinUtils.result_name);
			} else if (this.requestCode == 5) { // select City
				selectCity(LorrelinUtils.result_id, LorrelinUtils.result_name);
			} else if (this.requestCode == 6) {
				appliedPositionTv.setText(LorrelinUtils.result_name);
				// result_id is a jobMap key, which getJobsMap made equal to a position in jobs.
				selectedJobsIndex = LorrelinUtils.result_id;
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Without a reset snapshot, the caller gets a canceled result with no filter extra.
		if (submitSearchWithQuestionVO != null) {
			intent.putExtra(SEARCH_VO, submitSearchWithQuestionVO);
		}
		setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Stores the questions in the filter and rebuilds the layout. Text and video questions are
	 * skipped, and each remaining option is highlighted when its id is among the selected survey
	 * ids.
	 */
	void renderQuestion(final List<JobQuestion> questions) {
		if (questions == null) {
			return;
		}

		searchWithQuestionVO.questions = questions;

		questionsLayout.removeAllViews();
		for (JobQuestion question : questions) {
			if (question.type.equals("text")) {
			} else if (question.type.equals("video")) {
			} else {
				View view = LayoutInflater.from(this).inflate(
						R.layout.view_cadidates_search_options, null);
				TextView titleTextView = (TextView) view
						.findViewById(R.id.titleTextView);
				// Line breaks are stripped so each title and option stays on one line.
				titleTextView.setText(question.question.replace("\r\n", "")
						.replace("\n", ""));
				LinearLayout optionsLayout = (LinearLayout) view
						.findViewById(R.id.optionsLayout);

				for (final JobQuestionOption option : question.options) {
					View optionView = LayoutInflater.from(this).inflate(
							R.layout.view_cadidates_search_options_item, null);
					final TextView valueTextView = (TextView) optionView
							.findViewById(R.id.valueTextView);
					final ImageView selectedImageView = (ImageView) optionView
							.findViewById(R.id.selectedImageView);
					if (searchWithQuestionVO.getSurveyIds().contains(option.id)) {
						selectedImageView.setVisibility(View.VISIBLE);
						valueTextView.setTextColor(getResources().getColor(
								R.color.oranges));
					}
					valueTextView.setText(option.description.replace("\r\n", "")
							.replace("\n", ""));
					optionsLayout.addView(optionView);
					optionView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (searchWithQuestionVO.getSurveyIds().contains(option.id)) {
								// Integer.valueOf makes remove take the object overload, so the id
								// itself is removed rather than the element at that index.
								searchWithQuestionVO.getSurveyIds().remove(Integer.valueOf(option.id));
							} else {
								searchWithQuestionVO.getSurveyIds().add(Integer.valueOf(option.id));
							}
							// Repaints from the list state after the toggle, so the view matches
							// the stored selection.
							if (searchWithQuestionVO.getSurveyIds().contains(option.id)) {
								selectedImageView.setVisibility(View.VISIBLE);
								valueTextView.setTextColor(getResources()
										.getColor(R.color.oranges));
							} else {
								selectedImageView.setVisibility(View.INVISIBLE);
								valueTextView.setTextColor(getResources()
										.getColor(R.color.black));
							}
						}
					});
				}
				questionsLayout.addView(view);
			}
		}
	}

	/**
	 * Reads the cached location tree and builds the id-to-name map of countries from it.
	 */
	public void initLocationData() {
		countrys = (List<Location>) LorrelinApplication
				.getObject("KEY_META_LOCATION");
		countryMap = getCountryMap();
	}

	public HashMap<Integer, String> getCountryMap() {
		return LorrelinUtils.metaJsonArrayToMap(this, countrys);
	}

	/**
	 * Also sets provinceList as a side effect, and getCityMap reads that list. A province map must
	 * therefore be built before a city map.
	 */
	public HashMap<Integer, String> getProvinceMap(int countryId) {
		provinceList = metaJsonArrayToMap(countrys, countryId);
		return LorrelinUtils.metaJsonArrayToMap(this, provinceList);
	}

	public HashMap<Integer, String> getCityMap(int provinceId) {
		List<Location> list = metaJsonArrayToMap(provinceList, provinceId);
		return LorrelinUtils.metaJsonArrayToMap(this, list);
	}

	/**
	 * Returns the children of the entry whose id matches. When none matches, it returns the input
	 * list itself, so the map is built from the same level. The list must not be null.
	 */
	public List<Location> metaJsonArrayToMap(List<Location> locations, int locationId) {
		for (int i = 0; i < locations.size(); i++) {
			Location location = locations.get(i);
			if (locationId == location.id)
				return location.children;
		}
		return locations;
	}

	/**
	 * Keys are list positions, and labels read "company-title" in Chinese or the other language
	 * per systemLunarIsCh. An empty or null list gives null.
	 */
	public HashMap<Integer, String> getJobsMap(List<Job> itemList) {
		if (itemList == null || itemList.size() == 0) {
			return null;
		}
		HashMap<Integer, String> jobMap = new HashMap<Integer, String>();
		for (int i = 0; i < itemList.size(); i++) {
			if (LorrelinUtils.systemLunarIsCh(this))
				jobMap.put(i, itemList.get(i).company_cn_name + "-" + itemList.get(i).cn_title);
			else
				jobMap.put(i, itemList.get(i).company_name + "-" + itemList.get(i).title);
		}
		return jobMap;
	}
	
	/**
	 * Changing the country clears province and city. When the country has exactly one province it
	 * is selected automatically, which can in turn pick a lone city.
	 */
	private void selectCountry(int resultId, String resultName) {
		countryId = resultId;
		countryTv.setText(resultName);
		provinceMap = getProvinceMap(countryId);
		// Replaces the provinceList that getProvinceMap set just above, with the list from
		// LocationUtils.
		provinceList = LocationUtils.getProvinceByCountryId(countrys,
				resultId);
		provinceId = -1;
		provinceTv.setText("");
		cityId = -1;
		cityTv.setText("");
		if (provinceList.size() == 1)
			if (LorrelinUtils.systemLunarIsCh(this)) {
				selectProvince(provinceList.get(0).id,
						provinceList.get(0).cn_text);
			} else {
				selectProvince(provinceList.get(0).id,
						provinceList.get(0).text);
			}
	}

	/**
	 * Mirrors selectCountry one level down. The city map is built from provinceList, and a lone
	 * city is selected automatically.
	 */
	private void selectProvince(int resultId, String resultName) {
		provinceId = resultId;
		provinceTv.setText(resultName);
		cityMap = getCityMap(provinceId);
		if (cityList != null)
			cityList = new ArrayList<Location>();
		cityList = LocationUtils.getCitiesByProvinceId(provinceList,
				resultId);
		cityId = -1;
		cityTv.setText("");
		if (cityList.size() == 1) {
			cityMap = getCityMap(provinceId);
			if (LorrelinUtils.systemLunarIsCh(this)) {
				selectCity(cityList.get(0).id, cityList.get(0).cn_text);
			} else {
				selectCity(cityList.get(0).id, cityList.get(0).text);
			}
		}
	}

	private void selectCity(int resultId, String resultName) {
		cityTv.setText(resultName);
		cityId = resultId;
	}
	
	/**
	 * Maps picker positions to education codes joined by commas. For example, positions 0 and 2
	 * give the first and third entries of LorrelinUtils.education_types separated by ",".
	 * getEducationTypesIndex performs the reverse mapping.
	 */
	private String getSelectedEducationLevelCode(ArrayList<Integer> selectedIndex) {
		if (selectedIndex == null || selectedIndex.size() == 0)
			return "";
		else {
			String educationLevels = "";
			
			for (int i = 0; i < selectedIndex.size(); i++) {
				if (i == 0)
					educationLevels = getEducationLevelCode().get(selectedIndex.get(i));
				else
					educationLevels = educationLevels + ","+ getEducationLevelCode().get(selectedIndex.get(i));
			}
			
			return educationLevels;
		}
	}
	
	/**
	 * Joins the positions themselves. For example, [0, 3] gives "0,3", which getReferrerIndex
	 * parses back.
	 */
	private String getSelectedReferrerCode(ArrayList<Integer> selectedIndex) {
		if (selectedIndex == null || selectedIndex.size() == 0)
			return "";
		else {
			String referrerCodes = "";
			
			for (int i = 0; i < selectedIndex.size(); i++) {
				if (i == 0)
					referrerCodes = String.valueOf(selectedIndex.get(i));
				else
					referrerCodes = referrerCodes + ","+ String.valueOf(selectedIndex.get(i));
			}
			
			return referrerCodes;
		}
	}
	
	/**
	 * Builds the display text for the education row. The same positions index the codes in
	 * getSelectedEducationLevelCode, so both lists must be in the same order.
	 */
	private String getSelectedEducationLevels(ArrayList<Integer> selectedIndex) {
		if (selectedIndex == null || selectedIndex.size() == 0)
			return "";
		else {
			String educationLevels = "";
			
			for (int i = 0; i < selectedIndex.size(); i++) {
				if (i == 0)
					educationLevels = getEducationLevels().get(selectedIndex.get(i));
				else
					educationLevels = educationLevels + ","+ getEducationLevels().get(selectedIndex.get(i));
			}
			
			return educationLevels;
		}
	}
	
	private String getSelectedReferrerOptions(ArrayList<Integer> selectedIndex) {
		if (selectedIndex == null || selectedIndex.size() == 0)
			return "";
		else {
			String referrerOptions = "";
			
			for (int i = 0; i < selectedIndex.size(); i++) {
				if (i == 0)
					referrerOptions = getReferrerOptions().get(selectedIndex.get(i));
				else
					referrerOptions = referrerOptions + ","+ getReferrerOptions().get(selectedIndex.get(i));
			}
			
			return referrerOptions;
		}
	}
	
	/**
	 * Turns each stored code back into a picker position through LorrelinUtils.getEducationType.
	 * The list is created only when a code exists, so it stays null for an empty filter. New
	 * positions are appended, not replaced.
	 */
	private void getEducationTypesIndex(){
		if(!StrUtils.isEmpty(searchWithQuestionVO.education_levels)){
			String[] codeArray = searchWithQuestionVO.education_levels.split(",");
			for(int i=0;i<codeArray.length;i++){
				if(selectedIndex == null)
					selectedIndex = new ArrayList<Integer>();
				
				selectedIndex.add(LorrelinUtils.getEducationType(CandidatesSearchActivity.this, codeArray[i]));
			}
		}
	}
	
	private void getReferrerIndex(){
		if(!StrUtils.isEmpty(searchWithQuestionVO.referrers)){
			String[] referrerIndex = searchWithQuestionVO.referrers.split(",");
			for(int i=0; i<referrerIndex.length; i++){
				if(referrerSelectedIndex == null)
					referrerSelectedIndex = new ArrayList<Integer>();
				
				// Each entry must be numeric, or Integer.parseInt throws NumberFormatException.
				referrerSelectedIndex.add(Integer.parseInt(referrerIndex[i]));
			}
		}
	}
	
	/**
	 * The same position picks the code here and the label in getEducationLevels.
	 */
	private List<String> getEducationLevelCode() {
		return Arrays.asList(LorrelinUtils.education_types);
	}

	private ArrayList<String> getEducationLevels() {
		String[] levels = LorrelinUtils.educationTypes(this);
		ArrayList<String> levelsList = new ArrayList<String>();

		for (int i = 0; i < levels.length; i++) {
			levelsList.add(levels[i]);
		}

		return levelsList;
	}
	
	private ArrayList<String> getReferrerOptions() {
		String[] referrerOptions = LorrelinUtils.referrerOptions(this);
		ArrayList<String> referrerOptionsList = new ArrayList<String>();

		for (int i = 0; i < referrerOptions.length; i++) {
			referrerOptionsList.add(referrerOptions[i]);
		}

		return referrerOptionsList;
	}
	
	/**
	 * Fetches the job list, then refreshes jobs, jobMap and the cache. When the filter already
	 * names a job, it also restores the applied-position label from job_index. An empty or failed
	 * response leaves the previous list in place.
	 */
	private void loadJobList() {
		
		LorrelinConnectionMananger.getJobList(new GsonHttpResponseHandler<JobNameVO>(JobNameVO.class) {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers,
							HttpResponse<JobNameVO> results) {
						super.onSuccess(statusCode, headers, results);
						if (results == null || results.data == null
								|| results.data.jobs == null) {
							
							return;
						}

						jobs = results.data.jobs;
						jobMap = getJobsMap(results.data.jobs);
						LorrelinApplication.save("KEY_META_JOBS", results.data);
						
						if (searchWithQuestionVO.job_id > 0) {
								if (jobs != null && jobs.size() > 0) {

									selectedJobsIndex = searchWithQuestionVO.job_index;
									
									if (LorrelinUtils.systemLunarIsCh(CandidatesSearchActivity.this)) {
										appliedPositionTv.setText(jobs.get(selectedJobsIndex).company_cn_name + "-"
												+ jobs.get(selectedJobsIndex).cn_title);
									} else {
										appliedPositionTv.setText(jobs.get(selectedJobsIndex).company_name + "-"
												+ jobs.get(selectedJobsIndex).title);
									}
						}
						}
					}
					
					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							Throwable throwable,
							HttpResponse<JobNameVO> errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A canceled picker or missing data changes nothing.
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQUEST_CODE_EDUCATION_LEVEL_SELECTED && resultCode == RESULT_OK && data != null) {
			// The returned positions replace the old list. An empty result clears both the
			// filter's code string and the label.
			selectedIndex = data.getIntegerArrayListExtra("MultiSelectedListActivity.SELECTED_INDEX");
			if (selectedIndex == null || selectedIndex.size() == 0) {
				searchWithQuestionVO.education_levels = "";
				higherEducationLevelTv.setText("");
			} else {
				searchWithQuestionVO.education_levels = getSelectedEducationLevelCode(selectedIndex);
				higherEducationLevelTv.setText(getSelectedEducationLevels(selectedIndex));
			}
		}
		
		if (requestCode == REQUEST_CODE_REFERRER_OPTION_SELECTED && resultCode == RESULT_OK && data != null) {
			// Same handling for referrers, whose stored codes are the positions themselves.
			referrerSelectedIndex = data.getIntegerArrayListExtra("MultiSelectedListActivity.SELECTED_INDEX");
			if (referrerSelectedIndex == null || referrerSelectedIndex.size() == 0) {
				searchWithQuestionVO.referrers = "";
				referrerSearchTv.setText("");
			} else {
				searchWithQuestionVO.referrers = getSelectedReferrerCode(referrerSelectedIndex);
				referrerSearchTv.setText(getSelectedReferrerOptions(referrerSelectedIndex));
			}
		}
	} 
}

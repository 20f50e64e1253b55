/*
 * Shows a form for scheduling a new interview or editing an existing one, then sends it to the
 * server. onCreate builds a 720-day table of dates, wires the views and starts three requests:
 * time zones, job locations and hiring managers. When the screen is opened from an interview, it
 * also loads that interview's detail and fills the form from it. Dates and times come from a popup
 * with three wheels, and the confirmed wheel positions are kept in six Integer index fields. The
 * send button runs verifyData, then updateData. updateData builds either a schedule form map or a
 * single edit JSON payload from the indices, the server lists and the loaded interviewDetail, and
 * posts it.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.Adapter.wheelview.ArrayWheelAdapter;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.HireManager;
import lorrelin.proto.com.model.InterviewDetail;
import lorrelin.proto.com.model.JobLocation;
import lorrelin.proto.com.model.RecruiterInfo;
import lorrelin.proto.com.model.TimeZone;
import lorrelin.proto.com.model.VO.HireManagerVo;
import lorrelin.proto.com.model.VO.InterviewDetailVO;
import lorrelin.proto.com.model.VO.JobLocationVo;
import lorrelin.proto.com.model.VO.TimeZoneVo;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.GetTimeUtil;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.CommonDialogView;
import lorrelin.proto.com.view.ListDialogView;
import lorrelin.proto.com.view.SlideButton;
import lorrelin.proto.com.view.SlideButton.OnSlideButtonClickListener;
import lorrelin.proto.com.view.wheelview.WheelView;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All screen state lives in fields shared by the listeners and the asynchronous response handlers.
 * The server lists and interviewDetail stay empty or null until their responses arrive, and the
 * handlers may run in any order.
 */
@SuppressLint("NewApi")
public class CreateInterviewActivity extends BaseActivity {

	/**
	 * Anchor view for the date/time popup, which is shown at its bottom centre.
	 */
	private LinearLayout rl_main;
	private TextView startsTv, endsTv, cancelBtn, confirmBtn;
	private Button sendBtn;
	private EditText commentTv, jobLocationTv, hmEmailTv, firstName,
			lastName;
	private ImageButton addressSelectBtn, hmSelectBtn;
	private PopupWindow popupWindow;
	/**
	 * Found again inside each newly inflated popup, so they always refer to the most recently
	 * opened picker.
	 */
	private WheelView wl_ymd, wl_hour, wl_min;
	private TextView timeZoneTv;
	/**
	 * One field is shared by the time-zone, location and manager pickers; each item click
	 * dismisses whichever dialog was stored here last.
	 */
	protected ListDialogView listDialog;
	private SlideButton slideButton;
	private CommonDialogView judgeDialog;
	/**
	 * Dismissed, if showing, by both refreshData callbacks.
	 */
	private CircleProgress circleProgress;
	private RecruiterInfo mRecruiterInfo;
	/**
	 * Shown by updateData and dismissed by the schedule and edit response handlers, on success and
	 * on failure alike.
	 */
	private CircleProgress cp;
	// change mark, if the data changed during the current update of the
	// operation
	// the var will change to true
	private boolean isChanged = false;

	// Time Zone
	private List<String> timeZoneKeyList = new ArrayList<String>();
	/**
	 * Replaced by the time-zone response. Its positions match timeZoneKeyList and timeZoneStrings,
	 * so one index reads the key, the entry and the label.
	 */
	private List<TimeZone> timeZoneList = new ArrayList<TimeZone>();
	/**
	 * Null until the time-zone response arrives.
	 */
	private String[] timeZoneStrings;
	/**
	 * -1 means no zone selected yet. Otherwise it indexes the three parallel time-zone lists.
	 */
	private int timeZoneIndex = -1;

	// Job Locations
	private List<JobLocation> jobLocationList = new ArrayList<JobLocation>();
	/**
	 * Display labels built in the same order as jobLocationList; null until the location response
	 * arrives.
	 */
	private String[] jobLocationStrings;
	private int jobLocationIndex = -1;

	// HM Emails
	private List<HireManager> hireManagerList = new ArrayList<HireManager>();
	/**
	 * Email labels in the same order as hireManagerList, so a picked position reads both.
	 */
	private String[] hmEmailStrings;
	private int hmEmailIndex = -1;
	/**
	 * Set only when a manager is picked from the list; otherwise it keeps the int default 0, and
	 * that value goes into the edit payload.
	 */
	private int hmCompanyId;

	// Date Time Data
	private String[] ymdData = new String[720]; // 720 days of records
	/**
	 * Holds the timestamp of day record i, parallel to the label in ymdData[i]. Record 0 is 360
	 * days before today and record 360 is today.
	 */
	private Long[] timeData = new Long[720];
	/**
	 * Null until a time is confirmed in the picker. Confirming a start fills all six, and
	 * confirming an end fills only the end three.
	 */
	private Integer startYmdIndex = null, startHourIndex = null,
			startMinuteIndex = null, endYmdIndex = null, endHourIndex = null,
			endMinuteIndex = null;

	/**
	 * Each entry's position equals its hour, so parseInt(hour_start[i]) == i and indexOf on an
	 * "HH" string gives the hour.
	 */
	String[] hour_start = { "00", "01", "02", "03", "04", "05", "06", "07",
			"08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18",
			"19", "20", "21", "22", "23" }; // 24 hours

	/**
	 * Position i is 15 × i minutes, so position 2 is 30.
	 */
	String[] minute_start = { "00", "15", "30", "45" }; // every 15 minutes

	/**
	 * Compared case-insensitively with response.message after scheduling.
	 */
	private static final String SCHEDULE_INTERVIEW_SUCCESS = "success";
	/**
	 * Compared with response.code after an edit.
	 */
	private static final int EDIT_INTERVIEW_SUCCESS = 0;

	/**
	 * Built from an int extra, so it becomes "-1" when the extra is missing.
	 */
	private String jobId;
	private String interviewUuid;
	/**
	 * Sent back as "action". Only "View/Edit" and "Reschedule" make refreshData fill the form.
	 */
	private String interviewActionType;

	/**
	 * Start of the loaded interview in ms. -1 means no loaded start yet, and the picker,
	 * verifyData and the edit builder all test for it.
	 */
	private long interviewDetailTimestamp = -1;
	private boolean isFromInterview = false;

	/**
	 * Null until refreshData succeeds. The edit builder dereferences it throughout.
	 */
	private InterviewDetail interviewDetail = null;

	/**
	 * Order matters here. The recruiter must be read before the listeners created in initView can
	 * use it, and initView must bind the views that the refreshData callback writes into.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_interview_view);
		circleProgress = new CircleProgress(CreateInterviewActivity.this);
		cp = new CircleProgress(context);
		// get recruiter info
		mRecruiterInfo = (RecruiterInfo) LorrelinApplication
				.getObject("KEY_RECRUITER");
		// Fills timeData and ymdData, which the date wheel reads when the popup opens.
		initData();
		initView();

		isFromInterview = getIntent().getBooleanExtra("is_from_interview",
				false);
		interviewUuid = getIntent().getStringExtra("interview_uuid");
		interviewActionType = getIntent().getStringExtra("interview_action_type");
		if (isFromInterview) {
			// Only the edit path loads an existing interview. A new schedule starts empty apart
			// from the recruiter's own details on the slide button.
			refreshData(interviewUuid, interviewActionType);
		}
	}

	/**
	 * Binds every view, attaches the listeners and starts the time-zone, location and manager
	 * requests.
	 */
	public void initView() {

		rl_main = (LinearLayout) findViewById(R.id.rl_main);

		((TextView) findViewById(R.id.titleTv))
				.setText(getResources().getText(R.string.SCHEDULE_AN_INTERVIEW));
		// The back bar goes through the unsaved-changes check instead of finishing directly.
		findViewById(R.id.left_bar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dataChangeJudge();
			}
		});

		sendBtn = (Button) findViewById(R.id.send_btn);
		// Nothing is sent unless every check in verifyData passes.
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (verifyData()) {
					updateData();
				}
			}
		});

		commentTv = (EditText) findViewById(R.id.comment);
		startsTv = (TextView) findViewById(R.id.starts);
		endsTv = (TextView) findViewById(R.id.ends);

		// One listener serves both labels. The clicked view is passed down so that the picker can
		// tell start from end by its id.
		OnClickListener dateTimeSetLis = new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPop(v);
				// Dims the screen behind the popup; the popup's dismiss listener restores it.
				makeWindowDark();
			}
		};
		startsTv.setOnClickListener(dateTimeSetLis);
		endsTv.setOnClickListener(dateTimeSetLis);

		String lang;
		// The language code chooses the language of the zone labels the server returns.
		if (LorrelinUtils.systemLunarIsCh(this)) {
			lang = "zh-cn";
		} else {
			lang = "en";
		}
		getTimeZone(lang);

		timeZoneTv = (TextView) findViewById(R.id.time_zone);
		timeZoneTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built from whatever timeZoneStrings holds at click time, with the current index
				// passed in.
				listDialog = new ListDialogView(context, timeZoneStrings,
						timeZoneIndex, new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The index, not the label, is what the request builders later use
								// to read the zone key.
								timeZoneIndex = position;
								timeZoneTv.setText(timeZoneStrings[position]);
								listDialog.dismiss();
							}
						});
				listDialog.show();
			}
		});

		// The same extra is read again when the requests are built.
		jobId = String.valueOf(getIntent().getIntExtra("jobId", -1));
		getJobLocations(jobId);
		jobLocationTv = (EditText) findViewById(R.id.job_locations);
		addressSelectBtn = (ImageButton) findViewById(R.id.select_address_btn);
		addressSelectBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking a location copies its label into the editable address field. The user
				// may still type over it, and verifyData checks only that the field is not empty.
				listDialog = new ListDialogView(context, jobLocationStrings,
						jobLocationIndex, new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								jobLocationIndex = position;
								jobLocationTv
										.setText(jobLocationStrings[position]);
								listDialog.dismiss();
							}
						});
				listDialog.show();
			}
		});

		getHMsList(jobId);
		hmEmailTv = (EditText) findViewById(R.id.interviewer_email);
		// Keeps the slide button in step with the email field. It is checked only when the text
		// exactly equals the recruiter's own email, so changing a single character unchecks it.
		hmEmailTv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				if (cs.toString().equals(mRecruiterInfo.email_address)) {
					slideButton.setCheckedWithAnimation(true, true);
				} else {
					slideButton.setCheckedWithAnimation(false, true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		firstName = (EditText) findViewById(R.id.first_name);
		lastName = (EditText) findViewById(R.id.last_name);

		hmSelectBtn = (ImageButton) findViewById(R.id.select_hm_btn);
		hmSelectBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking a manager fills the email, both names and the company id, all from the
				// same position in hireManagerList.
				listDialog = new ListDialogView(context, hmEmailStrings,
						hmEmailIndex, new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								hmEmailIndex = position;
								hmEmailTv.setText(hmEmailStrings[position]);
								firstName.setText(hireManagerList.get(position).first_name);
								lastName.setText(hireManagerList.get(position).last_name);
								hmCompanyId = hireManagerList.get(position).company_id;
								// Setting the email text above also fires the text watcher. This
								// repeats the same equality test directly.
								if (hmEmailStrings[position]
										.equals(mRecruiterInfo.email_address)) {
									slideButton.setCheckedWithAnimation(true,
											true);
								} else {
									slideButton.setCheckedWithAnimation(false,
											true);
								}
								listDialog.dismiss();
							}
						});
				listDialog.show();
			}
		});

		slideButton = (SlideButton) findViewById(R.id.slide_button);
		// Checking the button fills in the recruiter's own details. Unchecking it clears all three
		// fields and shows their hints again.
		slideButton
				.setOnSlideButtonClickListener(new OnSlideButtonClickListener() {
					@Override
					public void onClicked(boolean checked) {
						if (checked) {
							hmEmailTv.setText(mRecruiterInfo.email_address);
							firstName.setText(mRecruiterInfo.first_name);
							lastName.setText(mRecruiterInfo.last_name);
						} else {
							hmEmailTv.setText(null);
							firstName.setText(null);
							lastName.setText(null);
							hmEmailTv.setHint(getResources().getString(
									R.string.INTERVIEWER_EMAIL));
							firstName.setHint(getResources().getString(
									R.string.FIRST_NAME_HINT));
							lastName.setHint(getResources().getString(
									R.string.LAST_NAME_HINT));
						}
					}
				});
		// Sets the initial position to checked, with animation off.
		slideButton.setCheckedWithAnimation(true, false);
	}

	/**
	 * Builds 720 day records spaced 86400000 ms apart, each with a locale-dependent month-day
	 * label.
	 */
	private void initData() {
		Calendar calendar = Calendar.getInstance();
		// Hour, minute and second are zeroed, so each record falls at the same time of day as
		// today's.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		long todayTimestamp = calendar.getTimeInMillis();
		// records start 360 days before today
		long startTimestamp = todayTimestamp - 31104000000L;
		for (int i = 0; i < 720; i++) {
			// For example, record 1 is startTimestamp + 86400000, one day after record 0.
			long recordTimestamp = startTimestamp + 86400000L * i;
			timeData[i] = recordTimestamp;
			// Labels hold only month and day, which is why two records a year apart can share a
			// label.
			if (LorrelinUtils.systemLunarIsCh(this)) {
				ymdData[i] = GetTimeUtil.getMDTimezh(recordTimestamp);
			} else {
				ymdData[i] = GetTimeUtil.getMDTimeEn(recordTimestamp);
			}
		}
	}

	/**
	 * Inflates a new selector each time. Focusable is passed as true so the popup takes input, and
	 * the background drawable lets outside touches dismiss it.
	 */
	private void showPop(View parent) {
		View view = ((LayoutInflater) CreateInterviewActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.date_time_selector, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// when user touch the screen exclude pop window, the pop window dismiss
		popupWindow.setOutsideTouchable(true);
		// The wheels are set up before the popup is shown, and the clicked label is passed so
		// confirm knows which time it sets.
		initWheelView(view, parent);
		// when pop window dismiss make the window light again
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				makeWindowLight();
			}
		});
		popupWindow.showAtLocation(rl_main, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Positions the three wheels. A field that was already confirmed reopens at its saved indices.
	 * Otherwise the position comes from a reference time: now, or the loaded interview's start.
	 */
	private void initWheelView(View view, final View parentView) {
		Calendar calendar = Calendar.getInstance();
		if (isFromInterview && interviewDetailTimestamp != -1) {
			// interviewDetailTimestamp stays -1 until setStartAndEndDateTime has run for the
			// loaded interview; until then the calendar keeps the current time.
			calendar.setTimeInMillis(interviewDetailTimestamp);
		}
		long currentTimestamp = calendar.getTimeInMillis();
		Date currentDate = calendar.getTime();
		wl_ymd = (WheelView) view.findViewById(R.id.wl_ymd);
		wl_hour = (WheelView) view.findViewById(R.id.wl_hour);
		wl_min = (WheelView) view.findViewById(R.id.wl_min);
		// init wheel view
		ArrayWheelAdapter<String> ymdAdapter = new ArrayWheelAdapter<String>(
				this, ymdData);
		wl_ymd.setViewAdapter(ymdAdapter);
		ymdAdapter.setTextSize(18);
		// Cyclic wheels wrap around, so scrolling past record 719 returns to record 0.
		wl_ymd.setCyclic(true);
		Integer setCurrentYmd;
		// The clicked view's id selects the start trio or the end trio of saved indices.
		if (parentView.getId() == R.id.starts) {
			setCurrentYmd = startYmdIndex;
		} else {
			setCurrentYmd = endYmdIndex;
		}
		// With no confirmed day yet, the wheel starts on the record of the reference time's day,
		// counted in days from record 0 (a label repeats a year apart). With the default calendar
		// that is today, record 360.
		if (setCurrentYmd == null) {
			wl_ymd.setCurrentItem((int) ((currentTimestamp - timeData[0]) / 86400000L));
		} else {
			wl_ymd.setCurrentItem(setCurrentYmd);
		}

		ArrayWheelAdapter<String> hourAdapter = new ArrayWheelAdapter<String>(
				this, hour_start);
		hourAdapter.setTextSize(18);
		wl_hour.setViewAdapter(hourAdapter);
		wl_hour.setCyclic(true);

		ArrayWheelAdapter<String> minuteAdapter = new ArrayWheelAdapter<String>(
				this, minute_start);
		minuteAdapter.setTextSize(18);
		wl_min.setViewAdapter(minuteAdapter);
		wl_min.setCyclic(true);

		Integer setCurrentHour;
		if (parentView.getId() == R.id.starts) {
			setCurrentHour = startHourIndex;
		} else {
			setCurrentHour = endHourIndex;
		}
		// Without a saved hour, the hour comes from the reference time, rounded up when the minute
		// is past 45. For example, 9:50 gives hour 10, and the minute branch below gives 00, so
		// the picker shows 10:00.
		if (setCurrentHour == null) {
			// set current time for dialog
			String strHour = new SimpleDateFormat("HH").format(currentDate);
			int initMinute = Integer.parseInt(new SimpleDateFormat("mm")
					.format(currentDate));
			List<String> hourList = Arrays.asList(hour_start);
			if (initMinute > 45) {
				// past the last quarter, round up to the next hour
				int tempHour = hourList.indexOf(strHour) + 1;
				if (tempHour >= 24) {
					tempHour = 0;
					// Rolling 23:50 to 00 also moves the day one record forward, but only when the
					// day was not already set from a saved index.
					if (setCurrentYmd == null) {
						// The modulo wraps record 719 plus one back to 0, matching the cyclic
						// wheel.
						wl_ymd.setCurrentItem((wl_ymd.getCurrentItem() + 1) % ymdData.length);
					}
				}
				wl_hour.setCurrentItem(tempHour);
			} else {
				wl_hour.setCurrentItem(hourList.indexOf(strHour));
			}
		} else {
			wl_hour.setCurrentItem(setCurrentHour);
		}
		Integer setCurrentMinute;
		if (parentView.getId() == R.id.starts) {
			setCurrentMinute = startMinuteIndex;
		} else {
			setCurrentMinute = endMinuteIndex;
		}
		// Rounds the reference minute up to a quarter: 1 to 15 gives 15, 16 to 30 gives 30, 31 to
		// 45 gives 45, and 0 or 46 to 59 gives 00. For example, 10:07 shows 15.
		if (setCurrentMinute == null) {
			int initMinute = Integer.parseInt(new SimpleDateFormat("mm")
					.format(currentDate));
			if (initMinute > 0 && initMinute <= 15) {
				wl_min.setCurrentItem(1); // set the minute as 15
			} else if (initMinute > 15 && initMinute <= 30) {
				wl_min.setCurrentItem(2); // set the minute as 30
			} else if (initMinute > 30 && initMinute <= 45) {
				wl_min.setCurrentItem(3); // set the minute as 45
			} else {
				wl_min.setCurrentItem(0); // set the minute as 00
			}
		} else {
			wl_min.setCurrentItem(setCurrentMinute);
		}

		// Cancelling saves nothing, so any indices confirmed earlier stay as they were.
		cancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		confirmBtn = (TextView) view.findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(new OnClickListener() {
			@SuppressLint("SetTextI18n")
			@Override
			public void onClick(View v) {
				// Full date label of the chosen record, in the screen's language.
				String temp;
				if (LorrelinUtils.systemLunarIsCh(CreateInterviewActivity.this)) {
					temp = GetTimeUtil.getYMDTimezh(timeData[wl_ymd
							.getCurrentItem()]);
				} else {
					temp = GetTimeUtil.getYMDTimeEn(timeData[wl_ymd
							.getCurrentItem()]);
				}
				// Confirming a start also resets the end to one hour later, overwriting any end
				// chosen earlier.
				if (parentView.getId() == R.id.starts) {
					startYmdIndex = wl_ymd.getCurrentItem();
					startHourIndex = wl_hour.getCurrentItem();
					startMinuteIndex = wl_min.getCurrentItem();
					startsTv.setText(getResources().getText(R.string.STARTS)
							+ "  "
							+ temp
							+ " "
							+ hour_start[wl_hour.getCurrentItem()]
							+ ":"
							+ minute_start[wl_min
									.getCurrentItem()]);

					// default end time is one hour after the start
					Long startTimeLong = timeData[startYmdIndex]
							+ (Integer.parseInt(hour_start[startHourIndex]) + 1)
							* 60 * 60 * 1000
							+ Integer.parseInt(minute_start[startMinuteIndex])
							* 60 * 1000;

					// startTimeLong already includes the extra hour, so the label built from it
					// below names the end day, not the start day.
					// The end day is the start's record, or the next one (if any) when the hour wraps past
					// midnight, so a start at 23:30 on record 360 gives an end on record 361 at 00:30.
					endYmdIndex = Math.min(startYmdIndex + (startHourIndex + 1 >= 24 ? 1 : 0), timeData.length - 1);
					// The end hour wraps from 23 to 0, in step with the day increment above.
					if (startHourIndex + 1 >= 24) {
						endHourIndex = 0;
					} else {
						endHourIndex = startHourIndex + 1;
					}
					endMinuteIndex = startMinuteIndex;

					String endYmdTime;
					if (LorrelinUtils.systemLunarIsCh(CreateInterviewActivity.this)) {
						endYmdTime = GetTimeUtil.getYMDTimezh(startTimeLong);
					} else {
						endYmdTime = GetTimeUtil.getYMDTimeEn(startTimeLong);
					}
					// The end minute is taken from the same minute wheel as the start, matching
					// endMinuteIndex.
					endsTv.setText(getResources().getText(R.string.ENDS) + "  "
							+ endYmdTime + " " + hour_start[endHourIndex] + ":"
							+ minute_start[wl_min.getCurrentItem()]);
				} else {
					// Confirming only the end leaves the start indices untouched, whether they are
					// null or set.
					endYmdIndex = wl_ymd.getCurrentItem();
					endHourIndex = wl_hour.getCurrentItem();
					endMinuteIndex = wl_min.getCurrentItem();
					endsTv.setText(getResources().getText(R.string.ENDS) + "  "
							+ temp
							+ " "
							+ hour_start[wl_hour.getCurrentItem()]
							+ ":"
							+ minute_start[wl_min
									.getCurrentItem()]);
				}
				popupWindow.dismiss();
			}
		});
	}

	// window change to dark
	private void makeWindowDark() {
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Half alpha dims the whole activity window while the popup is open.
		layoutParams.alpha = 0.5f;
		window.setAttributes(layoutParams);
	}

	// window change to light
	private void makeWindowLight() {
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Full alpha again; this runs from the popup's dismiss listener.
		layoutParams.alpha = 1f;
		window.setAttributes(layoutParams);
	}

	/**
	 * Leaves at once, with the slide-out animation, while isChanged is false. Otherwise it asks
	 * first.
	 */
	private void dataChangeJudge() {
		if (!isChanged) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else {
			// The first listener tries to save through verifyData and updateData. The second
			// discards the changes and leaves.
			judgeDialog = new CommonDialogView(context, getResources()
					.getString(R.string.SAVE_CHANGES) + "?", "",
					new OnClickListener() {
						@Override
						public void onClick(View view) {
							judgeDialog.dismiss();
							// If validation fails, the dialog is gone and the screen stays open
							// showing the failure toast.
							if (verifyData()) {
								updateData();
							}
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View view) {
							judgeDialog.dismiss();
							finish();
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
						}
					});
			judgeDialog.show();
		}
	}

	/**
	 * Shows the progress indicator, then builds and sends either an edit or a new schedule. The
	 * response handlers dismiss the indicator.
	 */
	private void updateData() {
		cp.show();
		if (isFromInterview) {
			Map<String, String> params = buildEditInterviewDetail();
			editInterview(params);
		} else {
			Map<String, String> params = buildScheduleInterview();
			scheduleInterview(params);
		}
	}

	/**
	 * Midnight of the chosen day record plus the chosen hour and minute, in ms. The int products
	 * peak at 23 × 3600000 = 82800000, inside int range.
	 */
	private long pickedTime(int ymdIndex, int hourIndex, int minuteIndex) {
		// For example, record 360, hour index 10 and minute index 2 give timeData[360] + 36000000
		// + 1800000.
		return timeData[ymdIndex]
				+ Integer.parseInt(hour_start[hourIndex]) * 60 * 60 * 1000
				+ Integer.parseInt(minute_start[minuteIndex]) * 60 * 1000;
	}

	/**
	 * The span from start to end as whole hours and leftover minutes. For example, start 10:15 and
	 * end 11:45 give 5400000 ms, which is hour 1 and min 30.
	 */
	private static JSONObject durationBetween(long startMs, long endMs) throws JSONException {
		// Long division truncates toward zero, so a negative span gives negative parts: -90
		// minutes becomes hour -1 and min -30.
		long durationMs = endMs - startMs;
		long hours = durationMs / (1000 * 60 * 60);
		JSONObject duration = new JSONObject();
		duration.put("hour", hours);
		// Total minutes less the whole hours' minutes. For example, 100 minutes gives hour 1 and
		// min 40.
		duration.put("min", durationMs / (1000 * 60) - hours * 60);
		return duration;
	}

	/**
	 * Runs the checks in a fixed order and stops at the first failure, which shows its own toast.
	 * The order is interviewer email and names, both time labels, the start/end order, then time
	 * zone and address.
	 */
	private boolean verifyData() {
		if (hmEmailTv.getText().toString().equals("")) {
			Toast.makeText(context, R.string.REQUIRE_INTERVIEWER,
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (!StrUtils.isEmail(hmEmailTv.getText().toString())) {
			Toast.makeText(context, R.string.EMAIL_FORMAT_ERROR,
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (firstName.getText().toString().equals("")) {
			Toast.makeText(context, R.string.REQUIRE_INTERVIEWER_FIRST_NAME,
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (lastName.getText().toString().equals("")) {
			Toast.makeText(context, R.string.REQUIRE_INTERVIEWER_LSAT_NAME,
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (startsTv.getText().toString().equals("")) {
			Toast.makeText(context, R.string.REQUIRE_SELECT_STARTS,
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (endsTv.getText().toString().equals("")) {
			Toast.makeText(context, R.string.REQUIRE_SELECT_ENDS,
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (startYmdIndex != null && startHourIndex != null
				&& startMinuteIndex != null && endYmdIndex != null
				&& endHourIndex != null && endMinuteIndex != null) {
			// Order is compared only when all six indices are set. A time loaded from an existing
			// interview leaves them null, so it is not compared. Equal start and end pass; only an
			// end before the start is rejected.
			long startTime = pickedTime(startYmdIndex, startHourIndex, startMinuteIndex);
			long endTime = pickedTime(endYmdIndex, endHourIndex, endMinuteIndex);
			if (endTime - startTime < 0) {
				Toast.makeText(context, R.string.ENDS_SMALLER_THAN_STARTS,
						Toast.LENGTH_SHORT).show();
				return false;
			}
		} else if (endYmdIndex != null && endHourIndex != null
				&& endMinuteIndex != null && interviewDetailTimestamp != -1) {
			// Only the end was picked: it is compared with the loaded interview's start.
			long endTime = pickedTime(endYmdIndex, endHourIndex, endMinuteIndex);
			if (endTime - interviewDetailTimestamp < 0) {
				Toast.makeText(context, R.string.ENDS_SMALLER_THAN_STARTS,
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		// The zone label is set only by the time-zone response or by the zone picker.
		if (timeZoneTv.getText().toString().equals("")) {
			Toast.makeText(context, R.string.REQUIRE_SELECT_TIMEZONE,
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (jobLocationTv.getText().toString().equals("")) {
			Toast.makeText(context, R.string.REQUIRE_DETAILED_ADDRESS,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Success means a message equal to "success", ignoring case. The screen then closes with the
	 * slide-out animation; any other message shows the failure toast and keeps the form.
	 */
	private void scheduleInterview(Map<String, String> params) {
		LorrelinConnectionMananger.scheduleInterview(params,
				new GsonHttpResponseHandler<ArrayList<Map<String, Object>>>(
						ArrayList.class) {
					@Override
					public void onSuccess(
							int statusCode,
							Header[] headers,
							HttpResponse<ArrayList<Map<String, Object>>> response) {
						super.onSuccess(statusCode, headers, response);
						cp.dismiss();
						if (SCHEDULE_INTERVIEW_SUCCESS
								.equalsIgnoreCase(response.message)) {
							String temp = getString(
									R.string.SCHEDULE_INTERVIEW_SUCCESSFULLY);
							Toast.makeText(context, temp, Toast.LENGTH_SHORT)
									.show();
							finish();
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
						} else {
							Toast.makeText(context,
									R.string.SCHEDULE_INTERVIEW__FAILED,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(
							int statusCode,
							Header[] headers,
							Throwable throwable,
							HttpResponse<ArrayList<Map<String, Object>>> response) {
						super.onFailure(statusCode, headers, throwable,
								response);
						cp.dismiss();
						// Non-success responses go to the handler inherited from BaseActivity.
						globalErrorHandler(response);
					}
				});
	}

	/**
	 * Fills the three parallel time-zone lists from the response. It appends to timeZoneKeyList,
	 * which starts empty.
	 */
	private void getTimeZone(String lang) {
		LorrelinConnectionMananger
				.getTimeZone(lang, new GsonHttpResponseHandler<TimeZoneVo>(
						TimeZoneVo.class) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							HttpResponse<TimeZoneVo> response) {
						super.onSuccess(statusCode, headers, response);
						timeZoneList = response.data.timezone_list;
						timeZoneStrings = new String[timeZoneList.size()];
						for (int i = 0; i < timeZoneList.size(); i++) {
							timeZoneStrings[i] = timeZoneList.get(i).value;
							timeZoneKeyList.add(timeZoneList.get(i).key);
						}
						// Preselects the loaded interview's zone, or else the entry with key "101".
						// timeZoneKeyList, timeZoneStrings and timeZoneList share positions, so the
						// key's index also picks the label.
						timeZoneIndex = timeZoneKeyList.indexOf(interviewDetail != null ? interviewDetail.timezoneKey : "101");
						timeZoneTv.setText(timeZoneStrings[timeZoneIndex]);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, HttpResponse<TimeZoneVo> response) {
						super.onFailure(statusCode, headers, throwable,
								response);
						globalErrorHandler(response);
					}
				});
	}

	/**
	 * Builds each label as city, region, cbd and then address. Each present part gets a trailing
	 * space and a null part becomes "", so city "A", a null region and cbd "B" give "A B "
	 * followed by the address.
	 */
	private void getJobLocations(String jobId) {
		LorrelinConnectionMananger
				.getJobLocation(jobId, new GsonHttpResponseHandler<JobLocationVo>(
						JobLocationVo.class) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							HttpResponse<JobLocationVo> response) {
						super.onSuccess(statusCode, headers, response);
						jobLocationList = response.data.location_list;
						jobLocationStrings = new String[jobLocationList.size()];
						for (int i = 0; i < jobLocationList.size(); i++) {

							// The parts are rewritten in place on the list's objects, so
							// jobLocationList afterwards holds the padded names.
							if (jobLocationList.get(i).city_name != null) {
								jobLocationList.get(i).city_name += " ";
							} else {
								jobLocationList.get(i).city_name = "";
							}
							if (jobLocationList.get(i).cbd_name != null) {
								jobLocationList.get(i).cbd_name += " ";
							} else {
								jobLocationList.get(i).cbd_name = "";
							}
							if (jobLocationList.get(i).region_name != null) {
								jobLocationList.get(i).region_name += " ";
							} else {
								jobLocationList.get(i).region_name = "";
							}

							jobLocationStrings[i] = jobLocationList.get(i).city_name + 
									jobLocationList.get(i).region_name +
									jobLocationList.get(i).cbd_name +
									jobLocationList.get(i).address;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, HttpResponse<JobLocationVo> response) {
						super.onFailure(statusCode, headers, throwable,
								response);
						globalErrorHandler(response);
					}
				});
	}

	/**
	 * Stores the managers and their emails in matching order, so a picked position indexes both.
	 */
	private void getHMsList(String jobId) {
		LorrelinConnectionMananger
				.getHMsList(jobId, new GsonHttpResponseHandler<HireManagerVo>(
						HireManagerVo.class) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							HttpResponse<HireManagerVo> response) {
						super.onSuccess(statusCode, headers, response);
						hireManagerList = response.data.hms_list;
						hmEmailStrings = new String[hireManagerList.size()];
						for (int i = 0; i < hireManagerList.size(); i++) {
							hmEmailStrings[i] = hireManagerList.get(i).email_address;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, HttpResponse<HireManagerVo> response) {
						super.onFailure(statusCode, headers, throwable,
								response);
						globalErrorHandler(response);
					}
				});
	}

	/**
	 * Requests the interview identified by uuid and action. Only "View/Edit" and "Reschedule",
	 * ignoring case, copy its values into the form; any other action keeps the detail for building
	 * the payload but leaves the fields unfilled.
	 */
	private void refreshData(final String uuid, final String actionType) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uuid", uuid);
		params.put("action", actionType);
		LorrelinConnectionMananger
				.getInterviewDetail(params,
						new GsonHttpResponseHandler<InterviewDetailVO>(
								InterviewDetailVO.class) {
							@Override
							public void onSuccess(
									int statusCode,
									Header[] headers,
									HttpResponse<InterviewDetailVO> response) {
								super.onSuccess(statusCode, headers, response);
								if (circleProgress.isShowing()) {
									circleProgress.dismiss();
								}
								// A null detail in the response keeps any detail stored before.
								if (response.data.interviewDetail != null) {
									interviewDetail = response.data.interviewDetail;
								}
								if (interviewDetail != null) {
									if ("View/Edit"
											.equalsIgnoreCase(actionType)
											|| "Reschedule"
													.equalsIgnoreCase(actionType)) {
										// Only the first manager of the interview is shown.
										hmEmailTv
												.setText(interviewDetail.hireManager
														.get(0).email_address);
										firstName
												.setText(interviewDetail.hireManager
														.get(0).first_name);
										lastName
												.setText(interviewDetail.hireManager
														.get(0).last_name);
										// Checks the slide button only when that first manager is
										// the recruiter.
										if (interviewDetail.hireManager
												.get(0).email_address
												.equals(mRecruiterInfo.email_address)) {
											slideButton
													.setCheckedWithAnimation(
															true, true);
										} else {
											slideButton
													.setCheckedWithAnimation(
															false, true);
										}
										commentTv
												.setText(interviewDetail.hrComment);
										jobLocationTv.setText(interviewDetail.interviewAddress);
										// The stored time zone is applied here if the time-zone
										// list has already arrived; if the list arrives later,
										// getTimeZone selects it.
										if (timeZoneStrings != null
												&& timeZoneStrings.length > 0) {
											timeZoneIndex = timeZoneKeyList
													.indexOf(interviewDetail.timezoneKey);
											timeZoneTv
													.setText(timeZoneStrings[timeZoneIndex]);
										}

										// Also sets interviewDetailTimestamp, which the picker and
										// verifyData use as the loaded start.
										setStartAndEndDateTime(
												interviewDetail.interviewDate,
												interviewDetail.interviewTime,
												interviewDetail.duration);
									}
								}
							}

							@Override
							public void onFailure(
									int statusCode,
									Header[] headers,
									Throwable throwable,
									HttpResponse<InterviewDetailVO> response) {
								super.onFailure(statusCode, headers, throwable,
										response);
								if (circleProgress.isShowing()) {
									circleProgress.dismiss();
								}
								globalErrorHandler(response);
							}
						});
	}
	
	/**
	 * Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss form, so interviewTime must be hours and
	 * minutes, and a string that does not parse throws IllegalArgumentException. The duration is
	 * added in minutes, so the end may fall on a later day: 23:30 plus 90 gives 01:00 on the next
	 * day's date.
	 */
	private void setStartAndEndDateTime(String interviewDate, String interviewTime, int duration) {
		String dateTimeStr = interviewDate + " " + interviewTime + ":00";
		Timestamp interviewDateTimestamp = Timestamp.valueOf(dateTimeStr);
		interviewDetailTimestamp = interviewDateTimestamp.getTime();
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(interviewDetailTimestamp);
		endCalendar.add(Calendar.MINUTE, duration);
		long endFinalTimestamp = endCalendar.getTimeInMillis();
		String ymdTime;
		if (LorrelinUtils.systemLunarIsCh(this)) {
			ymdTime = GetTimeUtil.getYMDTimezh(interviewDetailTimestamp);
		} else {
			ymdTime = GetTimeUtil.getYMDTimeEn(interviewDetailTimestamp);
		}
		// The start label reuses the loaded time string as received. No picker indices are set
		// here, so they stay null.
		startsTv.setText(getResources().getText(R.string.STARTS) + "  " + ymdTime + " " + interviewTime);
		String endYmdTime;
		if (LorrelinUtils.systemLunarIsCh(this)) {
			endYmdTime = GetTimeUtil.getYMDTimezh(endFinalTimestamp);
		} else {
			endYmdTime = GetTimeUtil.getYMDTimeEn(endFinalTimestamp);
		}
		// The end time is formatted from the computed end, because it can differ from the start's
		// date.
		SimpleDateFormat endTimeFormat = new SimpleDateFormat("HH:mm");
		Date endFinalDate = endCalendar.getTime();
		String endHourMin = endTimeFormat.format(endFinalDate);
		endsTv.setText(getResources().getText(R.string.ENDS) + "  " + endYmdTime + " " + endHourMin);
	}

	/**
	 * Success is a response code equal to 0. Any other code shows the failure toast and keeps the
	 * form open.
	 */
	private void editInterview(Map<String, String> params) {
		LorrelinConnectionMananger
				.editInterview(
						params,
						new GsonHttpResponseHandler<ArrayList<Map<String, Object>>>(
								null) {
							@Override
							public void onSuccess(
									int statusCode,
									Header[] headers,
									HttpResponse<ArrayList<Map<String, Object>>> response) {
								super.onSuccess(statusCode, headers, response);
								cp.dismiss();
								if (response.code == EDIT_INTERVIEW_SUCCESS) {

									String temp = getString(R.string.SCHEDULE_INTERVIEW_SUCCESSFULLY);
									Toast.makeText(context, temp, Toast.LENGTH_SHORT)
											.show();
									finish();
									overridePendingTransition(R.anim.push_right_in,
											R.anim.push_right_out);
								} else {
									Toast.makeText(context,
											R.string.SCHEDULE_INTERVIEW__FAILED,
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(
									int statusCode,
									Header[] headers,
									Throwable throwable,
									HttpResponse<ArrayList<Map<String, Object>>> response) {
								super.onFailure(statusCode, headers, throwable,
										response);
								cp.dismiss();
								globalErrorHandler(response);
							}
						});
	}

	/**
	 * Sends the schedule and hiring manager as JSON strings inside a form map. In this path the
	 * start label can only be set by confirming a start, which fills all six indices, so passing
	 * verifyData means they are all set.
	 */
	private Map<String, String> buildScheduleInterview() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("comment", commentTv.getText().toString());
		JSONObject schedule = new JSONObject();
		JSONObject hireManager = new JSONObject();
		try {
			// Strips one leading zero from the hour: "09" gives "9", "00" gives "0", and "10" is
			// unchanged.
			String hmStr = hour_start[startHourIndex].replaceAll("^(0?)", "");
			schedule.put("datetime", GetTimeUtil.getYMDTime(timeData[startYmdIndex]));
			schedule.put("timezone", timeZoneList.get(timeZoneIndex).key);
			schedule.put("datehours", hmStr + ":" + minute_start[startMinuteIndex]);
			// For example, 10:00 to 11:00 gives {"hour":1,"min":0}.
			schedule.put("duration", durationBetween(
					pickedTime(startYmdIndex, startHourIndex, startMinuteIndex),
					pickedTime(endYmdIndex, endHourIndex, endMinuteIndex)));
			JSONObject location = new JSONObject();
			location.put("address", jobLocationTv.getText().toString());
			schedule.put("location", location);

			hireManager.put("email_address", hmEmailTv.getText().toString());
			hireManager.put("first_name", firstName.getText().toString());
			hireManager.put("last_name", lastName.getText().toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("schedule", schedule.toString());
		// The job id falls back to -1 when the extra is missing.
		params.put("job_id",
				String.valueOf(getIntent().getIntExtra("jobId", -1)));
		params.put("candidate_id", getIntent().getStringExtra("candidateId"));
		params.put("hire_manager", hireManager.toString());

		return params;
	}

	/**
	 * Packs the whole edit into one JSON string under "data". It dereferences interviewDetail for
	 * the criteria, email templates, manager ids and flags, so it needs a loaded interview.
	 */
	private Map<String, String> buildEditInterviewDetail() {
		Map<String, String> params = new HashMap<String, String>();
		JSONObject data = new JSONObject();
		JSONObject schedule = new JSONObject();
		JSONArray hireManagers = new JSONArray();
		JSONObject hireManager = new JSONObject();
		try {
			// Picker indices exist only once a time has been confirmed in the picker. Otherwise
			// the schedule is resent from the loaded interview, with the duration running to a
			// confirmed end if there is one, so interviewDetail must already be loaded.
			if (startYmdIndex != null && startHourIndex != null
					&& startMinuteIndex != null && endYmdIndex != null
					&& endHourIndex != null && endMinuteIndex != null) {
				// Same one-leading-zero strip as in the schedule builder.
				String hmStr = hour_start[startHourIndex].replaceAll("^(0?)", "");
				schedule.put("datetime", GetTimeUtil.getYMDTime(timeData[startYmdIndex]));
				schedule.put("timezone", timeZoneList.get(timeZoneIndex).key);
				schedule.put("datehours", hmStr + ":" + minute_start[startMinuteIndex]);
				schedule.put("duration", durationBetween(
						pickedTime(startYmdIndex, startHourIndex, startMinuteIndex),
						pickedTime(endYmdIndex, endHourIndex, endMinuteIndex)));
			} else {
				schedule.put("datetime", interviewDetail.interviewDate);
				schedule.put("timezone", timeZoneList.get(timeZoneIndex).key);
				schedule.put("datehours", interviewDetail.interviewTime);
				JSONObject duration;
				if (endYmdIndex != null && endHourIndex != null
						&& endMinuteIndex != null && interviewDetailTimestamp != -1) {
					// Only the end was picked, so the duration runs from the loaded start to the
					// picked end.
					duration = durationBetween(interviewDetailTimestamp,
							pickedTime(endYmdIndex, endHourIndex, endMinuteIndex));
				} else {
					duration = new JSONObject();
					// Neither end was picked, so the stored duration parts are sent back
					// unchanged.
					duration.put("hour", interviewDetail.hour);
					duration.put("min", interviewDetail.minute);
				}
				schedule.put("duration", duration);
			}
			
			JSONObject location = new JSONObject();
			location.put("address", jobLocationTv.getText().toString());
			schedule.put("location", location);

			hireManager.put("email_address", hmEmailTv.getText().toString());
			hireManager.put("first_name", firstName.getText().toString());
			hireManager.put("last_name", lastName.getText().toString());
			// 0 unless a manager was picked from the list during this visit.
			hireManager.put("company_id", hmCompanyId);
			// The array always carries exactly one manager, at index 0.
			hireManagers.put(0, hireManager);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// build criterias
		JSONArray criterias = new JSONArray();
		// Each criterion sends its id, its order and its title as "name". Catching Exception means
		// a failure here, including a null list, leaves the array partly or fully empty while the
		// rest of the payload is still built.
		try {
			for (int i = 0; i < interviewDetail.interviewCriteriaList.size(); i++) {
				JSONObject criteria = new JSONObject();
				criteria.put("id", interviewDetail.interviewCriteriaList.get(i).id);
				criteria.put("order", interviewDetail.interviewCriteriaList.get(i).order);
				criteria.put("name", interviewDetail.interviewCriteriaList.get(i).title);
				criterias.put(i, criteria);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// build template
		JSONObject emailTemplate = new JSONObject();
		JSONObject candidateTemplates = new JSONObject();
		JSONObject candidateEnTemplate = new JSONObject();
		JSONObject candidateZhTemplate = new JSONObject();
		JSONObject hmTemplates = new JSONObject();
		JSONObject hmEnTemplate = new JSONObject();
		JSONObject hmZhTemplate = new JSONObject();
		// Copies the loaded email subjects, contents and titles into candidate and hm groups, each
		// with "en" and "zh" entries.
		try {
			candidateEnTemplate.put("subject", interviewDetail.interviewEmailSubject.candidate_en);
			candidateEnTemplate.put("content", interviewDetail.interviewEmailContent.candidate_en);
			candidateEnTemplate.put("title", interviewDetail.interviewEmailSubject.candidateEnTitle);
			candidateTemplates.put("en", candidateEnTemplate);
			
			candidateZhTemplate.put("subject", interviewDetail.interviewEmailSubject.candidateZh);
			candidateZhTemplate.put("content", interviewDetail.interviewEmailContent.candidateZh);
			candidateZhTemplate.put("title", interviewDetail.interviewEmailSubject.candidateZhTitle);
			candidateTemplates.put("zh", candidateZhTemplate);
			
			hmEnTemplate.put("subject", interviewDetail.interviewEmailSubject.hmEn);
			hmEnTemplate.put("content", interviewDetail.interviewEmailContent.hmEn);
			hmEnTemplate.put("title", interviewDetail.interviewEmailSubject.hmEnTitle);
			hmTemplates.put("en", hmEnTemplate);
			
			hmZhTemplate.put("subject", interviewDetail.interviewEmailSubject.hm_zh);
			hmZhTemplate.put("content", interviewDetail.interviewEmailContent.hm_zh);
			hmZhTemplate.put("title", interviewDetail.interviewEmailSubject.hmZhTitle);
			hmTemplates.put("zh", hmZhTemplate);
			
			emailTemplate.put("candidate", candidateTemplates);
			emailTemplate.put("hm", hmTemplates);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// copy original HM Ids
		List<Integer> originalHmIds = new ArrayList<Integer>();
		// Copies the stored manager ids one by one into a List<Integer> for the payload.
		for (int i = 0; i < interviewDetail.originalHmIds.length; i++) {
			originalHmIds.add(Integer.valueOf(interviewDetail.originalHmIds[i]));
		}
		
		try {
			data.put("hire_managers", hireManagers);
			data.put("comment", commentTv.getText());
			data.put("email_template", emailTemplate);
			data.put("criterias", criterias);
			data.put("schedule", schedule);
			// The candidates come from an Integer list extra passed in the Intent.
			data.put("candidates", getIntent().getIntegerArrayListExtra("candidates"));
			data.put("job_id", getIntent().getIntExtra("jobId", -1));
			// The edit always asks for both emails to be sent and never cancels the interview.
			data.put("send_hm_email", true);
			data.put("send_candidate_email", true);
			data.put("is_cancel", false);
			data.put("original_hm_ids", originalHmIds);
			// Sent as a string by appending "" to the value.
			data.put("has_other_candidate", interviewDetail.hasOtherCandidate + "");
			data.put("uuid", interviewUuid);
			data.put("action", interviewActionType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The single "data" entry is all the edit request carries.
		params.put("data", data.toString());

		return params;
	}

}

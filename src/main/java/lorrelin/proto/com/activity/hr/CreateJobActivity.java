/*
 * Runs a four-page form for creating a job, or for editing one passed in the intent as "data" with
 * "isEdit" set, and sends it to the server as a map of string parameters. onCreate builds the
 * pages and their pickers through initView, and the first onResume runs initData, which loads the
 * user's companies and, when editing, copies the job into the fields before change tracking is
 * attached. Most choices are kept as indexes into the arrays the pickers show, with -1 meaning
 * nothing chosen; verifyData checks them and updateData turns them back into server ids. A
 * per-company permission check on the server decides whether the fourth page and the assessment
 * fields are usable. City and address pickers answer through static fields on LorrelinUtils that
 * onResume reads, while the CBD picker answers through onActivityResult.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.Adapter.JobTestAdapter;
import lorrelin.proto.com.Adapter.ViewPagerAdapter;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.LocationSourceActivity;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.eventbus.EventBus;
import lorrelin.proto.com.eventbus.JobListRefreshEvent;
import lorrelin.proto.com.model.CBDRegion;
import lorrelin.proto.com.model.City;
import lorrelin.proto.com.model.Company;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.model.JobIndustry;
import lorrelin.proto.com.model.JobSalary;
import lorrelin.proto.com.model.JobType;
import lorrelin.proto.com.model.JobWorktime;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.model.VO.PermissionResultVO;
import lorrelin.proto.com.sortlistview.CBDListActivity;
import lorrelin.proto.com.sortlistview.SortListActivity;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.Logger;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.utils.TrackUtil;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.CommonDialogView;
import lorrelin.proto.com.view.CreateJobFourView;
import lorrelin.proto.com.view.CreateJobOneView;
import lorrelin.proto.com.view.CreateJobThreeView;
import lorrelin.proto.com.view.CreateJobTwoView;
import lorrelin.proto.com.view.DateDialogView;
import lorrelin.proto.com.view.ListDialogView;
import lorrelin.proto.com.view.LocationItemView;
import lorrelin.proto.com.view.StaticListView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All form state lives in this activity's fields; the four page views only supply the widgets it
 * finds by id and wires up.
 */
@SuppressLint("NewApi")
public class CreateJobActivity extends BaseActivity {
	/**
	 * Request code for the CBD picker; onActivityResult only reads results that carry it.
	 */
	private static final int REQUEST_CBD = 101;
	private Context context = this;
	private Button rightBar;
	private RadioGroup pageRg;
	private ViewPager viewPager;

	private CreateJobOneView oneView;
	private CreateJobTwoView twoView;
	private CreateJobThreeView threeView;
	private CreateJobFourView fourView;
	private ViewPagerAdapter pagerAdapter;

	private CircleProgress cp;

	/**
	 * Labels in dialog order; the same index picks the label in either language, so
	 * resumeTypeIndex does not depend on the display language.
	 */
	public static String[] RESUME_TYPE_EN = new String[] {"Basic Registration", "Mini Resume", "Full Resume"};
	public static String[] RESUME_TYPE_ZH = new String[] {"基本注册", "口袋简历", "详细简历"};
	/**
	 * Maps a dialog index to the server's resume_type value: index 0 sends 0, index 1 sends 2 and
	 * index 2 sends 1. initData inverts the mapping with indexOf, so a stored resume_type of 2
	 * comes back as index 1.
	 */
	public static ArrayList<Integer> RESUME_INDEX_MAP = new ArrayList<Integer>() {
		{
			add(0);
			add(2);
			add(1);
		}
	};

	// 选择公司
	private String[] companyNames;
	/**
	 * Parallel to companyNames and stored as strings. They are parsed back with Integer.parseInt
	 * to find an edited job's company, and a length of one keeps the company picker closed.
	 */
	private String[] companyIds;
	/**
	 * -1 until a company is known; verifyData refuses to save while it is -1, and updateData uses
	 * it to pick the company_id.
	 */
	private int companyIndex = -1;

	private TextView companyNameTv;

	private TextView workTimeTv;
	private String[] worktimeStrings;
	private ArrayList<JobWorktime> worktimes;
	private int worktimeIndex = -1;

	private TextView jobIndustryTv;
	private String[] industryStrings;
	private List<JobIndustry> industrys;
	private int industryIndex = -1;

	private TextView jobIndustryTypeTv;
	private String[] industryTypeStrings;
	/**
	 * Index into the job types of the industry at industryIndex, so it only means something
	 * together with it; choosing another industry resets it to -1.
	 */
	private int industryTypeIndex = -1;

	private TextView resumeType;
	/**
	 * Dialog index, not the server value; RESUME_INDEX_MAP converts between the two.
	 */
	private int resumeTypeIndex = -1;

	// CBD
	private TextView selectCBD;
	/**
	 * Current CBD selection. It is handed to the CBD picker so that picker can show it, and
	 * replaced as a whole by whatever the picker returns.
	 */
	private ArrayList<CBDRegion> mSelectedCBD = new ArrayList<CBDRegion>();
	private HashMap<Integer, String> CBDMap;

	// 中英文名称
	private EditText cnNameTv;
	private EditText enNameTv;

	private TextView roleTypeTv;
	/**
	 * Index into roleTypes for display and into LorrelinUtils.role_types2 when saving, so both
	 * arrays must share one order.
	 */
	protected int roleIndex = -1;
	private String[] roleTypes;

	private TextView experienceTv;
	private String[] experiences;
	private int experIndex = -1;

	private String[] jobTypes;// 工作类型的数组
	private TextView jobTypeTv;// 工作类型
	/**
	 * Index into jobTypes for display and into LorrelinUtils.job_types when saving, where it is
	 * sent as experience_required.
	 */
	private int jobTypeIndex = -1;

	private TextView salaryTv;
	private ArrayList<JobSalary> mSalaryList;
	private String[] salarys;
	private int salaryIndex = -1;

	private TextView closeDateTv;
	/**
	 * Parses the close-date label to preset the date dialog; the label text itself is what gets
	 * sent as expired_date.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private EditText cnDescriptionTv;
	private EditText enDescriptionTv;
	private ImageButton questionOpen;
	protected boolean is_question;
	private ImageButton publicOpen;
	/**
	 * Starts true; initData sets it to false for an edited job whose _public is 0, and updateData
	 * sends it as "1" or "0".
	 */
	protected boolean is_public = true;

	private ImageButton mJobTypeIcon;
	private ImageButton mRoleTypeIcon;
	private ImageButton mResumeTypeIcon;
	/************************************************
	 * 测试
	 ************************************************/
	private StaticListView mStaticListView;
	private JobTestAdapter mJobTestAdapter;
	private TextView mStrengthAssessmentTv;
	private TextView mAssessmentTypeTv;
	private TextView mProblemSolvingTv;
	private ImageButton mStrengthAssessmentIcon;
	private ImageButton mAssessmentTypeIcon;
	private ImageButton mProblemSolvingIcon;

	/****************************************************/
	private ArrayList<LocationItemView> locationViews = new ArrayList<LocationItemView>();
	private LinearLayout locations_layout;

	private List<City> cities;
	/**
	 * Maps city id to display name; it feeds the city picker and labels the rows of an edited job.
	 */
	private HashMap<Integer, String> citiesMap;

	protected ListDialogView listDialog;
	protected DateDialogView dateDialog;

	/**
	 * Set after the first onResume so initData runs only once, even though onResume runs again
	 * after every picker returns.
	 */
	private boolean isInit;
	private boolean isEdit;
	/**
	 * Raised by the text watchers and by opening some pickers; dataChangeJudge reads it to decide
	 * whether leaving needs a confirmation.
	 */
	private boolean isChanged = false;

	private Job mJobData;
	private int jobId;
	protected int requestCode;

	private int requestLocaIndex;

	private CommonDialogView judgeDialog;

	private ImageView mArrow;
	/**
	 * The three assessment values are -1 until chosen and then 1 for Yes or Normal and 0 for No or
	 * Short.
	 */
	private int personality_required = -1;
	private int personal_assessment_type = -1;
	private int problem_solving_required = -1;

	private List<Company> mCompanys;
	/**
	 * False until checkAssessmentPermission hears back from the server. It controls the fourth
	 * page, the assessment pickers, whether culture is sent, and whether the assessment values or
	 * zeros go to the server.
	 */
	private boolean mAssessMentPermission = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The progress indicator created here is shared by the company, permission and save
		// requests.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_profile_layout);
		cp = new CircleProgress(context);

		// isEdit and mJobData have to be read before initView, which uses isEdit to choose the
		// title, lock pickers and build the test adapter from mJobData.
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		mJobData = (Job) getIntent().getSerializableExtra("data");
		initView();

		if (!isEdit) {
			TrackUtil.trackEvent("jobmgt", "create");
		} else {
			TrackUtil.trackEvent("jobmgt", "edit");
		}
	}

	public void initView() {
		// 标题初始化
		TextView titleTv = (TextView) findViewById(R.id.titleTv);
		if (isEdit) {
			titleTv.setText(getResources().getString(R.string.CLIENT_MANAGE_JOB_EDIT));
		} else {
			titleTv.setText(getResources().getString(R.string.TITLE_CREATE_JOBS));
		}

		// The title-bar back button goes through the same unsaved-changes check as the hardware
		// back key.
		findViewById(R.id.left_bar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dataChangeJudge();
			}
		});

		// Its label and action are replaced on every tab change below; this first listener serves
		// page one before any tab has been checked.
		rightBar = (Button) findViewById(R.id.right_bar);
		rightBar.setVisibility(View.VISIBLE);
		rightBar.setText(getResources().getString(R.string.NEXT));
		rightBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pageRg.check(R.id.page2);
			}
		});

		// 初始化选项卡
		pageRg = (RadioGroup) findViewById(R.id.pageRG);
		// mAssessMentPermission is still false at this point, so page four always starts hidden
		// and only appears once checkAssessmentPermission reports that assessments are available.
		findViewById(R.id.page3).setVisibility(View.VISIBLE);
		if (mAssessMentPermission) {
			findViewById(R.id.page4).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.page4).setVisibility(View.GONE);
		}
		// Each tab moves the pager and rewires the right button. The last visible page's button
		// validates and saves, and the others move to the next tab.
		pageRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.page1:
					viewPager.setCurrentItem(0);
					rightBar.setText(getResources().getString(R.string.NEXT));
					rightBar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							pageRg.check(R.id.page2);
						}
					});
					break;
				case R.id.page2:
					viewPager.setCurrentItem(1);
					rightBar.setText(getResources().getString(R.string.NEXT));
					rightBar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							pageRg.check(R.id.page3);
						}
					});
					break;
				// Page three is the last page when assessments are not permitted, so its button
				// then saves; with permission it moves on to page four.
				case R.id.page3:
					viewPager.setCurrentItem(2);
					if (mAssessMentPermission) {
						rightBar.setText(getResources().getString(R.string.NEXT));
					} else {
						rightBar.setText(getResources().getString(R.string.DONE));
					}
					rightBar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mAssessMentPermission) {
								pageRg.check(R.id.page4);
							} else {
								if (verifyData()) {
									updateData();
								}
							}
						}
					});

					break;
				// Page four exists only with permission and is always the last page, so its button
				// always validates and saves.
				case R.id.page4:
					viewPager.setCurrentItem(3);
					rightBar.setText(getResources().getString(R.string.DONE));
					rightBar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (verifyData()) {
								updateData();
							}
						}
					});

					break;
				}
			}
		});

		// 初始化viewpager
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Pages are added in tab order, so pager positions 0 to 3 match page1 to page4 in both
		// listeners.
		oneView = new CreateJobOneView(context);
		oneView.refreshTextViewHint();
		twoView = new CreateJobTwoView(context);
		threeView = new CreateJobThreeView(context);
		fourView = new CreateJobFourView(context);
		ArrayList<View> pageArray = new ArrayList<View>();
		pageArray.add(oneView);
		pageArray.add(twoView);
		pageArray.add(threeView);
		pageArray.add(fourView);
		mArrow = (ImageView) oneView.findViewById(R.id.create_job_company_btn);
		pagerAdapter = new ViewPagerAdapter(pageArray);
		// Starts without permission so the adapter matches the hidden fourth tab;
		// checkAssessmentPermission updates it.
		pagerAdapter.setPermission(false);
		viewPager.setAdapter(pagerAdapter);
		// Swiping checks the matching tab, and the tab listener then sets the same pager item
		// again. RadioGroup ignores a check of the button that is already checked, so the two
		// listeners do not keep calling each other.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					pageRg.check(R.id.page1);
					break;
				case 1:
					pageRg.check(R.id.page2);
					break;
				case 2:
					pageRg.check(R.id.page3);
					break;
				case 3:
					pageRg.check(R.id.page4);
					break;
				}
				// Hides the keyboard so it does not stay open over the next page after leaving a
				// text field.
				hideSoftKeyboard(viewPager);
			}

			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});

		// 初始化oneview
		selectCBD = (TextView) oneView.findViewById(R.id.create_job_cbd);
		companyNameTv = (TextView) oneView.findViewById(R.id.company_name);
		companyNameTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The company cannot change while editing, and companyIds is null until initData
				// has run; with a single company there is nothing to choose.
				if (isEdit) {
					return;
				}

				if (companyIds == null || companyIds.length == 1) {
					return;
				}

				listDialog = new ListDialogView(context, companyNames, 0, new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The permission check uses mCompanys at the same index, which lines up
						// with companyNames because initSubCompanyData inserts the main company
						// into that same list before building the names.
						companyIndex = position;
						companyNameTv.setText(companyNames[position]);
						listDialog.dismiss();
						// 检查权限
						checkAssessmentPermission(mCompanys.get(companyIndex).id);
					}
				});
				listDialog.show();
				// Opening the picker counts as a change even if the dialog is closed without
				// choosing.
				isChanged = true;
			}
		});
		// select cbd
		selectCBD.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCBD();
			}
		});

		cnNameTv = (EditText) oneView.findViewById(R.id.chinese_name);
		enNameTv = (EditText) oneView.findViewById(R.id.english_name);
		locations_layout = (LinearLayout) oneView.findViewById(R.id.locations_view);
		// Every form starts with one location row; initData adds more for an edited job with
		// several locations.
		addLocationView();

		roleTypes = LorrelinUtils.roleTypes2(context);
		roleTypeTv = (TextView) oneView.findViewById(R.id.role_type);
		mRoleTypeIcon = (ImageButton) oneView.findViewById(R.id.role_type_button);
		mResumeTypeIcon = (ImageButton) oneView.findViewById(R.id.resume_type_button);

		mAssessmentTypeIcon = (ImageButton) oneView.findViewById(R.id.assessment_type_button);
		mProblemSolvingIcon = (ImageButton) oneView.findViewById(R.id.problem_solving_assessment_button);
		mStrengthAssessmentIcon = (ImageButton) oneView.findViewById(R.id.strengths_assessment_button);

		roleTypeTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Role type is fixed once a job exists, as are job type and resume type.
				if (isEdit) {
					return;
				}
				listDialog = new ListDialogView(context, roleTypes, roleIndex, new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						roleIndex = position;
						roleTypeTv.setText(roleTypes[position]);
						listDialog.dismiss();
					}
				});

				listDialog.show();
			}
		});

		// Names are copied in list order, so a dialog position is also an index into worktimes
		// when saving.
		worktimes = (ArrayList<JobWorktime>) LorrelinApplication
				.getObject("KEY_META_WORKTIME");
		workTimeTv = (TextView) oneView.findViewById(R.id.work_time);
		worktimeStrings = new String[worktimes.size()];
		for (int i = 0; i < worktimes.size(); i++) {
			worktimeStrings[i] = worktimes.get(i).getName();
		}

		workTimeTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listDialog = new ListDialogView(context, worktimeStrings, worktimeIndex,
						new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								worktimeIndex = position;
								workTimeTv.setText(worktimeStrings[position]);
								listDialog.dismiss();
							}
						});
				listDialog.show();
			}
		});

		jobTypes = LorrelinUtils.jobTypes(context);
		jobTypeTv = (TextView) oneView.findViewById(R.id.job_type);
		mJobTypeIcon = (ImageButton) oneView.findViewById(R.id.job_type_button);

		jobTypeTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isEdit) {
					return;
				}
				listDialog = new ListDialogView(context, jobTypes, jobTypeIndex, new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						jobTypeIndex = position;
						jobTypeTv.setText(jobTypes[position]);
						listDialog.dismiss();
					}
				});

				listDialog.show();
			}
		});

		// 编辑 隐藏向右箭头
		if (isEdit) {
			mJobTypeIcon.setBackgroundResource(R.drawable.icon_intro);
			mRoleTypeIcon.setBackgroundResource(R.drawable.icon_intro);
			mResumeTypeIcon.setBackgroundResource(R.drawable.icon_intro);
			mAssessmentTypeIcon.setBackgroundResource(R.drawable.icon_intro);
			mProblemSolvingIcon.setBackgroundResource(R.drawable.icon_intro);
			mStrengthAssessmentIcon.setBackgroundResource(R.drawable.icon_intro);
			mArrow.setBackgroundResource(R.drawable.icon_intro);
		}

		jobIndustryTv = (TextView) oneView.findViewById(R.id.job_industry);
		// Same pattern as work times: dialog positions double as indexes into industrys.
		industrys = (List<JobIndustry>) LorrelinApplication.getObject("KEY_META_JOB_INDUSTRY");
		industryStrings = new String[industrys.size()];
		for (int i = 0; i < industrys.size(); i++) {
			industryStrings[i] = industrys.get(i).getName();
		}

		jobIndustryTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listDialog = new ListDialogView(context, industryStrings, industryIndex, new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						industryIndex = position;
						jobIndustryTv.setText(industryStrings[position]);
						listDialog.dismiss();
						// 行业变更后清空工种
						jobIndustryTypeTv.setText("");
						industryTypeIndex = -1;
					}
				});
				listDialog.show();
			}
		});

		jobIndustryTypeTv = (TextView) oneView.findViewById(R.id.job_industry_type);
		jobIndustryTypeTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Job types come from the chosen industry, so nothing opens until one is picked;
				// the names are rebuilt on every tap so they always belong to the current
				// industry.
				if (industryIndex == -1) {
					// 未选择行业
					return;
				}
				industryTypeStrings = new String[industrys.get(industryIndex).jobtypes.size()];
				for (int i = 0; i < industrys.get(industryIndex).jobtypes.size(); i++) {
					industryTypeStrings[i] = industrys.get(industryIndex).jobtypes.get(i).getName();
				}

				listDialog = new ListDialogView(context, industryTypeStrings, industryTypeIndex, new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						industryTypeIndex = position;
						jobIndustryTypeTv.setText(industryTypeStrings[position]);
						listDialog.dismiss();
					}
				});
				listDialog.show();
			}
		});

		experienceTv = (TextView) oneView.findViewById(R.id.experience);
		experiences = LorrelinUtils.getWorkYearsList(context);
		experienceTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listDialog = new ListDialogView(context, experiences, experIndex, new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						experIndex = position;
						experienceTv.setText(experiences[position]);
						listDialog.dismiss();
					}
				});

				listDialog.show();
			}
		});

		/*************** 薪资 ***************/
		salaryTv = (TextView) oneView.findViewById(R.id.salary);
		mSalaryList = LorrelinUtils.getJobSalaryList(context);
		salarys = new String[mSalaryList.size()];

		for (int i = 0; i < mSalaryList.size(); i++) {
			salarys[i] = mSalaryList.get(i).getName();
		}

		salaryTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listDialog = new ListDialogView(context, salarys, salaryIndex, new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						salaryIndex = position;
						salaryTv.setText(salarys[position]);
						listDialog.dismiss();
					}
				});

				listDialog.show();
			}
		});

		/**************简历类型*******************/
		resumeType = (TextView) oneView.findViewById(R.id.resume_type);
		resumeType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEdit) {
					return;
				}

				// The label language is chosen on each tap, but the stored index is the same for
				// both arrays.
				final String[] resumeTypeStrings;
				if (LorrelinUtils.systemLunarIsCh(getApplicationContext())) {
					resumeTypeStrings = RESUME_TYPE_ZH;
				} else {
					resumeTypeStrings = RESUME_TYPE_EN;
				}

				listDialog = new ListDialogView(context, resumeTypeStrings, resumeTypeIndex, new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						resumeTypeIndex = position;
						resumeType.setText(resumeTypeStrings[position]);
						listDialog.dismiss();
					}
				});
				listDialog.show();
			}
		});

		closeDateTv = (TextView) oneView.findViewById(R.id.close_date);
		closeDateTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens on the date already in the label; an empty label or one that
				// fails to parse leaves today's date.
				Calendar date = Calendar.getInstance();
				if (!closeDateTv.getText().toString().equals("")) {
					try {
						date.setTime(dateFormat.parse(closeDateTv.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				dateDialog = new DateDialogView(context, date, new OnClickListener() {
					public void onClick(View v) {
						closeDateTv.setText(dateDialog.getTimeStr());
						dateDialog.dismiss();
					}
				}, true);
				dateDialog.show();
			}
		});

		// 初始化twoview
		cnDescriptionTv = (EditText) twoView.findViewById(R.id.CN_content_et);
		enDescriptionTv = (EditText) twoView.findViewById(R.id.EH_content_et);

		// 初始化threeview
		questionOpen = (ImageButton) threeView.findViewById(R.id.question_open);
		// Flips the icon first, based on the old value, and then the flag.
		questionOpen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_question) {
					questionOpen.setBackgroundResource(R.drawable.icon_toggle_off);
				} else {
					questionOpen.setBackgroundResource(R.drawable.icon_toggle_on);
				}
				is_question = !is_question;
			}
		});

		publicOpen = (ImageButton) threeView.findViewById(R.id.public_open);
		publicOpen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_public) {
					publicOpen.setBackgroundResource(R.drawable.icon_toggle_off);
				} else {
					publicOpen.setBackgroundResource(R.drawable.icon_toggle_on);
				}
				is_public = !is_public;
			}
		});

		/********************************
		 * 初始化fourview
		 ********************************/
		mStaticListView = (StaticListView) fourView.findViewById(R.id.create_job_static_listview);
		// When editing, the test page starts from the job's stored culture levels; a new job gets
		// the adapter's own starting state.
		if (isEdit) {
			mJobTestAdapter = new JobTestAdapter(this, genreateJobTestTypes());
		} else {
			mJobTestAdapter = new JobTestAdapter(this);
		}
		mStaticListView.setAdapter(mJobTestAdapter);

		// The assessment rows sit on page one. Without permission each tap shows a notice and does
		// nothing more; while editing, taps do nothing.
		mStrengthAssessmentTv = (TextView) oneView.findViewById(R.id.strengths_assessment);
		mStrengthAssessmentTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mAssessMentPermission) {
					Toast.makeText(context, getString(R.string.NO_ASSESSMENT_AVAILABLE), Toast.LENGTH_SHORT).show();
				}
				if (isEdit || !mAssessMentPermission) {
					return;
				}

				String[] strengthStrings = null;
				if (LorrelinUtils.systemLunarIsCh(getApplication())) {
					strengthStrings = new String[] { "是", "否" };
				} else {
					strengthStrings = new String[] { "Yes", "No" };
				}

				final String[] completeStrings = strengthStrings;

				listDialog = new ListDialogView(context, completeStrings, -1, new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Position 0 (Yes) stores 1 and position 1 (No) stores 0. The assessment
						// type arrow only shows after Yes, because the type picker refuses to open
						// otherwise.
						personality_required = position == 0 ? 1 : 0;
						mStrengthAssessmentTv.setText(completeStrings[position]);
						if (personality_required == 1) {
							mAssessmentTypeIcon.setBackgroundResource(R.drawable.icon_arrow_right);
						} else {
							mAssessmentTypeIcon.setBackgroundResource(R.drawable.icon_intro);
						}
						listDialog.dismiss();
					}
				});
				listDialog.show();

			}
		});
		mAssessmentTypeTv = (TextView) oneView.findViewById(R.id.assessment_type);
		mAssessmentTypeTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mAssessMentPermission) {
					Toast.makeText(context, getString(R.string.NO_ASSESSMENT_AVAILABLE), Toast.LENGTH_SHORT).show();
				}
				if (isEdit || !mAssessMentPermission) {
					return;
				}

				// The assessment type only matters when the strengths assessment is required, so
				// this picker stays closed until Yes was chosen.
				if (personality_required != 1) {
					// 是否选择关于 性格测试选项
					return;
				}

				String[] assessmentStrings = null;
				if (LorrelinUtils.systemLunarIsCh(getApplication())) {
					assessmentStrings = new String[] { "正常", "精简" };
				} else {
					assessmentStrings = new String[] { "Normal", "Short" };
				}
				final String[] completeStrings = assessmentStrings;

				listDialog = new ListDialogView(context, completeStrings, -1, new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						personal_assessment_type = position == 0 ? 1 : 0;
						mAssessmentTypeTv.setText(completeStrings[position]);
						listDialog.dismiss();
					}
				});
				listDialog.show();
			}
		});

		mProblemSolvingTv = (TextView) oneView.findViewById(R.id.problem_solving_assessment);
		mProblemSolvingTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mAssessMentPermission) {
					Toast.makeText(context, getString(R.string.NO_ASSESSMENT_AVAILABLE), Toast.LENGTH_SHORT).show();
				}
				if (isEdit || !mAssessMentPermission) {
					return;
				}

				String[] problemSolvingStrings = null;
				if (LorrelinUtils.systemLunarIsCh(getApplication())) {
					problemSolvingStrings = new String[] { "是", "否" };
				} else {
					problemSolvingStrings = new String[] { "Yes", "No" };
				}

				final String[] completeStrings = problemSolvingStrings;

				listDialog = new ListDialogView(context, completeStrings, -1, new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Same Yes-is-1, No-is-0 encoding as the strengths picker.
						problem_solving_required = position == 0 ? 1 : 0;
						mProblemSolvingTv.setText(completeStrings[position]);
						listDialog.dismiss();
					}
				});
				listDialog.show();

			}
		});
	}

	// 创建测试 类型数组
	private JobTestAdapter.Type[] genreateJobTestTypes() {
		// Fills ten slots in the same order as the keys written by createCultureJSONString, for
		// example slot 2 is teamwork. A job with no culture data gets MEDIUM in all ten.
		JobTestAdapter.Type[] types = new JobTestAdapter.Type[10];
		if (mJobData.culture == null) {
			for (int i = 0; i < types.length; i++) {
				types[i] = JobTestAdapter.Type.MEDIUM;
			}
		} else {
			types[0] = stringToType(mJobData.culture.composure);
			types[1] = stringToType(mJobData.culture.resilience);
			types[2] = stringToType(mJobData.culture.teamwork);
			types[3] = stringToType(mJobData.culture.outgoing);
			types[4] = stringToType(mJobData.culture.leadership);
			types[5] = stringToType(mJobData.culture.mentalagility);
			types[6] = stringToType(mJobData.culture.organizing);
			types[7] = stringToType(mJobData.culture.drive);
			types[8] = stringToType(mJobData.culture.servicing);
			types[9] = stringToType(mJobData.culture.selling);
		}

		return types;
	}

	/**
	 * Matches a stored level against the three enum values through toString; a string that matches
	 * none of them becomes MEDIUM.
	 */
	private JobTestAdapter.Type stringToType(String typeStr) {
		if (typeStr.equals(JobTestAdapter.Type.HIGH.toString())) {
			return JobTestAdapter.Type.HIGH;
		} else if (typeStr.equals(JobTestAdapter.Type.MEDIUM.toString())) {
			return JobTestAdapter.Type.MEDIUM;
		} else if (typeStr.equals(JobTestAdapter.Type.LOW.toString())) {
			return JobTestAdapter.Type.LOW;
		} else {
			return JobTestAdapter.Type.MEDIUM;
		}
	}

	/**
	 * Leaves at once with the slide-out animation when nothing changed; otherwise asks whether to
	 * save first.
	 */
	private void dataChangeJudge() {
		if (!isChanged) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			String message = getResources().getString(R.string.SAVE_CHANGES) + "?";
			// The first listener validates and saves, and the activity only closes when the save
			// succeeds; if validation fails the dialog is gone and the user stays on the form. The
			// second listener discards the changes and leaves.
			judgeDialog = new CommonDialogView(context, message, "", new OnClickListener() {
				@Override
				public void onClick(View v) {
					judgeDialog.dismiss();
					if (verifyData()) {
						updateData();
					}
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					judgeDialog.dismiss();
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			});

			judgeDialog.show();
		}
	}

	private void addLocationView() {
		// The pickers below store this row's index at the time of the tap in requestLocaIndex, so
		// that onResume knows which row to fill in, also after an earlier row was deleted.
		final int maxLocaSize = locationViews.size();
		// A one-element holder lets the listeners below reach this row even though they are
		// created before the row exists; it is filled right after construction.
		final LocationItemView[] row = new LocationItemView[1];
		// The first listener opens the city picker with the city map, and the second opens the
		// address picker. Both record which row asked so onResume can fill it in.
		LocationItemView locationItemView = new LocationItemView(context, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SortListActivity.class);
				intent.putExtra("data", citiesMap);
				intent.putExtra("title", getResources().getString(R.string.CITY_TOWN));
				// The city and address pickers are opened with startActivity, not for a result.
				// Their answers come back through static fields on LorrelinUtils, which onResume
				// reads. requestCode 2 means a city was picked and 3 means an address was picked.
				requestCode = 2;
				requestLocaIndex = locationViews.indexOf(row[0]);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				isChanged = true;
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LocationSourceActivity.class);
				startActivity(intent);
				requestCode = 3;
				requestLocaIndex = locationViews.indexOf(row[0]);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				isChanged = true;
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The third listener appends another row below the last one.
				addLocationView();
			}
		});
		row[0] = locationItemView;
		locationViews.add(locationItemView);
		locations_layout.addView(locationItemView);
		// A row gets its delete button only when a row is added after it, so the newest row never
		// has one and at least one row always stays. The delete removes the row it sits on.
		if (maxLocaSize > 0) {
			// With rows A and B on screen, adding C gives B its delete button; A received its own
			// when B was added.
			final LocationItemView previous = locationViews.get(maxLocaSize - 1);
			previous.setDeleteBtn(new OnClickListener() {
				@Override
				public void onClick(View v) {
					locations_layout.removeView(previous);
					locationViews.remove(previous);
				}
			});
		}
	}
	
	/**
	 * Collects every third-level location marked as having a CBD and opens the CBD list for them
	 * together with the current selection.
	 */
	private void selectCBD(){
		@SuppressWarnings("unchecked")
		ArrayList<Location> locations = (ArrayList<Location>) LorrelinApplication.getObject("KEY_META_LOCATION");
		ArrayList<Location> cbds = new ArrayList<Location>();
		
		for (int i = 0; i < locations.size(); i++ ) {
			for (int j = 0; j < locations.get(i).children.size(); j++) {
				for (int k=0; k < locations.get(i).children.get(j).children.size(); k++) {
					// Only the third level of the location tree is searched; entries marked at
					// higher levels are not offered.
					if (locations.get(i).children.get(j).children.get(k).hasCBD == 1) {
						cbds.add(locations.get(i).children.get(j).children.get(k));
					}
				}
			}
		}
		
		Intent intent = new Intent(context, CBDListActivity.class);
		intent.putExtra("data", cbds);
		intent.putExtra("title", getResources().getString(R.string.CBD_LOCATION_TEXT));
		intent.putExtra("CBD_DATA", mSelectedCBD);
		// Started for a result, unlike the city and address pickers, so the answer arrives in
		// onActivityResult.
		startActivityForResult(intent, REQUEST_CBD);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Rebuilds the company arrays from the sub-companies with the user's main company at index 0.
	 * It runs when the sub-company request returns, after initData has already filled the arrays
	 * from the user's own companies, and replaces them.
	 */
	private void initSubCompanyData(List<Company> companyData) {
		if (companyData == null || companyData.size() == 0) {
			mArrow.setBackgroundResource(R.drawable.icon_intro);
		}
		if (companyData != null && companyData.size() > 0) {
			// One slot larger than the sub-company list because the main company is inserted next:
			// two sub-companies give three names, the main one first.
			companyNames = new String[companyData.size() + 1];
			companyIds = new String[companyData.size() + 1];
			UserInfo userInfo = (UserInfo) LorrelinApplication
					.getObject("KEY_USERINFO");

			List<Company> companies = userInfo.companies;
			// 主公司放在子公司列表首位
			companyData.add(0, companies.get(0));
			// The list passed in is mCompanys, so the insert above also shifts mCompanys and keeps
			// it aligned with these arrays.
			for (int i = 0; i < companyData.size(); i++) {
				if (LorrelinUtils.systemLunarIsCh(context)) {
					String companyName = companyData.get(i).cn_name;
					// A name stored as the literal text "null" falls back to the other language's
					// name.
					if (companyName.equals("null")) {
						companyName = companyData.get(i).name;
					}
					companyNames[i] = companyName;
				} else {
					String companyName = companyData.get(i).name;
					if (companyName.equals("null")) {
						companyName = companyData.get(i).cn_name;
					}
					companyNames[i] = companyName;
				}
				companyIds[i] = String.valueOf(companyData.get(i).id);
			}
			if (companyData.size() == 1) {
				mArrow.setBackgroundResource(R.drawable.icon_intro);
			}

			
			// When editing, the job's own company is located by id and the label set by initData
			// stays; when creating, the main company is selected and shown.
			if (isEdit) {
				for (int j = 0; j < companyIds.length; j++) {
					if (mJobData.company.id == Integer.parseInt(companyIds[j])) {
						companyIndex = j;
						break;
					}
				}
			} else {
				companyIndex = 0;
				companyNameTv.setText(companyNames[0]);
			}
		}
	}

	/**
	 * Loads companies and cities, and when editing copies the job into every field;
	 * bindNotification runs only at the end so none of this prefill counts as a user change.
	 */
	private void initData() {
		cp.show();
		UserInfo userInfo = (UserInfo) LorrelinApplication
				.getObject("KEY_USERINFO");
		UserInfo userInfo1 = (UserInfo) LorrelinApplication
				.getObject("KEY_USERINFO");
		List<Company> companies = userInfo1.companies;
		// load sub company.permission : PERM_COMPANY_CHILDREN_GET
		if (userInfo.permissions.contains("PERM_COMPANY_CHILDREN_GET")) {
			// Sub-companies are fetched only with the PERM_COMPANY_CHILDREN_GET permission; the
			// answer arrives later and replaces the arrays built below. Without the permission the
			// company arrow is hidden.
			Type arrayListType = new TypeToken<List<Company>>() {
			}.getType();
			LorrelinConnectionMananger.getSubCompanies(companies.get(0).id,
					new GsonHttpResponseHandler<List<Company>>(arrayListType) {
						@Override
						public void onSuccess(int statusCode,
								org.apache.http.Header[] headers,
								lorrelin.proto.com.connection.HttpResponse<List<Company>> response) {
							super.onSuccess(statusCode, headers, response);
							mCompanys = new ArrayList<Company>(response.data);
							initSubCompanyData(mCompanys);
						}

						@Override
						public void onFailure(int statusCode,
								org.apache.http.Header[] headers,
								Throwable e,
								lorrelin.proto.com.connection.HttpResponse<List<Company>> errorResponse) {
							super.onFailure(statusCode, headers, e,
									errorResponse);
						}

					});
		} else {
			mArrow.setBackgroundResource(R.drawable.icon_intro);
		}

		// Builds the company arrays right away from the user's own companies, so the form is
		// usable before any sub-company answer arrives.
		if (companies.size() > 0) {
			companyNames = new String[companies.size()];
			companyIds = new String[companies.size()];
			for (int i = 0; i < companies.size(); i++) {
				if (LorrelinUtils.systemLunarIsCh(context)) {
					String companyName = companies.get(i).cn_name;
					if (companyName.equals("null")) {
						companyName = companies.get(i).name;
					}
					companyNames[i] = companyName;
				} else {
					String companyName = companies.get(i).name;
					if (companyName.equals("null")) {
						companyName = companies.get(i).cn_name;
					}
					companyNames[i] = companyName;
				}
				companyIds[i] = String.valueOf(companies.get(i).id);
			}

			companyNameTv.setText(companyNames[0]);
			// 非编辑
			if (!isEdit) {
				// A new job starts on the first company and asks the server whether that company
				// may use assessments.
				companyIndex = 0;
				checkAssessmentPermission(companies.get(0).id);
			}
		}

		// cities
		cities = (List<City>) LorrelinApplication.getObject("KEY_META_CITY");
		// Prepares the city map for the city picker and the labels of an edited job's locations.
		citiesMap = LorrelinUtils.metaJsonArrayToMap2(context, cities);
		
		// A new job stops here; the rest of the method only prefills an existing job.
		if (!isEdit) {
			cp.dismiss();
			bindNotification();
			return;
		}

		mJobData = (Job) getIntent().getSerializableExtra("data");
		if (mJobData == null) {
			cp.show();
			return;
		}

		jobId = mJobData.id;
		Company company = mJobData.company;
		if (mJobData.compensation > 0) {
			/*************** 薪资 **********************/
			JobSalary salary = null;
			// Looks the stored compensation id up in the salary list; with several matches the
			// last one wins, and its position becomes salaryIndex.
			for (JobSalary so : mSalaryList) {
				if (so.id == mJobData.compensation) {
					salary = so;
				}
			}
			salaryIndex = mSalaryList.indexOf(salary);
			salaryTv.setText(salary.getName());
		}
		if (mJobData.work_time > 0) {
			/*************** 工作时间 ********************/
			JobWorktime worktime = null;
			for (JobWorktime so : worktimes) {
				if (so.id == mJobData.work_time) {
					worktime = so;
				}
			}
			worktimeIndex = worktimes.indexOf(worktime);
			workTimeTv.setText(worktime.getName());
		}

		if (mJobData.job_industry > 0) {
			// 行业
			JobIndustry industry = null;
			for (JobIndustry so : industrys) {
				if (so.id == mJobData.job_industry) {
					industry = so;
				}
			}
			industryIndex = industrys.indexOf(industry);
			jobIndustryTv.setText(industry.getName());
		}

		if (mJobData.job_type > 0) {
			// 工种类型
			JobType jobType = null;
			// The job type is searched within the industry found just above, so it depends on
			// job_industry having been set as well.
			for (JobType so : industrys.get(industryIndex).jobtypes) {
				if (so.id == mJobData.job_type) {
					jobType = so;
				}
			}
			industryTypeIndex = industrys.get(industryIndex).jobtypes.indexOf(jobType);
			jobIndustryTypeTv.setText(jobType.getName());
		}

		/************* 简历类型 **********************/
		resumeTypeIndex = RESUME_INDEX_MAP.indexOf(mJobData.resume_type);
		// The resume index from RESUME_INDEX_MAP selects the label in the current language.
		if (LorrelinUtils.systemLunarIsCh(CreateJobActivity.this)) {
			resumeType.setText(RESUME_TYPE_ZH[resumeTypeIndex]);
		} else {
			resumeType.setText(RESUME_TYPE_EN[resumeTypeIndex]);
		}

		// 公司
		if (LorrelinUtils.systemLunarIsCh(context)) {
			companyNameTv.setText(company.cn_name);
		} else {
			companyNameTv.setText(company.name);
		}
		// Checks assessment permission for the edited job's company and then finds that company's
		// position in companyIds.
		checkAssessmentPermission(company.id);
		int anotherCompany = company.id;
		for (int i = 0; i < companyIds.length; i++) {
			if (anotherCompany == Integer.parseInt(companyIds[i])) {
				companyIndex = i;
				break;
			}
		}

		cnNameTv.setText(mJobData.cn_title); // chinese
		enNameTv.setText(mJobData.title); // english

		// The job type row is taken from experience_required. updateData sends the selected row
		// back under that same key through LorrelinUtils.job_types.
		jobTypeIndex = LorrelinUtils.getJobTypeIndex(context, mJobData.experience_required);
		jobTypeTv.setText(jobTypes[jobTypeIndex]);

		// role_types
		String roleType = mJobData.role_type;
		roleIndex = LorrelinUtils.getRoleType2(context, roleType);
		if (roleIndex > -1) {
			roleTypeTv.setText(roleTypes[roleIndex]);
		}

		// experience is stored as the dialog index in text form; a value that is not a number
		// leaves experIndex at -1 and the label empty.
		try {
			experIndex = Integer.parseInt(mJobData.experience);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (experIndex > -1) {
			experienceTv.setText(experiences[experIndex]);
		}

		List<Location> mLocations = mJobData.locations;
		// Fills the rows by position, adding a row after each location except the last: with three
		// locations, rows are added after the first and second, which gives three rows for three
		// locations.
		if (mLocations != null && mLocations.size() > 0) {
			for (int i = 0; i < mLocations.size(); i++) {
				Location location = mLocations.get(i);
				LatLng latlng = new LatLng(location.latitude, location.longitude);
				// The location id is kept on the row so that updateData sends it back and the
				// server can tell existing locations from new ones.
				locationViews.get(i).setID(location.id);
				int cityId = location.city;
				locationViews.get(i).setCity(cityId, citiesMap.get(cityId));
				locationViews.get(i).setAddress(location.address, latlng);
				if (i < mLocations.size() - 1) {
					addLocationView();
				}
			}
		}

		closeDateTv.setText(mJobData.expire_date); // 截止日期
		// Html.fromHtml turns the stored HTML into plain text for editing, and that plain text is
		// what gets sent back on save.
		cnDescriptionTv.setText(Html.fromHtml(mJobData.cn_description).toString());// 工作描述
																					// 中文
		enDescriptionTv.setText(Html.fromHtml(mJobData.description).toString()); // 工作描述
																					// 英文

		// assessment show
		if (LorrelinUtils.systemLunarIsCh(getApplicationContext())) {
			// The assessment type label is only filled when the strengths assessment is required,
			// matching the picker rule on page one.
			mStrengthAssessmentTv.setText(mJobData.personality_required == 1 ? "是" : "否");
			if (mJobData.personality_required == 1) {
				mAssessmentTypeTv.setText(mJobData.personal_assessment_type == 1 ? "正常" : "精简");
			}
			mProblemSolvingTv.setText(mJobData.problem_solving_required == 1 ? "是" : "否");
		} else {
			mStrengthAssessmentTv.setText(mJobData.personality_required == 1 ? "Yes" : "No");
			if (mJobData.personality_required == 1) {
				mAssessmentTypeTv.setText(mJobData.personal_assessment_type == 1 ? "Normal" : "Short");
			}
			mProblemSolvingTv.setText(mJobData.problem_solving_required == 1 ? "Yes" : "No");
		}

		// 赋值assessment 参数
		personality_required = mJobData.personality_required;
		// The stored values are copied as they are, so verifyData's assessment checks, which only
		// run when creating, never see -1 from an edited job.
		personal_assessment_type = mJobData.personal_assessment_type;
		problem_solving_required = mJobData.problem_solving_required;
		
		// init CBD
		if (mJobData.selected_areas != null && mJobData.selected_areas.size() > 0) {
			for (CBDRegion region : mJobData.selected_areas) {
				// Copies parent_region into parent for each stored region before adding it to the
				// selection that the CBD picker receives.
				region.parent = region.parent_region;
				mSelectedCBD.add(region);
			}
			selectCBD.setText(String.format(getString(R.string.SELECT_CBD_COUNT), mJobData.selected_areas.size()));
		}

		// A job stored as not public turns the public toggle off; otherwise the default on value
		// stays.
		if (mJobData._public == 0) {
			is_public = false;
			publicOpen.setBackgroundResource(R.drawable.icon_toggle_off);
		}
		cp.dismiss();
		bindNotification();
	}

	/**
	 * Attaches the shared watcher to the text and label fields only after initData has set their
	 * contents, so the prefilled values do not raise isChanged.
	 */
	private void bindNotification() {
		notifiyChanged(cnNameTv);
		notifiyChanged(enNameTv);
		notifiyChanged(roleTypeTv);
		notifiyChanged(experienceTv);
		notifiyChanged(jobTypeTv);
		notifiyChanged(salaryTv);
		notifiyChanged(closeDateTv);
		notifiyChanged(cnDescriptionTv);
		notifiyChanged(enDescriptionTv);
	}

	// Validate job data
	private boolean verifyData() {
		// Checks the fields in a fixed order and stops at the first missing one with a toast in
		// the current language, returning false. On success it also fills an empty description
		// from the other one.
		String warnMessage;

		if (companyIndex == -1) {
			if (LorrelinUtils.systemLunarIsCh(context)) {
				warnMessage = "哎呀！公司名称为必填项，请输入并提交。";
			} else {
				warnMessage = "Oops! COMPANY NAME is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, warnMessage, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (cnNameTv.getText().toString().equals("")) {
			if (LorrelinUtils.systemLunarIsCh(context)) {
				warnMessage = "哎呀！工作中文名称为必填项，请输入并提交。";
			} else {
				warnMessage = "Oops! JOB NAME(CHINESE) is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, warnMessage, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (enNameTv.getText().toString().equals("")) {
			if (LorrelinUtils.systemLunarIsCh(context)) {
				warnMessage = "哎呀！工作英文名称为必填项，请输入并提交。";
			} else {
				warnMessage = "Oops! JOB NAME(ENGLISH) is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, warnMessage, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (roleIndex == -1) {
			if (LorrelinUtils.systemLunarIsCh(context)) {
				warnMessage = "哎呀！职业类型为必填项，请输入并提交。";
			} else {
				warnMessage = "Oops! ROLE TYPE is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, warnMessage, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (jobTypeIndex == -1) {
			if (LorrelinUtils.systemLunarIsCh(context)) {
				warnMessage = "哎呀！工作类型为必填项，请输入并提交。";
			} else {
				warnMessage = "Oops! JOB TYPE is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, warnMessage, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (industryIndex == -1) {
			if (LorrelinUtils.systemLunarIsCh(context)) {
				warnMessage = "哎呀！行业为必填项，请输入并提交。";
			} else {
				warnMessage = "Oops! JOB INDUSTRY is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, warnMessage, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (industryTypeIndex == -1) {
			if (LorrelinUtils.systemLunarIsCh(context)) {
				warnMessage = "哎呀！工种为必填项，请输入并提交。";
			} else {
				warnMessage = "Oops! Job Category is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, warnMessage, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (worktimeIndex == -1) {
			if (LorrelinUtils.systemLunarIsCh(context)) {
				warnMessage = "哎呀！工作时间为必填项，请输入并提交。";
			} else {
				warnMessage = "Oops! Work Time is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, warnMessage, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (resumeTypeIndex == -1) {
			if (LorrelinUtils.systemLunarIsCh(context)) {
				warnMessage = "哎呀！简历类型为必填项，请输入并提交。";
			} else {
				warnMessage = "Oops! RESUME TYPE is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, warnMessage, Toast.LENGTH_SHORT).show();
			return false;
		}

		// The assessment choices are only required when the company has permission and a new job
		// is being created; edited jobs keep their stored values.
		if (mAssessMentPermission) {
			if (!isEdit) {
				// assessment 验证性格测试选项
				if (personality_required == -1) {
					Toast.makeText(context, R.string.ASSESSMENT_OPTION_VAIDATE_TIP, Toast.LENGTH_SHORT).show();
					return false;
				}

				// assessment 验证 测试说明
				if (personality_required == 1 && personal_assessment_type == -1) {
					Toast.makeText(context, R.string.ASSESSMENT_TYPE_VAIDATE_TIP, Toast.LENGTH_SHORT).show();
					return false;
				}

				// 默认
				if (personal_assessment_type == -1) {
					// When the strengths assessment is not required, the unset type becomes 0, so
					// updateData never sends -1 for it after a successful check.
					personal_assessment_type = 0;
				}

				// assessment 验证 问题解决
				if (problem_solving_required == -1) {
					Toast.makeText(context, R.string.ASSESSMENT_PROBLEM_VAIDATE_TIP, Toast.LENGTH_SHORT).show();
					return false;
				}
			}

		}

		// Every location row needs both a city and an address; the first row missing either fails
		// the whole check.
		for (int i = 0; i < locationViews.size(); i++) {
			LocationItemView locationItemView = locationViews.get(i);
			if ((locationItemView.getCityId() == -1) || (locationItemView.getAddress().equals(""))) {
				if (LorrelinUtils.systemLunarIsCh(context)) {
					warnMessage = "哎呀！工作地点为必填项，请输入并提交。";
				} else {
					warnMessage = "Oops! JOB LOCATION is a  required fileld, please update and submit.";
				}
				Toast.makeText(context, warnMessage, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		if (experIndex == -1) {
			if (LorrelinUtils.systemLunarIsCh(context)) {
				warnMessage = "哎呀！经验要求为必填项，请输入并提交。";
			} else {
				warnMessage = "Oops! EXPERIENCE REQUIRED is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, warnMessage, Toast.LENGTH_SHORT).show();
			return false;
		}

		// Salary is checked through its label, which only a salary choice or initData fills.
		if (salaryTv.getText().toString().equals("")) {
			if (LorrelinUtils.systemLunarIsCh(context)) {
				warnMessage = "哎呀！薪资为必填项，请输入并提交。";
			} else {
				warnMessage = "Oops! SALARY is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, warnMessage, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (closeDateTv.getText().toString().equals("")) {
			if (LorrelinUtils.systemLunarIsCh(context)) {
				warnMessage = "哎呀！截止日期为必填项，请输入并提交。";
			} else {
				warnMessage = "Oops! CLOSE DATE is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, warnMessage, Toast.LENGTH_SHORT).show();
			return false;
		}

		// Fails only when both descriptions are empty; when just one is empty, it gets a copy of
		// the other, so an English-only description is also sent as the Chinese one.
		if (StrUtils.isEmpty(cnDescriptionTv.getText().toString())
				&& StrUtils.isEmpty(enDescriptionTv.getText().toString())) {
			if (LorrelinUtils.systemLunarIsCh(context)) {
				warnMessage = "哎呀！工作描述为必填项，请输入并提交。";
			} else {
				warnMessage = "Oops! JOB DESCRIPTION is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, warnMessage, Toast.LENGTH_SHORT).show();
			return false;
		} else if (StrUtils.isEmpty(cnDescriptionTv.getText().toString()) && !StrUtils.isEmpty(enDescriptionTv.getText().toString())) {
			cnDescriptionTv.setText(enDescriptionTv.getText().toString());
		} else if (!StrUtils.isEmpty(cnDescriptionTv.getText().toString()) && StrUtils.isEmpty(enDescriptionTv.getText().toString())) {
			enDescriptionTv.setText(cnDescriptionTv.getText().toString());
		}

		return true;
	}
	
	private String createCultureJSONString() throws JSONException {
		// Writes the ten culture levels under fixed keys in the same slot order
		// genreateJobTestTypes reads; for example, a HIGH in slot 0 becomes composure set to
		// HIGH's string form.
		JobTestAdapter.Type[] types = mJobTestAdapter.getResult();
		JSONObject jObj = new JSONObject();

		jObj.put("composure", types[0].toString());
		jObj.put("resilience", types[1].toString());
		jObj.put("teamwork", types[2].toString());
		jObj.put("outgoing", types[3].toString());
		jObj.put("leadership", types[4].toString());
		jObj.put("mentalagility", types[5].toString());
		jObj.put("organizing", types[6].toString());
		jObj.put("drive", types[7].toString());
		jObj.put("servicing", types[8].toString());
		jObj.put("selling", types[9].toString());
		return jObj.toString();
	}

	/**
	 * Sends the form without validating it again, so callers run verifyData first; the index
	 * lookups below rely on every checked index being at least 0.
	 */
	private void updateData() {
		cp.show();
		int newId = -1;
		HashMap<String, String> params = new HashMap<String, String>();

		// The job type is sent under experience_required, the same key initData reads it back
		// from.
		params.put("experience_required", LorrelinUtils.job_types[jobTypeIndex]);
		// assessment
		try {
			// Culture is only sent with assessment permission; if building the JSON throws, the
			// error is printed and the request goes on without culture.
			if (mAssessMentPermission) {
				params.put("culture", createCultureJSONString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Industry, job type and work time are sent as the server ids of the chosen entries, found
		// through the dialog indexes.
		params.put("job_industry", "" + industrys.get(industryIndex).id);
		params.put("job_type", "" + industrys.get(industryIndex).jobtypes.get(industryTypeIndex).id);
		params.put("work_time", "" + worktimes.get(worktimeIndex).id);
		// Converts the dialog index to the server value, for example index 2 (Full Resume) sends
		// "1".
		params.put("resume_type", "" + String.valueOf(RESUME_INDEX_MAP.get(resumeTypeIndex)));

		// Nothing is sent when no CBD is selected. One region is sent as its id in square
		// brackets; several ids are joined with commas and the trailing comma removed, so ids 5
		// and 7 give "5,7".
		if (mSelectedCBD != null && mSelectedCBD.size() > 0) {
			if (mSelectedCBD.size() == 1) {
				params.put("selected_areas", ("[" + mSelectedCBD.get(0).id + "]"));
			} else {
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < mSelectedCBD.size(); i++) {
					builder.append(mSelectedCBD.get(i).id).append(",");
				}
				String merged = builder.toString();
				merged = merged.substring(0, merged.length() -1);
				params.put("selected_areas", merged);
			}
		}

		params.put("title", enNameTv.getText().toString());
		params.put("cn_title", cnNameTv.getText().toString());
		params.put("company_id", companyIds[companyIndex]);
		params.put("role_type", LorrelinUtils.role_types2[roleIndex]);
		params.put("experience", "" + experIndex);
		params.put("expired_date", closeDateTv.getText().toString());
		params.put("compensation", "" + mSalaryList.get(salaryIndex).id);
		// The edited fields are also written into mJobData, so the result returned after an edit
		// carries the new title, dates, descriptions and public flag.
		if (mJobData != null) {
			mJobData.title = enNameTv.getText().toString();
			mJobData.cn_title = cnNameTv.getText().toString();
			mJobData.expire_date = closeDateTv.getText().toString();
		}

		String edesc = enDescriptionTv.getText().toString();
		String cdesc = cnDescriptionTv.getText().toString();
		// The same fallback as in verifyData: an empty description takes the other language's
		// text.
		if (edesc.equals("") && !cdesc.equals("")) {
			edesc = cdesc;
		} else if (!edesc.equals("") && cdesc.equals("")) {
			cdesc = edesc;
		}
		params.put("description", edesc);
		params.put("cn_description", cdesc);
		if (mJobData != null) {
			mJobData.description = edesc;
			mJobData.cn_description = cdesc;
		}

		// Each row becomes a JSON object with its id (when it has one), coordinates, address and
		// city id, sent as one JSON array string under locations.
		JSONArray locationArray = new JSONArray();
		for (int i = 0; i < locationViews.size(); i++) {
			LocationItemView locationItemView = locationViews.get(i);
			JSONObject item = new JSONObject();
			int id = locationItemView.getID();
			LatLng latlng = locationItemView.getLatlng();
			try {
				if (id > -1) {
					item.put("id", id);
				}
				// A row without coordinates is sent with longitude and latitude 0.
				if (latlng != null) {
					item.put("longitude", latlng.longitude);
					item.put("latitude", latlng.latitude);
				} else {
					item.put("longitude", 0);
					item.put("latitude", 0);
				}
				item.put("address", locationItemView.getAddress());
				item.put("city", locationItemView.getCityId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			locationArray.put(item);
		}
		params.put("locations", locationArray.toString());
		if (is_public) {
			params.put("public", "1");
			if (mJobData != null) {
				mJobData._public = 1;
			}
		} else {
			params.put("public", "0");
			if (mJobData != null) {
				mJobData._public = 0;
			}
		}

		// assessment params
		if (mAssessMentPermission) {
			// With permission the chosen values go out as they are; without it all three are sent
			// as 0.
			params.put("personality_required", "" + personality_required);
			params.put("personal_assessment_type", "" + personal_assessment_type);
			params.put("problem_solving_required", "" + problem_solving_required);
		} else {
			params.put("personality_required", String.valueOf(0));
			params.put("personal_assessment_type", String.valueOf(0));
			params.put("problem_solving_required", String.valueOf(0));
		}

		Logger.info(params.toString());
		// An edit updates the job under its stored id; a new job is created. Both answers go to
		// updateHandler.
		if (isEdit) {
			newId = jobId;
			LorrelinConnectionMananger.updateClientJob(newId, params, updateHandler);
		} else {
			LorrelinConnectionMananger.creatClientJob(params, updateHandler);
		}
	}

	/**
	 * Handles the answer to both the create and the update request.
	 */
	private GsonHttpResponseHandler<Job> updateHandler = new GsonHttpResponseHandler<Job>(Job.class) {

		@Override
		public void onSuccess(int statusCode, Header[] headers, HttpResponse<Job> response) {
			// On success the progress is closed and the activity leaves in the way that fits the
			// mode.
			super.onSuccess(statusCode, headers, response);
			cp.dismiss();
			// 新建成功后跳转到职位详情界面
			if (!isEdit) {
				// A new job opens its detail page with the id returned by the server, and this
				// form is closed.
				TrackUtil.trackEvent("jobmgt", "create_submit");
				Intent jobIntent = new Intent(context, JobViewActivity.class);
				jobIntent.putExtra("job_id", response.data.id);
				startActivity(jobIntent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				// An edit returns RESULT_OK with the updated mJobData to whoever started this
				// activity.
				TrackUtil.trackEvent("jobmgt", "edit_submit");
				Intent intent = new Intent();
				intent.putExtra("data", mJobData);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			// Either way, a refresh event is posted so job lists reload.
			EventBus.getInstance().post(new JobListRefreshEvent());
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable e, HttpResponse response) {
			// On failure the form stays open with its contents, and the error goes to the shared
			// handler.
			super.onFailure(statusCode, headers, e, response);
			cp.dismiss();
			globalErrorHandler(response);
		}
	};

	/**
	 * Runs initData once and then takes any answer left by the city or address pickers.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// initData runs on the first resume, after onCreate has built the views it fills.
		if (!isInit) {
			initData();
			isInit = true;
		}

		// The pickers set result_code to 1 when they produce an answer; resetting it to 0 makes
		// each answer apply only once.
		if (LorrelinUtils.result_code != 1) {
			return;
		}

		LorrelinUtils.result_code = 0;
		String name = LorrelinUtils.result_name;
		int result_id = LorrelinUtils.result_id;
		switch (requestCode) {
		// requestCode 2 fills the requesting row with the chosen city id and name.
		case 2:
			locationViews.get(requestLocaIndex).setCity(result_id, name);
			break;
		case 3:
			// requestCode 3 fills the requesting row with the picked address and coordinates, and
			// then tries to set its city from the located city name.
			String address = LorrelinUtils.addressName;
			LatLng latLng = LorrelinUtils.latLng;
			locationViews.get(requestLocaIndex).setAddress(address, latLng);
			// 根据定位得到的城市名称匹配城市
			for (int x = 0; x < cities.size(); x++) {
				City city = cities.get(x);
				// The first city whose Chinese name starts with the located city name is used. Its
				// id goes with the Chinese or English name to match the current language. With no
				// located city name the row keeps its city.
				if (!LorrelinUtils.cityName.isEmpty() && city.cn_name.startsWith(LorrelinUtils.cityName)) {
					int cityId = city.id;
					if (LorrelinUtils.systemLunarIsCh(context)) {
						locationViews.get(requestLocaIndex).setCity(cityId, city.cn_name);
					} else {
						locationViews.get(requestLocaIndex).setCity(cityId, city.name);
					}
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the unsaved-changes check and is consumed. Every other key reaches
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dataChangeJudge();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Attaches the one shared watcher, so a text change in any watched field counts as a change to
	 * the form.
	 */
	private void notifiyChanged(TextView textView) {
		textView.addTextChangedListener(mTextWatcher);
	}

	/**
	 * Any text change in a watched field sets isChanged; the before and after callbacks do
	 * nothing.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			isChanged = true;
		}

		public void afterTextChanged(Editable s) {};

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK answer to the CBD request is used; a cancelled picker leaves the
		// selection as it was.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CBD) {
				mSelectedCBD = (ArrayList<CBDRegion>) data.getSerializableExtra("CBD_DATA");
				if (mSelectedCBD == null || mSelectedCBD.size() == 0) {
					selectCBD.setText(R.string.CBD_LOCATION_TEXT);
				} else {
					String text = String.format(getString(R.string.SELECT_CBD_COUNT), mSelectedCBD.size());
					selectCBD.setText(text);
				}
			}
		}
	}

	/**
	 * Hides the keyboard using the window token of the view given.
	 */
	@Override
	public void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Asks the server whether the company may use assessments and updates the permission flag, the
	 * fourth tab, the pager adapter and the assessment icons from the answer.
	 */
	public void checkAssessmentPermission(int companyId) {
		cp.show();
		LorrelinConnectionMananger.checkPermission(companyId, new GsonHttpResponseHandler<PermissionResultVO>(PermissionResultVO.class) {

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers,
					lorrelin.proto.com.connection.HttpResponse<PermissionResultVO> response) {
				super.onSuccess(statusCode, headers, response);
				if (cp.isShowing()) {
					cp.dismiss();
				}

				// available equal to 1 grants permission; any other value removes it, which also
				// hides page four after a switch to a company without it.
				mAssessMentPermission = response.data.available == 1 ? true : false;
				pagerAdapter.setPermission(mAssessMentPermission);
				if (mAssessMentPermission) {
					findViewById(R.id.page4).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.page4).setVisibility(View.GONE);
				}

				// The arrows that mark the assessment rows as selectable only show when creating
				// with permission; otherwise the info icon is shown.
				if (mAssessMentPermission && !isEdit) {
					// 可用
					mAssessmentTypeIcon.setBackgroundResource(R.drawable.icon_arrow_right);
					mProblemSolvingIcon.setBackgroundResource(R.drawable.icon_arrow_right);
					mStrengthAssessmentIcon.setBackgroundResource(R.drawable.icon_arrow_right);
				} else {
					mAssessmentTypeIcon.setBackgroundResource(R.drawable.icon_intro);
					mProblemSolvingIcon.setBackgroundResource(R.drawable.icon_intro);
					mStrengthAssessmentIcon.setBackgroundResource(R.drawable.icon_intro);
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable e,
					lorrelin.proto.com.connection.HttpResponse<PermissionResultVO> errorResponse) {
				// A failed check only closes the progress, so the permission flag and page four
				// keep their previous state.
				super.onFailure(statusCode, headers, e, errorResponse);
				if (cp.isShowing()) {
					cp.dismiss();
				}
			}

		});
	}
}

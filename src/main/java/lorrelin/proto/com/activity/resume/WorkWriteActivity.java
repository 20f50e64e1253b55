/*
 * Runs a form for adding or editing one work or internship experience entry. When isLook is true,
 * the entry at "index" of the JSON array from the intent extra "data" fills the form, and Save
 * sends a PUT. Otherwise Save builds a new entry and sends a POST. Industry and location pickers
 * open SortListActivity, and onResume reads the choice back from static fields of LorrelinUtils,
 * using requestCode to pick the field. updateHandler takes the server reply, stores the whole list
 * through SharedPreferencesHelper and closes the screen. The raw_* snapshots let dataChangeJudge
 * ask whether to save before leaving.
 */
package lorrelin.proto.com.activity.resume;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.sortlistview.SortListActivity;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.HttpEntrustHelper;
import lorrelin.proto.com.utils.SharedPreferencesHelper;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.CommonDialogView;
import lorrelin.proto.com.view.DateDialogView;
import lorrelin.proto.com.view.ListDialogView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class WorkWriteActivity extends BaseActivity
{
	/**
	 * Chooses both the intern or work endpoints and the preference store the finished list is
	 * written to.
	 */
	private boolean isIntern;
	/**
	 * True when editing an existing entry loaded by initData; false when adding a new one through
	 * addData.
	 */
	private boolean isLook;
	private TextView company_tv, job_tv, industry_tv, countryTv, provinceTv,
			cityTv, start_date_tv, end_date_tv, salary_et;
	private EditText summary_et;
	private CircleProgress cp;
	private Context context = WorkWriteActivity.this;
	private HttpEntrustHelper httpEntrust;
	/**
	 * Set by each picker before launching SortListActivity (1 industry, 2 country, 3 province, 4
	 * city) and read in onResume to route the returned choice.
	 */
	protected int requestCode;
	/**
	 * data is the entry as loaded, left untouched by updateData so it can be compared with the
	 * form; dataAddObject is the entry built by addData, which receives its "pk" in the handler.
	 */
	private JSONObject data = new JSONObject(), dataAddObject;
	/**
	 * The full list of entries. In edit mode it comes from the intent; in add mode addData reloads
	 * it from preferences. The handler saves it back.
	 */
	private JSONArray dataArray;
	private int index;
	/**
	 * -1 means no industry picked; verifyData rejects it.
	 */
	private int industryTag = -1;
	/**
	 * Location ids, -1 when unset; choosing a country resets province and city to -1, and choosing
	 * a province resets city.
	 */
	private int job_country = -1, job_province = -1, job_city = -1;
	private SimpleDateFormat dateFormat;
	protected DateDialogView dateDialog;
	private String[] salarys;
	/**
	 * Position in salarys, or -1 when no salary is chosen; salary is optional and converted to a
	 * stored key only on save.
	 */
	private int salaryIndex = -1;
	protected ListDialogView listDialog;
	private HashMap<Integer, String> industrysMap;
	/**
	 * Tree of countries whose children are provinces, whose children are cities.
	 */
	private List<Location> Locations;
	/**
	 * Provinces of the currently chosen country, searched in onResume when a province is picked.
	 */
	private List<Location> provincesArray;
	private HashMap<Integer, String> countrys;
	private HashMap<Integer, String> provinces;
	private HashMap<Integer, String> citiesMap;
	protected CommonDialogView judgeDialog;
	/**
	 * Snapshot of the ids at load time, taken in initData; dataChangeJudge compares the live ids
	 * against these.
	 */
	private int raw_salaryIndex = -1, raw_industryTag = -1,
			raw_job_country = -1, raw_job_province = -1, raw_job_city = -1;

	/**
	 * Receives the request outcome: what 1 is success, what 0 is failure with a message in obj,
	 * and the progress dialog closes in every case.
	 */
	private Handler updateHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			cp.dismiss();
			if (msg.what == 1)
			{
				// Only a new entry needs the server's "id", stored as "pk" so a later edit can
				// build its update URL from it. If the reply does not parse, the trace is printed
				// and the list is saved without the new entry.
				if (!isLook)
				{
					try
					{
						JSONObject dataObject = new JSONObject(msg.obj.toString());
						dataAddObject.put("pk", dataObject.optInt("id"));
						dataArray.put(dataAddObject);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				// In edit mode dataArray already holds the changed entry, written in updateData,
				// so it is saved as it is.
				if (isIntern)
				{
					SharedPreferencesHelper.saveInternExperience(context,
							dataArray.toString());
				}
				else
				{
					SharedPreferencesHelper.saveWorkExperience(context,
							dataArray.toString());
				}
				WorkWriteActivity.this.finish();
				WorkWriteActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			}
			else if (msg.what == 0)
			{
				// Failure keeps the screen open with the form intact so the user can retry.
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_write_view);
		// The same pattern parses the date fields for the pickers and for the end-after-start
		// check in verifyData.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		isIntern = getIntent().getBooleanExtra("isIntern", false);
		isLook = getIntent().getBooleanExtra("isLook", false);
		// Must run before initData, which writes into these views and indexes salarys, both set up
		// here.
		initView();
		List industrys = (List) LorrelinApplication
				.getObject("KEY_META_INDUSTRY");
		industrysMap = LorrelinUtils.metaJsonArrayToMap(context, industrys);
		Locations = (List) LorrelinApplication.getObject("KEY_META_LOCATION");
		// Top-level locations only; the province and city maps start empty and are filled by
		// initData or onResume.
		countrys = LorrelinUtils.metaJsonArrayToMap(context, Locations);
		citiesMap = new HashMap<Integer, String>();
		provinces = new HashMap<Integer, String>();

		// Only edit mode loads stored values; add mode starts with every id at -1 and empty
		// fields.
		if (isLook)
		{
			initData();
		}
	}

	/**
	 * Fills the form from the chosen entry and records the raw_* snapshots. It then walks the
	 * location tree to label country, province and city, and to fill provinces and citiesMap, so
	 * the province and city pickers work without choosing the country again. If the index is out
	 * of range, getJSONObject throws; the trace is printed and the location walk still runs with
	 * the ids at -1.
	 */
	private void initData()
	{
		try
		{
			dataArray = new JSONArray(getIntent().getStringExtra("data"));
			index = getIntent().getIntExtra("index", 0);
			data = dataArray.getJSONObject(index);
			company_tv.setText(LorrelinUtils.optJSONString(data, "company_name"));
			job_tv.setText(LorrelinUtils.optJSONString(data, "job_title"));
			start_date_tv.setText(LorrelinUtils
					.optJSONString(data, "start_date"));
			end_date_tv.setText(LorrelinUtils.optJSONString(data, "end_date"));
			// Turns the stored salary value into a list position; -1 means no match and the salary
			// label stays empty.
			salaryIndex = LorrelinUtils.getSalaryIndex(context,
					data.optInt("salary"));
			raw_salaryIndex = salaryIndex;
			if (salaryIndex > -1)
			{
				salary_et.setText(salarys[salaryIndex]);
			}
			summary_et.setText(LorrelinUtils.optJSONString(data, "summary"));
			// A missing industry becomes -1, so verifyData will demand a pick before saving.
			industryTag = data.optInt("industry", -1);
			raw_industryTag = industryTag;
			String industryStr = industrysMap.get(industryTag);
			industry_tv.setText(industryStr);
			job_country = data.optInt("job_world_country", -1);
			raw_job_country = job_country;
			job_province = data.optInt("job_world_province", -1);
			raw_job_province = job_province;
			job_city = data.optInt("job_world_city", -1);
			raw_job_city = job_city;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		for (int i = 0; i < Locations.size(); i++)
		{
			Location location = Locations.get(i);
			int countryId = location.id;
			String countryText = "";
			// The Chinese or the default label is chosen per entry with the same check used for
			// the warnings.
			if (LorrelinUtils.systemLunarIsCh(context))
			{
				countryText = location.cn_text;
			}
			else
			{
				countryText = location.text;
			}
			if (job_country == countryId)
			{
				countryTv.setText(countryText);
				provincesArray = location.children;
				for (int j = 0; j < provincesArray.size(); j++)
				{
					Location location_sub = provincesArray.get(j);
					int provinceId = location_sub.id;
					String provinceText = "";
					if (LorrelinUtils.systemLunarIsCh(context))
					{
						provinceText = location_sub.cn_text;
					}
					else
					{
						provinceText = location_sub.text;
					}
					// Every province of the matched country is added, not just the stored one, so
					// the province picker lists them all.
					provinces.put(provinceId, provinceText);
					// Only the stored province's children become the city choices; if no province
					// matches, cityTv stays empty and citiesMap stays the empty map from onCreate.
					if (job_province == provinceId)
					{
						provinceTv.setText(provinceText);
						citiesMap = LorrelinUtils.metaJsonArrayToMap(context,
								location_sub.children);
						cityTv.setText(citiesMap.get(job_city));
					}
				}
			}
		}
	}

	public void initView()
	{
		TextView titleTv = (TextView) findViewById(R.id.titleTv);
		if (isIntern)
		{
			titleTv.setText(this.getResources().getString(R.string.EXPERIENCE));
		}
		else
		{
			titleTv.setText(this.getResources().getString(R.string.EXPERIENCE));
		}
		// Back asks to save only when dataChangeJudge sees a change. Choosing save runs the same
		// validate-and-send path as the Save button, so the screen closes only from the handler on
		// success. A failed check leaves the user on the form with a toast.
		findViewById(R.id.left_bar).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (dataChangeJudge())
				{
					judgeDialog = new CommonDialogView(
							context,
							WorkWriteActivity.this
									.getResources()
									.getString(R.string.SAVE_CHANGES)
									+ "?",
							"",
							new OnClickListener()
							{

								@Override
								public void onClick(View arg0)
								{
									judgeDialog.dismiss();
									if (verifyData())
									{
										if (isLook)
										{
											updateData();
										}
										else
										{
											addData();
										}
									}
								}
							}, new OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									judgeDialog.dismiss();
									WorkWriteActivity.this.finish();
									WorkWriteActivity.this
											.overridePendingTransition(
													R.anim.push_right_in,
													R.anim.push_right_out);
								}
							});
					judgeDialog.show();
				}
				else
				{
					WorkWriteActivity.this.finish();
					WorkWriteActivity.this.overridePendingTransition(
							R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});
		Button right_bar = (Button) findViewById(R.id.right_bar);
		right_bar.setVisibility(View.VISIBLE);
		right_bar.setText(getResources().getString(R.string.SAVE));
		// Validation happens before any request; updateData or addData is chosen by isLook.
		right_bar.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (verifyData())
				{
					if (isLook)
					{
						updateData();
					}
					else
					{
						addData();
					}
				}
			}
		});

		company_tv = (TextView) findViewById(R.id.company_et);
		job_tv = (TextView) findViewById(R.id.job_et);
		industry_tv = (TextView) findViewById(R.id.industry_tv);
		industry_tv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The id-to-label map goes as an extra, and the choice returns through
				// LorrelinUtils static fields, not an activity result.
				Intent sortList = new Intent(context, SortListActivity.class);
				sortList.putExtra("data", industrysMap);
				sortList.putExtra("title", getResources().getString(
						R.string.INDUSTRY));
				// Assigned before launching so onResume knows which field the returned id belongs
				// to.
				requestCode = 1;
				startActivity(sortList);
				WorkWriteActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		countryTv = (TextView) findViewById(R.id.conutry_tv);
		countryTv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent sortList = new Intent(context, SortListActivity.class);
				sortList.putExtra("data", countrys);
				sortList.putExtra("title", getResources().getString(
						R.string.COUNTRY));
				requestCode = 2;
				startActivity(sortList);
				WorkWriteActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		provinceTv = (TextView) findViewById(R.id.province_tv);
		provinceTv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The province list depends on a chosen country, so the tap is ignored until one
				// exists; the city picker below waits for a province in the same way.
				if (job_country == -1)
				{
					return;
				}
				Intent sortList = new Intent(context, SortListActivity.class);
				sortList.putExtra("data", provinces);
				sortList.putExtra("title", getResources().getString(
						R.string.PROVINCE));
				requestCode = 3;
				startActivity(sortList);
				WorkWriteActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		cityTv = (TextView) findViewById(R.id.city_tv);
		cityTv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (job_province == -1)
				{
					return;
				}
				Intent sortList = new Intent(context, SortListActivity.class);
				sortList.putExtra("data", citiesMap);
				sortList.putExtra("title", getResources().getString(
						R.string.CITY));
				requestCode = 4;
				startActivity(sortList);
				WorkWriteActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		start_date_tv = (TextView) findViewById(R.id.start_date_tv);
		start_date_tv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The dialog opens on the field's current date, or on today when empty; unparsable
				// text prints a trace and falls back to today.
				Calendar c = Calendar.getInstance();
				if (!start_date_tv.getText().toString().equals(""))
				{
					try
					{
						c.setTime(dateFormat.parse(start_date_tv.getText()
								.toString()));
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
				}
				dateDialog = new DateDialogView(context, c,
						new OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								// The listener reads the dateDialog field, which this click has
								// just reassigned, so it always refers to the dialog now shown.
								start_date_tv.setText(dateDialog.getTimeStr());
								dateDialog.dismiss();
							}
						}, false);
				dateDialog.show();
			}
		});
		end_date_tv = (TextView) findViewById(R.id.end_date_tv);
		end_date_tv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Calendar c = Calendar.getInstance();
				if (!end_date_tv.getText().toString().equals(""))
				{
					try
					{
						c.setTime(dateFormat.parse(end_date_tv.getText()
								.toString()));
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
				}
				dateDialog = new DateDialogView(context, c,
						new OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								end_date_tv.setText(dateDialog.getTimeStr());
								dateDialog.dismiss();
							}
						}, false);
				dateDialog.show();
			}
		});
		// Loaded here so initData, which runs after initView, can turn salaryIndex into its label.
		salarys = LorrelinUtils.getSalaryList(context);
		salary_et = (TextView) findViewById(R.id.salary_et);
		salary_et.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				listDialog = new ListDialogView(WorkWriteActivity.this.context,
						salarys, 0, new OnItemClickListener()
						{

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id)
							{
								// The list position is kept as the index; addData and updateData
								// map it to a stored key through getSalaryKey.
								salaryIndex = position;
								salary_et.setText(salarys[position]);
								listDialog.dismiss();
							}
						});
				listDialog.show();
			}
		});
		summary_et = (EditText) findViewById(R.id.summary_et);
	}

	/**
	 * Reports whether leaving would lose edits. With a loaded entry, it compares ids with the
	 * raw_* snapshots and texts with the stored fields. Example: picking a different country and
	 * then the original one again leaves job_country equal to raw_job_country, but onResume set
	 * job_province and job_city to -1, so they differ from their snapshots and the result is true.
	 */
	private boolean dataChangeJudge()
	{
		if (data != null)
		{
			if (salaryIndex != raw_salaryIndex
					|| industryTag != raw_industryTag
					|| job_country != raw_job_country
					|| job_province != raw_job_province
					|| job_city != raw_job_city
					|| !company_tv.getText().toString()
							.equals(LorrelinUtils.optJSONString(data, "company_name"))
					|| !job_tv.getText().toString()
							.equals(LorrelinUtils.optJSONString(data, "job_title"))
					|| !start_date_tv
							.getText()
							.toString()
							.equals(LorrelinUtils.optJSONString(data, "start_date"))
					|| !end_date_tv
							.getText()
							.toString()
							.equals(LorrelinUtils.optJSONString(data, "end_date"))
					|| !summary_et.getText().toString()
							.equals(LorrelinUtils.optJSONString(data, "summary")))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			// Without a loaded entry, any picked id or any non-empty text counts as a change.
			if (salaryIndex > -1
					|| industryTag > -1
					|| job_country != -1
					|| job_province > -1
					|| job_city > -1
					|| !company_tv.getText().toString().equals("")
					|| !end_date_tv.getText().toString().equals("")
					|| !company_tv.getText().toString().equals("")
					|| !job_tv.getText().toString().equals("")
					|| !summary_et.getText().toString().equals(""))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Checks fields in a fixed order and stops at the first failure with one toast. Company and
	 * job are trimmed, so spaces alone fail; start date is required; salary, summary and end date
	 * are optional. An end date equal to the start date gives compareTo 0 and is rejected. If
	 * either date fails to parse, the trace is printed and the check passes.
	 */
	private boolean verifyData()
	{
		if (company_tv.getText().toString().trim().equals(""))
		{
			String warning = "";
			if (LorrelinUtils.systemLunarIsCh(context))
			{
				warning = "哎呀！公司名称为必填项，请输入并提交。";
			}
			else
			{
				warning = "Oops! COMPANY NAME is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, warning, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (job_tv.getText().toString().trim().equals(""))
		{
			String warning = "";
			if (LorrelinUtils.systemLunarIsCh(context))
			{
				warning = "哎呀！职位名称为必填项，请输入并提交。";
			}
			else
			{
				warning = "Oops! JOB NAME is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, warning, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (industryTag == -1)
		{
			String warning = "";
			if (LorrelinUtils.systemLunarIsCh(context))
			{
				warning = "哎呀！行业为必填项，请输入并提交。";
			}
			else
			{
				warning = "Oops! INDUSTRY is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, warning, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (job_country == -1)
		{
			String warning = "";
			if (LorrelinUtils.systemLunarIsCh(context))
			{
				warning = "哎呀！国家为必填项，请输入并提交。";
			}
			else
			{
				warning = "Oops! COUNTRY is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, warning, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (job_province == -1)
		{
			String warning = "";
			if (LorrelinUtils.systemLunarIsCh(context))
			{
				warning = "哎呀！省份为必填项，请输入并提交。";
			}
			else
			{
				warning = "Oops! PROVINCE is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, warning, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (job_city == -1)
		{
			String warning = "";
			if (LorrelinUtils.systemLunarIsCh(context))
			{
				warning = "哎呀！城市为必填项，请输入并提交。";
			}
			else
			{
				warning = "Oops! CITY is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, warning, Toast.LENGTH_SHORT).show();
			return false;
		}
		String start_date = start_date_tv.getText().toString();
		if (start_date.equals(""))
		{
			String warning = "";
			if (LorrelinUtils.systemLunarIsCh(context))
			{
				warning = "哎呀！开始日期为必填项，请输入并提交。";
			}
			else
			{
				warning = "Oops! START DATE is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, warning, Toast.LENGTH_SHORT).show();
			return false;
		}
		String end_date = end_date_tv.getText().toString();
		if (!end_date.equals(""))
		{
			try
			{
				String warning = "";
				Date startD = dateFormat.parse(start_date);
				Date endD = dateFormat.parse(end_date);
				if (endD.compareTo(startD) <= 0)
				{
					if (LorrelinUtils.systemLunarIsCh(context))
					{
						warning = "哎呀！结束日期必须大于开始日期!";
					}
					else
					{
						warning = "Oops! END DATE must be greater than START DATE！";
					}
					Toast.makeText(context, warning, Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Builds a new entry from the form and POSTs it. The list is reloaded from preferences, not
	 * the intent, so the handler appends the new entry to the stored list. If a JSONException
	 * interrupts the build, the request still goes out with the map as it stood, empty if
	 * conversion was never reached.
	 */
	private void addData()
	{
		Map<String, String> mapData = new HashMap<String, String>();
		try
		{
			if (isIntern)
			{
				dataArray = new JSONArray(
						SharedPreferencesHelper
								.getInternExperience(WorkWriteActivity.this.context));
			}
			else
			{
				dataArray = new JSONArray(
						SharedPreferencesHelper
								.getWorkExperience(WorkWriteActivity.this.context));
			}
			if (dataArray == null)
			{
				dataArray = new JSONArray();
			}
			dataAddObject = new JSONObject();
			// Ids are sent as strings: an industry id of 12 becomes "12".
			dataAddObject.put("industry", "" + industryTag);
			dataAddObject.put("company_name", company_tv.getText().toString());
			dataAddObject.put("job_title", job_tv.getText().toString());
			dataAddObject.put("start_date", start_date_tv.getText().toString());
			dataAddObject.put("end_date", end_date_tv.getText().toString());
			// With no salary chosen the key is left out of the request.
			if (salaryIndex > -1)
			{
				dataAddObject.put("salary",
						LorrelinUtils.getSalaryKey(context, salaryIndex));
			}
			dataAddObject.put("summary", summary_et.getText().toString());
			dataAddObject.put("job_world_city", "" + job_city);
			dataAddObject.put("job_world_country", "" + job_country);
			dataAddObject.put("job_world_province", "" + job_province);
			// Flattens the entry into the string map the HTTP helper posts.
			mapData = LorrelinUtils.getMapForJson(dataAddObject);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Each save makes a fresh helper and progress dialog; updateHandler dismisses the dialog.
		httpEntrust = new HttpEntrustHelper(context);
		cp = new CircleProgress(context);
		cp.show();
		if (isIntern)
		{
			httpEntrust.doPost(
					"candidate/add-intern-experience/",
					updateHandler, mapData);
		}
		else
		{
			httpEntrust.doPost(
					"candidate/add-work-experience/",
					updateHandler, mapData);
		}
	}

	/**
	 * Writes the form into a copy of the loaded entry, put in its place in dataArray before the
	 * request, so the success handler can save dataArray as it is while data keeps the saved
	 * values. The URL takes its id from the entry's "pk".
	 */
	private void updateData()
	{
		try
		{
			dataArray.put(index, new JSONObject(data.toString()));
			dataArray.getJSONObject(index).put("industry",
					"" + industryTag);
			dataArray.getJSONObject(index).put("company_name",
					company_tv.getText().toString());
			dataArray.getJSONObject(index).put("job_title",
					job_tv.getText().toString());
			dataArray.getJSONObject(index).put("start_date",
					start_date_tv.getText().toString());
			dataArray.getJSONObject(index).put("end_date",
					end_date_tv.getText().toString());
			// With no salary chosen, the copy keeps whatever salary it held before.
			if (salaryIndex > -1)
			{
				dataArray.getJSONObject(index).put("salary",
						LorrelinUtils.getSalaryKey(context, salaryIndex));
			}
			dataArray.getJSONObject(index).put("summary",
					summary_et.getText().toString());
			dataArray.getJSONObject(index).put("job_world_city",
					"" + job_city);
			dataArray.getJSONObject(index).put("job_world_country",
					"" + job_country);
			dataArray.getJSONObject(index).put("job_world_province",
					"" + job_province);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		httpEntrust = new HttpEntrustHelper(context);
		cp = new CircleProgress(context);
		cp.show();
		// The request body comes from the updated copy in dataArray, not from data.
		Map<String, String> mapData = LorrelinUtils
				.getMapForJson(dataArray.optJSONObject(index));
		if (isIntern)
		{
			// The id is the loaded entry's "pk"; optInt gives 0 if the entry has none.
			httpEntrust.doPut(
					"candidate/update-intern-experience/"
							+ data.optInt("pk") + "/", updateHandler, mapData);
		}
		else
		{
			httpEntrust.doPut(
					"candidate/update-work-experience/"
							+ data.optInt("pk") + "/", updateHandler, mapData);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The selection made in SortListActivity is passed back through static fields of LorrelinUtils
		if (LorrelinUtils.result_code == 1)
		{
			// Reset at once so the same pick is not applied again on the next resume, for example
			// after returning from a date dialog or another app.
			LorrelinUtils.result_code = 0;
			String result_name = LorrelinUtils.result_name;
			int result_id = LorrelinUtils.result_id;
			switch (requestCode)
			{
			case 1:
				industry_tv.setText(result_name);
				industryTag = result_id;
				break;
			// A new country invalidates province and city. Its children become the province
			// choices, and both lower ids go back to -1 so verifyData asks for them again.
			case 2:
				job_country = result_id;
				countryTv.setText(result_name);
				for (int i = 0; i < Locations.size(); i++)
				{
					Location location = Locations.get(i);
					if (result_id == location.id)
					{
						provincesArray = location.children;
						provinces = LorrelinUtils.metaJsonArrayToMap(context,
								provincesArray);
						break;
					}
				}
				job_province = -1;
				provinceTv.setText("");
				job_city = -1;
				cityTv.setText("");
				break;
			case 3:
				job_province = result_id;
				provinceTv.setText(result_name);
				// Cleared first so a province id with no match leaves the city picker empty rather
				// than showing the old province's cities.
				citiesMap.clear();
				for (int i = 0; i < provincesArray.size(); i++)
				{
					Location location = provincesArray.get(i);
					if (result_id == location.id)
					{
						citiesMap = LorrelinUtils.metaJsonArrayToMap(context,
								location.children);
					}
				}
				job_city = -1;
				cityTv.setText("");
				break;
			case 4:
				// A city is the leaf of the tree, so nothing below it needs resetting.
				cityTv.setText(result_name);
				job_city = result_id;
				break;
			default:
				break;
			}
		}
	}
}

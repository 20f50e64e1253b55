/*
 * Shows a form for one education entry of a resume, either empty for a new entry or filled from
 * the JSON array passed in the intent when isLook is set. Degree and rating come from list
 * dialogs, school and major from SortListActivity, and dates from a date dialog. The chosen
 * indexes and tags live in fields, with raw_* copies taken at load so dataChangeJudge can tell
 * whether anything moved. Saving runs verifyData, then addData (POST) or updateData (PUT), and
 * updateHandler writes the whole array to SharedPreferences and closes the screen only after the
 * server reports success.
 */
package lorrelin.proto.com.activity.resume;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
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
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class EducationWriteActivity extends BaseActivity 
{

	private Context context = this;
	/**
	 * The entry being edited. It starts as an empty object, so in add mode the change check reads
	 * an object with no keys; initData replaces it with the element at index, and updateData
	 * leaves it unchanged so its pk still builds the URL.
	 */
	private JSONObject data = new JSONObject();
	/**
	 * The full list of entries: taken from the intent in view mode, reloaded from
	 * SharedPreferences in addData. updateHandler saves this whole array, so on success it must
	 * hold every entry, not just the edited one.
	 */
	private JSONArray dataArray;
	/**
	 * Built by addData; updateHandler adds the server-assigned id to it as pk and appends it to
	 * dataArray.
	 */
	private JSONObject dataAddObject;
	
	private TextView degree_tv,major_tv,school_tv,start_date_tv,end_date_tv,raing_et;
	private EditText gpa_et,summary_et;
	
	private HttpEntrustHelper httpEntrust;
	private CircleProgress cp;
	
	/**
	 * Display labels for the pickers; the same index picks the label here and the stored code from
	 * LorrelinUtils.education_types or rating_types in addData and updateData.
	 */
	private String[] educationTypes,ratingTypes;
	/**
	 * -1 means nothing picked; verifyData refuses -1 for degree, school and major, while the
	 * rating may stay -1.
	 */
	private int degreeIndex = -1;
	private int schoolTag = -1;
	private int majorTag = -1;
	private int ratingIndex = -1;
	
	/**
	 * Values the fields held after initData, compared by dataChangeJudge. They stay -1 in add
	 * mode, so any pick there counts as a change.
	 */
	private int  raw_degreeIndex = -1;
	private int  raw_schoolTag = -1;
	private int  raw_majorTag = -1;
	private int  raw_ratingIndex = -1;
	
	/**
	 * Tag to display name, built from metadata stored in LorrelinApplication; each map is also
	 * handed whole to SortListActivity as the list to pick from.
	 */
	private HashMap<Integer, String> schoolMap,majorsMap;
	
	/**
	 * Set to 1 (school) or 2 (major) just before SortListActivity starts, and read in onResume to
	 * decide which field the returned pick fills.
	 */
	protected int requestCode;
	private boolean isLook;//是否是查看
	
	private DateFormat dateFormat;
	
	protected DateDialogView dateDialog;
	protected ListDialogView listDialog;
	protected CommonDialogView judgeDialog;
	
	private int index;//在数组中的角标
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.education_write_view);
		
		
		// Used only to turn date text back into a Calendar so the date dialog opens on the shown
		// date; text that doesn't match yyyy-MM-dd leaves the dialog on today.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		// initView must run before initData, which writes into the views it looks up.
		initView();
		
		educationTypes = LorrelinUtils.educationTypes(context);
		ratingTypes = LorrelinUtils.RatingTypes(context);

		// The maps must exist before initData, which turns the stored tags into names through
		// them.
		List schoolList = (List)LorrelinApplication.getObject("KEY_META_SCHOOL");	
		schoolMap = LorrelinUtils.metaJsonArrayToMap(context, schoolList);
		
		List majorList = (List)LorrelinApplication.getObject("KEY_META_MAJOR");	
		majorsMap = LorrelinUtils.metaJsonArrayToMap(context, majorList);
		
		// Without isLook the form stays empty and saving adds a new entry.
		isLook = getIntent().getBooleanExtra("isLook", false);
		
		if (isLook)
		{
			initData();
		}
	}
	
	private void initData()
	{
		try 
		{
			// The array arrives as text; index selects which element to edit, defaulting to the
			// first.
			dataArray = new JSONArray(getIntent().getStringExtra("data"));
			index = getIntent().getIntExtra("index", 0);
			data = dataArray.getJSONObject(index);
			
			schoolTag = data.optInt("school_tag",-1);
			raw_schoolTag = schoolTag;
			// A tag missing from the map yields null, which leaves the text view empty.
			String schoolStr = schoolMap.get(schoolTag);
			
			majorTag = data.optInt("major_tag",-1);
			raw_majorTag = majorTag;
			String majorStr =  majorsMap.get(majorTag);
			
			// The stored degree code becomes an index into educationTypes; a negative result
			// leaves the degree label blank.
			degreeIndex = LorrelinUtils.getEducationType(context, LorrelinUtils.optJSONString(data, "degree_level"));
			raw_degreeIndex = degreeIndex;
			
			if (degreeIndex>=0)
			{
				degree_tv.setText(educationTypes[degreeIndex]);
			}
			
			major_tv.setText(majorStr);
			school_tv.setText(schoolStr);
			start_date_tv.setText(LorrelinUtils.optJSONString(data, "start_date"));
			end_date_tv.setText(LorrelinUtils.optJSONString(data, "end_date"));
			// A GPA of 0 or absent is shown as an empty field, e.g. 3.5 shows as "3.5" but 0 shows
			// nothing; dataChangeJudge uses the same rule, so an untouched form reads as
			// unchanged.
			double gpa = data.optDouble("gpa",0);
			if(gpa>0)
			{
				gpa_et.setText(""+gpa);
			}
			// The rating is stored as a number and looked up by its decimal text, e.g. 2 becomes
			// "2"; with no stored rating the raw copy stays -1.
			int ratingNum =  data.optInt("academic_rating",-1);
			if(ratingNum>-1)
			{
				ratingIndex = LorrelinUtils.getRatingType(context,""+ratingNum);
				raw_ratingIndex = ratingIndex;
				raing_et.setText(ratingTypes[ratingIndex]);
			}
			summary_et.setText(LorrelinUtils.optJSONString(data, "summary"));	
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	public void initView()
	{
		TextView titleTV = (TextView) findViewById(R.id.titleTv);
		titleTV.setText(getResources().getString(R.string.NAV_EDUCATION));

		// Back button: with edits, a dialog offers to save (validate, then add or update, with the
		// screen closing only once the request succeeds) or to discard and close; without edits it
		// just closes.
		findViewById(R.id.left_bar).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(dataChangeJudge())
				{
					judgeDialog = new CommonDialogView(context,  getResources().getString(R.string.SAVE_CHANGES)+"?", "", 
							new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							judgeDialog.dismiss();
							if(verifyData())
							{
								if(isLook)
								{
									updateData();
								}
								else
								{
									addData();
								}
							}
						}
					},
					new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							judgeDialog.dismiss();
							finish();
							overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
						}
					});
					
					judgeDialog.show();
				}
				else
				{
					finish();
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}		
			}
		});

		// Save runs the same validate-then-send path as the dialog's confirm button, choosing PUT
		// when viewing an existing entry and POST otherwise.
		Button rightButton = (Button) findViewById(R.id.right_bar);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getResources().getString(R.string.SAVE));
		rightButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(verifyData())
				{
					if(isLook)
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
		
		degree_tv = (TextView) findViewById(R.id.degree_tv);
		degree_tv.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The current degree index goes to the dialog; a pick sets the index and the label
				// together so they can't disagree.
				listDialog = new ListDialogView(context, educationTypes, degreeIndex, new OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) 
					{
						degreeIndex = position;
						degree_tv.setText(educationTypes[degreeIndex]);
						listDialog.dismiss();
					}				
				});
				
				listDialog.show();
			}
		});
		
		school_tv = (TextView) findViewById(R.id.school_tv);
		school_tv.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(context,SortListActivity.class);
				intent.putExtra("data", schoolMap);
				intent.putExtra("title", getResources().getString(R.string.SCHOOL));
				// The pick does not come back through onActivityResult. onResume reads it from the
				// LorrelinUtils.result_* fields and uses this code to route it.
				requestCode = 1;
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});

		major_tv = (TextView) findViewById(R.id.major_tv);
		major_tv.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(context,SortListActivity.class);
				intent.putExtra("data", majorsMap);
				intent.putExtra("title", getResources().getString(R.string.CLIENT_MAJOR));
				requestCode = 2;
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		
		start_date_tv = (TextView) findViewById(R.id.start_date_tv);
		start_date_tv.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Starts from now, moved to the shown start date if the text parses; a parse
				// failure is only logged.
				Calendar  calendar = Calendar.getInstance();
				
				if (!start_date_tv.getText().toString().equals(""))
				{
					try
					{
						calendar.setTime(dateFormat.parse(start_date_tv.getText().toString()));
					}
					catch (ParseException e) 
					{
						e.printStackTrace();
					}
				}
				
				dateDialog = new DateDialogView(context, calendar, new OnClickListener() 
				{					
					@Override
					public void onClick(View v) 
					{
						// The view's text is what verifyData, dataChangeJudge and the save methods
						// read, so the date lives only here.
						start_date_tv.setText(dateDialog.getTimeStr());
						dateDialog.dismiss();						
					}
				},false);
				
				dateDialog.show();												
			}
		});
		
		// Works like the start date picker; the end date is optional, as verifyData does not check
		// it.
		end_date_tv = (TextView) findViewById(R.id.end_date_tv);
		end_date_tv.setOnClickListener(new OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{
				Calendar  calendar = Calendar.getInstance();
				
				if (!end_date_tv.getText().toString().equals(""))
				{
					try
					{
						calendar.setTime(dateFormat.parse(end_date_tv.getText().toString()));
					}
					catch (ParseException e) 
					{
						e.printStackTrace();
					}
				}
				
				dateDialog = new DateDialogView(context, calendar, new OnClickListener() 
				{					
					@Override
					public void onClick(View v) 
					{
						end_date_tv.setText(dateDialog.getTimeStr());
						dateDialog.dismiss();						
					}
				},false);
				
				dateDialog.show();							
			}
		});
		
		// GPA is free text; verifyData parses it only when it is not empty.
		gpa_et = (EditText) findViewById(R.id.gpa_et);
		raing_et = (TextView) findViewById(R.id.rating_tv);
		raing_et.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Same pattern as the degree picker, over ratingTypes and ratingIndex.
				listDialog = new ListDialogView(context, ratingTypes, ratingIndex, new OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) 
					{
						ratingIndex = position;
						raing_et.setText(ratingTypes[ratingIndex]);
						listDialog.dismiss();
					}
					
				});
				
				listDialog.show();
			}
		});
		
		summary_et = (EditText) findViewById(R.id.summary_et);

	}
	
	private boolean dataChangeJudge() //判断是否修改过，返回是否应该保存 
	{	
		if (data != null)
		{	
			// Returns true on the first field that differs from the loaded values: indexes and
			// tags against their raw_* copies, text fields against the same strings initData put
			// in them, e.g. a stored GPA of 0 compares against "".
			if (degreeIndex != raw_degreeIndex ||
				schoolTag != raw_schoolTag ||
				majorTag != raw_majorTag ||
				!start_date_tv.getText().toString().equals(LorrelinUtils.optJSONString(data, "start_date")) ||
				!end_date_tv.getText().toString().equals(LorrelinUtils.optJSONString(data, "end_date")) ||
				!gpa_et.getText().toString().equals(data.optDouble("gpa",0)>0 ? ""+data.optDouble("gpa",0) : "") ||
				ratingIndex != raw_ratingIndex ||
				!summary_et.getText().toString().equals(LorrelinUtils.optJSONString(data, "summary")))
			{
				return true;
			}			
		}
		else
		{
			if (degreeIndex > -1 ||
				schoolTag > -1 ||
				majorTag > -1 ||
				!start_date_tv.getText().toString().equals("") ||
				!end_date_tv.getText().toString().equals("") ||
				!gpa_et.getText().toString().equals("") ||
				ratingIndex > -1 ||
				!summary_et.getText().toString().equals(""))
			{
				return true;
			}
		}
		
		return false;		
	}
	
	
	private boolean verifyData() //检验数据 返回是否能提交
	{
		String warn = "";
		// Checks run in the order degree, school, major, start date, then GPA; only the first
		// failure is shown, and it stops the save.
		if (degreeIndex == -1)
		{
			warn = LorrelinUtils.systemLunarIsCh(context)?"哎呀！学历为必填项，请输入并提交。":"Oops! "+"EDUCATION LEVEL"+" is a "+" required fileld, please update and submit.";
			Toast.makeText(context, warn, Toast.LENGTH_SHORT).show();
			return false;
		}
		else if(schoolTag == -1)
		{
			warn = LorrelinUtils.systemLunarIsCh(context)?"哎呀！学校为必填项，请输入并提交。":"Oops! "+"SCHOOL LEVEL"+" is a "+" required fileld, please update and submit.";
			Toast.makeText(context, warn, Toast.LENGTH_SHORT).show();
			return false;
		}
		else if(majorTag == -1)
		{
			warn = LorrelinUtils.systemLunarIsCh(context)?"哎呀！主修课程为必填项，请输入并提交。":"Oops!  "+"MAJOR"+" is a "+" required fileld, please update and submit.";
			Toast.makeText(context, warn, Toast.LENGTH_SHORT).show();
			return false;
		}
		else if(start_date_tv.getText().toString().equals(""))
		{
			warn = LorrelinUtils.systemLunarIsCh(context)?"哎呀！开始时间为必填项，请输入并提交。":"Oops! "+"START DATE"+" is a "+" required fileld, please update and submit.";
			Toast.makeText(context, warn, Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (!gpa_et.getText().toString().equals(""))
		{
			try
			{
				// The GPA ceiling is 4, e.g. "4.0" passes and "4.1" is refused; text that isn't a
				// number is refused too.
				if (Double.parseDouble(gpa_et.getText().toString())>4)
				{
					warn = LorrelinUtils.systemLunarIsCh(context)?"平均绩点最高为4.0":"GPA score must be 4.0 or lower.";
					Toast.makeText(context, warn, Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			catch (NumberFormatException e) 
			{

				warn = LorrelinUtils.systemLunarIsCh(context)?"平均绩点不正确":"GPA score must be 4.0 or lower.";
				Toast.makeText(context, warn, Toast.LENGTH_SHORT).show();
				return false;
			}
			
		}
		return true;		
	}
	
	/**
	 * Receives the server reply for both add and update: what 1 is success, what 0 carries an
	 * error message shown as a toast; the progress circle is dismissed on any reply.
	 */
	private Handler updateHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			cp.dismiss();

			if (msg.what == 1)
			{
				// Only a new entry needs the id the server assigned, stored as pk so a later
				// update can build its URL from it; an update already changed dataArray in place.
				if(!isLook)
				{
					try
					{
						JSONObject respondData = new JSONObject(msg.obj.toString());
						dataAddObject.put("pk", respondData.optInt("id"));
						dataArray.put(dataAddObject);
					}
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				// The whole list is written back, so SharedPreferences reflects an add or an edit
				// only after the server accepted it.
				SharedPreferencesHelper.saveResumeEducation(context, dataArray.toString());
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
			else if(msg.what == 0)
			{
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void addData()
	{

		// The progress circle stays up until updateHandler dismisses it on the reply.
		httpEntrust = new HttpEntrustHelper(context);
		cp = new CircleProgress(context);
		cp.show();
		
		Map<String, String> postData = new HashMap<String, String>();
		dataAddObject = new JSONObject();
		
		try
		{
			// dataArray is not set in add mode until this reload, so the new entry gets appended
			// to the list as currently stored.
			dataArray =  new JSONArray(SharedPreferencesHelper.getResumeEducation(context));
			
			if (degreeIndex>=0)
			{
				// The index that chose the label also chooses the code sent to the server.
				dataAddObject.put("degree_level", LorrelinUtils.education_types[degreeIndex]);
			}
			// Tags go as text here, e.g. tag 12 becomes "12"; -1 can't reach this point because
			// verifyData refuses it.
			dataAddObject.put("major_tag", ""+majorTag);	
			dataAddObject.put("school_tag", ""+schoolTag);	
			dataAddObject.put("start_date", start_date_tv.getText().toString());	
			dataAddObject.put("end_date", end_date_tv.getText().toString());	
			dataAddObject.put("gpa", gpa_et.getText().toString());	
			if (ratingIndex>-1)
			{
				dataAddObject.put("academic_rating", LorrelinUtils.rating_types[ratingIndex]);
			}
			dataAddObject.put("summary", summary_et.getText().toString());	
				
			// If a JSONException stops the build, postData stays the empty map created above and
			// is still sent.
			postData = LorrelinUtils.getMapForJson(dataAddObject);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		httpEntrust.doPost("candidate/add-education/", updateHandler,postData);
	}
	
	
	private void updateData()
	{
		try 
		{
			// The form goes into a copy of the entry, so data keeps the saved values until the
			// server accepts the change.
			dataArray.put(index, new JSONObject(data.toString()));
			// Each field is written into the copy at index, so the entry's other keys, such as pk,
			// carry over.
			if (degreeIndex>=0)
			{
				dataArray.getJSONObject(index).put("degree_level", LorrelinUtils.education_types[degreeIndex]);
			}
			
			dataArray.getJSONObject(index).put("major_tag", majorTag);	
			dataArray.getJSONObject(index).put("school_tag", schoolTag);	
			dataArray.getJSONObject(index).put("start_date", start_date_tv.getText().toString());	
			dataArray.getJSONObject(index).put("end_date", end_date_tv.getText().toString());	
			dataArray.getJSONObject(index).put("gpa",gpa_et.getText().toString());	
			if (ratingIndex >-1)
			{
				dataArray.getJSONObject(index).put("academic_rating", LorrelinUtils.rating_types[ratingIndex]);	
			}
			else
			{
				// With no rating picked, the key is set to an empty string rather than keeping the
				// loaded value.
				dataArray.getJSONObject(index).put("academic_rating", "");	
			}
			dataArray.getJSONObject(index).put("summary", summary_et.getText().toString());	
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		httpEntrust = new HttpEntrustHelper(context);
		cp = new CircleProgress(context);
		cp.show();
		
		// Only the edited entry is sent; the pk read from the unchanged data picks the URL, e.g.
		// pk 42 gives candidate/update-education/42/.
		Map<String, String> postData = LorrelinUtils.getMapForJson(dataArray.optJSONObject(index));
		
		httpEntrust.doPut("candidate/update-education/"+data.optInt("pk")+"/", updateHandler,postData);
	}
	
	@Override
	protected void onResume() //接受参数后重新加载UI
	{
		super.onResume();
		// result_code is 1 only after a pick, and it is reset here so one pick fills one field
		// once; on other resumes nothing changes.
		if(LorrelinUtils.result_code==1)//成功
		{
			LorrelinUtils.result_code=0;
			String name = LorrelinUtils.result_name;
			int tag = LorrelinUtils.result_id;
			// Any other requestCode, including 0 before any pick, ignores the result.
			switch (requestCode) 
			{
				case 1://学校
					school_tv.setText(name);
					schoolTag = tag;
					break;
				case 2:
					major_tv.setText(name);
					majorTag = tag;
					break;
			}
		}
	}
	
	
	
	
}

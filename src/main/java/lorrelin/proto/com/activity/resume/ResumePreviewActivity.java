/*
 * Shows a read-only preview of the candidate's resume: a header with name, age, city, degree, job
 * title and photo, followed by basic, personal, education, experience, language and additional
 * sections. In preview mode, the header comes from the "headObject" intent extra and the sections
 * from copies cached in SharedPreferences. In apply mode, the full resume is fetched in onResume,
 * summarised into headObject, cached, and then rendered through refreshUi, which parses the cached
 * sections into fields that the getXxxData renderers read. Apply mode also offers editing the
 * resume and sending a job application, whose result is returned to the caller. Tapping the photo
 * starts a camera or gallery pick, then a square crop, then a Base64 upload of the cropped bitmap.
 */
package lorrelin.proto.com.activity.resume;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Industry;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.BitmapBase64;
import lorrelin.proto.com.utils.HttpEntrustHelper;
import lorrelin.proto.com.utils.SharedPreferencesHelper;
import lorrelin.proto.com.view.CircleImageView;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.PickDialogView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ResumePreviewActivity extends BaseActivity {
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them for the camera
	 * capture, the gallery pick (which then goes to cropping) and the crop result that gets
	 * uploaded.
	 */
	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_ZOOM = 2; // 缩放
	private static final int PHOTO_RESOULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Has the value 0, the same as Activity.RESULT_CANCELED, so comparing resultCode with it
	 * detects a cancelled capture, pick or crop.
	 */
	private static final int NONE = 0;
	private CircleImageView photoIv;
	private TextView nameTv, infoTv, locationTv, jobTv;
	protected PickDialogView pickDialog;
	private HttpEntrustHelper httpEntrust;
	private CircleProgress cp;
	/**
	 * Parsed resume sections, set by refreshUi from SharedPreferences and read by the renderers;
	 * they are null until the first refresh.
	 */
	private JSONArray educationList, workList, InternList, languageList,
			citys;
	private JSONObject persionalProfile, additionalObj, basicProfile;
	private List<Industry> industrys;
	/**
	 * Cropped bitmap from the latest crop result, kept in a field so the upload success callback
	 * can set it on the photo view again.
	 */
	private Bitmap photo;
	private TextView basic_profile, personal_profile, education, experience,
			languanges, additional;
	protected TextView title1, title2, title3, title4, title5, title6;
	/**
	 * Screen Y of title1 taken on the first touch of the scroll view; 0 means it has not been
	 * measured yet, so it is captured lazily once layout has placed the view.
	 */
	protected int title1Y;
	/**
	 * Chosen once in onCreate from the "isApply" extra (default false); it decides whether the tab
	 * bar is shown and whether data comes from the network or from the cached copies.
	 */
	private boolean isApply;
	/**
	 * Header summary with keys such as legal_name, age, city, degree_level, job_title and photo,
	 * read by getHeadData.
	 */
	protected JSONObject headObject;
	/**
	 * Points to this activity so the anonymous listeners and handlers can pass it where a Context
	 * is required.
	 */
	private Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_preview_view);
		// isApply must be read before initView, because initView branches on it for both the tab
		// bar and the initial data load.
		isApply = getIntent().getBooleanExtra("isApply", false);
		initView();
	}

	public void initView() {
		((TextView) findViewById(R.id.titleTv)).setText(getResources()
				.getString(R.string.NAV_MY_PREVIEW));
		findViewById(R.id.left_bar).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		// Only in apply mode is the edit/send tab bar made visible and wired.
		if (isApply) {
			findViewById(R.id.tabView).setVisibility(View.VISIBLE);
			findViewById(R.id.edit_item).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Opens the resume editor; when the user returns, onResume refetches
							// the resume so the preview reflects any edits.
							Intent intent = new Intent(context,
									ResumeMainActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					});
			findViewById(R.id.send_item).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The progress dialog is dismissed in both the success and the failure
							// callback, so every outcome of the request clears it.
							cp.show();
							// The job id comes from the "id" extra and defaults to 0 when the
							// caller supplied none.
							LorrelinConnectionMananger.jobApply(
									getIntent().getIntExtra("id", 0),
									new GsonHttpResponseHandler(null) {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												HttpResponse response) {
											super.onSuccess(statusCode,
													headers, response);
											cp.dismiss();
											// Echoes the caller's "applyIndex" (default 0) back
											// with RESULT_OK, so the launching screen can tell
											// which list entry was applied to.
											Intent intent = new Intent();
											intent.putExtra("applyIndex",
													getIntent().getIntExtra(
															"applyIndex", 0));
											setResult(Activity.RESULT_OK,
													intent);
											finish();
											overridePendingTransition(
													R.anim.push_right_in,
													R.anim.push_right_out);

										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												Throwable throwable,
												HttpResponse response) {
											super.onFailure(statusCode,
													headers, throwable,
													response);
											cp.dismiss();
											// A response with a positive code carries a server
											// message worth showing; a null response or a code of
											// 0 or less falls back to the generic request-failed
											// text.
											if (response != null
													&& response.code > 0)
												Toast.makeText(context,
														response.message,
														Toast.LENGTH_SHORT)
														.show();
											else
												Toast.makeText(
														context,
														LorrelinConnectionMananger.ERROR_REQUEST_FAILED,
														Toast.LENGTH_SHORT)
														.show();
										}
									});
						}
					});

		}
		// The six section headings act as a scroll indicator, updated by the touch listener below.
		title1 = (TextView) findViewById(R.id.title1);
		title2 = (TextView) findViewById(R.id.title2);
		title3 = (TextView) findViewById(R.id.title3);
		title4 = (TextView) findViewById(R.id.title4);
		title5 = (TextView) findViewById(R.id.title5);
		title6 = (TextView) findViewById(R.id.title6);

		((ScrollView) findViewById(R.id.scrollview))
				.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						// The first touch records where title1 sits before any scrolling, and
						// later touches compare each heading against that baseline.
						if (title1Y == 0) {
							int[] point = new int[2];
							title1.getLocationOnScreen(point);
							title1Y = point[1];
						}
						int[] point1 = new int[2];
						title1.getLocationOnScreen(point1);
						// Example: with a baseline of 200, title1 at 170 gives 170+50-200 = 20 >
						// 0, so title1 stays highlighted; at 140 it gives -10, so title2 becomes
						// highlighted and title1 is cleared.
						if ((point1[1] + 50) - title1Y > 0) {
							title1.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.icon_ckeckbox_selected),
									null, null, null);
							title1.setTextColor(getResources().getColor(
									R.color.oranges));
							title2.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.icon_ckeckbox_unselect),
									null, null, null);
							title2.setTextColor(getResources().getColor(
									R.color.black));
						} else {
							title2.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.icon_ckeckbox_selected),
									null, null, null);
							title2.setTextColor(getResources().getColor(
									R.color.oranges));
							title1.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.icon_ckeckbox_unselect),
									null, null, null);
							title1.setTextColor(getResources().getColor(
									R.color.black));
						}
						// Each later check repeats the test on the next heading; when heading n
						// has risen more than 50 px above the baseline, heading n+1 is highlighted
						// and heading n cleared. Because the checks run in order, the last heading
						// that passes wins.
						title2.getLocationOnScreen(point1);
						if ((point1[1] + 50) - title1Y > 0) {
							title3.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.icon_ckeckbox_unselect),
									null, null, null);
							title3.setTextColor(getResources().getColor(
									R.color.black));
						} else {
							title3.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.icon_ckeckbox_selected),
									null, null, null);
							title3.setTextColor(getResources().getColor(
									R.color.oranges));
							title2.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.icon_ckeckbox_unselect),
									null, null, null);
							title2.setTextColor(getResources().getColor(
									R.color.black));
						}

						title3.getLocationOnScreen(point1);
						if ((point1[1] + 50) - title1Y > 0) {
							title4.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.icon_ckeckbox_unselect),
									null, null, null);
							title4.setTextColor(getResources().getColor(
									R.color.black));
						} else {
							title4.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.icon_ckeckbox_selected),
									null, null, null);
							title4.setTextColor(getResources().getColor(
									R.color.oranges));
							title3.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.icon_ckeckbox_unselect),
									null, null, null);
							title3.setTextColor(getResources().getColor(
									R.color.black));
						}
						title4.getLocationOnScreen(point1);
						if ((point1[1] + 50) - title1Y > 0) {
							title5.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.icon_ckeckbox_unselect),
									null, null, null);
							title5.setTextColor(getResources().getColor(
									R.color.black));
						} else {
							title5.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.icon_ckeckbox_selected),
									null, null, null);
							title5.setTextColor(getResources().getColor(
									R.color.oranges));
							title4.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.icon_ckeckbox_unselect),
									null, null, null);
							title4.setTextColor(getResources().getColor(
									R.color.black));
						}
						title5.getLocationOnScreen(point1);
						if ((point1[1] + 50) - title1Y > 0) {
							title6.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.icon_ckeckbox_unselect),
									null, null, null);
							title6.setTextColor(getResources().getColor(
									R.color.black));
						} else {
							title6.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.icon_ckeckbox_selected),
									null, null, null);
							title6.setTextColor(getResources().getColor(
									R.color.oranges));
							title5.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.icon_ckeckbox_unselect),
									null, null, null);
							title5.setTextColor(getResources().getColor(
									R.color.black));
						}
						// Returning false leaves the event unconsumed, so the ScrollView still
						// performs its own scrolling.
						return false;
					}
				});

		basic_profile = (TextView) findViewById(R.id.basic_profile);
		personal_profile = (TextView) findViewById(R.id.personal_profile);
		education = (TextView) findViewById(R.id.education);
		experience = (TextView) findViewById(R.id.experience);
		languanges = (TextView) findViewById(R.id.language);
		additional = (TextView) findViewById(R.id.additional);
		photoIv = (CircleImageView) findViewById(R.id.icon);
		// Tapping the photo offers two sources in a dialog; both paths end in startPhotoZoom and
		// the upload in onActivityResult.
		photoIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pickDialog = new PickDialogView(context,
						new OnClickListener() {
							public void onClick(View v) {
								// 拍照变量，并设置拍照后的存储目录，这样可以获得原图
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// With EXTRA_OUTPUT set, the camera writes the full image to
								// temp.jpg on external storage, and onActivityResult reads it from
								// that path instead of from the returned Intent.
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												"temp.jpg")));
								startActivityForResult(intent, PHOTO_GRAPH);

								pickDialog.dismiss();
							}
						}, new OnClickListener() {
							public void onClick(View v) {
								// 本地相册
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										IMAGE_UNSPECIFIED);
								// The gallery result uses request code PHOTO_ZOOM, so the picked
								// image goes straight to cropping.
								startActivityForResult(intent, PHOTO_ZOOM);

								pickDialog.dismiss();
							}
						});
				pickDialog.show();
			}
		});
		nameTv = (TextView) findViewById(R.id.name);
		infoTv = (TextView) findViewById(R.id.info);
		locationTv = (TextView) findViewById(R.id.location);
		jobTv = (TextView) findViewById(R.id.applied_position);
		// Both helpers need the activity context and are created before any data load, since
		// getResumeData uses them immediately.
		httpEntrust = new HttpEntrustHelper(context);
		cp = new CircleProgress(context);
		// In preview mode, the header comes from the intent; if that extra cannot be parsed as
		// JSON, the screen falls back to fetching the resume from the server.
		if (!isApply) {
			try {
				headObject = new JSONObject(getIntent().getStringExtra(
						"headObject"));
				refreshUi();
			} catch (JSONException e) {
				e.printStackTrace();
				getResumeData();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In apply mode, the resume is fetched on every resume, including the first one right
		// after onCreate, so returning from the editor shows current data.
		if (isApply)
			getResumeData();

	}

	private void getResumeData() {
		// The progress dialog shown here is dismissed first thing in getResumeHandler, whichever
		// branch the message takes.
		cp.show();
		// The response is delivered to getResumeHandler, which expects what == 1 with a JSON
		// string for success and what == 0 with an error text.
		httpEntrust.doGet("candidate/resume/", getResumeHandler);
	}

	private void refreshUi() {
		// A JSONException stops parsing at the failing section. Every section after it keeps its
		// previous value, or is left empty when it has none yet.
		try {
			basicProfile = new JSONObject(
					SharedPreferencesHelper.getBasicProfile(context));
			persionalProfile = new JSONObject(
					SharedPreferencesHelper.getPersonalProfile(context));
			educationList = new JSONArray(
					SharedPreferencesHelper.getResumeEducation(context));
			workList = new JSONArray(
					SharedPreferencesHelper.getWorkExperience(context));
			InternList = new JSONArray(
					SharedPreferencesHelper.getInternExperience(context));
			languageList = new JSONArray(
					SharedPreferencesHelper.getLanguage(context));
			additionalObj = new JSONObject(
					SharedPreferencesHelper.getAdditional(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Any section still null after parsing is replaced by an empty object or array, so the
		// renderers can call opt methods and length() on every field.
		if (basicProfile == null)
			basicProfile = new JSONObject();
		if (persionalProfile == null)
			persionalProfile = new JSONObject();
		if (educationList == null)
			educationList = new JSONArray();
		if (workList == null)
			workList = new JSONArray();
		if (InternList == null)
			InternList = new JSONArray();
		if (languageList == null)
			languageList = new JSONArray();
		if (additionalObj == null)
			additionalObj = new JSONObject();
		// The call order matters: getWorkProData clears the experience view and loads the industry
		// list into industrys, and getInternData then appends to that view and reuses the list.
		getHeadData();
		getBasicProData();
		getPersionalProData();
		getEducationData();
		getWorkProData();
		getInternData();
		getLanguageData();
		getAdditionalData();
	}

	private void getHeadData() {
		// headObject must already be set; it comes from the intent extra or from getResumeHandler.
		nameTv.setText(LorrelinUtils.optJSONString(headObject, "legal_name"));
		int age = headObject.optInt("age");
		String degree_level = LorrelinUtils
				.optJSONString(headObject, "degree_level");
		String job_title = LorrelinUtils
				.optJSONString(headObject, "job_title");
		String city = headObject.optString("city");
		// Builds the info line from age and city. Example: age 25 and a non-empty city give "25"
		// plus the AGE string, " | " and the city; age 0 gives only the city; an empty city drops
		// the separator.
		String all = age > 0 ? age + getResources().getString(R.string.AGE)
				: "";
		if (age > 0 && !city.equals(""))
			all += " | ";
		infoTv.setText(all + city);
		locationTv.setText(degree_level);
		jobTv.setText(job_title);
		// The stored photo value is a path appended to a fixed base URL; ImageLoader fetches and
		// displays it asynchronously.
		ImageLoader.getInstance().displayImage(
				"https://stage.example"
						+ LorrelinUtils.optJSONString(headObject, "photo"),
				photoIv);
	}

	private void getBasicProData() {
		String gender = LorrelinUtils.optJSONString(basicProfile, "gender");
		LorrelinUtils.getGenderType(context, gender);
		String birthday = LorrelinUtils
				.optJSONString(basicProfile, "birthday");
		String mobile = LorrelinUtils.optJSONString(basicProfile,
				"mobile");
		String email = LorrelinUtils
				.optJSONString(basicProfile, "email_address");
		String salutation = "";
		// The salutation is stored in the personal profile, not the basic one, and is mapped
		// through its type index; an index of -1 leaves it empty.
		int salutationIndex = LorrelinUtils.getSalutationType(context,
				LorrelinUtils.optJSONString(persionalProfile, "salutation"));
		if (salutationIndex > -1)
			salutation = LorrelinUtils.salutationTypes(context)[salutationIndex];
		String id = "";
		try {
			// optString gives the nested object's JSON text, which is parsed again here; a missing
			// or non-object value throws JSONException, which leaves id empty so the chat row is
			// omitted.
			JSONObject objects = new JSONObject(
					persionalProfile.optString("chat_tools"));
			if (objects.length() > 0) {
				String[] chatTools = LorrelinUtils.getChatTools(context);
				Iterator<String> keys = objects.keys();
				int j = 0;
				while (keys.hasNext()) {
					String key = keys.next();
					JSONArray values = objects.optJSONArray(key);
					for (int i = 0; i < values.length(); i++) {
						int toolIndex = LorrelinUtils
								.getChatToolIndex(context, key);
						String label = chatTools[toolIndex];
						// Only the very first value overall is written without a prefix; every
						// later value starts on a new line indented by four non-breaking spaces.
						// Example: key A with two values gives "A：  v1<br>&nbsp;…A：  v2".
						if (j == 0 && i == 0)
							id += label + "：" + "  " + values.optString(i);
						else
							id += "<br>"
									+ "&nbsp;&nbsp;&nbsp;&nbsp;"
									+ label
									+ "："
									+ "  "
									+ values.optString(i);
						// j counts values across all keys, so the first value of the second key
						// still gets the line break.
						j++;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String social = "";
		try {
			// Parsed the same way as chat_tools, with the social label list and the same
			// first-entry and indentation rule.
			JSONObject objects = new JSONObject(
					persionalProfile.optString("social_net_works"));
			if (objects.length() > 0) {
				String[] socials = LorrelinUtils.getSocials(context);
				Iterator<String> keys = objects.keys();
				int j = 0;
				while (keys.hasNext()) {
					String key = keys.next();
					JSONArray values = objects.optJSONArray(key);
					for (int i = 0; i < values.length(); i++) {
						int socialsIndex = LorrelinUtils
								.getSocialIndex(context, key);
						String label = socials[socialsIndex];
						if (j == 0 && i == 0)
							social += label + "：" + "  " + values.optString(i);
						else
							social += "<br>" + "&nbsp;&nbsp;&nbsp;&nbsp;" + label
									+ "：" + "  " + values.optString(i);
						j++;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Email, mobile, birthday and salutation rows always appear, even when empty; the chat-ID
		// and social-network rows are added only when something was collected for them.
		basic_profile.setText(Html
				.fromHtml(LorrelinUtils.combinationHtmlTextTitle(context,
						R.string.EMAIL)
						+ LorrelinUtils.combinationHtmlTextMatter(email)
						+ "<br>"
						+ LorrelinUtils.combinationHtmlTextTitle(context,
								R.string.MOBILE2)
						+ LorrelinUtils.combinationHtmlTextMatter(mobile)
						+ "<br>"
						+ LorrelinUtils.combinationHtmlTextTitle(context,
								R.string.BIRTHDAY2)
						+ LorrelinUtils.combinationHtmlTextMatter(birthday)
						+ "<br>"
						+ LorrelinUtils.combinationHtmlTextTitle(context,
								R.string.SALUTATION)
						+ LorrelinUtils.combinationHtmlTextMatter(salutation)
						+ (id.equals("") ? "" : "<br>"
								+ LorrelinUtils.combinationHtmlTextTitle(context,
										R.string.CHAT_ID)
								+ LorrelinUtils.combinationHtmlTextMatter(id))
						+ (social.equals("") ? "" : "<br>"
								+ LorrelinUtils.combinationHtmlTextTitle(context,
										R.string.SOCIAL_NETWORKS)
								+ LorrelinUtils.combinationHtmlTextMatter(social))));
	}

	private void getPersionalProData() {
		// -1 marks a missing country, province or city id, so no metadata entry will match.
		int country = persionalProfile.optInt("world_country", -1);
		int house = persionalProfile.optInt("world_province", -1);
		int city = persionalProfile.optInt("world_city", -1);
		String salary = "";
		// A salary that maps to a predefined bracket shows the bracket's label; otherwise the raw
		// number is shown with a yuan sign. Example: if 8000 has no bracket, the text is "￥8000".
		int salaryIndex = LorrelinUtils.getSalaryIndex(context,
				persionalProfile.optInt("expected_salary"));
		if (salaryIndex > -1)
			salary = LorrelinUtils.getSalaryList(context)[salaryIndex];
		else
			salary = "￥" + persionalProfile.optInt("expected_salary");
		String personal_statement = LorrelinUtils.optJSONString(
				persionalProfile, "personal_statement");
		String current_address = LorrelinUtils.optJSONString(persionalProfile,
				"current_address");
		String other_address = LorrelinUtils.optJSONString(persionalProfile,
				"address2");
		String locationStr = "";
		String cityStr = "";
		// Walks the cached location tree from country to province to city; each level stops at the
		// first id match, and when there is no match the strings stay empty.
		List<Location> metaLocation = (List<Location>) LorrelinApplication
				.getObject("KEY_META_LOCATION");
		for (int i = 0; i < metaLocation.size(); i++) {
			Location location = metaLocation.get(i);
			if (country == location.id) {
				// The Chinese name is chosen when systemLunarIsCh reports a Chinese system
				// setting; otherwise the default text is used.
				locationStr += LorrelinUtils.systemLunarIsCh(context) ? location.cn_text
						: location.text;
				List<Location> values = location.children;
				for (int j = 0; j < values.size(); j++) {
					Location value = values.get(j);
					if (house == value.id) {
						// The province name is followed by "/" and then the city text, looked up
						// among that province's children, forming "Province/City".
						cityStr += LorrelinUtils.systemLunarIsCh(context) ? value.cn_text
								+ "/"
								: value.text + "/";
						ArrayList<Location> children = value.children;
						cityStr += LorrelinUtils.queryMetaTextOfId(context,
								children, city);
						break;
					}
				}
				break;
			}
		}
		// Every personal row is written even when its value is empty, so the section always shows
		// the same labels.
		personal_profile.setText(Html.fromHtml(LorrelinUtils
				.combinationHtmlTextTitle(context,
						R.string.CREATE_COMPANY_ADDRESS_COUNTRY)
				+ LorrelinUtils.combinationHtmlTextMatter(locationStr)
				+ "<br>"
				+ LorrelinUtils
						.combinationHtmlTextTitle(LorrelinUtils
								.getResString(context, R.string.PROVINCE)
								+ "/"
								+ LorrelinUtils
										.getResString(context, R.string.CITY))
				+ LorrelinUtils.combinationHtmlTextMatter(cityStr)
				+ "<br>"
				+ LorrelinUtils.combinationHtmlTextTitle(context,
						R.string.CREATE_COMPANY_ADDRESS)
				+ LorrelinUtils.combinationHtmlTextMatter(current_address)
				+ "<br>"
				+ LorrelinUtils.combinationHtmlTextTitle(context,
						R.string.ADDRESS_OTHER)
				+ LorrelinUtils.combinationHtmlTextMatter(other_address)
				+ "<br>"
				+ LorrelinUtils.combinationHtmlTextTitle(context,
						R.string.EXPECTED_SALARY)
				+ LorrelinUtils.combinationHtmlTextMatter(salary)
				+ "<br>"
				+ LorrelinUtils.combinationHtmlTextTitle(context,
						R.string.PERSONAL_STATEMENT)
				+ LorrelinUtils.combinationHtmlTextMatter(personal_statement)));
	}

	private void getEducationData() {
		String SchoolStr, majorStr, degree_levelStr;
		String[] educationTypes = LorrelinUtils.educationTypes(context);
		List schools = (List) LorrelinApplication
				.getObject("KEY_META_SCHOOL");
		List majors = (List) LorrelinApplication
				.getObject("KEY_META_MAJOR");
		try {
			// An empty education list shows the NO_DATA text and returns before any entry
			// formatting.
			if (educationList == null || educationList.length() < 1) {
				education.setText(getResources().getString(R.string.NO_DATA));
				return;
			}
			for (int i = 0; i < educationList.length(); i++) {
				JSONObject obj = educationList.getJSONObject(i);
				SchoolStr = "";
				// School and major are stored as metadata ids; with a missing id (-1) or unloaded
				// metadata, the text stays empty.
				int schoolId = obj.optInt("school_tag", -1);
				if (schoolId > -1 && schools != null)
					SchoolStr = LorrelinUtils.queryMetaTextOfId(context, schools,
							schoolId);
				majorStr = "";
				int lorrelinMajor = obj.optInt("major_tag", -1);
				if (lorrelinMajor > -1 && majors != null)
					majorStr = LorrelinUtils.queryMetaTextOfId(context, majors,
							lorrelinMajor);
				degree_levelStr = "";
				int degreeIndex = LorrelinUtils.getEducationType(context,
						LorrelinUtils.optJSONString(obj, "degree_level"));
				if (degreeIndex > -1)
					degree_levelStr = educationTypes[degreeIndex];
				// An empty end date means the entry is ongoing. Example: start "2015-09" with no
				// end gives "2015-09~" followed by the NOW string.
				String dete = LorrelinUtils.optJSONString(obj, "start_date") + "~"
						+ (LorrelinUtils.optJSONString(obj, "end_date").equals("") ? getResources()
								.getString(R.string.NOW) : LorrelinUtils
								.optJSONString(obj, "end_date"));
				String academic_ratingStr = "";
				// academic_rating is read as an int and turned into a string before lookup; a
				// missing value reads as 0, and an index of -1 shows an empty rating.
				int academic_ratingType = LorrelinUtils.getRatingType(context,
						obj.optInt("academic_rating") + "");
				if (academic_ratingType == -1)
					academic_ratingStr = "";
				else
					academic_ratingStr = LorrelinUtils.RatingTypes(context)[academic_ratingType];
				String summary = LorrelinUtils.optJSONString(obj,
						"summary");
				String all = LorrelinUtils.combinationHtmlTextTitle(context,
						R.string.DATETIME)
						+ LorrelinUtils.combinationHtmlTextMatter(dete)
						+ "<br>"
						+ LorrelinUtils.combinationHtmlTextTitle(context,
								R.string.SCHOOL)
						+ LorrelinUtils.combinationHtmlTextMatter(SchoolStr)
						+ "<br>"
						+ LorrelinUtils.combinationHtmlTextTitle(context,
								R.string.CLIENT_MAJOR)
						+ LorrelinUtils.combinationHtmlTextMatter(majorStr)
						+ "<br>"
						+ LorrelinUtils.combinationHtmlTextTitle(context,
								R.string.CLIENT_DEGREE)
						+ LorrelinUtils.combinationHtmlTextMatter(degree_levelStr)
						+ "<br>"
						+ LorrelinUtils.combinationHtmlTextTitle(context,
								R.string.ACADEMIC_RATING)
						+ LorrelinUtils.combinationHtmlTextMatter(academic_ratingStr)
						+ "<br>"
						+ LorrelinUtils.combinationHtmlTextTitle(context,
								R.string.SUMMARY)
						+ LorrelinUtils.combinationHtmlTextMatter(summary);
				// The first entry replaces earlier text, so a repeated refresh does not pile up
				// old entries; later entries are appended after three line breaks.
				if (i == 0)
					education.setText(Html.fromHtml(all));
				else
					education.append(Html.fromHtml("<br><br><br>" + all));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getWorkProData() {
		// The industry list is stored in a field here because getInternData reuses it for its own
		// entries.
		industrys = (List<Industry>) LorrelinApplication
				.getObject("KEY_META_INDUSTRY");
		// Clearing first lets getInternData later tell whether any work entries were written, by
		// checking for empty text.
		experience.setText("");
		JSONObject obj;
		try {
			for (int i = 0; i < workList.length(); i++) {
				obj = workList.getJSONObject(i);
				String company = LorrelinUtils.optJSONString(obj, "company_name");
				String post = LorrelinUtils.optJSONString(obj, "job_title");
				String dete = LorrelinUtils.optJSONString(obj, "start_date") + "~"
						+ (LorrelinUtils.optJSONString(obj, "end_date").equals("") ? getResources()
								.getString(R.string.NOW) : LorrelinUtils
								.optJSONString(obj, "end_date"));
				int salaryIndex = LorrelinUtils.getSalaryIndex(context,
						obj.optInt("salary"));
				// An unknown salary bracket (-1) shows nothing, unlike the personal section, which
				// falls back to the raw amount.
				String salary = salaryIndex == -1 ? "" : LorrelinUtils
						.getSalaryList(context)[salaryIndex];
				String summary = LorrelinUtils.optJSONString(obj, "summary");
				int industryId = obj.optInt("industry", -1);
				String industry = "";
				if (industryId > -1 && industrys != null)
					industry = LorrelinUtils.queryMetaTextOfId(context, industrys,
							industryId);
				String all = LorrelinUtils.combinationHtmlTextTitle(context,
						R.string.DATETIME)
						+ LorrelinUtils.combinationHtmlTextMatter(dete)
						+ "<br>"
						+ LorrelinUtils.combinationHtmlTextTitle(context,
								R.string.TITLE_COMPANY)
						+ LorrelinUtils.combinationHtmlTextMatter(company)
						+ "<br>"
						+ LorrelinUtils.combinationHtmlTextTitle(context,
								R.string.INDUSTRY)
						+ LorrelinUtils.combinationHtmlTextMatter(industry)
						+ "<br>"
						+ LorrelinUtils.combinationHtmlTextTitle(context,
								R.string.SALARY)
						+ LorrelinUtils.combinationHtmlTextMatter(salary)
						+ "<br>"
						+ LorrelinUtils.combinationHtmlTextTitle(context,
								R.string.WORK_JOB_NAME)
						+ LorrelinUtils.combinationHtmlTextMatter(post)
						+ "<br>"
						+ LorrelinUtils.combinationHtmlTextTitle(context,
								R.string.SUMMARY)
						+ LorrelinUtils.combinationHtmlTextMatter(summary);
				// Entries after the first are separated by three line breaks inside the same view.
				if (i == 0)
					experience.setText(Html.fromHtml(all));
				else
					experience.append(Html.fromHtml("<br><br><br>" + all));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getInternData() {
		JSONObject obj;

		try {
			for (int i = 0; i < InternList.length(); i++) {
				obj = InternList.getJSONObject(i);
				String company = LorrelinUtils.optJSONString(obj, "company_name");
				String post = LorrelinUtils.optJSONString(obj, "job_title");
				String dete = LorrelinUtils.optJSONString(obj, "start_date") + "~"
						+ (LorrelinUtils.optJSONString(obj, "end_date").equals("") ? getResources()
								.getString(R.string.NOW) : LorrelinUtils
								.optJSONString(obj, "end_date"));
				int salaryIndex = LorrelinUtils.getSalaryIndex(context,
						obj.optInt("salary"));
				String salary = salaryIndex == -1 ? "" : LorrelinUtils
						.getSalaryList(context)[salaryIndex];
				String summary = LorrelinUtils.optJSONString(obj, "summary");
				String industry = "";
				int industryTag = obj.optInt("industry", -1);
				if (industryTag > -1)
					industry = LorrelinUtils.queryMetaTextOfId(context, industrys,
							industryTag);
				String all = LorrelinUtils.combinationHtmlTextTitle(context,
						R.string.DATETIME)
						+ LorrelinUtils.combinationHtmlTextMatter(dete)
						+ "<br>"
						+ LorrelinUtils.combinationHtmlTextTitle(context,
								R.string.TITLE_COMPANY)
						+ LorrelinUtils.combinationHtmlTextMatter(company)
						+ "<br>"
						+ LorrelinUtils.combinationHtmlTextTitle(context,
								R.string.INDUSTRY)
						+ LorrelinUtils.combinationHtmlTextMatter(industry)
						+ "<br>"
						+ LorrelinUtils.combinationHtmlTextTitle(context,
								R.string.SALARY)
						+ LorrelinUtils.combinationHtmlTextMatter(salary)
						+ "<br>"
						+ LorrelinUtils.combinationHtmlTextTitle(context,
								R.string.WORK_JOB_NAME)
						+ LorrelinUtils.combinationHtmlTextMatter(post)
						+ "<br>"
						+ LorrelinUtils.combinationHtmlTextTitle(context,
								R.string.SUMMARY)
						+ LorrelinUtils.combinationHtmlTextMatter(summary);
				// Internships share the experience view with work entries; the emptiness check
				// decides whether this entry replaces the text or is appended after the work
				// entries.
				if (experience.getText().toString().equals(""))
					experience.setText(Html.fromHtml(all));
				else
					experience.append(Html.fromHtml("<br><br><br>" + all));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// NO_DATA is shown only when neither the work list nor the internship list wrote anything.
		if (experience.getText().toString().equals(""))
			experience.setText(getResources().getString(R.string.NO_DATA));
	}

	private void getLanguageData() {
		JSONObject obj;
		// The local array named languanges shadows the TextView field, so the view is addressed as
		// this.languanges below.
		String[] languanges = LorrelinUtils.langsTypes(context);
		String[] LangAbility = LorrelinUtils.langAbilityTypes(context);
		String[] Certification = LorrelinUtils.langCerTypes(context);
		try {
			// An empty language list shows NO_DATA and returns before any formatting.
			if (languageList == null || languageList.length() < 1) {
				this.languanges.setText(getResources().getString(
						R.string.NO_DATA));
				return;
			}
			for (int i = 0; i < languageList.length(); i++) {
				obj = languageList.getJSONObject(i);
				int index = LorrelinUtils
						.getLangsType(context,
								LorrelinUtils.optJSONString(obj, "language"));
				String languangesStr = "";
				// Each line is "label：value" and is built only when its lookup index is 0 or more;
				// otherwise it stays empty and leaves a blank line in the entry.
				if (index >= 0)
					languangesStr = LorrelinUtils.getResString(context,
							R.string.LANGUANGES)
							+ "："
							+ languanges[index];
				int abilityIndex = LorrelinUtils
						.getLangAbilityType(context,
								LorrelinUtils.optJSONString(obj, "level"));
				String abilityStr = "";
				if (abilityIndex >= 0)
					abilityStr = LorrelinUtils.getResString(context, 
							R.string.LANGUAGE_LEVEL)
							+ "："
							+ LangAbility[abilityIndex];
				int certificationIndex = LorrelinUtils.getLangCerType(context,
						LorrelinUtils.optJSONString(obj, "certification"));
				String certificationStr = "";
				if (certificationIndex >= 0)
					certificationStr = LorrelinUtils.getResString(context, R.string.CERTIFICATION) + "："
							+ Certification[certificationIndex];
				// This section is plain text joined with "\n", not HTML; the first entry replaces
				// the view's text and later ones are appended after three newlines.
				if (i == 0)
					this.languanges.setText(languangesStr + "\n" + abilityStr
							+ "\n" + certificationStr);
				else
					this.languanges.setText(this.languanges.getText()
							.toString()
							+ "\n\n\n"
							+ languangesStr
							+ "\n"
							+ abilityStr
							+ "\n" + certificationStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getAdditionalData() {
		// Awards and hobbies are always shown as two labelled rows, even when empty.
		String awards = LorrelinUtils.optJSONString(additionalObj, "awards");
		String hobbies = LorrelinUtils.optJSONString(additionalObj, "hobbies");
		String all = LorrelinUtils.combinationHtmlTextTitle(context,
				R.string.AWARDS)
				+ LorrelinUtils.combinationHtmlTextMatter(awards)
				+ "<br>"
				+ LorrelinUtils.combinationHtmlTextTitle(context,
						R.string.HOBBIES)
				+ LorrelinUtils.combinationHtmlTextMatter(hobbies);
		additional.setText(Html.fromHtml(all));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode == NONE)
			return;
		// The camera check comes before the null check because, with EXTRA_OUTPUT set, the camera
		// may return no Intent; the image is read from temp.jpg instead.
		if (requestCode == PHOTO_GRAPH) {// 拍照
			startPhotoZoom(Uri.fromFile(new File(Environment
					.getExternalStorageDirectory() + "/temp.jpg")));
		}
		// The gallery and crop branches both need the returned Intent, so a null one ends
		// processing here.
		if (data == null)
			return;
		if (requestCode == PHOTO_ZOOM) // 读取相册缩放图片
			startPhotoZoom(data.getData());
		// The crop result is dispatched after cropping was requested with return-data, so the
		// bitmap arrives in the "data" extra.
		if (requestCode == PHOTO_RESOULT) {// 处理结果
			Bundle extras = data.getExtras();
			if (extras != null) {
				photo = extras.getParcelable("data");
				// The cropped image is shown right away, before the upload finishes.
				photoIv.setImageBitmap(photo);
				cp.show();
				// file_size is the raw byte count, not the Base64 length. Example: 30,000 bytes
				// give "30000", while the encoded content is about 40,000 characters plus the line
				// breaks that Base64.DEFAULT inserts.
				byte[] imgData = BitmapBase64.bitmapToBytes(photo);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("file_name", "my_photo.jpg");
				map.put("content", Base64.encodeToString(imgData, Base64.DEFAULT));
				map.put("file_size", imgData.length + "");
				LorrelinConnectionMananger.uploadPhoto(map,
						new GsonHttpResponseHandler(null) {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									HttpResponse response) {
								super.onSuccess(statusCode, headers, response);
								cp.dismiss();
								photoIv.setImageBitmap(photo);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									HttpResponse response) {
								super.onFailure(statusCode, headers, throwable,
										response);
								cp.dismiss();
								if (response != null && response.code > 0)
									Toast.makeText(context, response.message,
											Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(
											context,
											LorrelinConnectionMananger.ERROR_REQUEST_FAILED,
											Toast.LENGTH_SHORT).show();
							}
						});
			}
		}
		// Cancelled results and null Intents return early, so only results that reach this point
		// are passed on to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		// Uses the crop action with the fixed 1:1 ratio and 300x300 output, and sends its result
		// back under PHOTO_RESOULT for upload.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		// aspectX aspectY是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// return-data makes the cropper put the small bitmap into the result extras instead of
		// writing a file, which is what the PHOTO_RESOULT branch reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_RESOULT);
	}

	/**
	 * Runs on the thread that created it and receives the resume fetch started by getResumeData.
	 * It builds the header summary, caches every section, and then re-renders the screen.
	 */
	private Handler getResumeHandler = new Handler() {
		public void handleMessage(Message msg) {
			cp.dismiss();
			if (msg.what == 1) {
				try {
					JSONObject resumeObject = new JSONObject(msg.obj
							.toString());
					// A fresh header object is built on each fetch, so values from an earlier
					// fetch do not linger.
					headObject = new JSONObject();
					headObject.put("id", resumeObject.optInt("id"));
					headObject.put(
							"legal_name",
							LorrelinUtils.optJSONString(resumeObject,
									"legal_name"));
					headObject.put("gender",
							LorrelinUtils.optJSONString(resumeObject, "gender"));
					headObject.put("age", resumeObject.optInt("age"));
					headObject.put("photo",
							LorrelinUtils.optJSONString(resumeObject, "photo"));
					// The header city is based on the registered-residence (hukou) fields of the
					// personal profile, not the current-address fields used in the personal
					// section.
					JSONObject persionalProfile = resumeObject
							.optJSONObject("personal_profile");
					int countryId = persionalProfile.optInt(
							"world_hukou_country", -1);
					int provinceId = persionalProfile.optInt(
							"world_hukou_province", -1);
					int cityId = persionalProfile.optInt("world_hukou_city", -1);
					if (countryId > -1) {
						List<Location> locations = (List<Location>) LorrelinApplication
								.getObject("KEY_META_LOCATION");
						// For these two country ids, the city name is resolved through the
						// province to the city level; for any other country, the city field holds
						// the country's own name.
						if (countryId == 1 || countryId == 9699) {
							for (int i = 0; i < locations.size(); i++) {
								try {
									Location location = locations.get(i);
									if (countryId == location.id) {
										List<Location> locationsChildren = location.children;
										for (int j = 0; j < locationsChildren
												.size(); j++) {
											Location province = locationsChildren
													.get(j);
											if (provinceId == province.id) {
												ArrayList<Location> citys = province.children;
												headObject
														.put("city",
																LorrelinUtils
																		.queryMetaTextOfId(
																				context,
																				citys,
																				cityId));
												break;
											}
										}
										break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							headObject
									.put("city",
											LorrelinUtils.queryMetaTextOfId(
													context, locations,
													countryId));
						}
					}
					JSONArray educationArray = resumeObject
							.optJSONArray("education");
					// The header degree is the label of the first education entry's degree level,
					// and it is set only when that level maps to a known type.
					if (educationArray.length() > 0) {
						int educationIndex = LorrelinUtils
								.getEducationType(
										context,
										LorrelinUtils.optJSONString(
												educationArray.optJSONObject(0),
												"degree_level"));
						if (educationIndex > -1)
							headObject.put("degree_level", LorrelinUtils
									.educationTypes(context)[educationIndex]);
					}
					JSONArray workArray = resumeObject
							.optJSONArray("work_experience");
					// The header job title is taken from the first work-experience entry when one
					// exists.
					if (workArray.length() > 0) {
						headObject.put("job_title", LorrelinUtils
								.optJSONString(
										workArray.optJSONObject(0),
										"job_title"));
					}
					// Caches the header and all seven sections in SharedPreferences; refreshUi
					// reads the sections back from there, which is how the fetched data reaches
					// the renderers.
					SharedPreferencesHelper.saveResumes(
							context,
							headObject.toString(),
							resumeObject.optJSONObject("basic_profile")
									.toString(),
							persionalProfile.toString(),
							resumeObject.optJSONArray("education").toString(),
							resumeObject.optJSONArray("work_experience")
									.toString(),
							resumeObject.optJSONArray("intern_experience")
									.toString(),
							resumeObject.optJSONArray("language").toString(),
							resumeObject.optJSONObject("additional").toString());
					// refreshUi runs only after the cache has been written, so it parses this
					// fetch rather than older cached data.
					refreshUi();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 0)
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
		}
	};
	private Handler applyHandler = new Handler() {
		public void handleMessage(Message msg) {
			cp.dismiss();
			if (msg.what == 1) {
				Intent intent = new Intent();
				intent.putExtra("applyIndex",
						getIntent().getIntExtra("applyIndex", 0));
				setResult(Activity.RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else if (msg.what == 0)
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
		}
	};
	private Handler photoHandler = new Handler() {
		public void handleMessage(Message msg) {
			cp.dismiss();
			if (msg.what == 1) {
				photoIv.setImageBitmap(photo);
			} else if (msg.what == 0)
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
		}
	};
}

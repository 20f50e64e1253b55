/*
 * Shows the candidate's resume hub screen. Each time the screen comes to the foreground it fetches
 * the resume over HTTP, and the reply handler condenses it into the summary object headObject. The
 * handler then computes a completion percentage for a read-only seek bar, saves every section to
 * shared preferences and refreshes the header and the list tips. A seven-entry list opens one
 * editor activity per section, and the header button hands headObject to a preview screen. Tapping
 * the avatar offers camera or gallery; both paths go through a square crop, and the cropped bitmap
 * is Base64-encoded and uploaded.
 */
package lorrelin.proto.com.activity.resume;

import lorrelin.proto.com.Adapter.MajorListAdapter;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.BitmapBase64;
import lorrelin.proto.com.utils.DrawBitmapUtil;
import lorrelin.proto.com.utils.HttpEntrustHelper;
import lorrelin.proto.com.utils.SharedPreferencesHelper;
import lorrelin.proto.com.view.CircleImageView;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.PickDialogView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity ignores saved instance state: everything shown is rebuilt from the server reply
 * each time it resumes.
 */
@SuppressLint("NewApi")
public class ResumeMainActivity extends BaseActivity {

	/**
	 * Kept as a field so anonymous listeners and handlers can reach the activity, since inside
	 * them this refers to the inner object.
	 */
	private Context context = this;
	private CircleImageView photo;
	private ListView listView;

	private MajorListAdapter listAdapter;

	/**
	 * Holds the latest cropped avatar so the upload success callback can set it on the view again.
	 */
	private Bitmap photoBmp;

	/**
	 * Progress overlay shown before each network call and dismissed in every callback path that
	 * follows it.
	 */
	private CircleProgress cp;

	/* 头像请求码 */
	private static final int PHOTO_GRAPH = 1;// 拍照
	/**
	 * Request codes chain the avatar flow: a camera shot or a gallery pick both lead to a crop
	 * request, and only the crop result (PHOTO_RESOULT) triggers the upload.
	 */
	private static final int PHOTO_ZOOM = 2; // 缩放
	private static final int PHOTO_RESOULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Compared with resultCode; 0 equals Activity.RESULT_CANCELED, so backing out of the camera,
	 * gallery or crop stops the chain.
	 */
	private static final int NONE = 0;

	/**
	 * Stored as a field so the two option listeners can dismiss the dialog after launching their
	 * activity.
	 */
	protected PickDialogView pickDialog;
	private HttpEntrustHelper httpEntrust;

	private SeekBar seekBar;
	private TextView nameTv, infoTv, locationTv, jobTv;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_main_view);
		initView();
	}

	/**
	 * Must run after setContentView because every lookup here relies on that layout; it also
	 * creates httpEntrust and cp, which getResumeData needs when onResume runs right after
	 * onCreate.
	 */
	public void initView() {
		TextView titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText(getResources().getString(R.string.NAV_MY_RESUME));

		Button right_bar = (Button) findViewById(R.id.right_bar);
		right_bar.setVisibility(View.VISIBLE);
		right_bar.setText(getResources().getString(R.string.NAV_MY_PREVIEW));
		right_bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ResumePreviewActivity.class);
				// The preview only opens once a successful fetch has filled headObject; before
				// that, a tap does nothing.
				if (headObject == null)
					return;
				intent.putExtra("headObject", headObject.toString());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		photo = (CircleImageView) findViewById(R.id.icon);
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDialog = new PickDialogView(context, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						/* 调用相机拍照 */
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full image to temp.jpg at the external storage
						// root, and onActivityResult crops that same path, so the two file names
						// must stay identical.
						intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										"temp.jpg")));
						startActivityForResult(intent, PHOTO_GRAPH);
						pickDialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						/* 调用图库（相册）选择图片 */
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								IMAGE_UNSPECIFIED);
						// The gallery result is tagged PHOTO_ZOOM so onActivityResult passes the
						// picked URI straight to the crop step.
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

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// The thumb is a bitmap with the percentage drawn onto it, starting at "0%"; the bar is
		// disabled so it only displays the score and cannot be dragged.
		seekBar.setProgress(0);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_progress);
		BitmapDrawable b = new BitmapDrawable(getResources(),
				DrawBitmapUtil.drawWatermarkImage(bitmap, seekBar.getProgress()
						+ "%"));

		seekBar.setThumb(b);
		seekBar.setEnabled(false);

		listView = (ListView) findViewById(R.id.list_view);
		// Labels, icons, the switch in onItemClick and mainTips in loadingUI all share the same
		// index order, so adding or moving a section means changing all four together.
		String[] mainContent = new String[7];
		mainContent[0] = getResources().getString(R.string.BASIC_PROFILE);
		mainContent[1] = getResources().getString(R.string.PERSONAL_PROFILE);
		mainContent[2] = getResources().getString(R.string.EDUCATION);
		mainContent[3] = getResources().getString(R.string.WORKEXPERIENCE);
		mainContent[4] = getResources().getString(R.string.INTERNEXPERIENCE);
		mainContent[5] = getResources().getString(R.string.LANGUANGES);
		mainContent[6] = getResources().getString(R.string.ADDITIONAL);

		int[] resIds = new int[] { R.drawable.icon_basic_profile,
				R.drawable.icon_personal_profile, R.drawable.icon_education,
				R.drawable.icon_work_experience,
				R.drawable.icon_intern_experience, R.drawable.icon_language,
				R.drawable.icon_additional };
		listAdapter = new MajorListAdapter(context, mainContent, resIds);

		listView.setCacheColorHint(0);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				switch (position) {
				case 0:
					intent = new Intent(context, BasicProfileActivity.class);
					break;
				case 1:
					intent = new Intent(context, PersonalProfileActivity.class);
					break;
				case 2:
					intent = new Intent(context, ResumeEducationActivity.class);
					break;
				case 3:
					intent = new Intent(context, WorkExperienceActivity.class);
					break;
				case 4:
					intent = new Intent(context, InternExperienceActivity.class);
					break;
				case 5:
					intent = new Intent(context, LanguagesActivity.class);
					break;
				case 6:
					intent = new Intent(context, AdditionalActivity.class);
					break;
				}
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		
		// Both helpers are created here, at the end of setup, and used by getResumeData.
		this.httpEntrust = new HttpEntrustHelper(context);
		this.cp = new CircleProgress(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume so edits made in the section editors appear when the user
		// comes back.
		getResumeData();
	}

	private void getResumeData() {
		cp.show();
		// The reply arrives in getResumeHandler: what 1 carries the JSON text in obj, and what 0
		// carries an error message.
		httpEntrust.doGet("candidate/resume/", getResumeHandler);
	}


	/**
	 * Rebuilt from scratch on each successful fetch; holds flat summary fields read by loadingUI
	 * and sent as a string to the preview screen.
	 */
	protected JSONObject headObject;
	/**
	 * 获取getResumeData()数据后的handler
	 */
	private Handler getResumeHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Dismissed before checking what, so the overlay closes on success, on failure and on
			// any other code.
			cp.dismiss();
			if (msg.what == 1) {
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					
					headObject = new JSONObject();
					headObject.put("id", obj.optInt("id"));
					headObject.put("legal_name",
							LorrelinUtils.optJSONString(obj, "legal_name"));
					headObject.put("gender",
							LorrelinUtils.optJSONString(obj, "gender"));
					headObject.put("age", obj.optInt("age"));
					headObject.put("world_city", obj.optInt("world_city"));
					headObject.put("photo",
							LorrelinUtils.optJSONString(obj, "photo"));
					// The completion score uses weights that add up to 100. The four list sections
					// give 15 each (60), the five basic-profile fields 3 each (15), the personal
					// profile up to 15 and the additional section up to 10. For example, one
					// education, one language, a name and an email give 15+15+3+3 = 36.
					int progress = 0;
					JSONArray educations = obj.optJSONArray("education");
					if (educations.length() > 0) {
						progress += 15;
						// The first education entry's raw degree string is turned into an index by
						// getEducationType, then into the localized label at that index.
						headObject.put("degree_level", LorrelinUtils.educationTypes(context)[LorrelinUtils.getEducationType(context, LorrelinUtils.optJSONString(educations.optJSONObject(0), "degree_level"))]);
						try {
							// School names come from cached metadata stored under KEY_META_SCHOOL;
							// the first entry's school_tag, or -1 when it is absent, is looked up
							// for its text.
							List<Location> schools = (List<Location>) LorrelinApplication
									.getObject("KEY_META_SCHOOL");
							String school = LorrelinUtils.queryMetaTextOfId(context, schools, educations.optJSONObject(0).optInt("school_tag", -1));
							headObject.put("school", school);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					JSONArray work_experiences = obj
							.optJSONArray("work_experience");
					if (work_experiences.length() > 0) {
						progress += 15;
						headObject.put("job_title", LorrelinUtils.optJSONString(
								work_experiences.optJSONObject(0), "job_title"));
						headObject.put(
								"work_company",
								LorrelinUtils.optJSONString(work_experiences
										.optJSONObject(0), "company_name"));
					}

					JSONArray intern_experiences = obj
							.optJSONArray("intern_experience");
					if (intern_experiences != null
							&& intern_experiences.length() > 0) {
						progress += 15;
						headObject
								.put("intern_company",
										LorrelinUtils
												.optJSONString(
														intern_experiences
																.optJSONObject(0),
														"company_name"));
					}
					JSONArray languages = obj.optJSONArray("language");
					if (languages != null && languages.length() > 0) {
						progress += 15;
						// A label is stored only when getLangsType returns a non-negative index;
						// otherwise no language key is written.
						int type = LorrelinUtils.getLangsType(context,
								LorrelinUtils.optJSONString(
										languages.optJSONObject(0), "language"));
						if (type >= 0) {
							headObject.put("language", LorrelinUtils
									.langsTypes(context)[type]);
						}
					}
					JSONObject basic_profile = obj
							.optJSONObject("basic_profile");
					if (!LorrelinUtils.optJSONString(basic_profile, "legal_name")
							.equals(""))
						progress += 3;
					if (!LorrelinUtils.optJSONString(basic_profile, "gender")
							.equals(""))
						progress += 3;
					if (!LorrelinUtils.optJSONString(basic_profile, "birthday")
							.equals(""))
						progress += 3;
					if (!LorrelinUtils.optJSONString(basic_profile, "mobile")
							.equals(""))
						progress += 3;
					if (!LorrelinUtils.optJSONString(basic_profile,
							"email_address").equals(""))
						progress += 3;
					JSONObject personal_profile = obj.optJSONObject("personal_profile");
					// The ids default to -1, so every "> -1" check below means the field is
					// present; they drive both the city text and the score.
					int world_hukou_country = personal_profile.optInt("world_hukou_country", -1);
					int world_hukou_province = personal_profile.optInt("world_hukou_province", -1);
					int world_hukou_city = personal_profile.optInt("world_hukou_city", -1);
					if(world_hukou_country > -1) {
						List<Location> world_hukou = (List<Location>) LorrelinApplication.getObject("KEY_META_LOCATION");
						// For country ids 1 and 9699 the location metadata is nested country, then
						// province, then city. The loop finds the country node, then the province
						// among its children, and looks up the city id in that province's
						// children. For any other country, the country's own text is stored as the
						// city.
						if(world_hukou_country == 1 || world_hukou_country == 9699) {
							for(int i = 0; i < world_hukou.size(); i++) {
								try {
									Location location = world_hukou.get(i);
									if(world_hukou_country == location.id) {
										List<Location> language = location.children;
										for (int j = 0; j < language.size(); j++) {
											location = language.get(j);
											if(world_hukou_province == location.id) {
												language = location.children;
												headObject.put("city", LorrelinUtils.queryMetaTextOfId(context, language, world_hukou_city));
												break;
											}
										}
										// Leaves the outer loop once the country matches, whether
										// or not a province matched.
										break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							headObject.put("city", LorrelinUtils.queryMetaTextOfId(context, world_hukou, world_hukou_country));
						}
					}
					// Personal-profile weights: salutation 2, each of the six location ids 1, a
					// positive salary 2, address 2 and statement 3, totalling 15.
					if (!LorrelinUtils.optJSONString(personal_profile, "salutation").equals(""))
						progress += 2;
					if (world_hukou_country > -1)
						progress += 1;
					if (world_hukou_province > -1)
						progress += 1;
					if (world_hukou_city > -1)
						progress += 1;
					if (personal_profile.optInt("world_country", -1) > -1)
						progress += 1;
					if (personal_profile.optInt("world_province", -1) > -1)
						progress += 1;
					if (personal_profile.optInt("world_city", -1) > -1)
						progress += 1;
					if (personal_profile.optInt("expected_salary", 0) > 0)
						progress += 2;
					if (!LorrelinUtils.optJSONString(personal_profile, "current_address").equals(""))
						progress += 2;
					if (!LorrelinUtils.optJSONString(personal_profile, "personal_statement").equals(""))
						progress += 3;

					JSONObject additional = obj.optJSONObject("additional");
					// Additional-section weights are 2+2+3+3, totalling 10.
					if (!LorrelinUtils.optJSONString(additional, "studentMember")
							.equals(""))
						progress += 2;
					if (!LorrelinUtils.optJSONString(additional,
							"professional_memeberships").equals(""))
						progress += 2;
					if (!LorrelinUtils.optJSONString(additional, "awards").equals(""))
						progress += 3;
					if (!LorrelinUtils.optJSONString(additional, "hobbies").equals(""))
						progress += 3;
					
					// The thumb has to be rebuilt because the percentage is drawn into its bitmap;
					// setProgress alone would leave the old text.
					seekBar.setProgress(progress);
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.icon_progress);
					BitmapDrawable b = new BitmapDrawable(getResources(),
							DrawBitmapUtil.drawWatermarkImage(bitmap,
									seekBar.getProgress() + "%"));

					seekBar.setThumb(b);
					// Every section is saved as JSON text, and missing intern or language arrays
					// are replaced by empty arrays so the stored values are still array text.
					SharedPreferencesHelper.saveResumes(context, headObject.toString(), basic_profile.toString()
							, personal_profile.toString(), educations.toString(), work_experiences.toString()
							, (intern_experiences == null ? new JSONArray() : intern_experiences).toString()
							, (languages == null ? new JSONArray() : languages).toString(), additional.toString());
					// Runs last, once headObject is complete, because loadingUI reads only from
					// it.
					loadingUI();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 0) {
				// On failure, obj holds the message text to show.
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	private Handler photoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cp.dismiss();
			if (msg.what == 1) {
				photo.setImageBitmap(photoBmp);
			} else if (msg.what == 0) {
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	private void loadingUI() {
		nameTv.setText(LorrelinUtils.optJSONString(headObject, "legal_name"));

		String sex = LorrelinUtils.getGenderType(context, 
				LorrelinUtils.optJSONString(headObject, "gender"));
		int age = headObject.optInt("age");
		String degreeLevel = LorrelinUtils.optJSONString(headObject, "degree_level");
		String appliedPosition = LorrelinUtils.optJSONString(headObject, "job_title");
		String citizen = headObject.optString("city");
		// Builds the info line: age 25 with a city gives "25" plus the AGE string, " | " and the
		// city; with no age only the city shows, and an age without a city gets no separator.
		String text = "";
		if(age > 0) {
			text = age + getResources().getString(R.string.AGE);
			if(!citizen.equals("")) {
				text += " | ";
			}
		}
		infoTv.setText(text + citizen);
		locationTv.setText(degreeLevel);
		jobTv.setText(appliedPosition);
		
		// The default avatar is chosen by gender first; ImageLoader then replaces it
		// asynchronously with the stored photo path appended to a fixed host, once that image
		// loads.
		if (sex
				.equals(getResources().getString(R.string.GENDER_FEMALE))) 
			photo.setImageResource(R.drawable.icon_default_female_2x);
		else
			photo.setImageResource(R.drawable.icon_default_male_2x);

		ImageLoader.getInstance().displayImage(
				"https://stage.resume-app.example"
						+ LorrelinUtils.optJSONString(headObject, "photo"),
				photo);
		
		// Tips stay empty for the basic, personal and additional rows; the others show the first
		// school, company, intern company and language.
		String[] mainTips = new String[7];
		mainTips[0] = "";
		mainTips[1] = "";
		mainTips[2] = LorrelinUtils.optJSONString(headObject, "school");
		mainTips[3] = LorrelinUtils.optJSONString(headObject, "work_company");
		mainTips[4] = LorrelinUtils.optJSONString(headObject, "intern_company");
		mainTips[5] = LorrelinUtils.optJSONString(headObject, "language");
		mainTips[6] = "";
		listAdapter.setTips(mainTips);
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 处理拍照、相册选择和裁剪的返回结果
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE)
			return;
		// 拍照
		if (requestCode == PHOTO_GRAPH) {
			// This branch sits before the null-data check because the photo is read from temp.jpg,
			// not from the returned intent.
			startPhotoZoom(Uri.fromFile(new File(Environment
					.getExternalStorageDirectory() + "/temp.jpg")));
		}

		if (data == null)
			return;

		// 读取相册缩放图片
		if (requestCode == PHOTO_ZOOM) {
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTO_RESOULT) {
			// The crop was asked for with return-data, so the cropped bitmap arrives in the "data"
			// extra.
			Bundle extras = data.getExtras();
			if (extras != null) {
				photoBmp = (Bitmap) extras.getParcelable("data");
				photo.setImageBitmap(photoBmp);
				cp.show();

				// file_size is the length of the raw bytes, not of the Base64 text sent as
				// content.
				byte[] photoBytes = BitmapBase64.bitmapToBytes(photoBmp);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("file_name", "my_photo.jpg");
				params.put("content", Base64.encodeToString(photoBytes,
						Base64.DEFAULT));
				params.put("file_size", "" + photoBytes.length);

				LorrelinConnectionMananger.uploadPhoto(params,
						new GsonHttpResponseHandler(null) {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, HttpResponse response) {
								super.onSuccess(statusCode, headers, response);
								cp.dismiss();
								photo.setImageBitmap(photoBmp);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									HttpResponse response) {
								super.onFailure(statusCode, headers, throwable,
										response);
								cp.dismiss();
								// Shows the server's message when the response carries a positive
								// code, and the generic request-failed text otherwise.
								if (response != null && response.code > 0) {
									Toast.makeText(context, response.message,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											context,
											LorrelinConnectionMananger.ERROR_REQUEST_FAILED,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 截取图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a square 1:1 crop scaled to 300 by 300, returned as a bitmap extra and handled
		// under PHOTO_RESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_RESOULT);
	}
}

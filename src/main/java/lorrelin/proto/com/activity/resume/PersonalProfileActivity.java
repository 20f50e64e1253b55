/*
 * Loads the user's stored personal profile, lets them edit it across two swipeable pages (profile
 * fields and a personal statement), and uploads it with a PUT request. initData parses the cached
 * profile JSON and resolves stored location ids to display names by walking the cached location
 * tree; this needs the views that initView has already bound. Two cascading country, province and
 * city chains exist: a home (hukou) chain and a current-location chain. Location pickers report
 * back through static fields in LorrelinUtils, read in onResume and dispatched on the requestCode
 * field. Chat tools and social networks come back through onActivityResult. Saving runs verifyData
 * and then updateData, whose reply reaches updateHandler.
 */
package lorrelin.proto.com.activity.resume;

import lorrelin.proto.com.Adapter.ViewPagerAdapter;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.LocationSourceActivity;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.sortlistview.SortListActivity;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.HttpEntrustHelper;
import lorrelin.proto.com.utils.SharedPreferencesHelper;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.CommonDialogView;
import lorrelin.proto.com.view.ListDialogView;
import lorrelin.proto.com.view.PersonalProfileView;
import lorrelin.proto.com.view.PersonalStatementView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人基本信息Activity
 */
@SuppressLint("NewApi")
public class PersonalProfileActivity extends BaseActivity {
	private TextView chatTv, networksTv;
	private ImageView localBtn, localBtn2;
	private Button rightBar;
	private EditText salaryTv, statementTv, addressTv, addressTv2;
	/**
	 * data is the parsed stored profile; chatTools and socialNetwork are JSON objects whose keys
	 * name an entry and map to arrays whose first element is shown on screen, and each is sent
	 * back unchanged on save when non-empty.
	 */
	private JSONObject data, chatTools, socialNetwork;
	private HttpEntrustHelper httpEntrust;
	private CircleProgress cp;
	private PersonalProfileView ppView;
	private PersonalStatementView psView;
	/**
	 * Locations is the whole location tree; provincesArray and provincesArray2 are the children of
	 * the selected home and current country, kept so a later province pick can find that
	 * province's cities.
	 */
	private List<Location> Locations, provincesArray, provincesArray2;
	/**
	 * Id-to-localized-name maps; each one is passed as the "data" extra to SortListActivity when
	 * the matching picker opens.
	 */
	private HashMap<Integer, String> countrys, provinces, provinces2;
	private HashMap<Integer, String> citiesMap, citiesMap2;
	/**
	 * cs_ views show the home (hukou) chain and cl_ views show the current-location chain.
	 */
	private TextView cs_CountryTv, cs_ProvinceTv, cs_CityTv;
	private TextView cl_CountryTv, cl_ProvinceTv, cl_CityTv;
	private RadioGroup pageRg;
	private ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;
	protected CommonDialogView judgeDialog;
	/**
	 * Index into LorrelinUtils.salutationTypes; -1 means nothing is chosen, which verifyData
	 * rejects.
	 */
	private int SalutationType;
	protected ListDialogView salListDialog;
	private TextView salutationTv;
	private boolean lunarIsCh; // 系统语言
	/**
	 * Gates the home province and city pickers; set in initData from the stored country and in
	 * onResume when a new home country is picked.
	 */
	private boolean nationalityIsChina;  // 国籍是否是中国
	/**
	 * Records which picker was opened last (1 to 8) so onResume knows which field the shared
	 * static result belongs to; it is unrelated to the codes passed to startActivityForResult.
	 */
	protected int requestCode;
	private Context context = PersonalProfileActivity.this;

	/**
	 * All six ids use -1 for "not chosen"; verifyData checks them, and updateData sends them as
	 * decimal strings, so an unpicked home province or city outside China is sent as "-1".
	 */
	private int world_hukou_country = -1;
	private int world_hukou_province = -1;
	private int world_hukou_city = -1;
	private int world_country = -1;
	private int world_province = -1;
	private int world_city = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_profile_layout);
		// initView must run first because initData writes into the views it binds.
		initView();
		initData();
	}

	/**
	 * Fills every field from the stored profile, then resolves location ids to names; a
	 * JSONException skips the rest of the JSON fields, but the location pass below still runs.
	 */
	private void initData() {
		try {
			data = new JSONObject(SharedPreferencesHelper.getPersonalProfile(context));
			
			// The stored salutation string is mapped to an index, and the label is set only when a
			// match gives an index of 0 or more.
			SalutationType = LorrelinUtils.getSalutationType(context, LorrelinUtils.optJSONString(data, "salutation"));
			if (SalutationType > -1) {
				salutationTv.setText(LorrelinUtils.salutationTypes(context)[SalutationType]);
			}

			// Missing keys default to -1, so a profile without a location opens with every chain
			// unset.
			world_hukou_country = data.optInt("world_hukou_country", -1);
			world_hukou_province = data.optInt("world_hukou_province", -1);
			world_hukou_city = data.optInt("world_hukou_city", -1);
			
			world_country = data.optInt("world_country", -1);
			world_province = data.optInt("world_province", -1);
			world_city = data.optInt("world_city", -1);
			
			addressTv.setText(LorrelinUtils.optJSONString(data, "current_address"));
			addressTv2.setText(LorrelinUtils.optJSONString(data, "address2"));

			// Only a positive salary is shown; 0 or a missing key leaves the field empty.
			int expectedSalary = data.optInt("expected_salary", 0);
			if (expectedSalary > 0) {
				salaryTv.setText("" + expectedSalary);
			}

			statementTv.setText(LorrelinUtils.optJSONString(data, "personal_statement"));

			//解析聊天工具
			chatTools = new JSONObject(data.optString("chat_tools", "{}"));
			// Only the first key returned by keys() is shown: for {"k":["a","b"]} the label
			// becomes getChatTool(k) + "：a", and any further keys are kept in chatTools but not
			// displayed.
			if (chatTools != null && chatTools.length() > 0) {
				String key = (String) chatTools.keys().next();
				JSONArray array = chatTools.optJSONArray(key);
				
				String constant = LorrelinUtils.getChatTool(context, key);
				
				chatTv.setText(constant + "：" + array.optString(0));
			}
			
			//解析社交网络
			socialNetwork = new JSONObject(data.optString("social_net_works"));
			// Same one-entry display rule as for chat tools, using the social-network label
			// lookup.
			if (socialNetwork != null && socialNetwork.length() > 0) {
				String key = (String) socialNetwork.keys().next();
				JSONArray array = socialNetwork.optJSONArray(key);
				
				String constant = LorrelinUtils.getSocial(context, key);
				
				networksTv.setText(constant + "：" + array.optString(0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The location tree must already be cached under KEY_META_LOCATION; a missing entry would
		// make Locations null and stop the loop below.
		Locations = (List<Location>) LorrelinApplication.getObject("KEY_META_LOCATION");
		countrys = new HashMap<Integer, String>();
		provinces = new HashMap<Integer, String>();
		provinces2 = new HashMap<Integer, String>();
		citiesMap = new HashMap<Integer, String>();
		citiesMap2 = new HashMap<Integer, String>();
		// Decides whether every name below comes from cn_text or text.
		lunarIsCh = LorrelinUtils.systemLunarIsCh(context);
		// One pass over all countries: each one goes into countrys, and only the stored home and
		// current countries have their provinces expanded; when both ids are the same country,
		// both branches run for it.
		for (int i = 0; i < Locations.size(); i++) {
			Location obj = Locations.get(i);
			
			int id = obj.id;
			String text;
			if (lunarIsCh) {
				text = obj.cn_text;
			} else {
				text = obj.text;
			}
			countrys.put(id, text);
			
			// A home country whose name contains 中国 or China enables the province and city
			// pickers; otherwise their arrows and hint colours are switched to the disabled look.
			if (world_hukou_country == id) {
				cs_CountryTv.setText(text);
				if (text.contains("中国") || text.contains("China")) {
					nationalityIsChina = true;
				} else {
					nationalityIsChina = false;
					
					ppView.findViewById(R.id.province_arrow).setBackgroundResource(R.drawable.icon_intro);
					ppView.findViewById(R.id.city_arrow).setBackgroundResource(R.drawable.icon_intro);
					
					cs_ProvinceTv.setHintTextColor(getResources().getColor(R.color.black75PercentColor));
					cs_CityTv.setHintTextColor(getResources().getColor(R.color.black75PercentColor));
				}
				// Kept so that onResume case 2 can find the cities of a newly picked home
				// province.
				provincesArray = obj.children;
				for (int j = 0; j < provincesArray.size(); j++) {
					Location objProvince = provincesArray.get(j);
					
					int id1 = objProvince.id;
					String text2;
					if (lunarIsCh) {
						text2 = objProvince.cn_text;
					} else {
						text2 = objProvince.text;
					}
					provinces.put(id1, text2);
					
					// When the stored province is found, its city map is built and the stored city
					// looked up; a city id not in the map gives null from get.
					if (world_hukou_province == id1) {
						cs_ProvinceTv.setText(text2);
						
						citiesMap = LorrelinUtils.metaJsonArrayToMap(context, objProvince.children);
						cs_CityTv.setText(citiesMap.get(world_hukou_city));
					}
				}
			}
			
			// The current-location chain mirrors the home chain but has no China check, so its
			// province and city stay editable for every country.
			if (world_country == id) {
				cl_CountryTv.setText(text);
				provincesArray2 = obj.children;
				for (int j = 0; j < provincesArray2.size(); j++) {
					Location objProvince = provincesArray2.get(j);
					
					int id1 = objProvince.id;
					String text2;
					if (lunarIsCh) {
						text2 = objProvince.cn_text;
					} else {
						text2 = objProvince.text;
					}
					provinces2.put(id1, text2);
					
					if (world_province == id1) {
						cl_ProvinceTv.setText(text2);
						
						citiesMap2 = LorrelinUtils.metaJsonArrayToMap(context, objProvince.children);
						cl_CityTv.setText(citiesMap2.get(world_city));
					}
				}
			}
		}
	}

	/**
	 * Binds the title bar, the page switcher, both pager pages and every field, and wires each
	 * picker to the requestCode it sets.
	 */
	public void initView() {
		TextView titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText(getResources().getString(R.string.PERSONAL_PROFILE));
		// Back goes through the save-or-discard dialog rather than finishing straight away.
		findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataChangeJudge();
			}
		});

		
		rightBar = (Button) findViewById(R.id.right_bar);
		rightBar.setVisibility(View.VISIBLE);
		rightBar.setText(getResources().getString(R.string.NEXT));
		// Initial action for page 1: Next moves to page 2 by checking its tab, which fires the
		// listener below.
		rightBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageRg.check(R.id.page2);
			}
		});

		
		pageRg = (RadioGroup) findViewById(R.id.pageRG);
		pageRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked tab drives the pager and rebinds the right bar: page 1 shows Next,
				// page 2 shows Save, which uploads only if verifyData passes.
				switch (checkedId) {
				case R.id.page1:
					viewPager.setCurrentItem(0);
					
					rightBar.setText(getResources().getString(R.string.NEXT));
					rightBar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pageRg.check(R.id.page2);
						}
					});
					
					break;

				case R.id.page2:
					viewPager.setCurrentItem(1);
					
					rightBar.setText(getResources().getString(R.string.SAVE));
					rightBar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							boolean result = verifyData();
							if (result) {
								updateData();
							}
						}
					});
					
					break;
				}
			}
		});

		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		ppView = new PersonalProfileView(this);
		psView = new PersonalStatementView(this);
		ArrayList<View> preservations = new ArrayList<View>();
		preservations.add(ppView);
		preservations.add(psView);
		pagerAdapter = new ViewPagerAdapter(preservations);
		viewPager.setAdapter(pagerAdapter);
		// A swipe checks the matching tab so the tabs, the pager and the right-bar action stay in
		// step.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {
				if (index == 0) {
					pageRg.check(R.id.page1);
				} else {
					pageRg.check(R.id.page2);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		
		// Profile fields live inside ppView, so they are looked up there and not in the activity
		// layout.
		salutationTv = (TextView) ppView.findViewById(R.id.salutation_et);
		salutationTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog preselects the current index; picking an item stores the new index,
				// updates the label and closes the dialog.
				salListDialog = new ListDialogView(context,
						LorrelinUtils.salutationTypes(context), 
						SalutationType,
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View itemView, int index, long itemId) {
								SalutationType = index;
								salutationTv.setText(LorrelinUtils.salutationTypes(context)[SalutationType]);
								
								salListDialog.dismiss();
							}
						});
				salListDialog.show();
			}
		});

		
		cs_CountryTv = (TextView) ppView.findViewById(R.id.cs_country_et);
		cs_CountryTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker receives an id-to-name map. The choice comes back through
				// LorrelinUtils.result_* and is read in onResume.
				Intent i = new Intent(context, SortListActivity.class);
				i.putExtra("data", countrys);
				i.putExtra("title", getResources().getString(R.string.COUNTRY));
				
				// 1 marks the home country; the picker is opened with startActivity, so its result
				// is read in onResume.
				requestCode = 1;
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		
		cs_ProvinceTv = (TextView) ppView.findViewById(R.id.cs_province_et);
		cs_ProvinceTv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The home province opens only when the home country is China and already chosen,
				// so provinces holds that country's list.
				if (!nationalityIsChina) return;
				if (world_hukou_country == -1) return;
				
				Intent i = new Intent(context, SortListActivity.class);
				i.putExtra("data", provinces);
				i.putExtra("title", getResources().getString(R.string.PROVINCE));
				
				requestCode = 2;
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		
		cs_CityTv = (TextView) ppView.findViewById(R.id.cs_city_et);
		cs_CityTv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!nationalityIsChina) return;
				// The home city needs a chosen province; citiesMap is that province's cities.
				if (world_hukou_province == -1) return;
				
				Intent i = new Intent(context, SortListActivity.class);
				i.putExtra("data", citiesMap);
				i.putExtra("title", getResources().getString(R.string.CITY));
				
				requestCode = 3;
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		
		cl_CountryTv = (TextView) ppView.findViewById(R.id.cl_country_et);
		cl_CountryTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, SortListActivity.class);
				i.putExtra("data", countrys);
				i.putExtra("title", getResources().getString(R.string.COUNTRY));
				
				// 4 marks the current country; its province and city use codes 5 and 6 and have no
				// nationality gate.
				requestCode = 4;
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		
		cl_ProvinceTv = (TextView) ppView.findViewById(R.id.cl_province_et);
		cl_ProvinceTv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The current province needs a chosen current country.
				if (world_country == -1) return;
				
				Intent i = new Intent(context, SortListActivity.class);
				i.putExtra("data", provinces2);
				i.putExtra("title", getResources().getString(R.string.PROVINCE));
				
				requestCode = 5;
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		
		cl_CityTv = (TextView) ppView.findViewById(R.id.cl_city_et);
		cl_CityTv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The current city needs a chosen current province.
				if (world_province == -1) return;
				
				Intent i = new Intent(context, SortListActivity.class);
				i.putExtra("data", citiesMap2);
				i.putExtra("title", getResources().getString(R.string.CITY));
				
				requestCode = 6;
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		
		addressTv = (EditText) ppView.findViewById(R.id.address_et);

		
		addressTv2 = (EditText) ppView.findViewById(R.id.address_other_et);

		
		localBtn = (ImageView) ppView.findViewById(R.id.local_btn);
		localBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, LocationSourceActivity.class);
				startActivity(i);
				
				// Set after startActivity but before this activity resumes, so onResume case 7
				// sees it and copies LorrelinUtils.addressName into the first address field.
				requestCode = 7;
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		
		localBtn2 = (ImageView) ppView.findViewById(R.id.local_btn2);
		localBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, LocationSourceActivity.class);
				startActivity(i);
				
				// Case 8 in onResume copies the picked address into the second address field.
				requestCode = 8;
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		
		
		chatTv = (TextView) ppView.findViewById(R.id.chat_id);
		chatTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ChatToolsActivity.class);
				// chatTools is still null when initData failed before parsing it; an empty object
				// is then sent as "{}" so the editor always gets valid JSON. Its reply comes back
				// under request code 100.
				if (chatTools == null) {
					chatTools = new JSONObject();
				}
				i.putExtra("chat_tools", chatTools.toString());
				startActivityForResult(i, 100);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		
		networksTv = (TextView) ppView.findViewById(R.id.social_networks);
		networksTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, SocialNetworkActivity.class);
				// Same null guard for social networks; the reply comes back under request code
				// 101.
				if (socialNetwork == null) {
					socialNetwork = new JSONObject();
				}
				i.putExtra("social_networks", socialNetwork.toString());
				startActivityForResult(i, 101);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		
		// The salary is on the profile page and the statement on the second page, so each is
		// looked up in its own view.
		salaryTv = (EditText) ppView.findViewById(R.id.expected_et);
		statementTv = (EditText) psView.findViewById(R.id.content_et);
	}

	/**
	 * 判断数据是否更改
	 */
	private void dataChangeJudge() {
		// Shown on every back press without comparing fields with the stored profile: the first
		// button validates and saves, and leaves only when the upload succeeds; the second
		// discards edits and finishes.
		judgeDialog = new CommonDialogView(context, getResources().getString(R.string.SAVE_CHANGES) + "?", "",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 保存更改
						judgeDialog.dismiss();

						// If validation fails the dialog is already closed and the user stays on
						// the form to fix the field named in the toast.
						boolean result = verifyData();
						if (result) {
							updateData();
						}
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						judgeDialog.dismiss();

						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				});

		judgeDialog.show();
	}

	/**
	 * Receives the outcome of doPut: what 1 closes the screen and what 0 shows msg.obj as a toast;
	 * the progress dialog is dismissed for every message, and cp is non-null because updateData
	 * creates it before sending.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cp.dismiss();

			if (msg.what == 1) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

			} else if (msg.what == 0) {
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * Checks fields in a fixed order and stops at the first missing one with a toast in the system
	 * language: salutation, home country, home province and city (only for China), then current
	 * country, province and city.
	 */
	private boolean verifyData() {
		if (SalutationType == -1) {
			String text;
			if (LorrelinUtils.systemLunarIsCh(context)) {
				text = "哎呀！称呼为必填项，请输入并提交。";
			} else {
				text = "Oops! SALUTATION is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (world_hukou_country == -1) {
			String text;
			if (LorrelinUtils.systemLunarIsCh(context)) {
				text = "哎呀！国籍为必填项，请输入并提交。";
			} else {
				text = "Oops!  HOEM COUNTRY/REGION is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// Uses the displayed country name rather than nationalityIsChina, so both must agree for
		// the China rule to match the picker gating.
		String countryName = cs_CountryTv.getText().toString();
		if (countryName.contains("中国") || countryName.contains("China")) {
			if (world_hukou_province == -1) {
				String text;
				if (LorrelinUtils.systemLunarIsCh(context)) {
					text = "哎呀！国籍为必填项，请输入并提交。";
				} else {
					text = "Oops!  HOEM COUNTRY/REGION is a  required fileld, please update and submit.";
				}
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				return false;
			}
			
			if (world_hukou_city == -1) {
				String text;
				if (LorrelinUtils.systemLunarIsCh(context)) {
					text = "哎呀！国籍为必填项，请输入并提交。";
				} else {
					text = "Oops!  HOEM COUNTRY/REGION is a  required fileld, please update and submit.";
				}
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		// All three current-location ids are required whatever the country.
		if (world_country == -1) {
			String text;
			if (LorrelinUtils.systemLunarIsCh(context)) {
				text = "哎呀！当前位置为必填项，请输入并提交。";
			} else {
				text = "Oops!  CURRENT LOCATION is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (world_province == -1) {
			String text;
			if (LorrelinUtils.systemLunarIsCh(context)) {
				text = "哎呀！当前位置为必填项，请输入并提交。";
			} else {
				text = "Oops!  CURRENT LOCATION is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (world_city == -1) {
			String text;
			if (LorrelinUtils.systemLunarIsCh(context)) {
				text = "哎呀！当前位置为必填项，请输入并提交。";
			} else {
				text = "Oops!  CURRENT LOCATION is a  required fileld, please update and submit.";
			}
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}

	/**
	 * Builds the form map from the current field state and sends it as a PUT; the response goes to
	 * updateHandler.
	 */
	private void updateData() {
		httpEntrust = new HttpEntrustHelper(context);

		cp = new CircleProgress(context);
		cp.show();

		HashMap<String, String> urlKeys = new HashMap<String, String>();
		
		if (SalutationType > -1) {
			// SalutationType indexes both the localized salutationTypes(context) shown to the user
			// and LorrelinUtils.salutation_types sent to the server, so the two arrays must keep the
			// same order.
			urlKeys.put("salutation", LorrelinUtils.salutation_types[SalutationType]);
		}

		// Ids are sent as decimal strings, e.g. world_hukou_country 5 becomes "5".
		urlKeys.put("world_hukou_country", "" + world_hukou_country);
		urlKeys.put("world_hukou_province", "" + world_hukou_province);
		urlKeys.put("world_hukou_city", "" + world_hukou_city);

		urlKeys.put("world_country", "" + world_country);
		urlKeys.put("world_province", "" + world_province);
		urlKeys.put("world_city", "" + world_city);
		
		urlKeys.put("current_address", addressTv.getText().toString()); 
		urlKeys.put("address2", addressTv2.getText().toString()); 
		
		// The salary is sent as typed, so an empty field is sent as an empty string.
		urlKeys.put("expected_salary", salaryTv.getText().toString());
		// The statement is prefixed with one space, so an empty statement is sent as " ".
		urlKeys.put("personal_statement", " " + statementTv.getText().toString());
		
		// Empty chat-tool and social-network objects are left out of the request.
		if (chatTools != null && chatTools.length() > 0) {
			urlKeys.put("chat_tools", chatTools.toString());
		}
		
		if (socialNetwork != null && socialNetwork.length() > 0) {
			urlKeys.put("social_net_works", socialNetwork.toString());
		}

		httpEntrust.doPut("candidate/update-personal-profile/", updateHandler, urlKeys);
	}

	/**
	 * Applies the result of the last picker each time this screen returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Pickers opened with startActivity report back through the static
		// LorrelinUtils.result_code, result_name and result_id, not through onActivityResult. The
		// code is reset to 0 before the result is used, so a later resume without a new pick does
		// not apply the same result again.
		if (LorrelinUtils.result_code == 1) {
			LorrelinUtils.result_code = 0;
			String result_name = LorrelinUtils.result_name;
			int result_id = LorrelinUtils.result_id;
			
			// Dispatches on the requestCode field, so the result is written to the field of the
			// last picker opened.
			switch (requestCode) {
			case 1:
				// Picking a new home country recomputes nationalityIsChina and switches the
				// province and city arrows and hints between the enabled and disabled look.
				if (result_name.contains("中国") || result_name.contains("China")) {
					nationalityIsChina = true;
					
					ppView.findViewById(R.id.province_arrow).setBackgroundResource(R.drawable.icon_arrow_right);
					ppView.findViewById(R.id.city_arrow).setBackgroundResource(R.drawable.icon_arrow_right);
					
					cs_ProvinceTv.setHintTextColor(getResources().getColor(R.color.oranges));
					cs_CityTv.setHintTextColor(getResources().getColor(R.color.oranges));
				} else {
					nationalityIsChina = false;
					
					ppView.findViewById(R.id.province_arrow).setBackgroundResource(R.drawable.icon_intro);
					ppView.findViewById(R.id.city_arrow).setBackgroundResource(R.drawable.icon_intro);
					
					cs_ProvinceTv.setHintTextColor(getResources().getColor(R.color.black75PercentColor));
					cs_CityTv.setHintTextColor(getResources().getColor(R.color.black75PercentColor));
				}
				
				world_hukou_country = result_id;
				cs_CountryTv.setText(result_name);
				
				// Rebuilds the home province map from the chosen country's children; if no country
				// matches, the previous provinces stay.
				for (int i = 0; i < Locations.size(); i++) {
					Location obj = Locations.get(i);
					if (result_id == obj.id) {
						provincesArray = obj.children;
						provinces = LorrelinUtils.metaJsonArrayToMap(context, provincesArray);
						break;
					}
				}
				
				// A new home country clears province and city, so they must be picked again before
				// verifyData passes (when the country is China).
				world_hukou_province = -1;
				cs_ProvinceTv.setText("");
				
				world_hukou_city = -1;
				cs_CityTv.setText("");
				break;
				
			case 2:
				world_hukou_province = result_id;
				cs_ProvinceTv.setText(result_name);
			
				// The map is cleared before the lookup so a province with no match leaves no
				// cities from the previous province.
				citiesMap.clear();
				for (int i = 0; i < provincesArray.size(); i++) {
					Location obj = provincesArray.get(i);
					if (world_hukou_province == obj.id) {
						citiesMap = LorrelinUtils.metaJsonArrayToMap(context, obj.children);
					}
				}
				
				// A new home province clears the home city.
				world_hukou_city = -1;
				cs_CityTv.setText("");
				break;
				
			case 3:
				cs_CityTv.setText(result_name);
				world_hukou_city = result_id;
				break;
				
			// Mirror of case 1 for the current chain, but without any nationality handling.
			case 4:
				cl_CountryTv.setText(result_name);
				world_country = result_id;
				for (int i = 0; i < Locations.size(); i++) {
					Location obj = Locations.get(i);
					if (result_id == obj.id) {
						provincesArray2 = obj.children;
						provinces2 = LorrelinUtils.metaJsonArrayToMap(context, provincesArray2);
						break;
					}
				}
				
				world_province = -1;
				cl_ProvinceTv.setText("");
				
				world_city = -1;
				cl_CityTv.setText("");
				break;
				
			case 5:
				cl_ProvinceTv.setText(result_name);
				world_province = result_id;
				// Cleared first for the same reason as in case 2.
				citiesMap2.clear();
				for (int i = 0; i < provincesArray2.size(); i++) {
					Location obj = provincesArray2.get(i);
					if (world_province == obj.id) {
						citiesMap2 = LorrelinUtils.metaJsonArrayToMap(context, obj.children);
					}
				}
				
				// A new current province clears the current city.
				world_city = -1;
				cl_CityTv.setText("");
				break;
				
			case 6:
				cl_CityTv.setText(result_name);
				world_city = result_id;
				break;
				
			// Address lookups only set text; no location ids change.
			case 7:
				addressTv.setText(LorrelinUtils.addressName);
				break;
				
			case 8:
				addressTv2.setText(LorrelinUtils.addressName);
				break;
			}
		}
	}

	/**
	 * Only RESULT_OK replies are used: code 100 is treated as chat tools and any other code as
	 * social networks. A returned empty object replaces the field without changing the label, and
	 * it is then left out on save.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if(requestCode == 100) {
				// 聊天工具
				try {
					// The returned string replaces chatTools as a whole; a non-empty result
					// updates the label with the first entry, as in initData.
					chatTools = new JSONObject(data.getStringExtra("chat_tools"));
					if (chatTools.length() > 0) {
						String key = (String) chatTools.keys().next();
						JSONArray array = chatTools.optJSONArray(key);
						
						String constant = LorrelinUtils.getChatTool(context, key);
						
						chatTv.setText(constant + "：" + array.optString(0));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} else {
				// 社会网络
				try {
					// Replaces socialNetwork as a whole and relabels it from its first entry.
					socialNetwork = new JSONObject(data.getStringExtra("social_networks"));
					if (socialNetwork.length() > 0) {
						String key = (String) socialNetwork.keys().next();
						JSONArray array = socialNetwork.optJSONArray(key);
						
						String constant = LorrelinUtils.getSocial(context, key);
						
						networksTv.setText(constant + "：" + array.optString(0));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

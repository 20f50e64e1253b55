/*
 * Runs a three-page form for creating or editing a company profile and sends it to the server with
 * LorrelinConnectionMananger.createCompany. The three page views sit in a ViewPager that is kept
 * in step with a RadioGroup, and the title-bar button checks the form with verifyData, whose
 * checks add up page by page, then saves it with updateData; only the last page's submit leaves
 * the screen. Company type and size are picked in list dialogs, while industry, country, province
 * and city are picked in SortListActivity, whose choice comes back through static LorrelinUtils
 * fields that onResume reads and routes by requestCode. Country, province and city cascade: each
 * choice clears the levels below it and picks the only child on its own. The logo and license
 * images go from camera or gallery through a 300x300 crop into requestMap as Base64, and that map
 * is kept and sent again with every later save.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.Adapter.ViewPagerAdapter;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Company;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.sortlistview.SortListActivity;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.BitmapBase64;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.utils.ToastUtil;
import lorrelin.proto.com.utils.TrackUtil;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.CommonDialogView;
import lorrelin.proto.com.view.CreateCompanyOneView;
import lorrelin.proto.com.view.CreateCompanyThreeView;
import lorrelin.proto.com.view.CreateCompanyTowView;
import lorrelin.proto.com.view.DateDialogView;
import lorrelin.proto.com.view.ListDialogView;
import lorrelin.proto.com.view.PickDialogView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("NewApi")
public class CreateCompanyActivity extends BaseActivity {

	/**
	 * Progress indicator shown while edit data is filled in and during the final submit;
	 * intermediate saves never show it.
	 */
	private CircleProgress cp;
	
	private ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;
	
	private CreateCompanyOneView oneView;
	private CreateCompanyTowView towView;
	private CreateCompanyThreeView threeView;
	
	private EditText cnNameTv;
	private EditText enNameTv;
	private TextView companyTypeTv;
	private TextView industryTv;
	private TextView companySizeTv;
	private TextView countryTv;
	private TextView provinceTv;
	private TextView cityTv;
	
	private ImageView logoImg;
	private EditText contactPersonTv;
	private EditText contactPhoneTv;
	
	private EditText enDescriptionTv;
	private EditText cnDescriptionTv;
	
	private EditText licenseNumTv;
	private ImageView attachmentImg;
	
	/**
	 * Replaced by a new dialog each time a type or size picker opens, so item callbacks dismiss
	 * the dialog that is currently open.
	 */
	protected ListDialogView listDialog;
	protected DateDialogView dateDialog;
	/**
	 * Records which SortListActivity picker was opened (1 industry, 2 country, 3 province, 4 city)
	 * so onResume can route the returned choice; the onActivityResult parameter of the same name
	 * hides this field.
	 */
	protected int requestCode;

	private String[] companyTypes;
	/**
	 * Picker selections use -1 for "nothing chosen": verifyData rejects -1, and updateData leaves
	 * the matching key out of the request.
	 */
	private int companyIndex = -1;
	private HashMap<Integer, String> industrysMap;
	protected int industryId = -1;
	protected int compnaySizeIndex = -1;
	/**
	 * Country id to display name, built from location metadata in initData and passed as-is to the
	 * country picker.
	 */
	private HashMap<Integer, String> countrys;
	private List<Location> Locations;
	private HashMap<Integer, String> provinces;
	/**
	 * Location children of the selected country; selectProvince searches it to find the chosen
	 * province's cities.
	 */
	private List<Location> provincesArray;
	private HashMap<Integer, String> citiesMap;
	
	/**
	 * Selected location ids, -1 when unset; picking a country resets province and city to -1, and
	 * picking a province resets city.
	 */
	private int job_country = -1;
	private int job_province = -1;
	private int job_city = -1;
	
	private Button rightBar;
	private RadioGroup pageRg;
	
	private static final int TYPE_LOGO = 0;
	private static final int TYPE_LICENSE = 1;
	/**
	 * Set just before the pick dialog opens and read when the crop result arrives, so one result
	 * handler can tell logo from license; being static, it is shared by every instance of this
	 * activity.
	 */
	private static int photoType;
	
	private CommonDialogView judgeDialog;
	private PickDialogView pickDialog;
	
	private boolean isEdit;
	/**
	 * Guards initData so the form is filled only on the first onResume and a later resume does not
	 * overwrite the user's edits.
	 */
	private boolean isInit;
	/**
	 * Server id passed to createCompany for both create and edit; in create mode it comes from the
	 * first company in the stored user info.
	 */
	private int companyId;
	
	/**
	 * Kept for the life of the activity: text fields are rewritten on each save, but picker and
	 * photo entries, once added, are sent again with every later request.
	 */
	private HashMap<String, String> requestMap = new HashMap<String, String>();
	private boolean isUploadPhoto = false;
	
	private static final int NONE = 0;
	private static final int PHOTO_GRAPH = 1;// 拍照
	/**
	 * Request code for the gallery pick; its result is passed on to the crop screen rather than
	 * used directly.
	 */
	private static final int PHOTO_ZOOM = 2; // 缩放
	private static final int PHOTO_RESOULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";
	

	/**
	 * isEdit must be read before initView because the title depends on it; field data is loaded
	 * later, in the first onResume.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_profile_layout);
        cp = new CircleProgress(context);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        initView();
        TrackUtil.trackEvent("cominfo", "edit");
    }
    

    /**
     * Builds and wires the views only; no values are filled here, so field contents are set by
     * initData after this runs.
     */
    @SuppressWarnings("unchecked")
	public void initView(){
    	TextView titleTv = (TextView) findViewById(R.id.titleTv);
        if(isEdit){
        	titleTv.setText(getResources().getString(R.string.CLIENT_MANAGE_COMPANY_EDIT));
        }else{
        	titleTv.setText(getResources().getString(R.string.CLIENT_MANAGE_COMPANY_CREATE));
        }
        
        View backBtn = findViewById(R.id.left_bar);
        backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dataChangeJudge();
			}
		});
        
        // This first handler only moves to page 2; each page change below installs a new handler
        // for the page then shown.
        rightBar = (Button) findViewById(R.id.right_bar);
        rightBar.setVisibility(View.VISIBLE);
        rightBar.setText(getResources().getString(R.string.NEXT));
        rightBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pageRg.check(R.id.page2);
			}
		});
        
        pageRg = (RadioGroup)findViewById(R.id.pageRG);
        // Shows the third page button, which the shared layout can hide.
        findViewById(R.id.page3).setVisibility(View.VISIBLE);
        // Checking a page button moves the ViewPager, which calls onPageSelected and checks the
        // same button again; the loop stops there because RadioGroup.check does nothing when the
        // id is already checked.
        pageRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.page1:
					viewPager.setCurrentItem(0);
					rightBar.setText(getResources().getString(R.string.NEXT));
					rightBar.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Page one checks only its own fields (step 0), saves without a
							// spinner, and moves on.
							if(verifyData(0)){
								updateData(false);
								pageRg.check(R.id.page2);
							}
						}
					});
					break;
				case R.id.page2:
					viewPager.setCurrentItem(1);
					rightBar.setText(getResources().getString(R.string.NEXT));
					rightBar.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if(verifyData(1)){
								updateData(false);
								pageRg.check(R.id.page3);
							}
						}
					});
					break;
				case R.id.page3:
					viewPager.setCurrentItem(2);
					rightBar.setText(getResources().getString(R.string.submit));
					rightBar.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Step 2 runs every check on all three pages; updateData(true) shows
							// progress and leaves the screen on success.
							if(verifyData(2)){
								updateData(true);
							}
						}
					});
					break;
				}
			}
		});
        
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        oneView = new CreateCompanyOneView(context);
        towView = new CreateCompanyTowView(context);
        threeView = new CreateCompanyThreeView(context);
        
        ArrayList<View> list = new ArrayList<View>();
        list.add(oneView);
        list.add(towView);
        list.add(threeView);
        
        pagerAdapter = new ViewPagerAdapter(list);
       
        viewPager.setAdapter(pagerAdapter);
        
        // A swipe to page 2 or 3 saves the form without calling verifyData, so unselected pickers
        // are simply left out of the request.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			public void onPageSelected(int position) {
				switch(position){
				case 0:
					pageRg.check(R.id.page1);
					break;
				case 1:
					updateData(false);
					pageRg.check(R.id.page2);
					break;
				case 2:
					updateData(false);
					pageRg.check(R.id.page3);
					break;
				}
				// Runs on every page change so a keyboard opened on one page does not cover the
				// next.
				hideSoftKeyboard(viewPager);
			}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			public void onPageScrollStateChanged(int state) {
			}
		});
        
        cnNameTv = (EditText)oneView.findViewById(R.id.chinese_name);
        enNameTv = (EditText)oneView.findViewById(R.id.english_name);
        
        // Display names indexed by companyIndex; updateData converts the index to a server key
        // with getCompanyTypeKey.
        companyTypes = LorrelinUtils.getCompanyTypes(context);
        companyTypeTv = (TextView) oneView.findViewById(R.id.company_type);
        companyTypeTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The current index is passed in so the dialog can mark the existing choice; -1
				// means none.
				listDialog = new ListDialogView(context,companyTypes, companyIndex, new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						companyIndex = position;
						companyTypeTv.setText(companyTypes[position]);
						listDialog.dismiss();
					}
				});
				listDialog.show();
			}
		});
        
        // Industry metadata is read from the application object store and turned into an
        // id-to-name map for the picker.
        List<Location>industrys = (List<Location>) LorrelinApplication.getObject("KEY_META_INDUSTRY");
        industrysMap = LorrelinUtils.metaJsonArrayToMap(context, industrys);
        industryTv = (TextView) oneView.findViewById(R.id.industry_type);
        industryTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Started without a result code; the choice comes back through
				// LorrelinUtils.result_* and is applied in onResume, using requestCode 1 to route
				// it.
				Intent intent = new Intent(context, SortListActivity.class);
				intent.putExtra("data", industrysMap);
				intent.putExtra("title", getResources().getString(R.string.INDUSTRY));
				requestCode = 1;
				startActivity(intent);
				
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
        
        companySizeTv = (TextView) oneView.findViewById(R.id.empolyee_size);
        companySizeTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listDialog = new ListDialogView(context, LorrelinUtils.companySizeValue,compnaySizeIndex,new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						compnaySizeIndex = position;
						companySizeTv.setText(LorrelinUtils.companySizeValue[position]);
						listDialog.dismiss();
					}
				});
				listDialog.show();
			}
		});
        
        countryTv = (TextView) oneView.findViewById(R.id.cs_country_et);
        countryTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, SortListActivity.class);
				intent.putExtra("data", countrys);
				intent.putExtra("title", getResources().getString(R.string.COUNTRY));
				requestCode = 2;
				startActivity(intent);
				
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
        
        provinceTv = (TextView) oneView.findViewById(R.id.cs_province_et);
        provinceTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The province picker does nothing until a country is chosen, since provinces is
				// only filled from a country's children.
				if(job_country == -1) return;
				Intent intent = new Intent(context, SortListActivity.class);
				intent.putExtra("data", provinces);
				intent.putExtra("title", getResources().getString(R.string.PROVINCE));
				requestCode = 3;
				startActivity(intent);
				
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
        
        cityTv = (TextView) oneView.findViewById(R.id.cs_city_et);
        cityTv.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Likewise the city picker waits for a province.
        		if(job_province == -1) return;
        		Intent intent = new Intent(context, SortListActivity.class);
				intent.putExtra("data", citiesMap);
				intent.putExtra("title", getResources().getString(R.string.CITY));
				requestCode = 4;
				startActivity(intent);
				
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
        
        oneView.findViewById(R.id.logo_tv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tells the crop result handler to treat the next image as the logo.
				photoType = TYPE_LOGO;
				popPickDialog();
			}
		});
        logoImg = (ImageView) oneView.findViewById(R.id.logo_img);
        contactPersonTv = (EditText)oneView.findViewById(R.id.contact_person);
        contactPhoneTv = (EditText)oneView.findViewById(R.id.contact_phone);
        
       
       cnDescriptionTv = (EditText)towView.findViewById(R.id.CN_content_et);
       enDescriptionTv = (EditText)towView.findViewById(R.id.EH_content_et);
       
       licenseNumTv = (EditText)threeView.findViewById(R.id.license_number);
       
       threeView.findViewById(R.id.attachment).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Marks the next cropped image as the license attachment.
				photoType = TYPE_LICENSE;
				popPickDialog();
			}
		});
       attachmentImg = (ImageView) threeView.findViewById(R.id.attachment_img);
    }
    

	/**
	 * One watcher shared by every field; any text change marks the form as changed so leaving asks
	 * for confirmation.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			isChanged = true;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};
  
    
    /**
     * The watcher is added only at the end of initData in edit mode, so text filled in from saved
     * data does not count as a change.
     */
    private void notifiyChanged(TextView tv){
    	tv.addTextChangedListener(mTextWatcher);
    }
    
    /**
     * Also set by any onActivityResult, cancelled ones included.
     */
    private boolean isChanged = false;
   
	/**
	 * With no changes, it closes at once with the right-slide animation; otherwise the first
	 * dialog button closes without saving and the second only dismisses the dialog.
	 */
	private void dataChangeJudge(){
		if(!isChanged){
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return;
		}
		
		judgeDialog = new CommonDialogView(context, null,getResources().getString(R.string.BACK_TIP), new View.OnClickListener() {
			public void onClick(View v) {
				judgeDialog.dismiss();
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				judgeDialog.dismiss();
			}
		});
		judgeDialog.show();
	}
    
    /**
     * Builds the country map and empty province and city maps, then fills the form from one of two
     * sources. Create mode takes the id and English name from the first stored company and returns
     * before any watchers are added. Edit mode reads the Company passed as the "data" extra.
     */
    @SuppressWarnings("unchecked")
	private void initData(){
    	
    	Locations = (List<Location>) LorrelinApplication.getObject("KEY_META_LOCATION");
    	countrys = LorrelinUtils.metaJsonArrayToMap(context, Locations);
    	citiesMap = new HashMap<Integer, String>();
    	provinces = new HashMap<Integer, String>();
    	if(!isEdit){
    		UserInfo me = (UserInfo) LorrelinApplication.getObject("KEY_USERINFO");
        	List<Company> companys = me.companies;
        	companyId = companys.get(0).id;
        	enNameTv.setText(companys.get(0).name);
        	return;
    	}
    	
    	cp.show();
    	
    	Company data = (Company) getIntent().getSerializableExtra("data");
    	companyId = data.id;
    	cnNameTv.setText(data.cn_name);
    	enNameTv.setText(data.name);
    	
    	// getCompanySizeIndex maps the stored size to a list position; -1 leaves the field blank.
    	compnaySizeIndex = LorrelinUtils.getCompanySizeIndex(data.size);
    	if(compnaySizeIndex > -1)
    		companySizeTv.setText(LorrelinUtils.companySizeValue[compnaySizeIndex]);
    	
    	int type = data.type;
    	// Same lookup for the company type: the stored type key is turned into a list position.
    	companyIndex = LorrelinUtils.getCompanyTypeIndex(context, type);
    	if(companyIndex > -1)
    		companyTypeTv.setText(companyTypes[companyIndex]);
    	
    	// The stored id is used directly; the label is looked up in the industry map.
    	industryId = data.primary_industry;
    	if(industryId > -1)
    		industryTv.setText(industrysMap.get(industryId));

    	job_country = data.world_country;
    	job_province = data.world_province;
    	job_city = data.world_city;
    	// Finds the saved country in the metadata, fills provinces from its children in the system
    	// language, and for the saved province builds citiesMap and sets the city label. Example:
    	// country 5 with provinces 10 and 11 and saved province 11 gives provinces {10, 11} and
    	// cities from province 11's children.
    	for (int i = 0; i < Locations.size(); i++) {
			Location location = Locations.get(i);
			int locationId = location.id;
			String countryName = location.text;
			if(LorrelinUtils.systemLunarIsCh(context)){
				countryName = location.cn_text;
			}
			
			if(job_country == locationId){
				countryTv.setText(countryName);
				provincesArray = location.children;
				for (int j = 0; j < provincesArray.size(); j++) {
					Location loaProvince = provincesArray.get(j);
					int provinceId = loaProvince.id;
					String provinceName = loaProvince.cn_text;
					if(LorrelinUtils.systemLunarIsCh(context)){
						provinceName = loaProvince.cn_text;
					}else{
						provinceName = loaProvince.text;
					}
					provinces.put(provinceId, provinceName);
					if(job_province == provinceId){
						provinceTv.setText(provinceName);
						citiesMap = LorrelinUtils.metaJsonArrayToMap(context, loaProvince.children);
						cityTv.setText(citiesMap.get(job_city));
					}
				}
			}
		}
    	
    	// The stored logo path is appended to the server base address and loaded by ImageLoader in
    	// the background.
    	ImageLoader.getInstance().displayImage("https://www.company.example/"+data.logo, logoImg);
    	
    	contactPersonTv.setText(data.contact_name);
    	contactPhoneTv.setText(data.contact_mobile);
    	
    	// Descriptions are stored as HTML; Html.fromHtml then toString keeps only the text and
    	// drops the markup.
    	cnDescriptionTv.setText(Html.fromHtml(data.cn_description).toString());
    	enDescriptionTv.setText(Html.fromHtml(data.description).toString());
    	licenseNumTv.setText(data.license_number);
    	ImageLoader.getInstance().displayImage("https://www.company.example/"+data.license_photo, attachmentImg);
    	// A non-empty stored license photo counts as already uploaded.
    	if(!"".equals(data.license_photo))
    		isUploadPhoto = true;
    	
    	// Dismissed once the fields are filled, which happens synchronously; the image loads may
    	// still be running.
    	cp.dismiss();
    	  
    	notifiyChanged(contactPersonTv);
        notifiyChanged(contactPhoneTv);
        notifiyChanged(cnDescriptionTv);
        notifiyChanged(enDescriptionTv);
        notifiyChanged(licenseNumTv);
        notifiyChanged(contactPersonTv);
        notifiyChanged(cnNameTv);
        notifiyChanged(enNameTv);
        notifiyChanged(companySizeTv);
        notifiyChanged(companyTypeTv);
        notifiyChanged(industryTv);
        notifiyChanged(contactPersonTv);
        notifiyChanged(contactPhoneTv);
    }
 
	
	/**
	 * Offers camera or gallery. The camera writes to temp.jpg in the external storage root under
	 * PHOTO_GRAPH, and the gallery returns a content Uri under PHOTO_ZOOM; both go on to
	 * startPhotoZoom from onActivityResult.
	 */
	private void popPickDialog(){
		pickDialog = new PickDialogView(context,new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));	    
				startActivityForResult(intent, PHOTO_GRAPH);
				pickDialog.dismiss();
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent1 = new Intent(Intent.ACTION_PICK,null); 
			    intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED); 
			    startActivityForResult(intent1, PHOTO_ZOOM); 
				pickDialog.dismiss();
			}
		});
		pickDialog.show();
	}
	
	/**
	 * Checks fields in page order and stops at the first missing one, showing a toast in Chinese
	 * when the system language is Chinese and in English otherwise. The step value adds checks: 0
	 * covers page one, 1 also needs a description in either language, and 2 also needs the license
	 * number. On success it copies a lone description into the empty one; for example, English "We
	 * build" with Chinese empty sets the Chinese field to "We build".
	 */
	private boolean verifyData(int step){
		if(cnNameTv.getText().toString().equals("")){
			String message = "Oops!  CHINESE COMPANY NAME is a  required fileld, please update and submit.";
			if(LorrelinUtils.systemLunarIsCh(context)){
				message = "哎呀！公司中文名字为必填项，请输入并提交。";
			}
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			return false;
		}
		if(enNameTv.getText().toString().equals("")){
			String message = "Oops!  ENGLISH COMPANY NAME is a  required fileld, please update and submit.";
			if(LorrelinUtils.systemLunarIsCh(context)){
				message = "哎呀！公司英文名字为必填项，请输入并提交。";
			}
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(companyIndex == -1){
			String message = "Oops!  COMPANY TYPE is a  required fileld, please update and submit.";
			if(LorrelinUtils.systemLunarIsCh(context)){
				message = "哎呀！企业性质为必填项，请输入并提交。";
			}
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(industryId == -1){
			String message = "Oops!  INDUSTRY is a  required fileld, please update and submit.";
			if(LorrelinUtils.systemLunarIsCh(context)){
				message = "哎呀！行业类别为必填项，请输入并提交。";
			}
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(compnaySizeIndex == -1){
			String message = "Oops!  EMPLOYEE SIZE is a  required fileld, please update and submit.";
			if(LorrelinUtils.systemLunarIsCh(context)){
				message = "哎呀！雇员规模为必填项，请输入并提交。";
			}
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(job_country == -1){
			String message = "Oops!  COUNTRY is a  required fileld, please update and submit.";
			if(LorrelinUtils.systemLunarIsCh(context)){
				message = "哎呀！国家为必填项，请输入并提交。";
			}
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(job_province == -1){
			String message = "Oops!  PROVINCE is a  required fileld, please update and submit.";
			if(LorrelinUtils.systemLunarIsCh(context)){
				message = "哎呀！省份为必填项，请输入并提交。";
			}
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(job_city == -1){
			String message = "Oops!  CITY is a  required fileld, please update and submit.";
			if(LorrelinUtils.systemLunarIsCh(context)){
				message = "哎呀！城市为必填项，请输入并提交。";
			}
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(contactPersonTv.getText().toString().equals("")){
			String message = "Oops!  CONTACT PERSON NAME is a  required fileld, please update and submit.";
			if(LorrelinUtils.systemLunarIsCh(context)){
				message = "哎呀！联系人为必填项，请输入并提交。";
			}
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(contactPhoneTv.getText().toString().trim().equals("")){
			String message = "Oops! CONTACT PERSON MOBILE NUMBER is a  required fileld, please update and submit.";
			if(LorrelinUtils.systemLunarIsCh(context)){
				message = "哎呀！联系人手机号码为必填项，请输入并提交。";
			}
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(step >=1){
			if(StrUtils.isEmpty(enDescriptionTv.getText().toString().trim()) && StrUtils.isEmpty(cnDescriptionTv.getText().toString().trim())){
				String message = "Oops! Please check your information in the COMPANY DESCRIPTION field, and re-enter.";
				if(LorrelinUtils.systemLunarIsCh(context)){
					message = "哎呀！公司描述为必填项，请输入并提交。";
				}
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if(step >=2){
			if(StrUtils.isEmpty(licenseNumTv.getText().toString().trim())){
				String message = "Oops! LICENSE NUMBER is a required field, please update and submit.";
				if(LorrelinUtils.systemLunarIsCh(context)){
					message = "哎呀！营业执照编码为必填项，请输入并提交。";
				}
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		// This setText also fires the change watcher in edit mode, so passing validation can mark
		// the form as changed.
		if(StrUtils.isEmpty(cnDescriptionTv.getText().toString()) && !StrUtils.isEmpty(enDescriptionTv.getText().toString())){
			cnDescriptionTv.setText(enDescriptionTv.getText().toString());
		}else if(!StrUtils.isEmpty(cnDescriptionTv.getText().toString()) && StrUtils.isEmpty(enDescriptionTv.getText().toString())){
			enDescriptionTv.setText(cnDescriptionTv.getText().toString());
		}
		return true;
	}
	
	
	/**
	 * Puts the current field values into requestMap and posts it. Picker keys are added only when
	 * chosen, so an unchosen value is left out rather than sent as -1. With isFinish false the
	 * save runs quietly and failures are ignored; with isFinish true it shows progress, reports
	 * errors, and opens CompanyViewActivity on success.
	 */
	private void updateData(final boolean isFinish){
		if(isFinish)
			cp.show();
		requestMap.put("public", "1");
		requestMap.put("name",  enNameTv.getText().toString());
		requestMap.put("cn_name",  cnNameTv.getText().toString());
	    if(companyIndex >-1){
	    	// The type index and size index are turned into server keys; companySizeKey runs
	    	// parallel to companySizeValue.
	    	requestMap.put("type",  ""+LorrelinUtils.getCompanyTypeKey(context, companyIndex));
	    }
	    if(industryId > -1){
	    	requestMap.put("primary_industry",  ""+industryId);
	    }
	    if(compnaySizeIndex > -1){
	    	requestMap.put("size",  ""+LorrelinUtils.companySizeKey[compnaySizeIndex]);
	    }
	    if(job_country > -1){
	    	requestMap.put("world_country",  ""+job_country);
	    }
	    if(job_province > -1){
	    	requestMap.put("world_province",  ""+job_province);
	    }
	    if(job_city > -1){
	    	requestMap.put("world_city",  ""+job_city);
	    }
	    requestMap.put("contact_name",  contactPersonTv.getText().toString());
	    requestMap.put("contact_mobile",  contactPhoneTv.getText().toString());
	    String enDescription = enDescriptionTv.getText().toString();
	    String cnDescription = cnDescriptionTv.getText().toString();
	    // Mirrors the description here as well, because swipe saves reach this method without
	    // verifyData.
	    if(enDescription.equals("") && !cnDescription.equals("")){
	    	enDescription = cnDescription;
	    }else if(!enDescription.equals("") && cnDescription.equals("")){
	    	cnDescription = enDescription;
	    }
	    requestMap.put("description",  enDescription);
	    requestMap.put("cn_description",  cnDescription);
	    requestMap.put("license_number",  licenseNumTv.getText().toString());
		
		LorrelinConnectionMananger.createCompany(companyId,requestMap, new GsonHttpResponseHandler(null){
			@Override
			public void onSuccess(int statusCode, Header[] headers, HttpResponse response) {
				super.onSuccess(statusCode, headers, response);
				cp.dismiss();
				TrackUtil.trackEvent("cominfo", "edit_submit");
				// The first stored company's names are updated to match what was sent, then saved
				// back under the same key.
				UserInfo me = (UserInfo) LorrelinApplication.getObject("KEY_USERINFO");
				me.companies.get(0).cn_name = cnNameTv.getText().toString();
				me.companies.get(0).name = enNameTv.getText().toString();
				LorrelinApplication.save("KEY_USERINFO", me);
				// In create mode this message appears after every successful save, including the
				// quiet page-change saves.
				if(!isEdit){
					String message = "Thanks! Your application has been submitted. Now you can create a new open position in the \"job management\" section. When your account is approved, your open position will be automatically published.";
					if(LorrelinUtils.systemLunarIsCh(context)){
						message = "非常感谢！您的申请已经提交。现在你可以在职位管理中创建一个新的职位。当您的账号通过审核后，您的职位信息将自动发布。";
					}
					ToastUtil.showMessage(message);
				}
					
				
				if(isFinish){
					Intent i = new Intent(CreateCompanyActivity.this, CompanyViewActivity.class);
					// REORDER_TO_FRONT brings an existing CompanyViewActivity in the task forward
					// instead of starting another copy.
					i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(i);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, HttpResponse response) {
				super.onFailure(statusCode, headers, throwable, response);
				// Only the final submit showed progress, so only it dismisses progress and shows
				// the error.
				if(isFinish){
					cp.dismiss();
					globalErrorHandler(response);
				}
			}
		});
	}
	   

    /**
     * Photo flow: a camera result crops temp.jpg, a gallery result crops the returned Uri, and a
     * crop result stores the bitmap. For the crop result the bytes are Base64-encoded into
     * requestMap under logo_* or license_*, chosen by photoType, together with the byte count, and
     * are sent with the next updateData.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        isChanged = true;
		// resultCode 0 matches Activity.RESULT_CANCELED, so a cancelled camera, gallery or crop
		// screen stops here after isChanged has already been set.
		if (resultCode == NONE)  
            return; 
        // This comes before the null check because a camera told to write to a file may return no
        // Intent.
        if (requestCode == PHOTO_GRAPH) {
            startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/temp.jpg")));
        }  
        if (data == null)  return; 
        // 读取相册缩放图片  
        if (requestCode == PHOTO_ZOOM) {  
            startPhotoZoom(data.getData());  
        }
        if (requestCode == PHOTO_RESOULT) {
            // 处理结果  
            Bundle extras = data.getExtras();  
            if (extras != null) {
            	Bitmap b = extras.getParcelable("data");  
                // The size entry is the length of this byte array, taken before Base64 encoding.
                byte[] bts = BitmapBase64.bitmapToBytes(b);
                if(photoType == TYPE_LOGO){
                	logoImg.setImageBitmap(b);
                	requestMap.put("logo_name",  "logo.jpg");
                	requestMap.put("logo",  Base64.encodeToString(bts, Base64.DEFAULT));
                	requestMap.put("logo_size",  bts.length+"");
                }else if(photoType == TYPE_LICENSE){
                	attachmentImg.setImageBitmap(b);
                	requestMap.put("license_name",  "license.jpg");
                	requestMap.put("license",  Base64.encodeToString(bts, Base64.DEFAULT));
                	requestMap.put("license_size",  bts.length+"");
                }
                isUploadPhoto = true;
            }  
        }  
        super.onActivityResult(requestCode, resultCode, data);  
    }
    
    
    /**
     * Asks a crop activity for a square 300x300 result, with return-data set so the bitmap comes
     * back in the "data" extra that the PHOTO_RESOULT branch reads.
     */
    public void startPhotoZoom(Uri uri) {  
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);  
        intent.putExtra("crop", "true");  
        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        // outputX outputY 是裁剪图片宽高  
        intent.putExtra("outputX", 300);  
        intent.putExtra("outputY", 300);  
        intent.putExtra("return-data", true);  
        startActivityForResult(intent, PHOTO_RESOULT);  
    }
    
    /**
     * Sets the country, rebuilds provinces from that country's children, and clears province and
     * city. When exactly one province exists it selects that province, which can in turn select a
     * lone city.
     */
    private void selectCountry(int id,String name){
    	job_country = id;
		countryTv.setText(name);
		for (int i = 0; i < Locations.size(); i++) {
			Location location = Locations.get(i);
			int locationId = location.id;
			if(job_country == locationId){
				provincesArray = location.children;
				provinces = LorrelinUtils.metaJsonArrayToMap(context, provincesArray);
				break;
			}
		}
		
		job_province = -1;
		provinceTv.setText("");
		job_city = -1;
		cityTv.setText("");
		if(provinces.size() ==1){
			if(LorrelinUtils.systemLunarIsCh(context))
				selectProvince(provincesArray.get(0).id, provincesArray.get(0).cn_text);
			else
				selectProvince(provincesArray.get(0).id, provincesArray.get(0).text);
		}
    }
    
    /**
     * Clears the cities, then rebuilds them from the chosen province's children in provincesArray
     * and resets the city. Example: a province whose only child is city 42 sets job_city to 42 and
     * fills in that city's name.
     */
    private void selectProvince(int id,String name){
    	job_province = id;
    	provinceTv.setText(name);
    	citiesMap.clear();
    	
    	Location city = null;
    	for (int i = 0; i < provincesArray.size(); i++) {
    		city = provincesArray.get(i);
			if(job_province == city.id){
				citiesMap = LorrelinUtils.metaJsonArrayToMap(context, city.children);
				break;
			}
		}
		job_city = -1;
		cityTv.setText("");
		if(city != null && citiesMap.size()==1){
			if(LorrelinUtils.systemLunarIsCh(context))
				selectCity(city.children.get(0).id, city.children.get(0).cn_text);
			else
				selectCity(city.children.get(0).id, city.children.get(0).text);
		}
    }
    
    /**
     * The last level, so nothing below it needs to be reset.
     */
    private void selectCity(int id,String name){
    	cityTv.setText(name);
		job_city = id;
    }
    


	/**
	 * initData runs here rather than in onCreate and only once. Each resume then checks for a pick
	 * handed back by SortListActivity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(!isInit){
    		initData();
    		isInit = true;
    	}
		
		// Apply the selection returned from SortListActivity
		if(LorrelinUtils.result_code ==1){
			// Reset before use so a later resume does not apply the same pick again.
			LorrelinUtils.result_code = 0;
			String name = LorrelinUtils.result_name;
			int id = LorrelinUtils.result_id;
			switch(requestCode){
			case 1:
				// initData fills industryId from primary_industry, and updateData sends it unchanged.
				industryId = id;
				industryTv.setText(name);
				break;
			case 2:
				selectCountry(id,name);
				break;
			case 3:
				selectProvince(id,name);
				break;
			case 4:
				selectCity(id,name);
				break;
			}
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the unsaved-change check instead of closing the activity
		// directly, and is consumed. Every other key reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dataChangeJudge();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Hides the keyboard for the window the given view is attached to; flag 0 hides it whether it
	 * was opened explicitly or implicitly.
	 */
	@Override
	public void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}

/*
 * Runs an HR user's main screen. Five fragments declared in the layout are stacked, and a bottom
 * radio group switches between them: each switch hides all five and shows the chosen one in a new
 * transaction. On creation it picks the first tab from the first company's Chinese name, and hides
 * the interview tab when the scheduling permission is missing. It then either runs the version
 * check and unread-notification request or opens company creation. A fetched notification fills an
 * overlay: either an HTML page in a WebView or a share-candidate card whose images are downloaded
 * on background threads and handed back to the UI thread through a Handler.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.NotificationType;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.eventbus.EventBus;
import lorrelin.proto.com.eventbus.HRMainActivityFinishEvent;
import lorrelin.proto.com.model.ShareCandidateNotification;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.model.VO.UnReadNotificationVO;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.utils.TrackUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class HRMainActivity extends Activity {
    /**
     * Matched by exact string against the user's permission list in hasInterviewTabPermission to
     * decide whether the interview tab is shown.
     */
    private static final String PERM_HR_INTERVIEW_SCHEDULING = "PERM_HR_INTERVIEW_SCHEDULING";
    private UserInfo userInfo;
    private Context context;
    private View tipView;
    public FragmentManager fragmentManager;
    /**
     * Replaced on every tab click and committed straight away, so it only ever refers to the most
     * recent tab switch.
     */
    public FragmentTransaction fragmentTransaction;
    /**
     * Index order is 0 search, 1 talent, 2 jobs, 3 manage, 4 interview, and the click handler and
     * onCreate show fragments by these indexes.
     */
    private Fragment[] mFragments;
    public RadioGroup mBottomRg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrmain_view);
        context = this;
        // onCreate reads userInfo.companies without a null check on userInfo, so this object must
        // already be stored before the activity starts.
        userInfo = (UserInfo)LorrelinApplication.getObject("KEY_USERINFO");
        mBottomRg = (RadioGroup) findViewById(R.id.bottomRg);
        tipView = findViewById(R.id.tip_v);
        // fragment
        mFragments = new Fragment[5];
        fragmentManager = getFragmentManager();
        mFragments[0] = fragmentManager.findFragmentById(R.id.fragement_search);
        mFragments[1] = fragmentManager.findFragmentById(R.id.fragement_talent);
        mFragments[2] = fragmentManager.findFragmentById(R.id.fragement_job);
        mFragments[3] = fragmentManager.findFragmentById(R.id.fragement_manage);
        mFragments[4] = fragmentManager.findFragmentById(R.id.fragment_interview);
        // Both close buttons below only hide this overlay; initNotificationData decides which of
        // the two is visible.
        notificationLl = (RelativeLayout)findViewById(R.id.notification_ll);
        normalNotificationLayout = (LinearLayout) findViewById(R.id.normal_notification_layout);
        notificationContentTv = (WebView)findViewById(R.id.notification_content_wv);
        findViewById(R.id.tvNormalClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationLl.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.tvShareCandidateClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationLl.setVisibility(View.GONE);
            }
        });
        // Checks are cleared first so that only the start tab chosen below ends up checked.
        initTabs();
        // All five are hidden in one transaction, and exactly one of the two branches below adds a
        // show and commits it.
        fragmentTransaction = fragmentManager.beginTransaction()
                .hide(mFragments[0]).hide(mFragments[1])
                .hide(mFragments[2]).hide(mFragments[3])
                .hide(mFragments[4]);
        // Defaults for a user with no companies: id -1 is what requestRoles receives in that case.
        String cn_name = null;
        int id = -1;
        if (userInfo.companies != null && userInfo.companies.size()>0){
        	id = userInfo.companies.get(0).id;
            cn_name = userInfo.companies.get(0).cn_name;
        }
        // An empty or null Chinese company name opens the manage tab (index 3); otherwise the jobs
        // tab (index 2) is shown.
        if (StrUtils.isEmpty(cn_name)) {
            fragmentTransaction.show(mFragments[3])
                    .commit();
            RadioButton rbManage = (RadioButton)findViewById(R.id.manage_item);
            rbManage.setChecked(true);
        } else {
            fragmentTransaction.show(mFragments[2])
                    .commit();
            RadioButton jobs_item = (RadioButton) findViewById(R.id.jobs_item);
            jobs_item.setChecked(true);
        }
        // A second transaction is used because the first one has already been committed; without
        // permission both the fragment and its whole tab layout are hidden.
        if (!hasInterviewTabPermission()) {
            fragmentManager.beginTransaction().hide(mFragments[4]).commit();
            findViewById(R.id.interview_management_tab_layout).setVisibility(View.GONE);
        }
        setFragmentIndicator();
        LorrelinUtils.requestRoles(this, id);
        EventBus.getInstance().register(this);
        // Both the Chinese and the plain company name must be non-empty. For example, a company
        // with cn_name set but name empty skips the version check and notification fetch and opens
        // CreateCompanyActivity instead.
        if (userInfo.companies != null && userInfo.companies.size() > 0
                && !StrUtils.isEmpty(userInfo.companies.get(0).cn_name) && !StrUtils.isEmpty(userInfo.companies.get(0).name)){
        	versionCheck();
        	getUnReadNotification();   
        }else{
        	Intent intent = new Intent(this,CreateCompanyActivity.class);
        	startActivity(intent);
        	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * The response body is kept in the data field before rendering, because initNotificationData
     * reads the field rather than a parameter. On failure only the base handler runs, so the
     * overlay stays as it was.
     */
    public void getUnReadNotification() {
        LorrelinConnectionMananger.getUnReadNotification(new GsonHttpResponseHandler<UnReadNotificationVO>(UnReadNotificationVO.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, HttpResponse<UnReadNotificationVO> response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null && response.data != null) {
                    data = response.data;
                    initNotificationData();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, HttpResponse<UnReadNotificationVO> errorResponse) {
                super.onFailure(statusCode, headers, error, errorResponse);
            }
        });
    }

    private void initNotificationData() {
        shareCandidateLayout = (RelativeLayout) findViewById(R.id.share_candidate_layout);
        headerImgView = (ImageView) findViewById(R.id.header_img);
        footerImgView = (ImageView) findViewById(R.id.footer_img);
        bodyTitleTv = (TextView) findViewById(R.id.body_title);
        bodyContentTv = (TextView) findViewById(R.id.body_content);
        bodyFooterTv = (TextView) findViewById(R.id.body_footer);
        hrNameTv = (TextView) findViewById(R.id.hr_name);
        // Returning true consumes every touch that reaches the card itself, so taps on its empty
        // areas do not fall through to the screen underneath.
        shareCandidateLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Only status 1 shows anything. Any other status hides the overlay, while status 1 with a
        // type matching neither code leaves the overlay unchanged.
        if (data != null && data.status == 1) {
            if(data.type == NotificationType.TYPE_NORMAL.getCode()){
                notificationLl.setVisibility(View.VISIBLE);
                normalNotificationLayout.setVisibility(View.VISIBLE);
                shareCandidateLayout.setVisibility(View.GONE);
                findViewById(R.id.tvNormalClose).setVisibility(View.VISIBLE);
                findViewById(R.id.tvShareCandidateClose).setVisibility(View.GONE);
                // detail_page is treated as an HTML document with an empty base URL and no history
                // URL.
                notificationContentTv.loadDataWithBaseURL("", data.detail_page, "text/html" , "utf-8", "");
            }else if(data.type == NotificationType.TYPE_SHARE_CANDIDATE.getCode()){
                notificationLl.setVisibility(View.VISIBLE);
                normalNotificationLayout.setVisibility(View.GONE);
                shareCandidateLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.tvNormalClose).setVisibility(View.GONE);
                findViewById(R.id.tvShareCandidateClose).setVisibility(View.VISIBLE);
                // For this type, the same detail_page field holds JSON, which is parsed into the
                // share-candidate model.
                showDetail(new Gson().fromJson(data.detail_page, ShareCandidateNotification.class));
            }
        } else {
            notificationLl.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no finish event is delivered to an activity that
        // is being destroyed.
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onHRMainActivityFinishEvent(HRMainActivityFinishEvent event){
    	finish();
    }

	/**
     * 设置底部标签的点击监听
     */
    private void setFragmentIndicator() {
    	// All five buttons share the single listener built below, which dispatches on the clicked
    	// view's id.
    	final RadioButton searchItem = (RadioButton) findViewById(R.id.search_item);
    	final RadioButton talentItem = (RadioButton) findViewById(R.id.talent_item);
    	final RadioButton jobsItem = (RadioButton) findViewById(R.id.jobs_item);
    	final RadioButton manageItem = (RadioButton) findViewById(R.id.manage_item);
    	final RadioButton interviewItem = (RadioButton) findViewById(R.id.interview_management_item);
    	
    	View.OnClickListener click = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Every click resets all checks and hides all five fragments before the switch
				 // shows one. A view id outside the five cases leaves this new transaction
				 // uncommitted, so nothing changes on screen.
				 initTabs();
				 fragmentTransaction = fragmentManager.beginTransaction()
		                    .hide(mFragments[0]).hide(mFragments[1])
		                    .hide(mFragments[2]).hide(mFragments[3])
		                    .hide(mFragments[4]);
				switch(v.getId()){
				case R.id.search_item:
					searchItem.setChecked(true);
					fragmentTransaction.show(mFragments[0]).commit();
					break;
				case R.id.talent_item:
					talentItem.setChecked(true);
					// The talent tab also records a tracking event on every click, including
					// repeated clicks on the already open tab.
					TrackUtil.trackEvent("talent", "list");
					fragmentTransaction.show(mFragments[1]).commit();
					break;
				case R.id.jobs_item:
					jobsItem.setChecked(true);
					fragmentTransaction.show(mFragments[2]).commit();
					break;
				case R.id.manage_item:
					manageItem.setChecked(true);
					fragmentTransaction.show(mFragments[3]).commit();
					break;
				case R.id.interview_management_item:
					interviewItem.setChecked(true);
					fragmentTransaction.show(mFragments[4]).commit();
					break;
				}
			}
		};
    	
    	searchItem.setOnClickListener(click);
    	jobsItem.setOnClickListener(click);
    	manageItem.setOnClickListener(click);
    	talentItem.setOnClickListener(click);
    	interviewItem.setOnClickListener(click);
    }

    private void initTabs(){
        RadioButton searchItem = (RadioButton) findViewById(R.id.search_item);
    	RadioButton interviewItem = (RadioButton) findViewById(R.id.interview_management_item);

        // A null userInfo or has_search false hides the whole search row.
        findViewById(R.id.search_rl).setVisibility(userInfo != null && userInfo.has_search ? View.VISIBLE : View.GONE);

        searchItem.setChecked(false);
    	// The group's own buttons are cleared through the group: unchecking one by one would leave
    	// the group remembering that button and unchecking it again when it is checked next.
    	mBottomRg.clearCheck();
    	interviewItem.setChecked(false);
    }

    /**
     * One list per tab in the same index order as mFragments; the back key exits the app only when
     * the list for the checked tab is empty.
     */
    private List<String> fragment0Name = new ArrayList<String>();
    private List<String> fragment1Name = new ArrayList<String>();
    private List<String> fragment2Name = new ArrayList<String>();
    private List<String> fragment3Name = new ArrayList<String>();
    private List<String> fragment4Name = new ArrayList<String>();
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key is always consumed here, even when the app does not exit. If no button is
    	// checked, the id is -1, no case matches, and the key press does nothing.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		switch (mBottomRg.getCheckedRadioButtonId()) {
			case R.id.search_item:
				if(fragment0Name.size() == 0){
					LorrelinApplication.exit(this);
				}
				break;
			case R.id.talent_item:
				if(fragment1Name.size() == 0){
					LorrelinApplication.exit(this);
				}
				break;
			case R.id.jobs_item:
				if(fragment2Name.size() == 0){
					LorrelinApplication.exit(this);
				}
				break;
			case R.id.manage_item:
				if(fragment3Name.size() == 0){
					LorrelinApplication.exit(this);
				}
				break;
				case R.id.interview_management_item:
					if(fragment4Name.size() == 0){
						LorrelinApplication.exit(this);
					}
					break;
			}
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

    private void versionCheck() {
    	// Returns early when the application reports no newer version, so the dialog appears only
    	// when an update exists.
    	if (!LorrelinApplication.hasNewVersion()){
    		return;
    	}
    	String change_log;
    	// The change log language follows the systemLunarIsCh check; the message is the alert
    	// text, a newline, then that log.
    	if (LorrelinUtils.systemLunarIsCh(this)){
    	    change_log = LorrelinApplication.versionCheckVO.change_log_zh;
    	}else{
    	    change_log = LorrelinApplication.versionCheckVO.change_log_en;
    	}
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.VERSION_CHECK_ALERT_TITLE).setMessage(getString(R.string.VERSION_CHECK_ALERT_MESSAGE) + "\n" + change_log);
        builder.setPositiveButton(R.string.DOWNLOAD, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The download link is opened with ACTION_VIEW, so whichever installed app handles
                // the URI takes over.
                Uri uri = Uri.parse(LorrelinApplication.versionCheckVO.APP_ANDROID_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // A null listener means Cancel just dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface arg0) {
            }
        });
        builder.create().show();
    }
    
    //分享后显示的信息跳转页面的对应元素 
    private RelativeLayout shareCandidateLayout;
    private LinearLayout normalNotificationLayout;
    private ImageView headerImgView;
    private ImageView footerImgView;
    private TextView bodyTitleTv;
    private TextView bodyContentTv;
    private TextView bodyFooterTv;
    private TextView hrNameTv;
    private WebView notificationContentTv;
    private RelativeLayout notificationLl;
    private UnReadNotificationVO data;
    
    
    /**
     * These codes serve both as the type argument of loadImage and as the what field of the
     * message it sends.
     */
    private static final int LOAD_HEADER_IMG = 1;
    private static final int LOAD_FOOTER_IMG = 2;
    private Drawable headerDrawable;
    private Drawable footerDrawable;
    /**
     * Recreated on each showDetail call. Threads started by loadImage post to whichever handler
     * this field holds when they finish.
     */
    private Handler handler;
    private void showDetail(final ShareCandidateNotification notification) {

        // The Handler is built first because loadImage, called later in this method, posts to it.
        // Built on the UI thread, it runs the image updates there.
        handler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			switch (msg.what) {
				case LOAD_HEADER_IMG:
					headerImgView.setImageDrawable(headerDrawable);
     				headerImgView.setScaleType(ImageView.ScaleType.FIT_XY);   
     				headerImgView.setAdjustViewBounds(true);
					break;
				case LOAD_FOOTER_IMG:
					footerImgView.setImageDrawable(footerDrawable);
     				footerImgView.setScaleType(ImageView.ScaleType.FIT_XY);   
     				footerImgView.setAdjustViewBounds(true);
					break;

				default:
					break;
				}
    			super.handleMessage(msg);
    		}
    	};
        // The recipient HR name fills the format placeholder of the header resource, with a
        // newline added before and after.
        bodyTitleTv.setText(String.format("\n" + getString(R.string.SHARE_CANDIDATE_NOTIFICATION_HEADER) + "\n", notification.to_hr_name));
        hrNameTv.setText(notification.hr_name);
        SpannableStringBuilder style = new SpannableStringBuilder();

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.oranges));
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            	UserInfo userInfo = (UserInfo)LorrelinApplication.getObject("KEY_USERINFO");
            	// The first company id is read when the link is tapped, not when the card is
            	// built.
            	int companyId = userInfo.companies.get(0).id;
            	
                Intent intent = new Intent(context, CandidatesResumeLookActivity.class);
                intent.putExtra("id", notification.candidate_id);
                intent.putExtra("company_id", companyId);
                intent.putExtra("job_id", notification.job_id);
                intent.putExtra("isResumeOfCandidate", true);
                intent.putExtra("SHOW_CANDIDATE_RIGHT_BAR", true);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        };
        // The spans use fixed character ranges of this resource text: 15 to 17 (two characters) in
        // Chinese and 66 to 70 (four characters) otherwise. The text must be at least that long,
        // or setSpan throws an index exception.
        style.append(getText(R.string.SHARE_CANDIDATE_NOTIFICATION_BODY));
        if (LorrelinUtils.systemLunarIsCh(context)) {
        	loadImage(notification.header_image_zh_cn,LOAD_HEADER_IMG);
        	loadImage(notification.footer_image_zh_cn,LOAD_FOOTER_IMG);
            // The same range gets both the clickable span and the orange color, so the tappable
            // words are also the highlighted ones.
            style.setSpan(span, 15, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bodyContentTv.setText(style);
            style.setSpan(colorSpan, 15, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bodyContentTv.setText(style);
        } else {
        	loadImage(notification.header_image_en,LOAD_HEADER_IMG);
        	loadImage(notification.footer_image_en,LOAD_FOOTER_IMG);
            style.setSpan(span, 66, 70, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bodyContentTv.setText(style);
            style.setSpan(colorSpan, 66, 70, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bodyContentTv.setText(style);
        }
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        bodyContentTv.setMovementMethod(LinkMovementMethod.getInstance());
    }
    //加载远程图片
    private void loadImage(final String url,final int type) {
		// Each call starts its own thread, so the header and footer images load in parallel and
		// may arrive in either order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				try {
					is = (InputStream) new URL(url).getContent();
					Message message = new Message();
					if(type == LOAD_HEADER_IMG){
						// The drawable is stored in a field before the message is sent, so
						// handleMessage can read it on the UI thread.
						headerDrawable = Drawable.createFromStream(is, "image");
						message.what = LOAD_HEADER_IMG;
					}else if(type == LOAD_FOOTER_IMG){
						footerDrawable = Drawable.createFromStream(is, "image");
						message.what = LOAD_FOOTER_IMG;
					}
					// Not reached if any exception occurs, so a failed download leaves the image
					// view unchanged. A type other than the two codes sends what 0, which hits the
					// default case.
					handler.sendMessage(message);
				} catch (Exception e) {
				} finally {
					// The stream is closed whether or not decoding succeeded, and errors from
					// close are ignored.
					if (is != null) {
						try {
							is.close();
						} catch (Exception ignored) {
						}
					}
				}
			}

		}).start();
	}

	public void setTipViewVisible(boolean visible){
		// GONE rather than INVISIBLE, so a hidden tip takes no layout space.
		tipView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private boolean hasInterviewTabPermission(){
		UserInfo userInfo = (UserInfo)LorrelinApplication.getObject("KEY_USERINFO");
		// Needs a stored userInfo with a non-null permission list. Only an exact match of the
		// permission string counts.
		if (userInfo.permissions.contains(PERM_HR_INTERVIEW_SCHEDULING)){
			return true;
		}
		return false;
	}
}

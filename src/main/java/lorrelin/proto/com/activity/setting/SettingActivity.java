/*
 * Builds the settings menu, whose rows depend on whether the caller passed isHr, and routes each
 * row tap by its position to another settings screen or, for HR users, to the update dialog. The
 * logout button asks for confirmation, then clears the stored session and cookies, opens
 * LoginActivity and posts an event so the matching main activity closes too. versionCheck shows
 * the change log from LorrelinApplication.versionCheckVO and opens its download link. The row list
 * in initView and the switch in onItemClick must stay in the same order, since positions are not
 * checked against the labels.
 */
package lorrelin.proto.com.activity.setting;

import lorrelin.proto.com.Adapter.MajorListAdapter;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.LoginActivity;
import lorrelin.proto.com.eventbus.EventBus;
import lorrelin.proto.com.eventbus.HRMainActivityFinishEvent;
import lorrelin.proto.com.eventbus.MainActivityFinishEvent;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.SharedPreferencesHelper;
import lorrelin.proto.com.utils.TrackUtil;
import lorrelin.proto.com.view.CommonDialogView;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.PersistentCookieStore;

@SuppressLint("NewApi")
public class SettingActivity extends BaseActivity {

	private ListView listView;
	private MajorListAdapter listAdapter;
	

	private Context context = this;
	/**
	 * Read once in onCreate from the "isHr" extra, false when absent; it picks the row list, the
	 * meaning of positions 3 and 4, and which finish event logout posts.
	 */
	private boolean isHr;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity_view);
		isHr = getIntent().getBooleanExtra("isHr", false);
		// initView runs after isHr is set because it builds the row list from it.
		initView();
		TrackUtil.trackEvent("settings", "view");
	}
	
	private CommonDialogView logoutDialog;
	
	public void initView() {
		((TextView) findViewById(R.id.titleTv)).setText(getResources()
				.getString(R.string.NAV_SETTING));
		
		findViewById(R.id.left_bar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				SettingActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		Button logoutBtn = (Button) findViewById(R.id.logout_btn);
		logoutBtn.setVisibility(View.VISIBLE);
		logoutBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is kept in a field so its own confirm handler can dismiss it.
				logoutDialog = new CommonDialogView(context, getResources().getString(R.string.logout)+"?",
						"", new OnClickListener() {
							@Override
							public void onClick(View v) {
								TrackUtil.trackEvent("account", "logout");
								logoutDialog.dismiss();
								// Overwrites the stored session id and marks the user logged out
								// before LoginActivity starts.
								SharedPreferencesHelper.saveSessionId(context, "");
								SharedPreferencesHelper.saveLoginStatus(context,
										false);
								Intent forwardIntent = new Intent(context,
										LoginActivity.class);
								startActivity(forwardIntent);
								
								// Only one finish event is posted, the one for the main screen
								// this user type uses.
								if(isHr){
									EventBus.getInstance().post(new HRMainActivityFinishEvent());
								}else{
									EventBus.getInstance().post(new MainActivityFinishEvent());
								}
								
								// Removes the cookies the loopj HTTP client saved in its
								// persistent store, using the application context.
								PersistentCookieStore cookieStore = new PersistentCookieStore(LorrelinApplication.getContext());
								cookieStore.clear();
								SettingActivity.this.overridePendingTransition(R.anim.push_right_in,
										R.anim.push_right_out);
								finish();
							}
						});
				logoutDialog.setConfirmText(getResources().getString(R.string.logout));
				logoutDialog.show();
			}

		});
		
		
		listView = (ListView)findViewById(R.id.list_view);
		// Row order matters. For a non-HR user it is 0 About, 1 Feedback, 2 Change password, 3
		// Privacy setting, 4 Terms. For an HR user, 3 is Terms and 4 is Update, which appears only
		// when hasNewVersion is true.
		String[] entries = null;
		if (!isHr) {
			entries = new String[] {
					getResources().getString(R.string.ABOUT_LORRELIN),
					getResources().getString(R.string.FEEDBACK),
					getResources().getString(R.string.CHANGE_PASSWORD),
					getResources().getString(R.string.PRIVACY_SETTING),
					getResources().getString(R.string.TERMS_POLICY) };
		}else{
			if(LorrelinApplication.hasNewVersion()){
				entries = new String[] {
						getResources().getString(R.string.ABOUT_LORRELIN),
						getResources().getString(R.string.FEEDBACK),
						getResources().getString(R.string.CHANGE_PASSWORD),
						getResources().getString(R.string.TERMS_POLICY),
						getResources().getString(R.string.UPDATE)
				};
			}else{
				entries = new String[] {
						getResources().getString(R.string.ABOUT_LORRELIN),
						getResources().getString(R.string.FEEDBACK),
						getResources().getString(R.string.CHANGE_PASSWORD),
						getResources().getString(R.string.TERMS_POLICY)
				};
			}
		}
		listAdapter = new MajorListAdapter(context.getApplicationContext(), entries);
		// A cache color hint of 0 is transparent, so the list background shows through while
		// scrolling.
		listView.setCacheColorHint(00000000);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				// Example: an HR user tapping position 3 opens UserTermsActivity, and position 4
				// shows the update dialog and returns before startActivity, since that row
				// launches no activity. Without the Update row an HR list has only four rows, so
				// position 4 never arrives.
				switch (position) {
				case 0:
					intent = new Intent(context, AboutLorreLinActivity.class);
					break;
				case 1:
					intent = new Intent(context, FeedbackActivity.class);
					break;
				case 2:
					intent = new Intent(context, AlterPwdActivity.class);
					break;
				case 3:
					if(isHr){
						intent = new Intent(context, UserTermsActivity.class);
					}else{
						intent = new Intent(context, PrivacySetActivity.class);
					}
					break;
				case 4:
					if(isHr){
						versionCheck();
						return;
					}else{
						intent = new Intent(context, UserTermsActivity.class);
					}
					break;
				default:
					break;
				}
				// Uses the push_left animation pair, the counterpart of the push_right pair these
				// settings screens use when closing.
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	/**
	 * Shows the new version's change log with a Download button that opens APP_ANDROID_URL. It
	 * reads LorrelinApplication.versionCheckVO and is called only from the Update row.
	 */
	private void versionCheck(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		
		String changeLog = "";
		// The zh change log is shown when LorrelinUtils.systemLunarIsCh returns true, otherwise
		// the en one; versionCheckVO is dereferenced without a check, so it must be set before
		// this runs.
		if(LorrelinUtils.systemLunarIsCh(this)){
			changeLog = LorrelinApplication.versionCheckVO.change_log_zh;
		}else{
			changeLog = LorrelinApplication.versionCheckVO.change_log_en;
		}
		
        alertDialog.setTitle(R.string.VERSION_CHECK_ALERT_TITLE)
        .setMessage(getString(R.string.VERSION_CHECK_ALERT_MESSAGE)+"\n"+changeLog);


        // 指定一个大多数情况下都使用的按钮，他的显示位置将由系统自动调整
        // 例如在一些系统上将显示在对话框的最左边
        alertDialog.setPositiveButton(R.string.DOWNLOAD, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// The link is read when Download is tapped, not when the dialog is built, and
                	// is opened with ACTION_VIEW so the system picks an app to handle it.
                	Uri uri = Uri.parse(LorrelinApplication.versionCheckVO.APP_ANDROID_URL);  
                	Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
                    startActivity(intent);
                }
            });


        // 指定一个取消按钮
        alertDialog.setNegativeButton(R.string.cancel, null);
        

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

        AlertDialog alert = alertDialog.create();

        alert.show();
	}

}

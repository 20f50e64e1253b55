/*
 * Launch screen that checks the app version with the server, then sends the user to the next
 * screen. onCreate reads an optional deep link into isWakeUp, candidateId and jobId, then starts
 * the version request; its callbacks run checkData unless the server marks this build
 * incompatible, in which case a dialog offers the download page and the screen closes. checkData
 * routes at once when a saved flag says data was synced before and starts a background sync;
 * otherwise it binds UpdateDataService behind a progress dialog and routes only when progress
 * equals UpdateDataService.count. Routing picks the candidate main screen, an HR screen or login
 * from the saved user info.
 */
package lorrelin.proto.com;

import lorrelin.proto.com.activity.LoginActivity;
import lorrelin.proto.com.activity.hr.CandidatesResumeLookActivity;
import lorrelin.proto.com.activity.hr.HRMainActivity;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.model.VO.VersionCheckVO;
import lorrelin.proto.com.service.OnProgressListener;
import lorrelin.proto.com.service.UpdateDataService;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.SharedPreferencesHelper;
import lorrelin.proto.com.view.CircleProgress;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import org.apache.http.Header;

public class WelcomeActivity extends Activity {
	
	private UserInfo userInfo;
	private AlertDialog mCheckVersionDialog;
	private CircleProgress cp ;
	private UpdateDataService updateDataService;
	public static final String CANDIDATE_ID = "talentId";
	public static final String JOB_ID = "jobId";
	public static final String WAKE_UP_PAGE = "wakeUpPage";
	public static final String IS_WAKE_UP = "isWakeUp";
	public static final String PATH_CANDIDATE_PROFILE = "/candidate-profile/";
	/**
	 * Stay false and 0 unless a candidate-profile link parses; candidateId may be set even when
	 * parsing jobId fails.
	 */
	private boolean isWakeUp = false;
	private String wakeUpPage ;
	private int candidateId,jobId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_view);
		checkCandidateResume();
		versionCheck();
	}
	
	public void checkCandidateResume(){
			Uri data = getIntent().getData();
			if(data != null){
				String wakeUpPath = data.getPath();
				// The path is matched case-insensitively. talentId and jobId must be integer query
				// parameters; a link where one is missing or non-numeric starts the app normally.
				if(PATH_CANDIDATE_PROFILE.equalsIgnoreCase(wakeUpPath)){
					// Stored as received, with its original case.
					wakeUpPage = wakeUpPath;
					try {
						candidateId = Integer.parseInt(data.getQueryParameter(CANDIDATE_ID));
						jobId = Integer.parseInt(data.getQueryParameter(JOB_ID));
						isWakeUp = true;
					} catch (NumberFormatException e) {
						isWakeUp = false;
					}
				}
			}
	}
	
	private void checkData(){
		//判断sharedPreference中是否有更新标志和userinfo的数据，若无，启动updateDataService;否则，跳转MainActivity
		boolean is_update = SharedPreferencesHelper.isUpdateData(WelcomeActivity.this);
		Intent intent;
		if(is_update){
			// Only a logged-in user with saved info passes login; a non-candidate account needs at
			// least one company, since the first company's id is used.
			userInfo = (UserInfo) LorrelinApplication.getObject(LorrelinApplication.KEY_USERINFO);
			if(userInfo != null && LorrelinUtils.isLogin(this)){
				if(userInfo.type.equals("candidate")){
					intent = new Intent(WelcomeActivity.this, LorrelinMainActivity.class);
				} else {				
					if(isWakeUp){
						intent = new Intent(WelcomeActivity.this, CandidatesResumeLookActivity.class);
						intent.putExtra(IS_WAKE_UP, true);
						intent.putExtra("id", candidateId);
						intent.putExtra("company_id", userInfo.companies.get(0).id);
						intent.putExtra("job_id", jobId);
						intent.putExtra("isResumeOfCandidate", true);
						intent.putExtra("SHOW_CANDIDATE_RIGHT_BAR", true);
						// Fetches that company in the background so the saved company is refreshed
						// while the next screen opens.
						LorrelinApplication.updateCurrentCompanyInfo(userInfo.companies.get(0).id);
					} else {
						intent = new Intent(WelcomeActivity.this, HRMainActivity.class);
						LorrelinApplication.updateCurrentCompanyInfo(userInfo.companies.get(0).id);
					}
				}
			} else {
				if(isWakeUp){
					intent = new Intent(WelcomeActivity.this, LoginActivity.class);
					intent.putExtra(IS_WAKE_UP, isWakeUp);
					intent.putExtra(WAKE_UP_PAGE, wakeUpPage);
					intent.putExtra(JOB_ID, jobId);
					intent.putExtra(CANDIDATE_ID, candidateId);
				} else {
					intent = new Intent(WelcomeActivity.this, LoginActivity.class);
				}
			}
			// Applied on every branch, overwriting extras already put above with the same values;
			// with no parsed link these carry false, null and zeros.
			intent.putExtra(IS_WAKE_UP, isWakeUp);
			intent.putExtra(WAKE_UP_PAGE, wakeUpPage);
			intent.putExtra(JOB_ID, jobId);
			intent.putExtra(CANDIDATE_ID, candidateId);
			startActivity(intent);
			WelcomeActivity.this.finish();
			//同步最新数据
			LorrelinApplication.getContext().syncMeta();
		} else{
			// First run: the progress dialog stays up until the listener below sees the final
			// count.
			cp = new CircleProgress(WelcomeActivity.this);
			cp.show();
			bindService(new Intent(WelcomeActivity.this, UpdateDataService.class), conn, Context.BIND_AUTO_CREATE);
		}
	}
	
	private void versionCheck(){
		LorrelinConnectionMananger.versionCheck(new GsonHttpResponseHandler<VersionCheckVO>(VersionCheckVO.class){
			@Override
			public void onSuccess(int statusCode, Header[] headers, final HttpResponse<VersionCheckVO> response) {
				super.onSuccess(statusCode, headers, response);
				// When check_version is 0 routing goes ahead directly; any other value keeps the
				// reply in versionCheckVO so hasNewVersion can compare it.
				if(response.data.check_version == 0){
					checkData();
				} else {
					LorrelinApplication.versionCheckVO = response.data;
					// An is_compatible of 0 stops startup: the reply is saved, checkData never
					// runs, and both the download button and any dismissal close this screen.
					if(response.data.is_compatible == 0){
						LorrelinApplication.save(LorrelinApplication.KEY_VERSION_CHECK_RESULT, response.data);
						//show dialog
						AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
						builder.setTitle(R.string.VERSION_CHECK_ALERT_TITLE).setMessage(WelcomeActivity.this.getString(R.string.APP_UNAVAILABEL_MSG));
						builder.setPositiveButton(R.string.DOWNLOAD, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Uri uri = Uri.parse(response.data.APP_ANDROID_URL);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
								WelcomeActivity.this.finish();
							}
						});
						
						builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								WelcomeActivity.this.finish();
							}
						});
						builder.create().show();
					} else {
						checkData();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<VersionCheckVO> response) {
				super.onFailure(statusCode, headers, throwable, response);
                // A failed version request does not block startup.
                checkData();
			}
		});
	}
	
	/**
	 * Bound only from checkData's first-run branch.
	 */
	ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			updateDataService = ((UpdateDataService.UpdateDataBinder)service).getService();
			UpdateDataService.setOnProgressListener(new OnProgressListener() {
				@Override
				public void onProgress(int progress) {
					// Values below the count are ignored; only reaching exactly count ends the
					// wait.
					if(progress == UpdateDataService.count){
						cp.dismiss();
						unbindService(conn);
						// The stop intent names the service by action string and is limited to
						// this package.
						Intent tempIntent = new Intent("lorrelin.proto.com.service.UpdateDataService");
						tempIntent.setPackage(getPackageName());
						stopService(tempIntent);
						// Saving the flag sends the next launch down checkData's fast path.
						SharedPreferencesHelper.isUpdateData(WelcomeActivity.this, true);
						//必须放在更新数据之后，否则userinfo会拿不到
						userInfo = (UserInfo) LorrelinApplication.getObject(LorrelinApplication.KEY_USERINFO);

						Intent intent;
						// Routes like checkData but tests isLogin alone before reading
						// userInfo.type, so a logged-in user needs saved info here; this path adds
						// no company refresh and puts wake-up extras only on the login intent.
						if(LorrelinUtils.isLogin(WelcomeActivity.this)){
							if(userInfo.type.equals("candidate")){
								intent = new Intent(WelcomeActivity.this, LorrelinMainActivity.class);
							} else {
								if(isWakeUp){
									intent = new Intent(WelcomeActivity.this, CandidatesResumeLookActivity.class);
									intent.putExtra(IS_WAKE_UP, true);
									intent.putExtra("id", candidateId);
									intent.putExtra("company_id", userInfo.companies.get(0).id);
									intent.putExtra("job_id", jobId);
									intent.putExtra("isResumeOfCandidate", true);
									intent.putExtra("SHOW_CANDIDATE_RIGHT_BAR", true);
								} else {
									intent = new Intent(WelcomeActivity.this, HRMainActivity.class);

								}
							}

						} else {

							if(isWakeUp){
								intent = new Intent(WelcomeActivity.this, LoginActivity.class);
								intent.putExtra(IS_WAKE_UP, isWakeUp);
								intent.putExtra(WAKE_UP_PAGE, wakeUpPage);
								intent.putExtra(JOB_ID, jobId);
								intent.putExtra(CANDIDATE_ID, candidateId);
							} else {
								intent = new Intent(WelcomeActivity.this, LoginActivity.class);
							}

						}
						startActivity(intent);
						WelcomeActivity.this.finish();
					}
				}
			});
		}
	};
    
}

/*
 * Drives a two-step sign-in screen. The user enters an email and taps the next-step button. A
 * matching email suffix is checked with the server and, if it returns a single sign-on address,
 * the user is sent to SsoActivity. Otherwise a password field slides in before a direct login. The
 * two animated states are tracked by showPwdTv and isPwdTvMoving, which the next-step handler, the
 * email text watcher and showLoginBtnAnimation read and set. A successful non-candidate login
 * stores the user in LorrelinApplication and opens the HR main screen or, with isWakeUp, a
 * candidate resume page. Event bus subscriptions let other screens hide the guide overlay or close
 * this activity.
 */
package lorrelin.proto.com.activity;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.LorrelinMainActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.WelcomeGuide;
import lorrelin.proto.com.activity.hr.CandidatesResumeLookActivity;
import lorrelin.proto.com.activity.hr.HRMainActivity;
import lorrelin.proto.com.activity.setting.FeedbackActivity;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.eventbus.EventBus;
import lorrelin.proto.com.eventbus.LoginActivityFinishEvent;
import lorrelin.proto.com.eventbus.LoginActivityGoneGuideSelectPage;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.model.VO.SsoVO;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.SharedPreferencesHelper;
import lorrelin.proto.com.utils.TrackUtil;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.CommonDialogView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import org.apache.http.Header;

@SuppressLint({ "NewApi", "ShowToast" }) public class LoginActivity extends Activity {

	private EditText userEt, pswEt;
	private Button nextStepBtn,loginBtn;
	// Set from the FROM_COMMON intent extra. When true, the back button is shown and the job
	// search button just finishes this screen instead of starting LorrelinMainActivity.
	private boolean isFromCommon;
	private UserInfo userInfo;
	public static final String FROM_COMMON = "from_common";
	private final String STARBUCKS_EMAIL_SUFFIX = "@client-corp.example";
	private final String SBUXLAB_EMAIL_SUFFIX = "@client-lab.example";
	private static final String TYPE_CANDIDATE = "candidate";
	// Points at the activity itself so the anonymous listeners can pass it to Toast, dialogs and
	// intents without writing LoginActivity.this.
	private Context context = this;
	// True once showLoginBtnAnimation has started fading the password frame in, and false once the
	// email watcher has faded it out again. While true, the next-step button does nothing.
	private boolean showPwdTv = false;
	private ImageView mUserNameX;
	// Guards the reverse animation in the email watcher. It is set when that animation starts and
	// cleared only when the user frame finishes sliding back, so typing during the 300ms fade plus
	// 1000ms slide (1.3 seconds) cannot start a second copy.
	private boolean isPwdTvMoving = false;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);
		isFromCommon = getIntent().getBooleanExtra(FROM_COMMON, false);
		// Loaded before iniData so a previously saved user name and password can prefill the
		// fields.
		userInfo = (UserInfo) LorrelinApplication.getObject("KEY_USERINFO");
		// Must be found before iniData runs, because iniData attaches the clear-text listener to
		// it.
		mUserNameX = (ImageView) findViewById(R.id.user_name_x);
		iniData();
		// Registered here and unregistered in onDestroy, so the @Subscribe methods below receive
		// events only while this activity exists.
		EventBus.getInstance().register(this);
		// When the guide flag is not yet set, the welcome guide opens on top of the login screen
		// with the client user type.
		if( ! SharedPreferencesHelper.getIsGuide(this)){
			Intent intent = new Intent(LoginActivity.this, WelcomeGuide.class);
			intent.putExtra("user_type", "client");
			startActivity(intent);// Jump directly to the client page
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	protected void onDestroy(){
		EventBus.getInstance().unregister(this);
		super.onDestroy();
	}

	@Subscribe public void onLoginActivityGoneGuideSelectPage(LoginActivityGoneGuideSelectPage event) {
		goneGuideSelectPage();
	}


	// Lets anything posting this event on the shared bus close the login screen.
	@Subscribe public void onLoginActivityFinishEvent(LoginActivityFinishEvent event) {
		this.finish();
	}

	// Shows a full-screen selection image and splits it by height. A touch-down in the upper half
	// opens the guide as candidate, otherwise as client. On a 1920-pixel-tall display, a touch at
	// y=800 is below 960 and picks candidate.
	private void gotoGuide(){
		findViewById(R.id.welcome_bg).setVisibility(View.VISIBLE);
		if(LorrelinUtils.systemLunarIsCh(this)){
			findViewById(R.id.welcome_bg).setBackgroundResource(R.drawable.guide_select_page);
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final int height = metrics.heightPixels;
		findViewById(R.id.welcome_bg).setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(arg1.getAction() == MotionEvent.ACTION_DOWN){
					Intent intent = new Intent(LoginActivity.this, WelcomeGuide.class);
					if(arg1.getY() < height/2)
						intent.putExtra("user_type", "candidate");
					else intent.putExtra("user_type", "client");
					startActivity(intent);
					LoginActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				// The touch is then handed to the activity's own onTouchEvent, whose return value
				// decides whether the view consumes it.
				return LoginActivity.this.onTouchEvent(arg1);
			}
		});
	}

	// Hides the selection overlay that gotoGuide shows; it is reached through the event bus
	// subscriber above.
	public void goneGuideSelectPage(){
		findViewById(R.id.welcome_bg).setVisibility(View.GONE);
	}

	@Override protected void onResume() {
		super.onResume();


	}

	// Binds all views and listeners. It must run after setContentView, and after userInfo and
	// mUserNameX are assigned in onCreate.
	private void iniData() {

		// customer back
		if (isFromCommon) {
			(findViewById(R.id.back)).setVisibility(View.VISIBLE);
			(findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					LoginActivity.this.finish();
					LoginActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			});
		}

		userEt = (EditText) findViewById(R.id.useremali_et);
		pswEt = (EditText) findViewById(R.id.psd_et);
		if (userInfo != null) {
			userEt.setText(userInfo.userName);
			pswEt.setText(userInfo.password);
		}
		userEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Runs on every email edit. Only when the password step is showing does it reverse
			// showLoginBtnAnimation, so changing the email sends the user back to the next-step
			// stage.
			@Override
			public void afterTextChanged(Editable s) {
				if (showPwdTv && !isPwdTvMoving) {
					isPwdTvMoving = true;
					final RelativeLayout layout = (RelativeLayout) findViewById(R.id.psd_frame);
					// The password frame fades out over 300ms first; the user frame starts moving
					// down only once the fade ends.
					AlphaAnimation a1 = new AlphaAnimation(1f, 0.0f);
					a1.setDuration(300);
					a1.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation paramAnimation) {

						}

						@Override
						public void onAnimationRepeat(Animation paramAnimation) {

						}

						@Override
						public void onAnimationEnd(Animation paramAnimation) {
							final RelativeLayout userFrame = (RelativeLayout) findViewById(R.id.user_frame);
							// 55dp down, the mirror of the -55dp move in showLoginBtnAnimation.
							final float yOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources()
									.getDisplayMetrics());
							Animation animation = new TranslateAnimation(0, 0, 0, yOffset);
							animation.setDuration(1000);// 设置动画持续时间
							// fillAfter keeps the frame at its translated position until the
							// layout margins below replace the animation.
							animation.setFillAfter(true);
							animation.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation paramAnimation) {
								}

								@Override
								public void onAnimationRepeat(Animation paramAnimation) {
								}

								@Override
								public void onAnimationEnd(Animation paramAnimation) {
									LoginActivity.this.loginBtn.setVisibility(View.GONE);
									LoginActivity.this.nextStepBtn.setVisibility(View.VISIBLE);

									int marginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
											.getDisplayMetrics());
									// The 75dp top margin is the 20dp margin set in
									// showLoginBtnAnimation plus the 55dp just animated. After
									// clearAnimation, the frame therefore stays where the
									// animation left it.
									int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources()
											.getDisplayMetrics());
									RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(userFrame.getWidth(),
											userFrame.getHeight());
									layoutParams.setMargins(marginLeft, marginTop, marginLeft, 0);
									userFrame.setLayoutParams(layoutParams);
									userFrame.clearAnimation();


									isPwdTvMoving = false;
								}
							});
							userFrame.startAnimation(animation);

							// The frame is hidden right after the fade ends, while the slide is
							// still running, so showPwdTv is already false before isPwdTvMoving
							// clears.
							layout.setVisibility(View.INVISIBLE);
							showPwdTv = false;
						}
					});
					layout.startAnimation(a1);

				}

			}
		});
		nextStepBtn = (Button)findViewById(R.id.next_step_btn);
		loginBtn = (Button)findViewById(R.id.login_btn);


		nextStepBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A blank email gets a toast from checkEmail. When the password step is already
				// visible, the tap is ignored.
				if (checkEmail() && !showPwdTv) {
					final String email = userEt.getText().toString().trim();
					// The suffix test is case-insensitive on the trimmed email. Any address
					// outside the two suffix constants skips the server check and goes straight to
					// the password step.
					if (!(email.toLowerCase().endsWith(STARBUCKS_EMAIL_SUFFIX) || email.toLowerCase().endsWith(SBUXLAB_EMAIL_SUFFIX))) {
						showLoginBtnAnimation();
					} else {
						final CircleProgress cp = new CircleProgress(context);
						cp.show();
						LorrelinConnectionMananger.checkSsoEmail(email, new GsonHttpResponseHandler<SsoVO>(SsoVO.class) {
							@Override
							public void onSuccess(int statusCode, Header[] headers, HttpResponse<SsoVO> response) {
								super.onSuccess(statusCode, headers, response);
								cp.dismiss();
								// A non-empty sso_address sends the user to SsoActivity,
								// forwarding the wake-up flag and ids (-1 when absent). An empty
								// one falls back to the password step.
								if (!"".equals(response.data.sso_address)) {
									Intent in = new Intent(context, SsoActivity.class);
									in.putExtra("ssoAddress", response.data.sso_address);
									in.putExtra("isWakeUp",getIntent().getBooleanExtra("isWakeUp", false));
									in.putExtra("talentId", getIntent().getIntExtra("talentId", -1));
									in.putExtra("jobId", getIntent().getIntExtra("jobId", -1));
									LoginActivity.this.startActivity(in);
								} else {
									showLoginBtnAnimation();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse errorResponse) {
								super.onFailure(statusCode, headers, throwable, errorResponse);
								cp.dismiss();
								// Both callbacks dismiss the progress dialog before acting on the
								// result.
								globalErrorHandler(errorResponse);
							}
						});
					}
				}
			}
		});
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Both fields must be non-blank after trimming before a login request is sent.
				if(checkUserInfo())
					loginRequest();
			}
		});
		findViewById(R.id.forgot_pwd).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent in = new Intent(context, ForgotPwdActivity.class);
				startActivity(in);
				LoginActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		findViewById(R.id.job_search_btn).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (isFromCommon) {
					LoginActivity.this.finish();
					LoginActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				} else {
					Intent aMainIntent = new Intent(LoginActivity.this, LorrelinMainActivity.class);
					LoginActivity.this.startActivity(aMainIntent);
					LoginActivity.this.finish();
					LoginActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		findViewById(R.id.new_account).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent in = new Intent(LoginActivity.this, ActorInRegisterActivity.class);
				startActivity(in);
				LoginActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		findViewById(R.id.contact_us).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent in = new Intent(LoginActivity.this, FeedbackActivity.class);
				startActivity(in);
			}
		});

		// Clearing the email also fires the text watcher, which collapses the password step if it
		// is showing.
		mUserNameX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userEt.setText("");
			}
		});
	}

	// 动画效果，点“下一步”后emailFrame上移，密码忘记上面显示密码框，下面显示一个登录按钮
	private void showLoginBtnAnimation() {
		// The buttons swap at once; the frame movement and password fade follow.
		nextStepBtn.setVisibility(View.GONE);
		loginBtn.setVisibility(View.VISIBLE);
		// frame 向上移动
		final View userFrame = findViewById(R.id.user_frame);
		// -55dp moves the email frame up; the reverse watcher uses +55dp.
		final float yOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -55, getResources().getDisplayMetrics());
		Animation animation = new TranslateAnimation(0, 0, 0,yOffset);
		animation.setDuration(1000);// 设置动画持续时间
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation paramAnimation) {
			}

			@Override public void onAnimationRepeat(Animation paramAnimation) {
			}

			@Override public void onAnimationEnd(Animation paramAnimation) {
				final RelativeLayout layout = (RelativeLayout) findViewById(R.id.psd_frame);
				AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
				a.setDuration(300);
				a.setAnimationListener(new Animation.AnimationListener() {
					@Override public void onAnimationStart(Animation paramAnimation) {

					}

					@Override public void onAnimationRepeat(Animation paramAnimation) {

					}

					@Override public void onAnimationEnd(Animation paramAnimation) {
						layout.setVisibility(View.VISIBLE);
					}
				});
				layout.startAnimation(a);
				// Set when the fade starts, not when it ends, so the next-step guard and the text
				// watcher treat the password step as active from this point.
				showPwdTv = true;

				int marginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
				// Replaces the finished translation with a real margin, so the frame keeps its new
				// spot after clearAnimation.
				int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(userFrame.getWidth(),
						userFrame.getHeight());
				layoutParams.setMargins(marginLeft, marginTop, marginLeft, 0);
				userFrame.setLayoutParams(layoutParams);
				userFrame.clearAnimation();
			}
		});
		userFrame.startAnimation(animation);
	}

	// Only tests for a blank trimmed email, not its format. A duration of 0 is Toast.LENGTH_SHORT.
	private boolean checkEmail() {
		if (userEt.getText().toString().trim().equals("")) {
			Toast.makeText(context, R.string.REQUIRE_EMAIL, 0).show();
			return false;
		}
		return true;
	}
	// Checks the email, then the password, stopping at the first blank one so only one toast
	// appears.
	private boolean checkUserInfo(){
		if (userEt.getText().toString().trim().equals("")) {
			Toast.makeText(context, R.string.REQUIRE_EMAIL, 0).show();
			return false;
		}
		if (pswEt.getText().toString().trim().equals("")) {
			Toast.makeText(context, R.string.REQUIRE_PASSWORD, 0).show();
			return false;
		}
		return true;
	}

	// Sends the trimmed credentials; the progress dialog is dismissed in both callbacks before the
	// result is handled.
	private void loginRequest() {
		final CircleProgress cp = new CircleProgress(context);
		cp.show();
		LorrelinConnectionMananger.login(userEt.getText().toString().trim(), pswEt
				.getText()
				.toString()
				.trim(), new GsonHttpResponseHandler<UserInfo>(UserInfo.class) {
			@Override public void onSuccess(int statusCode, Header[] headers, HttpResponse<UserInfo> response) {
				super.onSuccess(statusCode, headers, response);
				cp.dismiss();
				// Accounts of type candidate get an explanatory dialog and are not logged in here:
				// no status or user is saved.
				if (response.data.type.equals(TYPE_CANDIDATE)) {
					new CommonDialogView(context, getString(R.string.LOGIN_CANDIDATE_TIP_TITLE),
							getString(R.string.LOGIN_CANDIDATE_TIP_CONTENT), true).show();
				}
				else {
					SharedPreferencesHelper.saveLoginStatus(context, true);
					UserInfo loggedInUser = response.data;
					// The typed credentials are copied onto the returned user, so the next visit
					// can prefill both fields from KEY_USERINFO.
					loggedInUser.password = pswEt.getText().toString().trim();
					loggedInUser.userName = userEt.getText().toString().trim();
					LorrelinApplication.save("KEY_USERINFO", loggedInUser);
					TrackUtil.trackEvent("account", "signin_submit");
					TrackUtil.trackUser(loggedInUser);
					// response.data is the same object as loggedInUser, so this stores the same
					// credentials.
					LorrelinApplication.save("KEY_USERINFO", response.data);

					// With isWakeUp, the first company's id goes to the resume redirect. Otherwise
					// the HR main screen opens and the first company becomes the current one.
					if (getIntent().getBooleanExtra("isWakeUp", false)) {
						checkAndJumpToCandidateResumePage(loggedInUser.companies.get(0).id);
					} else {
						Intent aMainIntent = new Intent(context, HRMainActivity.class);
						startActivity(aMainIntent);
						finish();
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						LorrelinApplication.updateCurrentCompanyInfo(loggedInUser.companies.get(0).id);
					}
				}
			}

			@Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				cp.dismiss();
				globalErrorHandler(errorResponse);
			}
		});
	}

	//候选人端web邮件里点击链接的跳转
	private void checkAndJumpToCandidateResumePage(int companyId) {
		// Navigates only when the wake-up flag is set and wakeUpPage equals "/candidate-profile/",
		// ignoring case. It then opens the resume with the talent, job (-1 if absent) and company
		// ids, finishes this screen and makes companyId current.
		boolean isWakeUp = getIntent().getBooleanExtra("isWakeUp", false);
		String wakeUpPage = getIntent().getStringExtra("wakeUpPage");
		if(isWakeUp && "/candidate-profile/".equalsIgnoreCase(wakeUpPage)) {
			int jobId = getIntent().getIntExtra("jobId",-1);
			int talentId = getIntent().getIntExtra("talentId",-1);
			Intent i = new Intent(context, CandidatesResumeLookActivity.class);
			i.putExtra("isWakeUp",true);
			i.putExtra("id", talentId);
			i.putExtra("company_id", companyId);
			i.putExtra("job_id", jobId);
			i.putExtra("isResumeOfCandidate", true);
			i.putExtra("SHOW_CANDIDATE_RIGHT_BAR",true);
			startActivity(i);
			LoginActivity.this.finish();
			LoginActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			LorrelinApplication.updateCurrentCompanyInfo(companyId);
		}

	}
}

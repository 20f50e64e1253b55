/*
 * Shows a swipeable first-run guide of three images, chosen by the "user_type" intent extra and
 * the Chinese/English check, followed by a transparent fourth page. Three indicator dots follow
 * the selected page. Selecting the third page posts LoginActivityGoneGuideSelectPage on the
 * EventBus. Selecting the transparent page saves the guide-seen flag and finishes the activity.
 * Key presses are not passed on, so swiping through is the way out.
 */
package lorrelin.proto.com;

import lorrelin.proto.com.Adapter.ViewPagerAdapter;
import lorrelin.proto.com.eventbus.EventBus;
import lorrelin.proto.com.eventbus.LoginActivityGoneGuideSelectPage;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.SharedPreferencesHelper;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class WelcomeGuide extends Activity {
	private ViewPager mViewPager;
	private int[] pics;
	private ArrayList<View> views;
	private ViewPagerAdapter vpAdapter;
	private ImageView mPage1, mPage2, mPage3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_guide);
		// Only API 26 leaves orientation unspecified; every other version is locked to portrait.
		if (Build.VERSION.SDK_INT == 26)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Full width, with height wrapping the content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		mPage1 = (ImageView) findViewById(R.id.page1);
		mPage2 = (ImageView) findViewById(R.id.page2);
		mPage3 = (ImageView) findViewById(R.id.page3);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		views = new ArrayList<View>();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The extra must be present because equals is called on it; any value other than
		// "candidate" gets the client images.
		if (WelcomeGuide.this.getIntent().getStringExtra("user_type").equals("candidate")) {
			if (LorrelinUtils.systemLunarIsCh(this))
				pics = new int[] { R.drawable.guide_candidate1, R.drawable.guide_candidate2, R.drawable.guide_candidate3, R.color.transparent };
			else
				pics = new int[] { R.drawable.guide_candidate1_e, R.drawable.guide_candidate2_e, R.drawable.guide_candidate3_e, R.color.transparent };
		} else {
			if (LorrelinUtils.systemLunarIsCh(this))
				pics = new int[] { R.drawable.guide_client1, R.drawable.guide_client2, R.drawable.guide_client3, R.color.transparent };
			else
				pics = new int[] { R.drawable.guide_client1_e, R.drawable.guide_client2_e, R.drawable.guide_client3_e, R.color.transparent };
		}

		// One full-size ImageView per resource. The image is set as background, so it stretches to
		// the page; the transparent entry gives an empty final page.
		for (int i = 0; i < pics.length; i++) {
			ImageView imageview = new ImageView(this);
			imageview.setLayoutParams(params);
			imageview.setBackgroundResource(pics[i]);
			views.add(imageview);
		}
		mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		vpAdapter = new ViewPagerAdapter(views);
		mViewPager.setAdapter(vpAdapter);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * Only page selection is acted on; the scroll callbacks are empty.
	 */
	private class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

			// Each case lights its own dot and resets the dot of the page a swipe can arrive from;
			// e.g. selecting index 1 lights dot 2 and resets dots 1 and 3.
			switch (arg0) {
			case 0:
				mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
				mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page));
				break;
			case 1:
				mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
				mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page));
				mPage3.setImageDrawable(getResources().getDrawable(R.drawable.page));
				break;
			case 2:
				mPage3.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
				mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page));
				// Posted each time the third page is selected.
				EventBus.getInstance().post(new LoginActivityGoneGuideSelectPage());
				break;
			// Falls through into default, which only breaks.
			case 3:
				// Last (transparent) page reached: the guide is done
				SharedPreferencesHelper.saveIsGuide(WelcomeGuide.this, true);
				WelcomeGuide.this.finish();
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so Activity's default key handling, back included,
		// is skipped.
		return false;
	}

}

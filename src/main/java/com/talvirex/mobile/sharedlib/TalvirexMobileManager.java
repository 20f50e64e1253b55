package com.talvirex.mobile.sharedlib;

import android.content.Context;

public class TalvirexMobileManager {

	private static TalvirexMobileManager mTalvirexMobileManager;
	private Context mContext;
	private TalvirexMobileManager() {}
	
	public static TalvirexMobileManager getInstance() {
		if (mTalvirexMobileManager == null) {
			mTalvirexMobileManager = new TalvirexMobileManager();
		}
		return mTalvirexMobileManager;
	}
	
	/**
	 * Must run before the first TalvirexMobilePreference.getInstance call, which reads this
	 * context only once.
	 */
	public void initContext(Context context) {
		mContext = context;
	}
	
	public Context getContext() {
		return mContext;
	}
}

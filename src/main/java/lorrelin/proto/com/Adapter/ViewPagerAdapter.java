/*
 * Serves a fixed list of page views to a ViewPager, adding a page's view when it is instantiated
 * and removing it when it is destroyed, with the view itself used as the page key. After
 * setPermission is called, the page count switches from the list size to 4 or 3.
 */
package lorrelin.proto.com.Adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> views;
	private Boolean mAssessMentPermission;

	public ViewPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// Before setPermission, the count follows the list; after it, views must hold at least 4
		// or 3 entries, because pages are fetched by index.
		if(mAssessMentPermission==null){
			return views==null ? 0 : views.size();
		}
		return mAssessMentPermission ? 4 : 3;
	}

	public void setPermission(boolean permission){
		mAssessMentPermission = permission;
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView(views.get(arg1));
	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {
		((ViewPager) arg0).addView(views.get(arg1));
		return views.get(arg1);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the view itself, so a key matches its page only by identity.
		return arg0 == arg1;
	}

}

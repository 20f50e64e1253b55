/*
 * Shows companies as rows with a name chosen by system language, a job count, a size line, a logo,
 * a city and a follow toggle. The city list is read once from the application-wide object store
 * when the adapter is created, and each row's city id is resolved against it. Callers set the
 * company list, and optionally an array of follow-button listeners that is indexed by row
 * position.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.model.City;
import lorrelin.proto.com.model.Company;
import lorrelin.proto.com.utils.LorrelinUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CompanyListAdapter extends BaseAdapter {

	private List<Company> cmpyList;

	private Context ctx;

	private View.OnClickListener[] followListener = null;

	private List<City> citys;

	public CompanyListAdapter(Context ctx) {
		this.ctx = ctx;
		// Read once here, so city data stored under this key later is not seen by this adapter.
		citys = (List<City>) LorrelinApplication.getObject("KEY_META_CITY");
	}

	public void setCompanyList(List<Company> cmpyList) {
		this.cmpyList = cmpyList;
	}

	/**
	 * The listener array is indexed by row position, so it must have at least one entry per
	 * company.
	 */
	public void setCompanyList(List<Company> cmpyList, View.OnClickListener[] listeners) {
		this.cmpyList = cmpyList;
		followListener = listeners;
	}

	@Override
	public int getCount() {
		return (null == cmpyList) ? 0 : cmpyList.size();
	}

	@Override
	public Object getItem(int index) {
		return cmpyList.get(index);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int index, View anotherview, ViewGroup parentVG) {

		Company cmpy = (Company) getItem(index);

		View result;
		ItemViewLayout itemlayout;

		if (null == anotherview) {

			LayoutInflater inflater = LayoutInflater.from(ctx);
			// Inflated without a parent, so any layout parameters set on the item's root are not
			// applied.
			anotherview = inflater.inflate(R.layout.cmpny_result_listitem,
					null);
			itemlayout = new ItemViewLayout();
			itemlayout.icon_iv = (ImageView) anotherview
					.findViewById(R.id.icon_iv);
			itemlayout.jobCountTv = (TextView) anotherview
					.findViewById(R.id.jobcount);
			itemlayout.otherTv= (TextView) anotherview.findViewById(R.id.other_tv);
			itemlayout.cpnyTv = (TextView) anotherview
					.findViewById(R.id.compny_txt);
            itemlayout.adrTv = (TextView) anotherview.findViewById(R.id.adr_txt);
			itemlayout.followBtn = (Button)anotherview.findViewById(R.id.follow_btn);


			anotherview.setTag(itemlayout);
		} else {
			itemlayout = (ItemViewLayout) anotherview.getTag();
		}
		result = anotherview;

		if (null != itemlayout) {
			// When the helper reports Chinese, the Chinese company name is shown; otherwise the
			// default name is shown.
			if (LorrelinUtils.systemLunarIsCh(ctx)){
				itemlayout.cpnyTv.setText(cmpy.cn_name);
			}else {
				itemlayout.cpnyTv.setText(cmpy.name);
			}
			itemlayout.jobCountTv.setText(cmpy.jobcount + "");

			// An empty size gives just "Jobs"; a size "S" gives "Jobs | S".
			String size = LorrelinUtils.getCompanySize(cmpy.size);
			if(!size.equals("")){
				size = " | " + size;
			}
			size = "Jobs" + size;
			itemlayout.otherTv.setText(size);

			String logo = cmpy.logo;
			// The default logo is set before loading so a recycled row never shows the previous
			// company's logo.
			itemlayout.icon_iv
					.setImageResource(R.drawable.default_logo);
			if (!logo.equals("")) {
				final String LOGO_URL = "https://www.talentapp.example/" + logo;
				ImageLoader.getInstance().displayImage(LOGO_URL,itemlayout.icon_iv);
			}

			String cityName = LorrelinUtils.queryMetaNameOfId(ctx, citys,cmpy.city);
            // An empty city lookup result hides the address line.
            if(cityName.equals("")){
				itemlayout.adrTv.setVisibility(View.GONE);
			}else{
				itemlayout.adrTv.setVisibility(View.VISIBLE);
            	itemlayout.adrTv.setText(cityName);
			}

            // Only the value 1 counts as followed and gets the filled style with unfollow text;
            // any other value gets the outlined style with follow text.
            if(cmpy.followed == 1){
				itemlayout.followBtn.setBackgroundResource(R.drawable.yellow_borde_rounded_focused);
				itemlayout.followBtn.setText(ctx.getResources().getString(R.string.TOOLBAR_UNFOLLOW));
				itemlayout.followBtn.setTextColor(Color.WHITE);
			}else{
				itemlayout.followBtn.setBackgroundResource(R.drawable.yellow_borde_rounded);
				itemlayout.followBtn.setTextColor(Color.parseColor("#f1aa12"));
				itemlayout.followBtn.setText(ctx.getResources().getString(R.string.TOOLBAR_FOLLOW));
			}

			// Without an array the button keeps whatever listener a recycled view already had.
			if(followListener != null){
				itemlayout.followBtn.setOnClickListener(followListener[index]);
			}
		}

		return result;
	}

	class ItemViewLayout {
		ImageView icon_iv;
		TextView jobCountTv;
		TextView otherTv;
		TextView cpnyTv;

		TextView adrTv;
		/**关注 */
		Button followBtn;
	}

}

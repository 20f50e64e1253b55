/*
 * Binds talent records into rows of a SwipeListView, showing the avatar, new and privacy markers,
 * name, a city and salary line, an education and work-years line, a group tag icon, status text
 * and three swipe buttons. Rows come from setTalentsArray, and each of the three buttons reports
 * the row position and a type of 1, 2 or 3 to the registered back-button listener. getView casts
 * its parent to SwipeListView, so the adapter works only inside that list. Binding also removes
 * job-linked groups from each talent's own groups list.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.R;
import lorrelin.proto.com.model.Group;
import lorrelin.proto.com.model.Talent;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.view.CircleImageView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TalentListAdapter extends BaseAdapter {
	private Context ctx;

	/**
	 * Null until setTalentsArray is called; getCount reports 0 in that case.
	 */
	private List<Talent> talentList;

	public TalentListAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public void setTalentsArray(List<Talent> talentList) {
		this.talentList=talentList;
	}

	private List<View.OnClickListener> groupClicks;
	private List<View.OnClickListener> inviteClicks;
	private List<View.OnClickListener> contactClicks;
	private List<View.OnClickListener> statusClicks;
	/**
	 * Replaces the talent list by reference and also stores the per-row group, invite and contact
	 * listener lists.
	 */
	public void setTalentsArray(List<Talent> talentList,List<View.OnClickListener> groupClicks,List<View.OnClickListener> inviteClicks,List<View.OnClickListener> contactClicks) {
		this.talentList =talentList;
		this.groupClicks=groupClicks;
		this.inviteClicks=inviteClicks;
		this.contactClicks=contactClicks;
	}

	/**
	 * Changes the status of the talent at index in place without redrawing; the row shows the new
	 * text the next time getView binds it.
	 */
	public void notifyDataOfStatus(int index,String status) {
		talentList.get(index).status=status;
	}

	@Override
	public int getCount() {
		return talentList==null ? 0 : talentList.size();
	}

	@Override
	public Object getItem(int position) {
		return talentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The field and setter below use CandidatesListAdapter.OnBackButtonClickListener, a type of
	 * the same shape, so callers register that one.
	 */
	public static interface OnBackButtonClickListener {
		public void onBackClick(int position, int type);
	}

    /**
     * When null, the three row buttons do nothing.
     */
    private CandidatesListAdapter.OnBackButtonClickListener onBackButtonClickListener;

    public void setOnBackButtonClickListener(CandidatesListAdapter.OnBackButtonClickListener onBackButtonClickListener) {
        this.onBackButtonClickListener = onBackButtonClickListener;
    }

	class ItemViewLayout {
		ImageView isViewImg;
		CircleImageView photo;
		ImageView lock;
		TextView nameTv;
		TextView majorTv;
		TextView moreTv;
		TextView statusTv;
		TextView dateTv;
		ImageView statusIcon;
		TextView applyDaysTv;
		LinearLayout applyDaysLl;
		Button firstButton,secondButton,thirdButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Talent talentData = talentList.get(position);
		final String photoUrl=talentData.photo;
		// 一个item的UI构造器，类似与ListView当中的getView方法
		ItemViewLayout viewLayout;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.talent_listitem, parent,
					false);
			viewLayout = new ItemViewLayout();
			viewLayout.isViewImg = (ImageView) convertView.findViewById(R.id.isview);
			viewLayout.photo = (CircleImageView) convertView.findViewById(R.id.icon_iv);
			viewLayout.lock = (ImageView) convertView.findViewById(R.id.lock);
			viewLayout.nameTv = (TextView) convertView.findViewById(R.id.name_txt);
			viewLayout.majorTv=(TextView) convertView.findViewById(R.id.major_txt);
			viewLayout.moreTv=(TextView) convertView.findViewById(R.id.more_txt);
			viewLayout.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
			viewLayout.dateTv = (TextView) convertView.findViewById(R.id.date_txt);
			viewLayout.statusIcon = (ImageView) convertView.findViewById(R.id.status_icon);
			viewLayout.firstButton = (Button) convertView.findViewById(R.id.first_btn);
			viewLayout.secondButton = (Button) convertView.findViewById(R.id.second_btn);
			viewLayout.thirdButton = (Button) convertView.findViewById(R.id.third_btn);
			viewLayout.applyDaysLl = (LinearLayout)convertView.findViewById(R.id.apply_days_ll);
			viewLayout.applyDaysTv = (TextView) convertView.findViewById(R.id.apply_days_tv);

			convertView.setTag(viewLayout);
		} else {
			viewLayout = (ItemViewLayout) convertView.getTag();
		}

		if (viewLayout != null) {
			// The parent must be a SwipeListView or this cast throws; the row is handed back to
			// the list for this position and any opened swipe row is closed on each bind.
			SwipeListView listView= (SwipeListView) parent;
			listView.recycle(convertView,position);
			listView.closeOpenedItems();

			CircleImageView photoView = viewLayout.photo;
			// The default avatar is set first so a recycled row does not keep the previous
			// talent's photo while the remote image loads; any gender other than "F", including
			// null, gets the male default.
			if("F".equals(talentData.gender)){
				photoView.setImageResource(R.drawable.icon_default_female_2x);
			}else{
				photoView.setImageResource(R.drawable.icon_default_male_2x);
			}

			// photo must be non-null here, because equals is called on it; an empty path keeps the
			// default, and any other path is appended to the fixed host.
			if(!photoUrl.equals("")){
				ImageLoader.getInstance().displayImage("https://www.talenthub.example/"+photoUrl, photoView);
			}

			if(talentData.is_new==true){
				viewLayout.isViewImg.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE keeps the marker's space in the layout, whereas the lock below uses
				// GONE and gives its space up.
				viewLayout.isViewImg.setVisibility(View.INVISIBLE);
			}

			if("D".equals(talentData.privacy)){
				viewLayout.lock.setVisibility(View.VISIBLE);
			} else {
				viewLayout.lock.setVisibility(View.GONE);
			}

			viewLayout.nameTv.setText(talentData.legal_name);
			Context context=ctx;
			// An index of -1 means the level is not in the known list, and the education text
			// stays empty.
			int index=LorrelinUtils.getEducationType(context,talentData.education_level);
			String education="";
			if(index>-1){
				education= LorrelinUtils.educationTypes(ctx)[index];
			}

			int salaryIndex= LorrelinUtils.getSalaryIndex(context,talentData.expected_salary);
			double workYear=0;

			// work_year must parse as a number; null or empty leaves 0, which prints as "0.0"
			// below, and "3" prints as "3.0".
			if(talentData.work_year!=null && !talentData.work_year.equals("")){
				workYear= Double.valueOf(talentData.work_year);
			}
			try{
				// Any exception from the city lookup or the salary list blanks the whole line
				// rather than ending the bind.
				viewLayout.majorTv.setText(formatStr(LorrelinUtils.getCityName(talentData.city),salaryIndex>-1 ? LorrelinUtils.getSalaryList(ctx)[salaryIndex] : ""));
			} catch (Exception e) {
				viewLayout.majorTv.setText("");
			}
			// With no known education, formatStr drops the separator, so a work year of 2.5 shows
			// only "2.5" followed by the years label.
			viewLayout.moreTv.setText(formatStr(education,String.format("%.1f",workYear)+LorrelinUtils.getResString(ctx, R.string.YEARS)));

			String status = talentData.status;
			final List<Group> groups = talentData.groups;
			// keep only groups that are not tied to a job
			if(groups != null){
				// Walking backwards lets remove(i) go ahead without shifting entries that have not
				// been checked yet; the talent's own list is changed, so the removed groups stay
				// gone afterwards.
				for(int i = groups.size()-1 ; i >=0 ; i--){
					if(groups.get(i).job_id != 0){
						groups.remove(i);
					}
				}
			}
			// The tag icon shows whether any groups without a job remain after the filtering.
			if(groups != null && groups.size() >0){
				viewLayout.statusIcon.setBackgroundResource(R.drawable.icon_group_tag);
			}else{
				viewLayout.statusIcon.setBackgroundResource(R.drawable.icon_ungroup_tag);
			}

			viewLayout.statusTv.setText(status);
			// Status counts as present only when it is non-null, non-empty and not the literal
			// text "null"; otherwise both labels are hidden.
			if(status!=null && !"".equals(status) && !"null".equals(status)){
				viewLayout.statusTv.setVisibility(View.VISIBLE);
				try{
					viewLayout.dateTv.setText(formatDate(talentData.apply_time));
				} catch (Exception e){
					viewLayout.dateTv.setVisibility(View.GONE);
				}
			}else{
				viewLayout.dateTv.setVisibility(View.GONE);
				viewLayout.statusTv.setVisibility(View.GONE);
			}
			// Runs after the branch above, so the date view ends up hidden whatever the status,
			// even when formatDate succeeded.
			viewLayout.dateTv.setVisibility(View.GONE);
			viewLayout.applyDaysTv.setText(""+ talentData.apply_days);
			// The apply-days text is filled in, but its container is hidden on every bind.
			viewLayout.applyDaysLl.setVisibility(View.GONE);

			viewLayout.firstButton.setText(LorrelinUtils.getResString(ctx,R.string.TOOLBAR_GROUP));
			viewLayout.secondButton.setText(LorrelinUtils.getResString(ctx,R.string.TOOLBAR_INVITE));
			viewLayout.thirdButton.setText(LorrelinUtils.getResString(ctx,R.string.TOOLBAR_CONTACT));

			// Listeners are replaced on each bind so that they report the row's current position;
			// the types 1, 2 and 3 follow the group, invite and contact labels set above.
			viewLayout.firstButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onBackButtonClickListener != null) {
						onBackButtonClickListener.onBackClick(position, 1);
					}
				}
			});
			viewLayout.secondButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onBackButtonClickListener != null) {
						onBackButtonClickListener.onBackClick(position, 2);
					}
				}
			});
			viewLayout.thirdButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onBackButtonClickListener != null) {
						onBackButtonClickListener.onBackClick(position, 3);
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Joins two parts with " | " and drops either one when it is empty: ("A", "") gives "A", ("",
	 * "B") gives "B", and ("A", "B") gives "A | B".
	 */
	private String formatStr(String str1, String str2){
		if ("".equals(str1)) {
			if (!"".equals(str2)) {
				str1 = str2;
			} else {
				str1 = "";
			}
		} else {
			if (!"".equals(str2)) {
				str1 += (" | ");
				str1 += (str2);
			}
		}

		return str1;
	}

	private String formatDate(String value){
		// Takes characters 5–6 and 8–9, so a value shaped like yyyy-MM-dd becomes "MM/dd"; a
		// shorter string throws, and getView catches that and hides the date.
		return value.substring(5,7)+"/"+value.substring(8,10);
	}
}

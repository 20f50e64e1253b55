/*
 * Binds a list of Talent records to swipeable candidate rows in a SwipeListView, which the parent
 * passed to getView must be. Callers supply the list, and optionally click-listener lists, a
 * company id and a job id, then pick a mode with setRequestType. The mode decides the second
 * button's label and click code, and whether the apply-days block, date and first button show.
 * Each bind rebuilds the row's photo, tags, summary lines, status, score badge and
 * duplicate-application link from one Talent. Button taps go to the single
 * OnBackButtonClickListener, if set, as the row position plus a code from 1 to 4.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.R;
import lorrelin.proto.com.model.Group;
import lorrelin.proto.com.model.Talent;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.view.CircleImageView;
import lorrelin.proto.com.view.DuplicateApplicationView;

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

/**
 * Row holders are cached in each view's tag, so every branch below sets both states of a widget; a
 * recycled row would otherwise keep the last talent's values.
 */
public class CandidatesListAdapter extends BaseAdapter {
    private Context ctx;

    private List<Talent> talentList;
    /**
     * Mode constants for setRequestType; the first three values plus APPLICANT_STATUS and
     * APPLICANT_GROUP form the applicant modes that label the second button as status.
     */
    public static final int APPLICANT = 1;

    public static final int CANDIDATES = 2;

    public static final int GROUP = 3;

    public static final int APPLICANT_STATUS = 4;

    public static final int APPLICANT_GROUP = 5;

    public static final int SEARCH_CANDIDATES = 6;
    /**
     * 默认是applicant.
     */
    private int requestType = APPLICANT;

    /**
     * Listener lists stored by the seven-argument setTalentsArray, parallel to the talent list.
     */
    private List<View.OnClickListener> groupClicks;
    private List<View.OnClickListener> contactClicks;
    private List<View.OnClickListener> statusClicks;
    private List<View.OnClickListener> inviteClicks;
    /**
     * Passed into the DuplicateApplicationView opened from a row.
     */
    private int jobId, companyId;

    public CandidatesListAdapter(Context context) {
        ctx = context;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setTalentsArray(List<Talent> talents) {
        talentList = talents;
    }

    /**
     * Replaces the data and the listener lists in one call; companyId and jobId take effect from
     * the next bind onward.
     */
    public void setTalentsArray(List<Talent> talents, List<View.OnClickListener> groups, List<View.OnClickListener> contacts, List<View.OnClickListener> status, List<View.OnClickListener> invite, int companyId, int jobId) {
        talentList = talents;
        groupClicks = groups;
        contactClicks = contacts;
        statusClicks = status;
        inviteClicks = invite;
        this.companyId = companyId;
        this.jobId = jobId;
    }

    /**
     * Only overwrites the model's status field; nothing here redraws the list, and rows display
     * status_display_name, not status.
     */
    public void notifyDataOfStatus(int position, String status) {
        Talent entity = talentList.get(position);
        entity.status = status;
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so the adapter can be attached before data arrives.
        return (talentList == null)?0:talentList.size();
    }

    @Override
    public Object getItem(int position) {
        return talentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {
        final Talent talent = talentList.get(position);
        View result;
        final ItemViewLayout item;
        if ( convertview == null ){
            LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertview = inflater.inflate(R.layout.talent_listitem, parent, false);
            item = new ItemViewLayout();
            item.isViewImg      = (ImageView)convertview.findViewById(R.id.isview);
            item.photo          = (CircleImageView)convertview.findViewById(R.id.icon_iv);
            item.lock           = (ImageView)convertview.findViewById(R.id.lock);
            item.referrerIcon   = (ImageView)convertview.findViewById(R.id.referrer_icon);
            item.nameTv         = (TextView)convertview.findViewById(R.id.name_txt);
            item.majorTv        = (TextView)convertview.findViewById(R.id.major_txt);
            item.moreTv         = (TextView)convertview.findViewById(R.id.more_txt);
            item.statusTv       = (TextView)convertview.findViewById(R.id.status_tv);
            item.dateTv         = (TextView)convertview.findViewById(R.id.date_txt);
            item.statusIcon     = (ImageView)convertview.findViewById(R.id.status_icon);
            item.firstButton    = (Button)convertview.findViewById(R.id.first_btn);
            item.secondButton   = (Button)convertview.findViewById(R.id.second_btn);
            item.thirdButton    = (Button)convertview.findViewById(R.id.third_btn);
            item.applyDaysCountTv = (TextView)convertview.findViewById(R.id.apply_days_tv);
            item.applyCountLl   = (LinearLayout)convertview.findViewById(R.id.apply_days_ll);
            item.scoreTv        =(TextView)convertview.findViewById(R.id.score_tv);

            item.duplicateApplicationLayout = (LinearLayout) convertview.findViewById(R.id.duplicate_application_layout);

            convertview.setTag(item);
        }else item = (ItemViewLayout)convertview.getTag();

        result = convertview;

        if ( null != item){

            // Resets the recycled row's swipe state and closes any row left open, so a reused view
            // never appears already swiped.
            SwipeListView listView = (SwipeListView)parent;
            listView.recycle(convertview, position);
            listView.closeOpenedItems();

            CircleImageView imageview = item.photo;
            String imagepath = talent.photo;
            // The gender default is set first so the previous talent's photo does not linger while
            // the remote image loads; any value other than "F", including null, gets the male
            // icon.
            if ( "F".equals(talent.gender) ){
                imageview.setImageResource(R.drawable.icon_default_female_2x);
            } else imageview.setImageResource(R.drawable.icon_default_male_2x);
            // The stored photo path is appended to a fixed base address, and the loader replaces
            // the default once the download finishes.
            if(!StrUtils.isEmpty(imagepath)) {
                final String LOGO_URL = "https://www.talentapp.example/" + imagepath;
                ImageLoader.getInstance().displayImage(LOGO_URL,imageview);
            }

            // INVISIBLE keeps the marker's space so names stay aligned, while the lock uses GONE
            // and gives its space back.
            if ( talent.is_new ){
                item.isViewImg.setVisibility(View.VISIBLE);
            } else item.isViewImg.setVisibility(View.INVISIBLE);

            if ( "D".equals(talent.privacy)){
                item.lock.setVisibility(View.VISIBLE);
            } else item.lock.setVisibility(View.GONE);

            // The referrer icon shows if any of the three flags is set; the chain after it picks
            // the image with precedence referred, then submitted resume, then shared submit.
            if(talent.is_referred_by ==true || talent.is_share_submit ==true || talent.is_submit_resume == true){
                item.referrerIcon.setVisibility(View.VISIBLE);
            }else {
                item.referrerIcon.setVisibility(View.GONE);
            }

            if(talent.is_referred_by){
                item.referrerIcon.setImageDrawable(ctx.getDrawable(R.drawable.icon_referrer));
            }else if(talent.is_submit_resume){
                item.referrerIcon.setImageDrawable(ctx.getDrawable(R.drawable.icon_referral_submit));
            }else if(talent.is_share_submit){
                item.referrerIcon.setImageDrawable(ctx.getDrawable(R.drawable.icon_referral_share));
            }

            item.nameTv.setText(talent.legal_name);

            // A lookup result of -1 means no match and leaves the education text empty.
            int educatGot = LorrelinUtils.getEducationType(ctx, talent.education_level);
            String educatStr = "";
            if ( educatGot > -1 ){
                educatStr = LorrelinUtils.educationTypes(ctx)[educatGot];
            }

            int salaryGot = LorrelinUtils.getSalaryIndex(ctx, talent.expected_salary);
            double workYear = 0;
            // Null or empty work_year counts as zero years.
            if(talent.work_year!=null && !talent.work_year.equals("")){
                workYear = Double.valueOf(talent.work_year);
            }
            // Any exception while building the city and salary line clears it instead of failing
            // the row.
            try{
                String cityName = LorrelinUtils.getCityName(talent.city);
                String salary = salaryGot>-1
                        ?LorrelinUtils.getSalaryList(ctx)[salaryGot]:"";
                String major =formatStr(cityName, salary);
                item.majorTv.setText(major);
            }catch (Exception e){
                item.majorTv.setText("");
            }

            // For example, education "B" with 3 years gives "B | 3.0" followed by the YEARS
            // string; with no education match the line starts at the number.
            String more = formatStr(educatStr,
                    String.format("%.1f", workYear) + LorrelinUtils.getResString(ctx, R.string.YEARS));
            item.moreTv.setText(more);

            String status_display_name = talent.status_display_name;
            /**
             * Group Icon
             */
            List<Group> groups = talent.groups;
            // The tag icon only reflects whether the talent belongs to at least one group.
            if(groups != null && groups.size() > 0){
                item.statusIcon.setBackgroundResource(R.drawable.icon_group_tag);
            }else{
                item.statusIcon.setBackgroundResource(R.drawable.icon_ungroup_tag);
            }
            item.statusTv.setText(status_display_name);
            // Null, empty and the literal text "null" all count as no status, which hides both the
            // status and the date.
            if ( null == status_display_name
                    || "".equals(status_display_name)
                    || "null".equals(status_display_name)){
                item.dateTv.setVisibility(View.GONE);
                item.statusTv.setVisibility(View.GONE);
            } else {
                item.statusTv.setVisibility(View.VISIBLE);
                // An apply_time too short to slice throws in formatDate and hides the date.
                try{
                    item.dateTv.setText(formatDate(talent.apply_time));
                    item.dateTv.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    item.dateTv.setVisibility(View.GONE);
                }
            }

            // Counts above 99 are capped in the display, so 120 shows "99+" and 5 shows "5".
            item.applyDaysCountTv.setText(talent.apply_days>99?"99+":""+talent.apply_days);
            // Runs after the status block, so in these two modes the date stays hidden even when a
            // status exists.
            if(GROUP ==  requestType || SEARCH_CANDIDATES == requestType){
                item.applyCountLl.setVisibility(View.GONE);
                item.dateTv.setVisibility(View.GONE);
            }else {
                item.applyCountLl.setVisibility(View.VISIBLE);
            }

            item.firstButton.setText(LorrelinUtils.getResString(ctx,R.string.TOOLBAR_GROUP));
            if(requestType == APPLICANT || requestType == APPLICANT_STATUS || requestType == APPLICANT_GROUP){
                item.secondButton.setText(LorrelinUtils.getResString(ctx,R.string.TOOLBAR_STATUS));
            }else{
                item.secondButton.setText(LorrelinUtils.getResString(ctx,R.string.TOOLBAR_INVITE));
            }
            item.thirdButton.setText(LorrelinUtils.getResString(ctx,R.string.TOOLBAR_CONTACT));



            // 点击事件
            item.firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBackButtonClickListener!=null){
                        onBackButtonClickListener.onBackClick(position,1);
                    }
                }
            });

            // The second button reports code 2 in the applicant modes and code 3 (invite) in every
            // other mode.
            if(requestType == APPLICANT || requestType == APPLICANT_STATUS || requestType == APPLICANT_GROUP){
                item.secondButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onBackButtonClickListener!=null){
                            onBackButtonClickListener.onBackClick(position,2);
                        }
                    }
                });
            }else{
                item.secondButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onBackButtonClickListener!=null){
                            onBackButtonClickListener.onBackClick(position,3);
                        }
                    }
                });
            }
            // The third button (contact) always reports code 4.
            item.thirdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBackButtonClickListener!=null){
                        onBackButtonClickListener.onBackClick(position,4);
                    }
                }
            });
            // Only this mode changes the first button's visibility.
            if(requestType == SEARCH_CANDIDATES){
                item.firstButton.setVisibility(View.INVISIBLE);
            }

            // Scores are fractions scaled to whole percent by truncation: 0.756 becomes 75 with a
            // blue badge, 0.5 becomes 50 with yellow, 0.2 becomes 20 with red; zero or negative
            // hides the badge.
            if(talent.score>0){
                item.scoreTv.setVisibility(View.VISIBLE);
                int score = (int) (talent.score*100);
                String scoreStr = StrUtils.formatString2(score);
                item.scoreTv.setText(scoreStr);
                if(score>=70){
                    item.scoreTv.setBackground(ctx.getResources().getDrawable(R.drawable.dot_bg_blue));
                }else if(score>=30){
                    item.scoreTv.setBackground(ctx.getResources().getDrawable(R.drawable.dot_bg_yellow));
                }else{
                    item.scoreTv.setBackground(ctx.getResources().getDrawable(R.drawable.dot_bg_red));
                }
            }else{
                item.scoreTv.setVisibility(View.GONE);
            }

            item.duplicateApplicationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view is built on each tap from the talent captured at bind time.
                    DuplicateApplicationView duplicateApplicationView = new DuplicateApplicationView(ctx, talent.duplicate_fitness, companyId, jobId);
                    duplicateApplicationView.show();
                }
            });

            // The link is shown only for two or more duplicate entries; null, empty or a single
            // entry hides it.
            if(talent.duplicate_fitness == null || talent.duplicate_fitness.size() < 2){
                item.duplicateApplicationLayout.setVisibility(View.GONE);
            }else{
                item.duplicateApplicationLayout.setVisibility(View.VISIBLE);
            }

        }
        return result;
    }

    /**
     * Joins two parts with " | ", dropping empty ones: ("A","B") gives "A | B", ("A","") gives
     * "A", ("","B") gives "B", and ("","") gives "".
     */
    private String formatStr(String detail , String salary){
        if ( "".equals(detail) ){
            detail = "".equals(salary)?"":salary;
        } else {
            if (!"".equals(salary)){
                detail = detail + " | " + salary;
            }
        }
        return detail;
    }

    // Turns a "yyyy-MM-dd..." timestamp into "MM/dd"
    private String formatDate(String time){
        // Needs at least 10 characters; shorter input throws StringIndexOutOfBoundsException,
        // which getView catches.
        return time.substring(5, 7) + "/" + time.substring(8, 10);
    }

    private OnBackButtonClickListener onBackButtonClickListener;

    public void setOnBackButtonClickListener(OnBackButtonClickListener onBackButtonClickListener) {
        this.onBackButtonClickListener = onBackButtonClickListener;
    }

    /**
     * Receives the row position and the button code: 1 first, 2 second in applicant modes, 3
     * second otherwise, 4 third.
     */
    public interface OnBackButtonClickListener {
        void onBackClick(int position, int type);
    }

    /**
     * View holder looked up once per inflated row and kept in the view's tag.
     */
    class ItemViewLayout {
        ImageView isViewImg, statusIcon, lock, referrerIcon;
        CircleImageView photo;
        TextView nameTv, majorTv, moreTv, statusTv, dateTv, applyDaysCountTv, scoreTv;
        Button firstButton, secondButton, thirdButton;
        LinearLayout applyCountLl;
        LinearLayout duplicateApplicationLayout;
    }

}

/*
 * Builds the "my page" tab as a fragment. A four-row menu leads to resume management, applied
 * jobs, favorites and followed companies. The list and its click routing are set up once in
 * onActivityCreated. Every onResume fires a GET for the profile summary, and its reply comes back
 * through callHandler. There the counts are written into the adapter as per-row tips. Because
 * onResume always follows onActivityCreated, the adapter already exists when any reply is handled.
 */
package lorrelin.proto.com.activity;

import lorrelin.proto.com.Adapter.MajorListAdapter;
import lorrelin.proto.com.BaseFragmet;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.mypage.MyAppliedActivity;
import lorrelin.proto.com.activity.mypage.MyFavoritesActivity;
import lorrelin.proto.com.activity.mypage.MyFollowingActivity;
import lorrelin.proto.com.activity.resume.ResumeMainActivity;
import lorrelin.proto.com.activity.setting.SettingActivity;
import lorrelin.proto.com.utils.HttpEntrustHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class HomeActivity extends BaseFragmet {
    /**
     * Shared between the list setup and callHandler, which updates its tips when the profile reply
     * arrives.
     */
    private MajorListAdapter listAdapter;
    private ListView listView;
    private HttpEntrustHelper httpEntrust;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_activity_view, container, false);
    }
    @Override
    public void onResume(){
        super.onResume();

        // A fresh helper is created on every resume rather than reused.
        httpEntrust = new HttpEntrustHelper(getActivity());

        // Requested on every resume, so counts refresh when the user returns from one of the
        // sub-screens.
        httpEntrust.doGet("candidate/mypage/", callHandler);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title.setText(getResources().getString(R.string.my_page));

        // The left bar is hidden on this screen, and the right bar is turned into a settings
        // button.
        getView().findViewById(R.id.left_bar).setVisibility(View.INVISIBLE);
        Button Right_btn = (Button)getView().findViewById(R.id.right_bar);
        Right_btn.setVisibility(View.VISIBLE);
        Drawable drawableR = getResources().getDrawable(R.drawable.icon_setting);
        Right_btn.setCompoundDrawablesWithIntrinsicBounds(null, null,drawableR, null);
        Right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), SettingActivity.class);
                startActivity(it);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });
        listView = (ListView)getView().findViewById(R.id.list_view);
        // Names and icons are parallel arrays, and their order must match the position switch in
        // the click listener below.
        String[] namehomeitem = new String[]{getResources().getString(R.string.ITEM_PROFILE_RESUME_MANAGEMENT),
                getResources().getString(R.string.ITEM_PROFILE_MY_APPLIED),
                getResources().getString(R.string.ITEM_PROFILE_MY_FAVORITE),
                getResources().getString(R.string.ITEM_COMPANY_MY_FOLLOWED)
                };

        int[] iconhomeitem = new int[]{R.drawable.icon_resume, R.drawable.icon_applied_job,
                R.drawable.icon_my_favorite, R.drawable.icon_follow_orange};
        listAdapter = new MajorListAdapter(
                getActivity().getApplicationContext(), namehomeitem,iconhomeitem);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = null;
                // Positions 0 to 3 map, in order, to the four rows built above.
                switch (position){
                    case 0:
                        it = new Intent(getActivity(), ResumeMainActivity.class);
                        break;
                    case 1:
                        it = new Intent(getActivity(), MyAppliedActivity.class);
                        break;
                    case 2:
                        it = new Intent(getActivity(), MyFavoritesActivity.class);
                        break;
                    case 3:
                        it = new Intent(getActivity(), MyFollowingActivity.class);
                        break;
                }
                startActivity(it);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });

    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment. Only
     * messages with what == 1 are acted on, and others are ignored.
     */
    private Handler callHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Show the counts from the profile response as tips on the list items
                    JSONObject jsnobj = null;
                    try {
                        // The reply body arrives as msg.obj and is parsed from its string form.
                        jsnobj = new JSONObject(msg.obj.toString());
                        // optInt yields 0 when a key is absent or not numeric, and 0 hides that
                        // row's tip.
                        int caNumber = jsnobj.optInt("my_applied_jobs");
                        int myFavNumber = jsnobj.optInt("my_favorites");
                        int myFollowNumber = jsnobj.optInt("following_companies");
                        // Tips line up by row index: row 0 (resume) is always blank. For example,
                        // applied 3, favorites 0, following 12 gives {"", "3", "", "12", ""}.
                        String tips[] = {"",caNumber>0?caNumber+"":"",
                                myFavNumber>0?myFavNumber+"":"",
                                myFollowNumber>0?myFollowNumber+"":"", ""};
                        listAdapter.setTips(tips);
                        // The list redraws only after this call; setting the tips alone does not
                        // refresh it.
                        listAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };
}

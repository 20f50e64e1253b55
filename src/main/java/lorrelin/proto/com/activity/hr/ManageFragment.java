/*
 * Links each row of the manage layout to the screen it opens. All rows go through one helper that
 * starts the activity and plays the left-push animation on the host activity. The listeners are
 * attached in onActivityCreated, once onCreateView has returned the inflated layout that getView
 * hands back. The company row checks completeness at tap time rather than at creation, so after
 * the company is completed the same row opens the view screen instead of the create screen.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.BaseFragmet;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.setting.SettingActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The HR Manage tab: the company profile, the company's accounts, the user's own profile, the
 * notifications and the HR settings.
 */
public class ManageFragment extends BaseFragmet {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the fragment manager adds the view to the container itself.
        return inflater.inflate(R.layout.manage_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.manage_company).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An incomplete company (no Chinese description yet) is completed first, as the
                // job list asks before creating a job.
                if (LorrelinApplication.isCompanyInfoComplete()) {
                    open(new Intent(getActivity(), CompanyViewActivity.class));
                } else {
                    open(new Intent(getActivity(), CreateCompanyActivity.class));
                }
            }
        });
        getView().findViewById(R.id.manage_accounts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(getActivity(), AccountManageActivity.class));
            }
        });
        getView().findViewById(R.id.manage_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(getActivity(), PersonalInfoActivity.class));
            }
        });
        getView().findViewById(R.id.manage_notifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(getActivity(), NotificationListActivity.class));
            }
        });
        getView().findViewById(R.id.manage_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                // This is the only row that passes an extra to the screen it opens.
                intent.putExtra("isHr", true);
                open(intent);
            }
        });
    }

    private void open(Intent intent) {
        startActivity(intent);
        // The animation is set on the host activity because a fragment has no
        // overridePendingTransition of its own.
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}

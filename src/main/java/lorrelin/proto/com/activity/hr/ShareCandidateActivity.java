/*
 * Lists HR accounts fetched page by page from the server, so the user can pick one and pass a
 * candidate on to CopyCandidateActivity. initView reads the candidate and job ids from the
 * launching intent, wires the back and next buttons, sets up a pull-from-end list and loads page
 * one. getHrAccountData is the single loader: it sends currentPage, PAGE_LIMIT and the current
 * search text, then replaces or extends hrAccountList and advances currentPage. The adapter's
 * selected index is read back as a position in hrAccountList.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.Adapter.ShareCandidateListAdapter;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.ShareCandidateHrAccount;
import lorrelin.proto.com.model.VO.ShareCandidateHrAccountVO;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.view.CircleProgress;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ShareCandidateActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Extra keys shared with CopyCandidateActivity; this flag is sent as true whenever that screen
     * is started from here.
     */
    public static final String IS_FROM_SHARE_CANDIDATE_ACTIVITY = "IS_FROM_SHARE_CANDIDATE_ACTIVITY";
    public static final String HR_ACCOUNT_ID = "hr_account_id";
    public static final String CANDIDATE_ID = "candidate_id";
    public static final String JOB_ID = "job_id";

    /**
     * Number of accounts requested per page on every call.
     */
    private static final int PAGE_LIMIT = 20;
    /**
     * 1-based page to request next; a new search resets it to 1, and it advances only after a
     * response that held at least one account.
     */
    private int currentPage = 1;
    private EditText searchEditText;
    private List<ShareCandidateHrAccount> hrAccountList;
    private ShareCandidateListAdapter hrAccountListAdapter;
    private PullToRefreshListView hrAccountListView;
    private CircleProgress circleProgress;
    private String candidateId;
    /**
     * Holds -1 when the launching intent has no JOB_ID extra, and is passed on unchanged.
     */
    private int currentJobId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_candidate);
        initView();

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Only a pull at the end of the list loads more, matching the PULL_FROM_END mode set in
        // initView; true is forwarded to the adapter as isRefresh.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            getHrAccountData(true);
        }
    }

    private void initView(){
        TextView titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText(getResources().getString(R.string.NAV_SHARE_CANDIDATE));

        hrAccountList = new ArrayList<>();
        // Must run before the first getHrAccountData call, which reads searchEditText.
        initSearchView();
        candidateId = getIntent().getStringExtra(CANDIDATE_ID);
        currentJobId = getIntent().getIntExtra(JOB_ID, -1);

        findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareCandidateActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        Button nextStepButton = (Button) findViewById(R.id.right_bar);
        nextStepButton.setText(getResources().getString(R.string.SHARE_CANDIDATE_NEXT_STEP));
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectedIndex = hrAccountListAdapter.getSelectedIndex();
                // A negative index means no row is picked; otherwise it is used directly on
                // hrAccountList, so the adapter's rows must keep that list's order.
                if (selectedIndex < 0) {
                    Toast.makeText(context, R.string.SHARE_CANDIDATE_NEED_TO_SELECT_ONE_HR, Toast.LENGTH_SHORT).show();
                    return;
                }
                ShareCandidateHrAccount hrAccount = hrAccountList.get(selectedIndex);
                Intent intent = new Intent(context, CopyCandidateActivity.class);
                intent.putExtra(HR_ACCOUNT_ID, hrAccount.id);
                intent.putExtra(CANDIDATE_ID, candidateId);
                intent.putExtra(JOB_ID, currentJobId);
                intent.putExtra(IS_FROM_SHARE_CANDIDATE_ACTIVITY, true);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        nextStepButton.setVisibility(View.VISIBLE);

        hrAccountListView = (PullToRefreshListView) findViewById(R.id.job_list_view);
        hrAccountListView.setBackgroundResource(R.drawable.rounded_edittext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // LayoutParams margins are in pixels.
        lp.setMargins(10, 20, 10, 20);
        hrAccountListView.setLayoutParams(lp);
        hrAccountListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        hrAccountListView.setOnRefreshListener(this);
        hrAccountListAdapter = new ShareCandidateListAdapter(context);
        hrAccountListView.setAdapter(hrAccountListAdapter);

        circleProgress = new CircleProgress(context);
        // The spinner stays up until the first response arrives; both the success and failure
        // handlers dismiss it.
        circleProgress.show();
        getHrAccountData(false);
    }

    private void initSearchView() {
        findViewById(R.id.search_view).setVisibility(View.VISIBLE);
        searchEditText = (EditText) findViewById(R.id.serach_text);
        TextView serachHint = (TextView) findViewById(R.id.serach_hint);
        serachHint.setText(getText(R.string.SHARE_CANDIDATE_SEARCH));
        ImageButton clearSearchCriteria = (ImageButton) findViewById(R.id.search_cancel);
        clearSearchCriteria.setVisibility(View.GONE);
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The centred look is kept only while the box is unfocused and empty; focus or any
                // typed text left-aligns both the field and the icon row.
                if (!hasFocus && searchEditText.getText().toString().equals("")) {
                    searchEditText.setGravity(Gravity.CENTER);
                    ((LinearLayout) findViewById(R.id.serach_icon)).setGravity(Gravity.CENTER);
                } else {
                    searchEditText.setGravity(Gravity.LEFT);
                    ((LinearLayout) findViewById(R.id.serach_icon)).setGravity(Gravity.LEFT);
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The hint text is shown only while the box is empty, so it never sits over typed
                // text.
                if (StrUtils.isEmpty(s.toString())) {
                    findViewById(R.id.serach_hint).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.serach_hint).setVisibility(View.INVISIBLE);
                }
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    hrAccountList.clear();
                    hrAccountListAdapter.notifyDataSetChanged();
                    circleProgress.show();
                    currentPage = 1;
                    getHrAccountData(false);
                }
                // Returning false leaves the key event unconsumed, so the EditText's own key
                // handling still runs.
                return false;
            }
        });
    }

    private void showNoDataView() {
        // A null list falls into the else branch and shows the list; only an empty list swaps in
        // the no_data view.
        if (hrAccountList != null && hrAccountList.size() == 0) {
            hrAccountListView.setVisibility(View.GONE);
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        } else {
            hrAccountListView.setVisibility(View.VISIBLE);
            findViewById(R.id.no_data).setVisibility(View.GONE);
        }
    }

    private void getHrAccountData(boolean isRefresh) {
        // Keywords are read on every call, so later pages pulled from the end keep the search that
        // is currently typed.
        String keywords = searchEditText.getText().toString();
        LorrelinConnectionMananger.getSubHrAccountList(currentPage, PAGE_LIMIT, keywords,
                new GsonHttpResponseHandler<ShareCandidateHrAccountVO>(ShareCandidateHrAccountVO.class) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, HttpResponse<ShareCandidateHrAccountVO> response) {
                        hrAccountListView.onRefreshComplete();
                        // Loads started by a pull never show the spinner, hence the isShowing
                        // check before dismissing.
                        if (circleProgress != null && circleProgress.isShowing()) {
                            circleProgress.dismiss();
                        }

                        ShareCandidateHrAccountVO hrAccountVO = response.data;
                        List<ShareCandidateHrAccount> updateList = new ArrayList<>();

                        // A null data body gives an empty page; otherwise each account's id, email
                        // and names are copied into a new object.
                        if (hrAccountVO != null) {
                            for (int i = 0 ; i < hrAccountVO.hrAccounts.size(); i++) {
                                ShareCandidateHrAccount account = new ShareCandidateHrAccount();
                                account.id = hrAccountVO.hrAccounts.get(i).id;
                                account.email_address = hrAccountVO.hrAccounts.get(i).email_address;
                                account.first_name = hrAccountVO.hrAccounts.get(i).first_name;
                                account.last_name = hrAccountVO.hrAccounts.get(i).last_name;
                                updateList.add(account);
                            }
                        }

                        // Page 1 replaces the list and later pages append. Example: page 1 returns
                        // 20 accounts, so the list holds 20 and currentPage becomes 2; a pull gets
                        // 5 more, so the list holds 25 and currentPage becomes 3.
                        if (currentPage > 1) {
                            hrAccountList.addAll(updateList);
                        } else {
                            // After this reassignment the adapter only sees the new list through
                            // the setHrAccountArray call below.
                            hrAccountList = updateList;
                        }
                        hrAccountListAdapter.setHrAccountArray(hrAccountList, false, isRefresh);
                        hrAccountListAdapter.notifyDataSetChanged();

                        showNoDataView();
                        // An empty page leaves currentPage as it is, so the next pull asks for the
                        // same page again.
                        if (updateList.size() >= 1) {
                            currentPage++;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<ShareCandidateHrAccountVO> response) {
                        // Neither the list nor currentPage changes on failure, so a later pull
                        // retries the same page; the response is passed to the inherited
                        // globalErrorHandler.
                        circleProgress.dismiss();
                        hrAccountListView.onRefreshComplete();
                        globalErrorHandler(response);
                    }
                });
    }
}

/*
 * Lets the user edit interview search criteria (company, job title, recruiter, hiring manager and
 * status) and hands them back to the caller as an InterviewSearchVO in the activity result.
 * onCreate reads any earlier criteria from the intent, then initView fills the fields from them
 * and wires the click listeners. onResume fetches the sub-companies while the company arrays are
 * still empty, and only a successful fetch installs the company picker. companyId, companyName and
 * statusId hold the user's picks between the dialogs and the final search. The search button
 * copies them and the text fields into the VO and finishes with RESULT_OK, back finishes with
 * RESULT_CANCELED, and reset restores the defaults.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Company;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.model.VO.InterviewSearchVO;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.ListDialogView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class InterviewSearchActivity extends BaseActivity {

    /**
     * Key used both for the incoming intent extra and for the result extra, so caller and this
     * screen exchange the same VO type.
     */
    public static final String INTERVIEW_SEARCH_VO = "interviewSearchVO";
    
    private TextView jobTitleTextView;
    private TextView recruiterTextView;
    private TextView hmTextView;
    private TextView interviewStatusTextView;
    /**
     * Index into getInterviewStatusList; position 0 is the "all statuses" entry.
     */
    public static final int INTERVIEW_STATUS_ALL = 0;
    
    private CircleProgress circleProgress;
    private ListDialogView listDialogView;
    private TextView searchHintTextView;
    private String companyName;
    /**
     * -1 means no company id is known yet; initSubCompanyData replaces it with the parent id only
     * while it is still negative.
     */
    private int companyId = -1;
    private int statusId = INTERVIEW_STATUS_ALL;
    private InterviewSearchVO interviewSearchVO;
    
    /**
     * Parallel to companyIds: index i in both arrays describes the same company, with the user's
     * first company at index 0; both stay null until a fetch succeeds.
     */
    private String[] companyNames;
    private String[] companyIds;
    
    // 特殊数据判断
    private static final String NULL = "null";
    private static final String EMPTY_STRING = "";
    
  //获取子公司权限
    private static final String PERMISSION_GET_SUB_COMPANY = "PERM_COMPANY_CHILDREN_GET";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_search);
        
        // Null when the screen is opened without earlier criteria; initSearchData and the search
        // button both handle that case.
        interviewSearchVO = (InterviewSearchVO) getIntent().getSerializableExtra(INTERVIEW_SEARCH_VO);
        circleProgress = new CircleProgress(context);
        
        initView();
    }

    
    @Override
    protected void onResume() {
        super.onResume();
        // Running this in onResume means a skipped or failed fetch is tried again whenever the
        // screen returns to the foreground, while a filled array stops repeat requests.
        if (companyNames == null || companyNames.length ==0) {
            getSubCompanies();
        }
        
    }

    private void initView() {
        ((TextView) findViewById(R.id.titleTv)).setText(getString(R.string.INTERVIEW_MGMT_SEARCH));

        jobTitleTextView = (TextView) findViewById(R.id.job_title);
        recruiterTextView = (TextView) findViewById(R.id.recruiter);
        hmTextView = (TextView) findViewById(R.id.hiring_manager);
        interviewStatusTextView = (TextView) findViewById(R.id.interview_status);
        // Assumes the stored UserInfo holds at least one company; index 0 is treated as the parent
        // company everywhere in this class.
        List<Company> companies = ((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies;
        searchHintTextView = (TextView) findViewById(R.id.search_hint);
        if (LorrelinUtils.systemLunarIsCh(context)) {
            searchHintTextView.setText(companies.get(0).cn_name);
        } else {
            searchHintTextView.setText(companies.get(0).name);
        }

        findViewById(R.id.left_bar).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // An empty intent with RESULT_CANCELED lets the caller keep its current criteria.
                setResult(RESULT_CANCELED, data);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        interviewStatusTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog position is stored directly as statusId, so the order of
                // getInterviewStatusList defines the status codes.
                listDialogView = new ListDialogView(context, getInterviewStatusList(), 0, new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        statusId = position;
                        interviewStatusTextView.setText(getInterviewStatusList()[position]);
                        listDialogView.dismiss();

                    }
                });
                listDialogView.show();
            }
        });
        
        // Runs after the default hint text above is set, so a company name carried in the VO
        // overrides it.
        initSearchData();
        initFooterListener();
    }
    
    /**
     * 
     * <p>
     * Title: getInterviewStatusList
     * </p>
     * <p>
     * Description: 面试状态列表
     * </p>
     */
    private String[] getInterviewStatusList() {
        // Built fresh from resources on each call; e.g. picking the third entry stores statusId 2,
        // which later becomes the VO status.
        String[] statuses = { context.getResources().getString(R.string.INTERVIEW_MGMT_STATUS_ALL), 
                              context.getResources().getString(R.string.INTERVIEW_MGMT_STATUS_PENDING_RATING), 
                              context.getResources().getString(R.string.INTERVIEW_MGMT_STATUS_SCHEDULED), 
                              context.getResources().getString(R.string.INTERVIEW_MGMT_STATUS_RATING_COMPLETED), 
                              context.getResources().getString(R.string.INTERVIEW_MGMT_STATUS_CANCELLED)
                            };
        return statuses;
    }
    
    /**
     * 
     * <p>Title: getSubCompanies</p>
     * <p>Description: 获取子公司列表</p>
     */
    private void getSubCompanies() {
        UserInfo userInfo = (UserInfo) LorrelinApplication.getObject("KEY_USERINFO");
        List<Company> companies = ((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies;
        // The spinner is shown only when the request below will really be sent, and not a second
        // time if already visible.
        if (null != circleProgress && !circleProgress.isShowing()
                && userInfo.permissions.contains(PERMISSION_GET_SUB_COMPANY)) {
            circleProgress.show();
        }
        if (userInfo.permissions.contains(PERMISSION_GET_SUB_COMPANY)) {
            Type type = new TypeToken<List<Company>>() {
            }.getType();
            // The first company's id is the parent whose children are requested.
            LorrelinConnectionMananger.getSubCompanies(companies.get(0).id, new GsonHttpResponseHandler<List<Company>>(type) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, HttpResponse<List<Company>> response) {
                    super.onSuccess(statusCode, headers, response);

                    // The arrays must be filled before initCompanyListener, since its click
                    // handler reads them.
                    initSubCompanyData(response.data);
                    initCompanyListener();
                    if (null != circleProgress && circleProgress.isShowing()) {
                        circleProgress.dismiss();
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                        HttpResponse<List<Company>> response) {
                    super.onFailure(statusCode, headers, throwable, response);
                    // On failure the arrays stay null, so the next onResume sends the request
                    // again.
                    if (null != circleProgress && circleProgress.isShowing()) {
                        circleProgress.dismiss();
                    }
                }
                
            });
        }   
    }
    
    /**
     * 
     * <p>Title: initSubCompanyData</p>
     * <p>Description: 初始化子公司选择</p>
     * @param subCompanies
     */
    private void initSubCompanyData(List<Company> subCompanies) {
        // One extra slot for the parent company; e.g. three sub-companies give arrays of length 4,
        // parent at index 0 and children at 1 to 3.
        companyNames = new String[subCompanies.size() + 1];
        companyIds = new String[subCompanies.size() + 1];
        List<Company> companies = ((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies;
        // The parent goes into a copy: the response list is the one the sub-company cache keeps
        // and hands out again.
        subCompanies = new ArrayList<Company>(subCompanies);
        subCompanies.add(0, companies.get(0));
        for (int i = 0; i < subCompanies.size(); i++) {
            if (LorrelinUtils.systemLunarIsCh(context)) {
                String cn_name = subCompanies.get(i).cn_name;
                // A name equal to the text "null" counts as absent, so the name in the other
                // language is shown instead.
                if (NULL.equals(cn_name)) {
                    companyNames[i] = subCompanies.get(i).name;
                } else {
                    companyNames[i] = cn_name;
                }

            } else {
                String name = subCompanies.get(i).name;
                if (NULL.equals(name)) {
                    companyNames[i] = subCompanies.get(i).cn_name;
                } else {
                    companyNames[i] = name;
                }
            
            }

            // Ids are kept as strings and turned back into ints with Integer.parseInt when a
            // company is picked.
            companyIds[i] = String.valueOf(subCompanies.get(i).id);           
        }
        // Only a negative id is replaced, so an id from the incoming VO or an earlier pick
        // survives a later fetch.
        if (companyId < 0) {
            companyId = Integer.parseInt(companyIds[0]);
        }
        
    }
    
    /**
     * 
     * <p>Title: initCompanyListener</p>
     * <p>Description: 公司选择监听</p>
     */
    private void initCompanyListener() {
        findViewById(R.id.interview_search_layout).setOnClickListener(new OnClickListener() {

            public void onClick(View v) { // 公司选择
                // Taps made before a successful fetch do nothing rather than open an empty dialog.
                if (null != companyNames && companyNames.length > 0) {
                    listDialogView = new ListDialogView(context, companyNames, 0, new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            searchHintTextView.setText(companyNames[position]);
                            companyName = companyNames[position];
                            // Name and id are read from the same index, keeping the shown name and
                            // the searched id in step.
                            companyId = Integer.parseInt(companyIds[position]);
                            listDialogView.dismiss();

                        }
                    });

                    listDialogView.show();
                }

            }
        });
    }
    
    private void initSearchData() {
        if (interviewSearchVO != null) {
            if (!StrUtils.isEmpty(interviewSearchVO.companyName)) {
                companyName = interviewSearchVO.companyName;
                searchHintTextView.setText(interviewSearchVO.companyName);
            }
            // A company_id of zero or below leaves the -1 default in place.
            if (interviewSearchVO.company_id > 0) {
                companyId = interviewSearchVO.company_id;
            }
            if (!StrUtils.isEmpty(interviewSearchVO.job_title)) {
                jobTitleTextView.setText(interviewSearchVO.job_title);
            }

            if (!StrUtils.isEmpty(interviewSearchVO.creator_name)) {
                recruiterTextView.setText(interviewSearchVO.creator_name);
            }

            if (!StrUtils.isEmpty(interviewSearchVO.hm_name)) {
                hmTextView.setText(interviewSearchVO.hm_name);
            }

            // A status outside the list's range shows the "all" label instead of throwing.
            if (interviewSearchVO.status >= 0 && interviewSearchVO.status < getInterviewStatusList().length) {
                interviewStatusTextView.setText(getInterviewStatusList()[interviewSearchVO.status]);
            } else {
                interviewStatusTextView.setText(getInterviewStatusList()[0]);
            }

            // Status 0 is already the default of statusId, so only positive values need to be
            // copied.
            if (interviewSearchVO.status > 0) {
                statusId = interviewSearchVO.status;
            }
        } else {
            interviewStatusTextView.setText(getInterviewStatusList()[0]);
        }
    }
    
    private void initFooterListener() {
        findViewById(R.id.search_result_btn).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The VO is created lazily so a screen opened without criteria can still return
                // one; a passed-in VO is reused and filled in place.
                if (interviewSearchVO == null) {
                    interviewSearchVO = new InterviewSearchVO();
                }
                
                // May still be -1 when no fetch succeeded and the incoming VO had no company id.
                interviewSearchVO.company_id = companyId;
                interviewSearchVO.companyName = companyName;
                // Trimmed text is stored, so a field left blank is returned as an empty string.
                interviewSearchVO.job_title = jobTitleTextView.getText().toString().trim();
                interviewSearchVO.creator_name = recruiterTextView.getText().toString().trim();
                interviewSearchVO.hm_name = hmTextView.getText().toString().trim();
                interviewSearchVO.status = statusId;
                
                data.putExtra(INTERVIEW_SEARCH_VO, interviewSearchVO);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        
        findViewById(R.id.reset_btn).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
               clearSearchParameters();
            }
        });
    }
    
    private void clearSearchParameters() {
        // The VO is cleared as well as the screen fields, so the stored criteria match the reset
        // screen.
        if (null != interviewSearchVO) {
            interviewSearchVO.company_id = -1;
            interviewSearchVO.job_title = EMPTY_STRING;
            interviewSearchVO.creator_name = EMPTY_STRING;
            interviewSearchVO.hm_name = EMPTY_STRING;
            interviewSearchVO.status = INTERVIEW_STATUS_ALL;
        }
        statusId = INTERVIEW_STATUS_ALL;
        List<Company> companies = ((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies;
        // The hint and companyName go back to the first company in the display language, the same
        // choice initView makes.
        if (LorrelinUtils.systemLunarIsCh(context)) {
            searchHintTextView.setText(companies.get(0).cn_name);
            companyName =  companies.get(0).cn_name;
        } else {
            searchHintTextView.setText(companies.get(0).name);
            companyName =  companies.get(0).name;
        }
        
        // 子公司列表可能尚未加载
        if (companyIds != null && companyIds.length > 0) {
            // Index 0 holds the parent company's id, matching the default set by
            // initSubCompanyData.
            companyId = Integer.parseInt(companyIds[0]);
        } else {
            companyId = -1;
        }
        
        jobTitleTextView.setText(EMPTY_STRING);
        recruiterTextView.setText(EMPTY_STRING);
        hmTextView.setText(EMPTY_STRING);
        interviewStatusTextView.setText(getInterviewStatusList()[INTERVIEW_STATUS_ALL]);
    }
}

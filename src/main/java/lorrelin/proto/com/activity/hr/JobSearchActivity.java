/*
 * Lets the user edit job search filters (company, city, job keyword and creator keyword) and hands
 * them back to the calling screen as a JobSearchVO result. onCreate reads any earlier JobSearchVO
 * from the intent. initView fills the fields, first from the logged-in user's first company and
 * then from that VO. onResume loads sub-companies when the user holds the sub-company permission,
 * and the loaded names and ids feed the company picker dialog. The search button writes the chosen
 * values into the VO with RESULT_OK, while the back bar returns the VO unchanged with
 * RESULT_CANCELED.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Company;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.model.VO.JobSearchVO;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.ListDialogView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class JobSearchActivity extends BaseActivity {

    /**
     * Permission string looked up in the user's permission list; without it sub-companies are
     * never requested, so the company picker never gets a click listener.
     */
    private static final String PERMISSION_GET_SUB_COMPANY = "PERM_COMPANY_CHILDREN_GET";
    private static final String EMPTY_STRING = "";
    /**
     * Literal text "null" that initSubCompanyData treats as a missing name and replaces with the
     * name in the other language.
     */
    private static final String NULL = "null";

    private TextView cityTextView;
    private TextView jobTitleTextView;
    private TextView searchHintTextView;
    private TextView jobCreatorTextView;

    private JobSearchVO jobSearchVO;
    private Context context;
    private ListDialogView listDialog;

    /**
     * Intent extra key under which the search VO both arrives from the caller and is returned to
     * it.
     */
    public static final String JOB_SEARCH_VO = "jobSearchVO";
    //公司及子公司
    private String[] companyNames;
    /**
     * Company ids kept as strings, matching companyNames index for index; they are parsed to int
     * when a company is chosen or defaulted.
     */
    private String[] companyIds;
    private String companyName;
    /**
     * -1 means no company chosen. A positive company_id from the incoming VO replaces it, and
     * initSubCompanyData fills in the first company's id only while it is still negative.
     */
    private int companyId = -1;

    private CircleProgress circleProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_search);
        context = JobSearchActivity.this;

        // Null when the caller sends no earlier search; initSearchData skips it and the search
        // button creates a new VO.
        jobSearchVO = (JobSearchVO) getIntent().getSerializableExtra(JOB_SEARCH_VO);
        cityTextView = (TextView) findViewById(R.id.city_name);
        circleProgress = new CircleProgress(context);
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // companyNames stays null until a sub-company load succeeds, so each return to this screen
        // retries the load until one succeeds.
        if(companyNames == null || companyNames.length == 0){
            getSubCompanies();
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.titleTv)).setText(getString(R.string.JOB_SEARCH));
        //初始化公司名称
        UserInfo userInfo = (UserInfo) LorrelinApplication.getObject("KEY_USERINFO");
        // Assumes the stored user info has at least one company, since companies.get(0) supplies
        // the default hint text.
        List<Company> companies = userInfo.companies;
        searchHintTextView = (TextView) findViewById(R.id.search_hint);
        if (LorrelinUtils.systemLunarIsCh(context)) {
            searchHintTextView.setText(companies.get(0).cn_name);
        } else {
            searchHintTextView.setText(companies.get(0).name);
        }
        jobTitleTextView = (TextView) findViewById(R.id.job_title);
        jobCreatorTextView = (TextView) findViewById(R.id.job_creator);

        //关闭页面
        findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Back returns the VO as received, possibly null, so the caller can keep its
                // current filters.
                intent.putExtra(JOB_SEARCH_VO, jobSearchVO);
                setResult(RESULT_CANCELED, intent);
                JobSearchActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        // Runs after the default hint is set, so a saved company name from the VO overwrites it.
        initSearchData();
        initFooterListener();
    }

    /**
     * Copies only non-empty saved values, so blank ones keep the layout's text; a company_id of 0
     * or less leaves companyId at -1.
     */
    private void initSearchData() {
        if(jobSearchVO != null){
            if(!StrUtils.isEmpty(jobSearchVO.companyName)){
                companyName = jobSearchVO.companyName;
                searchHintTextView.setText(jobSearchVO.companyName);
            }
            if(jobSearchVO.company_id > 0){
                companyId = jobSearchVO.company_id;
            }
            if(!StrUtils.isEmpty(jobSearchVO.job_city_keyword)){
                cityTextView.setText(jobSearchVO.job_city_keyword);
            }
            if(!StrUtils.isEmpty(jobSearchVO.job_keyword)){
                jobTitleTextView.setText(jobSearchVO.job_keyword);
            }
            if(!StrUtils.isEmpty(jobSearchVO.job_creator_keyword)){
                jobCreatorTextView.setText(jobSearchVO.job_creator_keyword);
            }
        }
    }

    private void initCompanyListener() {
        // Registered only after sub-companies load, so before that a tap on the company row does
        // nothing.
        findViewById(R.id.job_search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(companyNames != null && companyNames.length > 0){
                    // With two sub-companies the dialog lists three names, index 0 being the
                    // user's own company; picking index 2 sets companyName and companyId from
                    // entry 2 of both arrays.
                    listDialog = new ListDialogView(context, companyNames, 0, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            searchHintTextView.setText(companyNames[position]);
                            companyName = companyNames[position];
                            companyId = Integer.parseInt(companyIds[position]);
                            listDialog.dismiss();
                        }
                    });
                    listDialog.show();
                }
            }
        });
    }

    private void initFooterListener() {
        findViewById(R.id.search_result_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the incoming VO if there is one and overwrites all five search fields
                // from the current state; text is trimmed, so whitespace-only input becomes an
                // empty keyword.
                Intent intent = new Intent();
                if(jobSearchVO == null){
                    jobSearchVO = new JobSearchVO();
                }
                jobSearchVO.company_id = companyId;
                jobSearchVO.companyName = companyName;
                jobSearchVO.job_city_keyword = cityTextView.getText().toString().trim();
                jobSearchVO.job_keyword = jobTitleTextView.getText().toString().trim();
                jobSearchVO.job_creator_keyword = jobCreatorTextView.getText().toString().trim();

                intent.putExtra(JOB_SEARCH_VO, jobSearchVO);
                setResult(RESULT_OK, intent);
                JobSearchActivity.this.finish();
            }
        });
        findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchParameters();
            }
        });
    }

    /**
     * Scans one level of the list for the entry whose id equals parentId and returns that entry's
     * children; if none matches, the list passed in is returned as is.
     */
    public List<Location> metaJsonArrayToMap(List<Location> jsonArray, int parentId) {
        for (int i = 0; i < jsonArray.size(); i++) {
            Location item = jsonArray.get(i);
            if (parentId == item.id) {
                jsonArray = item.children;
                break;
            }
        }
        return jsonArray;
    }

    /**
     * Clears the VO's company_id and keywords, leaving its companyName as is, then restores the
     * hint and companyName to the user's first company in the current language.
     */
    private void clearSearchParameters() {
        //reset search parameters
        if(jobSearchVO != null){
            jobSearchVO.company_id = -1;
            jobSearchVO.job_keyword = "";
            jobSearchVO.job_creator_keyword = "";
            jobSearchVO.job_city_keyword = "";
        }

        //reset page parameter
        UserInfo userInfo = (UserInfo) LorrelinApplication.getObject("KEY_USERINFO");
        List<Company> companies = userInfo.companies;
        if (LorrelinUtils.systemLunarIsCh(context)) {
            searchHintTextView.setText(companies.get(0).cn_name);
            companyName = companies.get(0).cn_name;
        } else {
            searchHintTextView.setText(companies.get(0).name);
            companyName = companies.get(0).name;
        }
        // company ids are only known once the sub companies are loaded
        if (companyIds != null) {
            // Index 0 always holds the user's own company, so this resets the id to match the
            // restored name.
            companyId = Integer.parseInt(companyIds[0]);
        }
        cityTextView.setText("");
        jobTitleTextView.setText("");
        jobCreatorTextView.setText("");
    }

    /**
     * The progress circle is shown only with the permission and only if not already showing; both
     * callbacks dismiss it.
     */
    private void getSubCompanies() {
        UserInfo user = (UserInfo) LorrelinApplication.getObject("KEY_USERINFO");
        List<Company> companies = ((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies;

        if(circleProgress != null && !circleProgress.isShowing()
                && user.permissions.contains(PERMISSION_GET_SUB_COMPANY)){
            circleProgress.show();
        }

        if (user.permissions.contains(PERMISSION_GET_SUB_COMPANY)) {
            Type type = new TypeToken<List<Company>>() {}.getType();
            // Sub-companies are requested for the user's first company id.
            LorrelinConnectionMananger.getSubCompanies(companies.get(0).id, new GsonHttpResponseHandler<List<Company>>(type) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, HttpResponse<List<Company>> response) {
                    super.onSuccess(statusCode, headers, response);
                    // On success the name and id arrays are built and then the picker is enabled;
                    // on failure nothing is stored, so onResume tries again.
                    initSubCompanyData(response.data);
                    initCompanyListener();
                    if(circleProgress != null && circleProgress.isShowing()){
                        circleProgress.dismiss();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, HttpResponse<List<Company>> errorResponse) {
                    super.onFailure(statusCode, headers, error, errorResponse);
                    if(circleProgress != null && circleProgress.isShowing()){
                        circleProgress.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Builds arrays one longer than the response, with the user's first company at index 0
     * followed by the sub-companies in response order. For example, a response [A id 7, B id 9]
     * with own company P id 3 gives ids "3", "7", "9".
     */
    private void initSubCompanyData(List<Company> companies){
        companyNames = new String[companies.size() + 1];
        companyIds = new String[companies.size() + 1];
        // The parent goes into a copy, since the response list is the one the sub-company cache
        // keeps; index 0 of companyNames and companyIds is always the user's own first company.
        companies = new ArrayList<Company>(companies);
        companies.add(0, ((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies.get(0));
        for (int i = 0; i < companies.size(); i++) {
            // Uses cn_name when systemLunarIsCh is true and name otherwise, falling back to the
            // other field when the chosen one is the text "null".
            if (LorrelinUtils.systemLunarIsCh(context)) {
                String string = companies.get(i).cn_name;
                if (NULL.equals(string)) {
                    companyNames[i] = companies.get(i).name;
                } else {
                    companyNames[i] = string;
                }
            } else {
                String string = companies.get(i).name;
                if (NULL.equals(string)) {
                    companyNames[i] = companies.get(i).cn_name;
                } else {
                    companyNames[i] = string;
                }
            }
            companyIds[i] = String.valueOf(companies.get(i).id);
        }

        // Sets companyId only if nothing was chosen or restored earlier, so the search defaults to
        // the user's own company.
        if(companyId < 0){
            companyId = Integer.parseInt(companyIds[0]);
        }
    }

}

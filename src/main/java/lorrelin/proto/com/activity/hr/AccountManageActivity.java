/*
 * Shows the company accounts of one selected company and lets the user switch between the user's
 * first company and its sub-companies. onCreate builds the views, then asks for sub-companies when
 * the user holds PERM_COMPANY_CHILDREN_GET. onResume calls initData every time the screen returns,
 * so edits made in AccountWriteActivity show up. Picking a company in the selector dialog changes
 * company_id and forces a reload with the spinner. The add button opens AccountWriteActivity
 * without extras, which is create mode there. A tapped row passes its account and list position,
 * which is edit mode.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.Adapter.AccountListAdapter;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Company;
import lorrelin.proto.com.model.CompanyAccount;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.TrackUtil;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.ListDialogView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("NewApi")
public class AccountManageActivity extends BaseActivity {

    private ImageView intro;
    private TextView mSerachHint;
    private AccountListAdapter listAdapter;
    private ListView listView;
    private CircleProgress cp;
    /**
     * The activity itself, so the anonymous listeners below can use it as the Context for intents
     * and the adapter.
     */
    private Context context = this;
    private List<CompanyAccount> data;
    private int company_id;
    private ListDialogView listDialog;
    private String[] companyNames;
    private String[] companyIds;

    /**
     * Index into companyNames and companyIds of the last company picked in the dialog.
     */
    private int companyIndex = 0;

    /**
     * True only while the dialog's pick runs initData, so the spinner shows even though a list is
     * already loaded.
     */
    private boolean mForceReload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView runs before getSubCompanies because getSubCompanies uses intro, which initView
        // assigns, when the permission is missing. cp is created here, before onResume calls
        // initData and shows it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.many_list_view);
        initView();
        getSubCompanies();
        cp = new CircleProgress(this);
        TrackUtil.trackEvent("comuser", "list");
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {

        // Zero means no company has been picked yet, so the first company of the cached user info
        // is used.
        if(company_id ==0){
            company_id = ((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies.get(0).id;
        }
        // The spinner shows only on the first load or a forced reload. A plain onResume refresh
        // keeps the old list on screen until the new one arrives.
        if(data==null || mForceReload){
            cp.show();
        }
        // The TypeToken keeps the generic List<CompanyAccount> type, which is passed to the
        // handler so the response body parses as a list.
        Type type = new TypeToken<List<CompanyAccount>>() {}.getType();
        LorrelinConnectionMananger.getCompanyAccounts(company_id,new GsonHttpResponseHandler<List<CompanyAccount>>(type){
           @Override
           public void onSuccess(int statusCode, Header[] headers, HttpResponse<List<CompanyAccount>> response) {
               super.onSuccess(statusCode, headers, response);
               if(cp.isShowing()){
                   cp.dismiss();
               }
               data = response.data;
               // An empty result shows the empty_layout placeholder. Any other result hides it
               // again, which matters after switching from an empty company to a filled one.
               if (data.size() == 0) {
                   findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
               }else {
                   findViewById(R.id.empty_layout).setVisibility(View.GONE);
               }

               // The adapter gets the same list that is stored in data, so a row position in
               // onItemClick indexes data directly.
               listAdapter.setDate(response.data);

           }

           @Override
           public void onFailure(int statusCode, Header[] headers, Throwable e,
                                 HttpResponse<List<CompanyAccount>> response) {
               super.onFailure(statusCode, headers, e, response);
               if(cp.isShowing()){
                   cp.dismiss();
               }
               globalErrorHandler(response);
           }
       });
    }

    public void initView() {
        ((TextView)findViewById(R.id.titleTv)).setText(getResources().getString(R.string.CLIENT_MANAGE_USER));
        findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        Button writeBtn = (Button) findViewById(R.id.right_bar);
        writeBtn.setVisibility(View.VISIBLE);
        writeBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_add), null);
        writeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No "data" or "position" extra is sent, so AccountWriteActivity reads position as
                // -1 and creates a new account.
                Intent i = new Intent(context, AccountWriteActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent i = new Intent(context, AccountWriteActivity.class);
                // The account goes through the intent as a Serializable. A position of 0 or more
                // tells AccountWriteActivity to prefill the form and update instead of create.
                i.putExtra("data", (Serializable) data.get(position));
                i.putExtra("position", position);
                startActivity(i);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

        });
        listAdapter = new AccountListAdapter(context);
        listView.setAdapter(listAdapter);

        findViewById(R.id.selector_view).setVisibility(View.VISIBLE);
        intro = (ImageView) findViewById(R.id.job_list_company_filter_arrow);
        mSerachHint = (TextView) findViewById(R.id.selector_hint);
        findViewById(R.id.selector_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens only when there is more than one company to choose. Otherwise
                // the sub-company request runs again, for example after it failed and left
                // companyNames null.
                if(companyNames!=null && companyNames.length > 1){
                    listDialog = new  ListDialogView(AccountManageActivity.this,companyNames,0,new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            companyIndex = position;
                            mSerachHint.setText(companyNames[position]);
                            listDialog.dismiss();
                            // The ids are kept as strings in companyIds, so the picked one is
                            // parsed back to the int that getCompanyAccounts takes.
                            company_id = Integer.valueOf(companyIds[companyIndex]);
                            // initData reads the flag synchronously before the request returns, so
                            // clearing it right after the call does not affect this load.
                            mForceReload = true;
                            initData();
                            mForceReload = false;
                        }
                    });
                    listDialog.show();
                }else{
                   getSubCompanies();
                }
            }
        });
        // The hint starts on the first company, matching the default company_id chosen in
        // initData. cn_name is used when LorrelinUtils.systemLunarIsCh is true, and name
        // otherwise.
        List<Company> companys = ((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies;
        if(LorrelinUtils.systemLunarIsCh(this)){
            mSerachHint.setText(companys.get(0).cn_name);
        }else{
            mSerachHint.setText(companys.get(0).name);
        }
    }

    private void getSubCompanies(){
        UserInfo mUserInfo = (UserInfo) LorrelinApplication.getObject("KEY_USERINFO");
        List<Company> companys = ((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies;
        // Without the permission no sub-companies are fetched, companyNames stays null, and the
        // arrow shows icon_intro. A failed request does nothing, so the next tap on the selector
        // retries.
        if(mUserInfo.permissions.contains("PERM_COMPANY_CHILDREN_GET")){
            Type type = new TypeToken<List<Company>>() {}.getType();
            LorrelinConnectionMananger.getSubCompanies(companys.get(0).id,
                new GsonHttpResponseHandler<List<Company>>(type){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, HttpResponse<List<Company>> response) {
                        super.onSuccess(statusCode, headers, response);
                        initSubCompanyData(response.data);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e,
                			HttpResponse<List<Company>> response) {
                		super.onFailure(statusCode, headers, e, response);
                	
                	}

                });
        }else{
            intro.setImageResource(R.drawable.icon_intro);
        }
    }

    /**
     * Builds parallel name and id arrays: index 0 is the user's first company, followed by the
     * sub-companies in response order. For example, two sub-companies give arrays of length 3. The
     * response is copied before the prepend so that the list passed in is not modified.
     */
    private void initSubCompanyData(List<Company> companys){
        if(companys.size() > 0){
            companyNames = new String[companys.size()+1];
            companyIds = new String[companys.size()+1];
            List<Company> userCompanys = ((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies;
            companys = new ArrayList<Company>(companys);
            companys.add(0, userCompanys.get(0));
            for (int i = 0; i < companys.size(); i++) {
                if(LorrelinUtils.systemLunarIsCh(this)){
                    String cn_name = companys.get(i).cn_name;
                    // A name equal to the text "null" is replaced by the company's name in the
                    // other language.
                    if(cn_name.equals("null")){
                        companyNames[i] = companys.get(i).name;
                    }else{
                        companyNames[i] = cn_name;
                    }
                }else{
                    String name = companys.get(i).name;
                    if(name.equals("null")){
                        companyNames[i] = companys.get(i).cn_name;
                    }else{
                        companyNames[i] = name;
                    }
                }
                companyIds[i] = String.valueOf(companys.get(i).id);
            }
        }
        // After the prepend, a non-empty response always has at least two entries. The arrow icon
        // therefore changes only when the server returned no sub-companies.
        if(companys==null || companys.size()<=1){
            intro.setImageResource(R.drawable.icon_intro);
        }
    }

}

/*
 * A single form both creates a company account and edits an existing one. The "position" extra
 * picks the mode: -1 (no extra) means create, and 0 or more means edit, with fields prefilled from
 * the "data" extra. onCreate runs initView first because initView builds the role arrays that
 * initData searches. Company choices arrive asynchronously as the user's first company plus its
 * sub-companies, while role choices come from the cached "KEY_ROLES" list. Save validates the
 * input, fills map and sends a create or update request through the shared handler, which closes
 * the screen on success.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Company;
import lorrelin.proto.com.model.CompanyAccount;
import lorrelin.proto.com.model.Role;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.utils.TrackUtil;
import lorrelin.proto.com.utils.ValidationHelper;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.ListDialogView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

@SuppressLint("NewApi")
public class AccountWriteActivity extends BaseActivity {

    private EditText firstNameTv, lastNameTv, emailTv;
    private TextView companyNameTv,roleTv;
    private Context context = this;
    /**
     * -1 until the company list arrives or a company is picked. addData then falls back to the
     * user's first company. initSubCompanyData sets it to 0.
     */
    protected int companyIndex = -1;
    private int account_id, position;
    /**
     * Company id of the edited account, kept until another company is picked.
     */
    private String accountCompanyId;
    /**
     * Request parameters. The same map is reused, so each save overwrites its keys.
     */
    private Map<String, String> map = new HashMap<String, String>();
    private UserInfo mUserinfo;

    private ImageButton mArror, mRoleArror;

    /**
     * Parallel arrays: roleNames[i] is shown in the dialog and roleIds[i] is what gets sent.
     */
    private String[] roleNames = null, roleIds = null;
    private String[] companyNames,companyIds;
    /**
     * Defaults to 0, so the first cached role is sent when none is picked or matched.
     */
    protected int roleIndex;

    private CircleProgress cp;

    /**
     * One field is shared by the company and role pickers. Each item listener dismisses whichever
     * dialog is currently open.
     */
    protected ListDialogView dialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_write_view);
        // -1 when no position extra was sent, which is how create mode is recognized.
        position = getIntent().getIntExtra("position", -1);
        mUserinfo = (UserInfo) LorrelinApplication.getObject("KEY_USERINFO");
        initView();
        if (position >= 0) {
            initData();
        }else {
            TrackUtil.trackEvent("comuser", "create");
            if(LorrelinUtils.systemLunarIsCh(context)){
                companyNameTv.setText(mUserinfo.companies.get(0).cn_name);
            }else{
                companyNameTv.setText(mUserinfo.companies.get(0).name);
            }
        }
    }

    private void initData() {
        CompanyAccount item = (CompanyAccount) getIntent().getSerializableExtra("data");
        account_id = item.id;
        // The account's original company is kept so that an update sends it unchanged unless the
        // user picks another company, which clears this field.
        accountCompanyId = String.valueOf(item.company.id);
        firstNameTv.setText(item.first_name);
        lastNameTv.setText(item.last_name);
        emailTv.setText(item.email_address);
        if(LorrelinUtils.systemLunarIsCh(context)){
            companyNameTv.setText(item.company.cn_name);
        }else{
            companyNameTv.setText(item.company.name);
        }
        List<Role> roles = item.roles;
        // Only the first role of the account is shown and matched.
        if(roles.size()>0){
            String role_title = roles.get(0).title;
            int id = roles.get(0).id;
            if(roleIds==null){
            	return;
            }
            // roleIds holds strings, so the account's role id is compared as text. If nothing
            // matches, roleIndex stays 0 while roleTv still shows the account's own role title.
            for (int i = 0; i < roleIds.length; i++) {
                if (roleIds[i].equals(id + "")) {
                    roleIndex = i;
                    break;
                }
            }
            roleTv.setText(role_title);
        }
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
        Button btn = (Button) findViewById(R.id.right_bar);
        btn.setVisibility(View.VISIBLE);
        btn.setText(getResources().getString(R.string.SAVE));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent when validation fails. inputVerify has already shown the reason.
                if (!inputVerify()) {
                    return;
                }
                if (position >= 0) {
                    updateData();
                } else {
                    addData();
                }
            }
        });

        mArror = (ImageButton) findViewById(R.id.account_write_company_arror);
        mRoleArror = (ImageButton) findViewById(R.id.account_write_role_arror);
        firstNameTv = (EditText) findViewById(R.id.first_name_et);
        lastNameTv = (EditText) findViewById(R.id.last_name_et);
        emailTv = (EditText) findViewById(R.id.email_et);
        companyNameTv = (TextView) findViewById(R.id.company_name);
        UserInfo  mUserInfo = (UserInfo) LorrelinApplication.getObject("KEY_USERINFO");
        final List<Company> companys = mUserInfo.companies;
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
                            // On failure, the user's own companies after the first become the
                            // options. initSubCompanyData puts the first one back at the front, so
                            // user companies [A, B, C] give options [A, B, C].
                            initSubCompanyData(new ArrayList<Company>(companys.subList(1, companys.size())));

                        }

                    });
        }else{
            mArror.setBackgroundResource(R.drawable.icon_intro);
        }
        companyNameTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No picker opens while the list is unknown or holds only the user's own company.
                if(companyIds==null || companyIds.length==1){
                    return;
                }
                dialog = new ListDialogView(context, companyNames,companyIndex, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        companyIndex = position;
                        // Clearing the original company id makes updateData send
                        // companyIds[companyIndex] instead.
                        accountCompanyId = null;
                        companyNameTv.setText(companyNames[position]);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        roleTv = (TextView) findViewById(R.id.role_tv);
        List<Role> roles = (List<Role>) LorrelinApplication.getObject("KEY_ROLES");
        roleNames = new String[roles.size()];
        roleIds = new String[roles.size()];
        for (int i = 0; i < roles.size(); i++) {
            roleNames[i] = roles.get(i).title;
            roleIds[i] = String.valueOf(roles.get(i).id);
        }

        // Null in create mode, so the role picker is always attached there.
        CompanyAccount account = (CompanyAccount) getIntent().getSerializableExtra("data");

        // users cannot change their own role
        if (account != null && account.id == mUserinfo.id) {
            // Without a click listener roleIndex keeps the value initData matched, so an update
            // resends the account's current role.
            mRoleArror.setBackgroundResource(R.drawable.icon_intro);
        } else {
            roleTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (roleIds == null)
                        return;
                    dialog = new ListDialogView(context, roleNames,roleIndex, new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            roleIndex = position;
                            roleTv.setText(roleNames[position]);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        }
        // cp is created at the end of setup. Save can only be tapped after onCreate returns, so cp
        // exists before addData or updateData calls show.
        cp = new CircleProgress(context);
    }

    /**
     * The incoming list is copied before the user's first company is prepended, so the arrays are
     * one longer than the input. Names are taken as-is, cn_name or name depending on
     * LorrelinUtils.systemLunarIsCh.
     */
    private void initSubCompanyData(List<Company> companys){
        companys = new ArrayList<Company>(companys);
        companyNames = new String[companys.size()+1];
        companyIds = new String[companys.size()+1];
        List<Company> userCompanys = ((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies;
        companys.add(0, userCompanys.get(0));
        for (int i = 0; i < companys.size(); i++) {
            if(LorrelinUtils.systemLunarIsCh(context)){
                companyNames[i] = companys.get(i).cn_name;
            }else{
                companyNames[i] = companys.get(i).name;
            }
            if(i==0){
                // Once the list exists, index 0 (the user's first company) becomes the default
                // that addData sends.
                companyIndex = 0;
                // The label is filled only when it is still empty. In edit mode it already shows
                // the account's company, and in create mode onCreate normally set it before this
                // callback arrives.
                if(StrUtils.isEmpty(companyNameTv.getText().toString())){
                    companyNameTv.setText(companyNames[0]);
                }
                
            }
            companyIds[i] = String.valueOf(companys.get(i).id);
        }

        // Only the user's own company is available, so the arrow shows icon_intro.
        if(companys.size()==1){
            mArror.setBackgroundResource(R.drawable.icon_intro);
        }
    }


    /**
     * Shared by addData and updateData. It is built with a null type because the response body is
     * not read. On success it tracks the event for the current mode, closes the screen with the
     * right-slide animation, and shows a toast only after a create.
     */
    public GsonHttpResponseHandler handler = new GsonHttpResponseHandler(null) {
		@Override
		public void onSuccess(int statusCode, Header[] headers, HttpResponse response) {
            super.onSuccess(statusCode, headers, response);
            cp.dismiss();
            if(position>=0){
            	TrackUtil.trackEvent("comuser", "update_info");
            }else {
            	TrackUtil.trackEvent("comuser", "create_submit");
            }
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            if(position<0){
                Toast.makeText(context, R.string.CREATE_ACCOUNT_TIP, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable e,
			HttpResponse response) {
            super.onFailure(statusCode, headers, e, response);
            cp.dismiss();
            globalErrorHandler(response);
    	}
    };

    /**
     * The first and last name must be non-blank after trimming. The email may be empty, but a
     * non-empty email must pass ValidationHelper.isEmail and is checked untrimmed. For example, a
     * first name of "  " fails.
     */
    private boolean inputVerify() {
        if (firstNameTv.getText().toString().trim().equals("")) {
            Toast.makeText(context, R.string.REQUIRE_FIRST_NAME, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (lastNameTv.getText().toString().trim().equals("")) {
            Toast.makeText(context, R.string.REQUIRE_LAST_NAME, Toast.LENGTH_SHORT).show();
            return false;
        }
        String email = emailTv.getText().toString();
        if (!email.equals("") && !ValidationHelper.isEmail(email)) {
            Toast.makeText(context, R.string.REQUIRE_EMAIL, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void addData() {
    	cp.show();
        map.put("first_name", firstNameTv.getText().toString());
        map.put("last_name", lastNameTv.getText().toString());
        map.put("email_address", emailTv.getText().toString());
        // companyIndex is 0 or more once the company list has arrived. Before that, the user's
        // first company is sent.
        if (companyIndex>=0) {
            map.put("company_id", companyIds[companyIndex]);
        } else {
            map.put("company_id", String.valueOf(mUserinfo.companies.get(0).id));
        }

        // role_id is added only when cached roles exist. Otherwise no role key is put in the map.
        if (roleIds != null && roleIds.length > 0)
            map.put("role_id", roleIds[roleIndex]);
        LorrelinConnectionMananger.createCompanyAccount(map, handler);
    }

    private void updateData() {
    	cp.show();
        map.put("first_name", firstNameTv.getText().toString());
        map.put("last_name", lastNameTv.getText().toString());
        map.put("email_address", emailTv.getText().toString());

        // Priority order: the account's original company, then the picked company, then the user's
        // first company. For example, editing an account in company 12 sends "12" until the user
        // picks index 2, after which companyIds[2] is sent.
        if (accountCompanyId != null) {
            map.put("company_id", accountCompanyId);
        } else if (companyIndex>=0) {
            map.put("company_id", companyIds[companyIndex]);
        } else {
            map.put("company_id", String.valueOf(mUserinfo.companies.get(0).id));
        }
        if (roleIds != null && roleIds.length > 0) {
            map.put("role_id", roleIds[roleIndex]);
        }
       
        LorrelinConnectionMananger.updateCompanyAccount(account_id,map, handler);
    }
}

/*
 * Shows per-status counts for one job and lets the user check one or more statuses to open the
 * candidate list filtered by them. inintView wires the back and confirm buttons, shows a progress
 * circle and calls getStatusData, which fetches the counts for the job_id intent extra. On success
 * the response fills statusArray, an all-false isCheckedList of equal length and the adapter. The
 * confirm button later reads the adapter's check states by the same index to build the status
 * filter for CandidatesListActivity.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.Adapter.StatusListAdapter;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.StatusCount;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.view.CircleProgress;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 状态选择界面
 *
 */
@SuppressLint("NewApi")
public class JobStatusListActivity extends BaseActivity {

    private ListView statusLV;
    private StatusListAdapter statusAdapter;
    /**
     * Holds the same row order as the adapter's check flags; confirm looks up names here by that
     * index.
     */
    protected List<StatusCount> statusArray;
    /**
     * Filled with one false per status on load and replaced on confirm by the adapter's current
     * flags.
     */
    private List<Boolean> isCheckedList;
    private CircleProgress cp ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stauts_list_view);
        inintView();
    }

    public void inintView() {
        ((TextView) findViewById(R.id.titleTv)).setText(getResources().getString(R.string.TOOLBAR_STATUS));
        // 返回
        findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }

        });
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new intent carries type 4 and forwards experience_required and job_id from
                // this screen's own intent, which default to false and -1 when absent.
                Intent intent = new Intent(context, CandidatesListActivity.class);
                intent.putExtra("type", 4);
                intent.putExtra("experience_required",getIntent().getBooleanExtra("experience_required", false));
                //获取选择的状态
                isCheckedList = statusAdapter.getIsCheckedList();
                // Joins the names of checked rows with commas in list order and no leading comma;
                // with rows 0 and 2 checked among names a, b, c the result is "a,c".
                String status = "";
                for (int i = 0; i < isCheckedList.size(); i++) {
                    if (isCheckedList.get(i)) {
                        if (status.equals("")) {
                            status = status + statusArray.get(i).name;
                        } else {
                            status = status + "," + statusArray.get(i).name;
                        }
                    }
                }
                // With nothing checked only a toast is shown and no screen is started.
                if (status.equals("")) {
                    Toast.makeText(context,
                            R.string.REQUIRE_SELECT_STATUS, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    intent.putExtra("status", status);
                    intent.putExtra("job_id",  getIntent().getIntExtra("job_id", -1));
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            }
        });

        // 状态列表
        statusLV = (ListView) findViewById(R.id.list_view);
        statusLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

            }
        });
        statusLV.setDividerHeight(0);
        // The adapter gets its data and is attached to the list only after the request succeeds.
        statusAdapter = new StatusListAdapter(context);
        cp =  new CircleProgress(context);
        // Shown before the request starts; both callbacks dismiss it.
        cp.show();
        getStatusData();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 按职位ID获取各状态的统计并显示在列表中
     */
    public void getStatusData() {
        Type type = new TypeToken<List<StatusCount>>() {}.getType();
        // Sends -1 when the intent has no job_id.
        LorrelinConnectionMananger.getJobStatusCount(getIntent().getIntExtra("job_id", -1),
                new GsonHttpResponseHandler<List<StatusCount>>(type) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, HttpResponse<List<StatusCount>> response) {
                        super.onSuccess(statusCode, headers, response);
                        if (cp.isShowing()) {
                            cp.dismiss();
                        }

                        statusArray = response.data;

                        // The list is also stored in the static LorrelinUtils.statusArray, replacing
                        // whatever it held before.
                        LorrelinUtils.statusArray = statusArray;
                        // A fresh unchecked flag for every returned status, so each load clears
                        // earlier selections.
                        isCheckedList = new ArrayList<Boolean>();
                        for (int i = 0; i < statusArray.size(); i++) {
                            isCheckedList.add(false);
                        }
                        statusAdapter.setStatusArray(statusArray, isCheckedList);
                        statusAdapter.notifyDataSetChanged();
                        statusLV.setAdapter(statusAdapter);

                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, HttpResponse<List<StatusCount>> errorResponse) {
                        super.onFailure(statusCode, headers, error, errorResponse);
                        if (cp.isShowing()) {
                            cp.dismiss();
                        }
                        // On failure the list stays empty and errorResponse is passed to
                        // globalErrorHandler.
                        globalErrorHandler(errorResponse);
                    }
                });
    }



}

/*
 * Lets the user pick a reason for changing a candidate's status and add a comment, in a
 * bottom-anchored dialog. Building the dialog wires its views and then fetches the cause list for
 * the job and status; the reply fills statusCauseList, which drives the radio buttons and the
 * choice between list and empty layout. Confirm sends candidate, comment, status and chosen cause
 * id; success posts refresh events, closes the dialog and calls the status listener. Back reopens
 * the status picker with the comment typed so far.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.eventbus.CandidatesListActivityNotifyDateOfStatusEvent;
import lorrelin.proto.com.model.VO.StatusCauseVO;
import lorrelin.proto.com.model.eventType.RefreshCandidatesResumeLook;
import lorrelin.proto.com.utils.TrackUtil;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

/**
 * The constructor does all setup, so the dialog starts loading causes as soon as it is created,
 * before show() is called.
 */
public class StatusChangeCauseView extends Dialog {
    private List<StatusCauseVO> statusCauseList;
    private Context context;
    private int jobId;
    private int candidateId;
    private String status;
    private String content;
    private int statusIndex;

    private LinearLayout statusChangeCauseLayout;
    private ImageView goBackImageView;
    private Button confirmButton;
    private RadioGroup statusCauseRadioGroup;
    private EditText contentEditText;
    private ScrollView statusScrollView;
    private LinearLayout noDataLayout;
    private CircleProgress circleProgress;

    private ChangeStatusView.OnStatusChangedListener mOnStatusChangedListener;
    /**
     * Holds the id that was checked when a finger touched a button, with -1 meaning nothing was
     * checked; the touch listener writes it and the click listener reads it.
     */
    private int selectedRadioButtonId = -1;

    public StatusChangeCauseView(Context context, final int jobId, final int candidateId,
                                 int index, final String status, String content,
                                 ChangeStatusView.OnStatusChangedListener mOnStatusChangedListener
                     ) {
        super(context, R.style.commonDialog);
        setContentView(R.layout.status_change_cause_view);
        // Full width and wrapped height, combined with bottom gravity below, make the dialog sit
        // as a sheet along the bottom of the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        getWindow().setGravity(Gravity.BOTTOM);
        this.context = context;
        this.jobId = jobId;
        this.candidateId = candidateId;
        this.statusIndex = index;
        this.status = status;
        this.content = content;
        this.mOnStatusChangedListener = mOnStatusChangedListener;

        initView();
    }

    private void initView() {
        circleProgress = new CircleProgress(context);

        noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
        statusChangeCauseLayout = (LinearLayout) findViewById(R.id.status_cause_layout);
        statusScrollView = (ScrollView) findViewById(R.id.status_scroll_view);
        goBackImageView = (ImageView) findViewById(R.id.go_back_image_view);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        contentEditText = (EditText) findViewById(R.id.content_edit_text);
        contentEditText.setText(content);
        statusCauseRadioGroup = (RadioGroup) findViewById(R.id.status_cause_radio_group);
        statusCauseRadioGroup.removeAllViews();//防止多次进行initView生成多个radioButton

        goBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment = contentEditText.getText().toString();
                // Going back reopens the status picker with the comment typed so far and the
                // same status listener.
                new ChangeStatusView(context, statusIndex, jobId, candidateId, status, comment, mOnStatusChangedListener).show();
                // The picker is shown before this dialog is dismissed, so one of the two is always
                // on screen during the switch.
                StatusChangeCauseView.this.dismiss();
            }
        });

        //当用户点击确认
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // The same progress dialog is shared by the loading and submitting requests; the
                // isShowing checks keep show and dismiss from being called twice.
                if (null != circleProgress && !circleProgress.isShowing()) {
                    circleProgress.show();
                }

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("candidate_id", candidateId + "");
                map.put("comment", contentEditText.getText().toString());
                map.put("status", status);
                // When no button is checked, getCauseId yields an empty string, so the request
                // still goes out with an empty cause.
                map.put("cause", getCauseId());

                LorrelinConnectionMananger.changeStatus(jobId, map,
                        new GsonHttpResponseHandler<Object>(null) {
                            @Override
                            public void onSuccess(int code, Header[] arg1, HttpResponse<Object> data) {
                                super.onSuccess(code, arg1, data);

                                if (null != circleProgress && circleProgress.isShowing()) {
                                    circleProgress.dismiss();
                                }

                                TrackUtil.trackEvent("applicant", "update_status");

                                // Posted on the greenrobot default bus, which is separate from the
                                // app's own bus used just below.
                                EventBus.getDefault().post(new RefreshCandidatesResumeLook(4));

                                // A negative index skips the list-row update, so the dialog also
                                // works when not opened from a list row.
                                if (statusIndex >= 0) {
                                    lorrelin.proto.com.eventbus.EventBus.getInstance().post(new CandidatesListActivityNotifyDateOfStatusEvent(statusIndex, status));
                                }

                                // The dialog closes before the listener runs, so the listener sees
                                // it already dismissed.
                                StatusChangeCauseView.this.dismiss();

                                if (null != mOnStatusChangedListener)
                                    mOnStatusChangedListener.OnStatusChangedListener(candidateId, status);

                            }

                            @Override
                            public void onFailure(int code,
                                                  Header[] headers, Throwable throwable,
                                                  HttpResponse<Object> data) {
                                super.onFailure(code, headers, throwable, data);
                                if (null != circleProgress && circleProgress.isShowing()) {
                                    circleProgress.dismiss();
                                }

                                // Failure only hides the progress and hands the response to the
                                // shared error handler; the dialog stays open, so the user can
                                // press confirm again.
                                globalErrorHandler(data);

                            }

                        }
                );
            }
        });

        // Runs after both listeners are set, so the buttons are live while causes load.
        initStatusData();
    }

    private void initStatusData() {
        if (null != circleProgress && !circleProgress.isShowing()) {
            circleProgress.show();
        }
        Type type = new TypeToken<List<StatusCauseVO>>() {
        }.getType();
        // Causes are requested per job and per target status, so each status gets its own list.
        LorrelinConnectionMananger.getStatusCauseList(jobId, status, new GsonHttpResponseHandler<List<StatusCauseVO>>(type) {

            @Override
            public void onSuccess(int code, Header[] arg1, HttpResponse<List<StatusCauseVO>> data) {
                super.onSuccess(code, arg1, data);

                if (null != circleProgress && circleProgress.isShowing()) {
                    circleProgress.dismiss();
                }

                // A missing payload becomes an empty list, which makes initScrollView add no
                // buttons and showDataView show the empty layout.
                statusCauseList = data.data != null ? data.data : new ArrayList<StatusCauseVO>();

                initScrollView();

                showDataView();
            }

            @Override
            public void onFailure(int code, Header[] arg1, Throwable arg2, HttpResponse<List<StatusCauseVO>> data) {
                super.onFailure(code, arg1, arg2, data);

                if (null != circleProgress && circleProgress.isShowing()) {
                    circleProgress.dismiss();
                }

                globalErrorHandler(data);

            }

        });
    }

    private void initScrollView() {
        int i = 0;
        RadioButton selectedRadioButton = null;
        for (StatusCauseVO vo : statusCauseList) {
            // Inflating with a null parent means the layout_* attributes on the button's root are
            // not applied; the RadioGroup assigns default layout params on addView.
            RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.radio_button_status, null);
            radioButton.setTag(vo);
            radioButton.setText(vo.cause);
            // Ids start at 1000 and follow list order, for example the third cause gets 1002; the
            // RadioGroup needs distinct ids to track the checked button, and getCauseId finds the
            // button by this id.
            radioButton.setId(i + 1000);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A RadioButton that is already checked stays checked on click, so this lets a
                    // second tap deselect it: if button 1001 was checked at touch time and is
                    // clicked again, the ids match and the group is cleared; tapping another
                    // button leaves it checked.
                    if (selectedRadioButtonId == v.getId()) {
                        statusCauseRadioGroup.clearCheck();
                    }
                }
            });
            radioButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touch events arrive before the click, so this reads the checked id before
                    // the click changes it.
                    selectedRadioButtonId = statusCauseRadioGroup.getCheckedRadioButtonId();
                    // Returning false lets the touch continue to normal handling, so the click and
                    // check still happen.
                    return false;
                }
            });
            statusCauseRadioGroup.addView(radioButton);
            // A cause whose text equals the status string is preselected; with duplicates, the
            // last match wins.
            if (vo.cause.equals(status)) {
                selectedRadioButton = radioButton;
            }
            i++;
        }

        if (selectedRadioButton != null) {
            selectedRadioButton.setChecked(true);
            final RadioButton finalSelectedRadioButton = selectedRadioButton;
            // Posting waits until the new buttons have been laid out; called right away, getTop
            // would still report 0.
            statusScrollView.post(new Runnable() {
                public void run() {
                    statusScrollView.scrollTo(0, finalSelectedRadioButton.getTop());
                }
            });
        }
    }

    private void showDataView() {
        // Only an empty list shows the empty layout; a null list falls into the else branch and
        // shows the scroll view.
        if (null != statusCauseList && statusCauseList.size() == 0) {
            statusScrollView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            statusScrollView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    private String getCauseId() {
        // With nothing checked the group returns -1, which findViewById maps to null, giving the
        // empty-string branch.
        RadioButton checkedRadioButton = (RadioButton) findViewById(statusCauseRadioGroup.getCheckedRadioButtonId());
        if (checkedRadioButton == null || !(checkedRadioButton.getTag() instanceof StatusCauseVO)) {
            return "";
        } else {
            // The tag set while building the buttons carries the cause object, so its numeric id
            // is sent as text.
            return String.valueOf(((StatusCauseVO) checkedRadioButton.getTag()).id);
        }
    }

}

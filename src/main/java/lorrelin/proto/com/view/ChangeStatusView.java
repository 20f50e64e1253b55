/*
 * A bottom dialog that lets the user pick a new status for a candidate on a job. The radio list
 * comes from the shared LorrelinUtils.statusArray, which is fetched for the job only when that
 * cache is null or empty. The list is then filtered against hideStatusList and turned into buttons
 * by setup, which checks and scrolls to the button matching the status argument. The text box
 * starts with current_status; confirm hands the checked status name, the text and the listener to
 * a StatusChangeCauseView and closes this dialog.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.StatusCount;
import lorrelin.proto.com.utils.LorrelinUtils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class ChangeStatusView extends Dialog {

	/**
	 * This dialog only passes the listener on to StatusChangeCauseView and never calls it itself.
	 */
	public interface OnStatusChangedListener {
		public void OnStatusChangedListener(int id, String status);
	}

	private Context _context;

	private RadioGroup statusRg;
	private EditText contentEt;

	private String currentStatus;
	private OnStatusChangedListener mOnStatusChangedListener;

	public ChangeStatusView(Context context, final int index, final int job_id,
			final int candidate_id, String status, String current_status,
			OnStatusChangedListener listener) {
		super(context, R.style.commonDialog);
		_context = context;
		currentStatus = status;
		mOnStatusChangedListener = listener;

		setContentView(R.layout.status_dialog_view);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);

		contentEt = (EditText) findViewById(R.id.content_et);
		contentEt.setText(current_status);

		statusRg = (RadioGroup) findViewById(R.id.statusRg);
		// Empties the group so that only the buttons setup adds are listed.
		statusRg.removeAllViews();
		findViewById(R.id.confirm_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String status = getStatus();
						String content = contentEt.getText().toString();

						new StatusChangeCauseView(_context, job_id,
								candidate_id, index, status, content,
								mOnStatusChangedListener).show();
						dismiss();

					}
				});

		// Must exist before initViews runs, because getStatusData shows it when the cache is
		// empty.
		cp = new CircleProgress(_context);
		initViews(job_id);

	}

	/**
	 * Uses the status list cached in LorrelinUtils when it has entries, otherwise fetches it for
	 * this job.
	 */
	private void initViews(int id) {
		if (LorrelinUtils.statusArray == null || LorrelinUtils.statusArray.isEmpty()) {
			getStatusData(id);
		} else {
			for (Iterator<StatusCount> iterator = LorrelinUtils.statusArray
					.iterator(); iterator.hasNext();) {
				StatusCount status = (StatusCount) iterator.next();
				// Removes from the shared list itself, so the cache stays filtered for later
				// dialogs; names are lower-cased first because hideStatusList is all lower case.
				if (hideStatusList.contains(status.name.toLowerCase()))
					iterator.remove();
			}

			setup();
		}
	}

	protected CircleProgress cp;

	public void getStatusData(int id) {
		cp.show();
		Type type = new TypeToken<List<StatusCount>>() {
		}.getType();
		LorrelinConnectionMananger.getJobStatusCount(id,
				new GsonHttpResponseHandler<List<StatusCount>>(type) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							HttpResponse<List<StatusCount>> response) {
						super.onSuccess(statusCode, headers, response);
						if (cp.isShowing()) {
							cp.dismiss();
						}
						// The fetched list replaces the shared cache before filtering, so later
						// dialogs for any job reuse it without a request.
						LorrelinUtils.statusArray = response.data;

						for (Iterator<StatusCount> iterator = LorrelinUtils.statusArray
								.iterator(); iterator.hasNext();) {
							StatusCount status = (StatusCount) iterator.next();
							if (hideStatusList.contains(status.name
									.toLowerCase()))
								iterator.remove();
						}

						setup();

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							HttpResponse<List<StatusCount>> response) {
						super.onFailure(statusCode, headers, throwable,
								response);
						if (cp.isShowing()) {
							cp.dismiss();
						}
						// setup is not called here, so the radio group stays empty after a failed
						// fetch.
						globalErrorHandler(response);
					}
				});
	}

	/**
	 * Returns the name of the checked button's StatusCount, or an empty string when no button is
	 * checked.
	 */
	private String getStatus() {
		RadioButton rb = (RadioButton) findViewById(statusRg
				.getCheckedRadioButtonId());
		if (rb != null && rb.getTag() instanceof StatusCount) {
			return ((StatusCount) rb.getTag()).name;
		}
		return "";
	}

	/**
	 * Field initializers run before the constructor body, so this list is ready when initViews
	 * uses it.
	 */
	private List<String> hideStatusList = Arrays.asList(
			"video application invited", "video application finished",
			"invited hiring manager to review",
			"hiring manager finished rating", "interview invitation sent",
			"interview rating finished");

	private void setup() {
		int i = 0;
		RadioButton rb;
		RadioButton check = null;
		for (StatusCount status : LorrelinUtils.statusArray) {
			rb = (RadioButton) LayoutInflater.from(getContext()).inflate(
					R.layout.radio_button_status, null);
			rb.setTag(status);
			rb.setText(status.display_name);
			// Ids start at 1000, so the third status gets 1002; getStatus finds the checked button
			// by this id.
			rb.setId(i + 1000);
			statusRg.addView(rb);
			// An exact, case-sensitive match against the status argument picks the preselected
			// button; with no match nothing is checked.
			if (status.name.equals(currentStatus)) {
				check = rb;
			}
			i++;
		}
		final ScrollView scrollview = (ScrollView) findViewById(R.id.status_scroll);
		if (check != null) {
			check.setChecked(true);
			final RadioButton rb1 = check;
			// Posted so the scroll runs after layout, when rb1.getTop() holds its real offset
			// instead of zero.
			scrollview.post(new Runnable() {
				@Override
				public void run() {
					scrollview.scrollTo(0, rb1.getTop());
				}
			});
		}

	}
}

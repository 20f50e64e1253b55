/*
 * Binds Interview objects to rows of a SwipeListView and forwards button taps to a listener. Each
 * row shows the company, the job title, a localized interview time, and a status text and color,
 * plus the first recruiter, hiring manager and candidate names. The row's status decides which of
 * five action buttons stay visible. A tap on one sends the row position and an action code from 1
 * to 5 to OnBackButtonClickListener. Tapping the user area switches between people's names and
 * role labels, using the showUserName flag stored on each Interview. getView requires its parent
 * to be a SwipeListView and every interview to have a non-null recruiter.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.R;
import lorrelin.proto.com.model.Interview;
import lorrelin.proto.com.model.InterviewCandidate;
import lorrelin.proto.com.model.InterviewHireManager;
import lorrelin.proto.com.utils.LorrelinUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class InterviewListAdapter extends BaseAdapter {

	/**
	 * Status codes compared against Interview.status; 0 and unknown values fall to the default
	 * gray text and color.
	 */
	static final private int INTERVIEW_STATUS_PENDING_RATING = 1;
	static final private int INTERVIEW_STATUS_SCHEDULED = 2;
	static final private int INTERVIEW_STATUS_RATING_COMPLETED = 3;
	static final private int INTERVIEW_STATUS_CANCELLED = 4;

	// action codes passed to onBackClick: 1 view/edit, 2 schedule, 3 reschedule, 4 rating, 5 cancel
	public interface OnBackButtonClickListener {
		/**
		 * index is the adapter position captured when the row was bound, not read again at click
		 * time.
		 */
		public void onBackClick(int index, int action);
	}

	private Context context;
	private List<Interview> interviews;
	/**
	 * May be null; button taps are ignored until a listener is set.
	 */
	private OnBackButtonClickListener onBackButtonClickListener;

	/**
	 * Per-row view holder kept in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ItemViewLayout {
		LinearLayout userWrapperLayout;

		TextView companyNameTextView;
		TextView jobTitleTextView;
		TextView interviewTimeTextView;
		TextView interviewStatus;

		TextView recruiterTextView;
		TextView hiringManagerTextView;
		TextView candidateTextView;

		Button viewEditBtn;
		Button scheduleBtn;
		Button rescheduleBtn;
		Button ratingBtn;
		Button cancelBtn;
	}

	public InterviewListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Only replaces the reference; the caller should call notifyDataSetChanged to redraw.
	 */
	public void setData(List<Interview> interviews) {
		this.interviews = interviews;
	}

	@Override
	public int getCount() {
		return this.interviews == null ? 0 : interviews.size();
	}

	@Override
	public Object getItem(int i) {
		return interviews.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ItemViewLayout layout;
		// Position is copied into a final local so the click listeners below can capture it.
		final Interview interviewObj = (Interview) interviews.get(i);
		final int position = i;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing the parent with attachToRoot false lets the row take layout params from the
			// list without being added to it.
			view = LayoutInflater.from(context).inflate(R.layout.interview_list_item, viewGroup, false);

			layout = new ItemViewLayout();

			layout.userWrapperLayout = (LinearLayout) view.findViewById(R.id.user_wrapper);

			layout.companyNameTextView = (TextView) view.findViewById(R.id.company_name);
			layout.jobTitleTextView = (TextView) view.findViewById(R.id.job_title);
			layout.interviewTimeTextView = (TextView) view.findViewById(R.id.interview_time);
			layout.interviewStatus = (TextView) view.findViewById(R.id.interview_status);

			layout.recruiterTextView = (TextView) view.findViewById(R.id.recruiter);
			layout.hiringManagerTextView = (TextView) view.findViewById(R.id.hiring_manager);
			layout.candidateTextView = (TextView) view.findViewById(R.id.candidate);

			layout.viewEditBtn = (Button) view.findViewById(R.id.view_edit_btn);
			layout.scheduleBtn = (Button) view.findViewById(R.id.schedule_btn);
			layout.rescheduleBtn = (Button) view.findViewById(R.id.reschedule_btn);
			layout.ratingBtn = (Button) view.findViewById(R.id.ratingBtn);
			layout.cancelBtn = (Button) view.findViewById(R.id.cancel_btn);

			view.setTag(layout);
		} else {
			layout = (ItemViewLayout) view.getTag();
		}

		// A recycled view without a holder tag is returned as is, unbound.
		if (layout == null) {
			return view;
		}
		
		((SwipeListView)viewGroup).recycle(view, position);
		((SwipeListView)viewGroup).closeOpenedItems();
		
		// Every button is made visible first, because a recycled row may still hide buttons for
		// its previous status; the status checks below then hide only what the current status
		// needs.
		layout.viewEditBtn.setVisibility(View.VISIBLE);
		layout.scheduleBtn.setVisibility(View.VISIBLE);
		layout.rescheduleBtn.setVisibility(View.VISIBLE);
		layout.ratingBtn.setVisibility(View.VISIBLE);
		layout.cancelBtn.setVisibility(View.VISIBLE);

		layout.companyNameTextView.setText(interviewObj.companyName);
		layout.jobTitleTextView.setText(interviewObj.jobTitle);
		layout.interviewTimeTextView.setText(formatInterviewTime(interviewObj.interviewTime));
		layout.interviewStatus.setText(getInterviewStatusDescription(interviewObj.status));
		layout.interviewStatus.setTextColor(getInterviewStatusColor(interviewObj.status));

		// Rows always bind showing names, and showUserName is set to match. recruiter must be non-null.
		interviewObj.showUserName = true;
		layout.recruiterTextView.setText(interviewObj.recruiter.fullName);
		layout.hiringManagerTextView.setText(getFirstHmName(interviewObj.hireManagers));
		layout.candidateTextView.setText(getFirstCandidateName(interviewObj.candidates));

		// Final copy of the holder so the toggle listener updates this row's text views.
		final ItemViewLayout itemLayout = layout;
		layout.userWrapperLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The first tap after a bind switches names to role labels; the next restores the
				// names, and so on, because the flag flips after each tap.
				if (interviewObj.showUserName) {
					itemLayout.recruiterTextView.setText(context.getResources().getText(R.string.INTERVIEW_MGMT_RECRUITER));
					itemLayout.hiringManagerTextView.setText(context.getResources()
							.getText(R.string.INTERVIEW_MGMT_HIRING_MANAGER));
					itemLayout.candidateTextView.setText(context.getResources().getText(R.string.INTERVIEW_MGMT_CANDIDATE));

				} else {
					itemLayout.recruiterTextView.setText(interviewObj.recruiter.fullName);
					// An empty or null hiring manager or candidate list gives null, which a
					// TextView shows as empty text.
					itemLayout.hiringManagerTextView.setText(getFirstHmName(interviewObj.hireManagers));
					itemLayout.candidateTextView.setText(getFirstCandidateName(interviewObj.candidates));
				}

				// XOR with true flips the flag in place.
				interviewObj.showUserName ^= true;
			}

		});

		// Cancelled hides all buttons; scheduled keeps view/edit and cancel; pending rating keeps
		// reschedule and rating; rating completed keeps only schedule. Status 0 or any other value
		// keeps all five.
		if (interviewObj.status == INTERVIEW_STATUS_CANCELLED) {
			layout.viewEditBtn.setVisibility(View.GONE);
			layout.scheduleBtn.setVisibility(View.GONE);
			layout.rescheduleBtn.setVisibility(View.GONE);
			layout.ratingBtn.setVisibility(View.GONE);
			layout.cancelBtn.setVisibility(View.GONE);
		} else if (interviewObj.status == INTERVIEW_STATUS_SCHEDULED) {
			layout.scheduleBtn.setVisibility(View.GONE);
			layout.rescheduleBtn.setVisibility(View.GONE);
			layout.ratingBtn.setVisibility(View.GONE);
		} else if (interviewObj.status == INTERVIEW_STATUS_PENDING_RATING) {
			layout.viewEditBtn.setVisibility(View.GONE);
			layout.scheduleBtn.setVisibility(View.GONE);
			layout.cancelBtn.setVisibility(View.GONE);

		} else if (interviewObj.status == INTERVIEW_STATUS_RATING_COMPLETED) {
			layout.viewEditBtn.setVisibility(View.GONE);
			layout.rescheduleBtn.setVisibility(View.GONE);
			layout.ratingBtn.setVisibility(View.GONE);
			layout.cancelBtn.setVisibility(View.GONE);
		}

		// Each listener is rebound on every bind so it reports the current row's position; the
		// codes follow the interface's action list.
		layout.viewEditBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (onBackButtonClickListener != null) {
					onBackButtonClickListener.onBackClick(position, 1);
				}
			}
		});

		layout.scheduleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (onBackButtonClickListener != null) {
					onBackButtonClickListener.onBackClick(position, 2);
				}
			}
		});

		layout.rescheduleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (onBackButtonClickListener != null) {
					onBackButtonClickListener.onBackClick(position, 3);
				}
			}
		});

		layout.ratingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (onBackButtonClickListener != null) {
					onBackButtonClickListener.onBackClick(position, 4);
				}
			}
		});

		layout.cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (onBackButtonClickListener != null) {
					onBackButtonClickListener.onBackClick(position, 5);
				}
			}
		});

		return view;
	}

	/**
	 * Returns the first entry's full name, or null for a null or empty list.
	 */
	private String getFirstHmName(List<InterviewHireManager> list) {
		if (list != null && !list.isEmpty()) {
			return list.get(0).fullName;
		}

		return null;
	}

	/**
	 * Same rule as getFirstHmName, but reads the candidate's name field.
	 */
	private String getFirstCandidateName(List<InterviewCandidate> list) {
		if (list != null && !list.isEmpty()) {
			return list.get(0).name;
		}

		return null;
	}

	/**
	 * Status 0 and unknown codes both map to the "all" description.
	 */
	private String getInterviewStatusDescription(int status) {
		String statusDescription;

		switch (status) {
		case 0:
			statusDescription = context.getText(R.string.INTERVIEW_MGMT_STATUS_ALL).toString();
			break;
		case INTERVIEW_STATUS_PENDING_RATING:
			statusDescription = context.getText(R.string.INTERVIEW_MGMT_STATUS_PENDING_RATING).toString();
			break;
		case INTERVIEW_STATUS_SCHEDULED:
			statusDescription = context.getText(R.string.INTERVIEW_MGMT_STATUS_SCHEDULED).toString();
			break;
		case INTERVIEW_STATUS_RATING_COMPLETED:
			statusDescription = context.getText(R.string.INTERVIEW_MGMT_STATUS_RATING_COMPLETED).toString();
			break;
		case INTERVIEW_STATUS_CANCELLED:
			statusDescription = context.getText(R.string.INTERVIEW_MGMT_STATUS_CANCELLED).toString();
			break;
		default:
			statusDescription = context.getText(R.string.INTERVIEW_MGMT_STATUS_ALL).toString();
		}

		return statusDescription;
	}

	/**
	 * Scheduled and rating completed share the same green; pending rating is red; cancelled, 0 and
	 * unknown codes are gray.
	 */
	private int getInterviewStatusColor(int status) {
		int color;

		switch (status) {
		case 0:
			color = context.getResources().getColor(R.color.gray);
			break;
		case INTERVIEW_STATUS_PENDING_RATING:
			color = context.getResources().getColor(R.color.red);
			break;
		case INTERVIEW_STATUS_SCHEDULED:
			color = context.getResources().getColor(R.color.hollyGreenColor);
			break;
		case INTERVIEW_STATUS_RATING_COMPLETED:
			color = context.getResources().getColor(R.color.hollyGreenColor);
			break;
		case INTERVIEW_STATUS_CANCELLED:
			color = context.getResources().getColor(R.color.gray);
			break;
		default:
			color = context.getResources().getColor(R.color.gray);
		}

		return color;
	}

	/**
	 * interviewTime is epoch milliseconds; DateFormat.format(Object) accepts a Number as a
	 * millisecond value and uses the default time zone. The Chinese-locale pattern is used when
	 * systemLunarIsCh returns true, otherwise an English long form with weekday and month name. In
	 * both, a newline puts the 24-hour HH:mm time on a second line.
	 */
	private String formatInterviewTime(long interviewTime) {
		Locale fmtLocale = Locale.CHINESE;
		String pattern = "EEEE，yyyy年MM月dd日\nHH:mm";
		
		if (!LorrelinUtils.systemLunarIsCh(context)) {
			fmtLocale = Locale.ENGLISH;
			pattern = "EEEE, MMMM dd, yyyy\nHH:mm";
		}

		SimpleDateFormat sdf = new SimpleDateFormat(pattern, fmtLocale);
		return sdf.format(interviewTime);
	}

	/**
	 * Replaces any earlier listener; passing null turns the button callbacks off.
	 */
	public void setOnBackButtonClickListener(OnBackButtonClickListener onBackButtonClickListener) {
		this.onBackButtonClickListener = onBackButtonClickListener;
	}

}

/*
 * Lists interview questions, each row showing the question title, its average rate and a nested
 * list of individual ratings. getView creates a fresh InterviewQuestionRatingListAdapter for every
 * row it binds and feeds it the question's rates. The divider above a row is hidden only on the
 * first row, and only the last row asks the nested adapter to draw a bottom line.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.R;
import lorrelin.proto.com.model.VO.InterviewQuestionVo;
import lorrelin.proto.com.view.ListViewForScrollView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class InterviewQuestionListAdapter extends BaseAdapter {

	/**
	 * View holder kept in the row's tag, including the nested list that shows the rates.
	 */
	class ItemViewLayout {
		TextView rateTv;
		TextView questionTv;
		View dividerView;
		ListViewForScrollView childLv;
	}

	private Context ctx;

	private List<InterviewQuestionVo> interviewQuestionRatingList;

	public InterviewQuestionListAdapter(Context context) {
		this.ctx = context;
	}

	/**
	 * Only replaces the reference; call notifyDataSetChanged afterwards to redraw.
	 */
	public void setInterviewQuestionRatingList(List<InterviewQuestionVo> interviewQuestionRatingList) {
		this.interviewQuestionRatingList = interviewQuestionRatingList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so nothing is requested before the setter runs.
		return interviewQuestionRatingList == null ? 0 : interviewQuestionRatingList.size();
	}

	@Override
	public Object getItem(int index) {
		return interviewQuestionRatingList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup par) {
		ItemViewLayout layout = null;

		final InterviewQuestionVo object = (InterviewQuestionVo) interviewQuestionRatingList.get(index);

		if (convertView == null) {
			layout = new ItemViewLayout();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.interview_question_item, null);

			layout.rateTv = (TextView) convertView.findViewById(R.id.rate_tv);
			layout.questionTv = (TextView) convertView.findViewById(R.id.question_tv);
			layout.dividerView = (View) convertView.findViewById(R.id.divider_line);
			layout.childLv = (ListViewForScrollView) convertView.findViewById(R.id.rate_list_view);

			convertView.setTag(layout);
		} else {
			layout = (ItemViewLayout) convertView.getTag();
		}

		if (layout != null) {

			// Both branches set visibility, so a recycled row that was first in the list does not
			// keep its divider hidden.
			if (index == 0) {
				layout.dividerView.setVisibility(View.GONE);
			} else {
				layout.dividerView.setVisibility(View.VISIBLE);
			}
			layout.questionTv.setText(object.title);
			layout.rateTv.setText(object.question_avg_rate);
			
			// A new child adapter replaces whatever the recycled row's nested list held, so rates
			// never carry over between questions.
			InterviewQuestionRatingListAdapter ly = new InterviewQuestionRatingListAdapter(ctx);
			
			// The one-based position equals getCount only on the last row, e.g. with 3 questions
			// index 2 gives 3, so only that row shows the bottom line.
			int position = index + 1;
			boolean showBottomLine = (position == getCount());

			ly.setInterviewRatingList(object.rates, showBottomLine);
			layout.childLv.setAdapter(ly);

		}

		return convertView;
	}

}

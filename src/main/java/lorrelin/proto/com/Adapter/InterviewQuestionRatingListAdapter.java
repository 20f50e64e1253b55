/*
 * Binds a list of Rate entries to rows that show the reviewer name, submit time and star rating.
 * Rows are reused through an ItemViewLayout holder stored as the view tag. setInterviewRatingList
 * swaps the list and the isLast flag, then asks the list view to redraw. On each bind, getView
 * first restores the gap view's visibility from the layout, then hides it on the first row and
 * shows it on the final row only when isLast is set.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.R;
import lorrelin.proto.com.model.Rate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

public class InterviewQuestionRatingListAdapter extends BaseAdapter {
	private Context ctx;
	private List<Rate> interviewRatingList;
	/**
	 * When true, the final row's gap view is forced visible.
	 */
	boolean isLast = false;

	public InterviewQuestionRatingListAdapter(Context context) {
		super();
		this.ctx = context;
	}

	public void setInterviewRatingList(List<Rate> list, boolean isLast) {
		interviewRatingList = list;
		this.isLast = isLast;
		notifyDataSetChanged();
	}

	class ItemViewLayout {
		TextView nameTv;
		TextView dateTv;
		RatingBar ratingBar;
		View gapView;
		/**
		 * The gap's visibility as inflated from the layout, kept so a recycled row can be reset to
		 * it.
		 */
		int gapDefaultVisibility;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data is set.
		return interviewRatingList == null ? 0 : interviewRatingList.size();
	}

	@Override
	public Object getItem(int index) {
		return interviewRatingList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		Rate info = interviewRatingList.get(index);
		ItemViewLayout ViewLayout;
		if (convertView == null) {
			ViewLayout = new ItemViewLayout();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.interview_question_rate_item, null);
			ViewLayout.nameTv = (TextView) convertView
					.findViewById(R.id.name_tv);
			ViewLayout.dateTv = (TextView) convertView
					.findViewById(R.id.date_tv);
			ViewLayout.ratingBar = (RatingBar) convertView
					.findViewById(R.id.question_rating_bar);
			ViewLayout.gapView = convertView.findViewById(R.id.gap);
			ViewLayout.gapDefaultVisibility = ViewLayout.gapView.getVisibility();

			convertView.setTag(ViewLayout);
		} else {
			ViewLayout = (ItemViewLayout) convertView.getTag();
		}
		if (ViewLayout != null) {
			// The reset comes first because a recycled row may still carry GONE or VISIBLE from
			// another position. With 3 items and isLast true, row 0 is hidden, row 2 is shown and
			// row 1 keeps the default. With 1 item, the last-row rule runs after the first-row
			// rule, so that row is shown.
			ViewLayout.gapView.setVisibility(ViewLayout.gapDefaultVisibility);
			if (index == 0) {
				ViewLayout.gapView.setVisibility(View.GONE);
			}
			if (isLast) {
				if (index + 1 == getCount()) {
					ViewLayout.gapView.setVisibility(View.VISIBLE);
				}
			}
			ViewLayout.nameTv.setText(info.hm_name);
			ViewLayout.dateTv.setText(info.submit_time);
			// rate must be a numeric string: Float.parseFloat throws NumberFormatException on
			// other text and NullPointerException on null.
			ViewLayout.ratingBar.setRating(Float.parseFloat(info.rate));
			// size the rating bar to the height of the star drawable
			Bitmap bit = BitmapFactory.decodeResource(ctx.getResources(),
					R.drawable.icon_star_bright);
			int h = bit.getHeight();
			android.widget.LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) ViewLayout.ratingBar
					.getLayoutParams();
			l.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			// Uses the height of the decoded bitmap in pixels, while the width follows the
			// content.
			l.height = h;
			ViewLayout.ratingBar.setLayoutParams(l);
		}
		return convertView;
	}
}

/*
 * Binds InterviewRating entries into rows showing the reviewer name, comment, submit time, total
 * star rating and a coloured status image. Rows are reused through an ItemViewLayout holder kept
 * in the view tag. Every visibility and image is set on each bind, so a recycled row shows nothing
 * left over from an earlier position. setInterviewRatingList only stores the list and the flag and
 * does not call notifyDataSetChanged, so a caller that replaces the data must trigger the redraw
 * itself.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.R;
import lorrelin.proto.com.model.InterviewRating;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

public class InterviewRatingListAdapter extends BaseAdapter {
	private Context ctx;
	private List<InterviewRating> interviewRatingList;
	/**
	 * Stored by setInterviewRatingList; getView does not read it.
	 */
	private boolean hasInterviewQuestion = true;

	public InterviewRatingListAdapter(Context context) {
		super();
		this.ctx = context;
	}

	public void setInterviewRatingList(List<InterviewRating> list,
			boolean hasInterviewQuestion) {
		interviewRatingList = list;
		this.hasInterviewQuestion = hasInterviewQuestion;
	}

	class ItemViewLayout {
		TextView nameTv;
		TextView dateTv;
		TextView commentTv;
		RatingBar ratingBar;
		View dividerView;
		ImageView ratioButton;
		View gapView;
	}

	@Override
	public int getCount() {
		// Treats a null list as empty so the list view can ask for a count before data is set.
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
		InterviewRating info = interviewRatingList.get(index);
		ItemViewLayout ViewLayout;
		if (convertView == null) {
			ViewLayout = new ItemViewLayout();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.interview_rate_item, null);
			ViewLayout.nameTv = (TextView) convertView
					.findViewById(R.id.name_tv);
			ViewLayout.dateTv = (TextView) convertView
					.findViewById(R.id.date_tv);
			ViewLayout.commentTv = (TextView) convertView
					.findViewById(R.id.comment);
			ViewLayout.ratingBar = (RatingBar) convertView
					.findViewById(R.id.rating_bar);
			ViewLayout.dividerView = convertView.findViewById(R.id.divider_line);
			ViewLayout.ratioButton = (ImageView) convertView
					.findViewById(R.id.ration_button);
			ViewLayout.gapView = convertView.findViewById(R.id.gap);

			convertView.setTag(ViewLayout);
		} else {
			ViewLayout = (ItemViewLayout) convertView.getTag();
		}
		if (ViewLayout != null) {
			// The divider is shown above every row except the first. The gap is hidden here on
			// every row and only turned back on for the last row below. With one row, the divider
			// is hidden and the gap is visible.
			if (index == 0) {
				ViewLayout.dividerView.setVisibility(View.GONE);
				ViewLayout.gapView.setVisibility(View.GONE);
			} else {
				ViewLayout.dividerView.setVisibility(View.VISIBLE);
				ViewLayout.gapView.setVisibility(View.GONE);
			}
			// Runs after the first-row branch, so on the last row the gap is visible even when
			// that row is also row 0.
			if (index + 1 == getCount()) {
				ViewLayout.gapView.setVisibility(View.VISIBLE);
			}
			ViewLayout.nameTv.setText(info.hm_name);
			ViewLayout.commentTv.setText(info.comment);
			ViewLayout.dateTv.setText(info.submit_time);
			// total_rate is parsed as a float, so a null or non-numeric value throws here and
			// nothing is drawn for the row.
			ViewLayout.ratingBar.setRating(Float.parseFloat(info.total_rate));
			// status 0: red, 1: yellow, otherwise green
			if (info.status == 0)
				ViewLayout.ratioButton.setImageDrawable(convertView
						.getResources().getDrawable(
								R.drawable.icon_radio_buton_selected_red));
			else if (info.status == 1)
				ViewLayout.ratioButton.setImageDrawable(convertView
						.getResources()
						.getDrawable(
								R.drawable.icon_radio_buton_selected_yellow));
			else
				ViewLayout.ratioButton.setImageDrawable(convertView
						.getResources().getDrawable(
								R.drawable.icon_radio_buton_selected_green));
			// size the rating bar to the height of the star drawable
			Bitmap bit = BitmapFactory.decodeResource(ctx.getResources(),
					R.drawable.icon_star_bright);
			// The star bitmap is decoded on every bind only to read its pixel height.
			int h = bit.getHeight();
			android.widget.LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) ViewLayout.ratingBar
					.getLayoutParams();
			l.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			l.height = h;
			// Width wraps the content, so the bar keeps the stars' natural width and only its
			// height is pinned.
			ViewLayout.ratingBar.setLayoutParams(l);
		}
		return convertView;
	}
}

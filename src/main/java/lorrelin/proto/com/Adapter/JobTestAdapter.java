/*
 * Shows a fixed questionnaire of ten rows, each with a title and description string resource, a
 * picture, and three exclusive HIGH, MEDIUM and LOW buttons. The choice for row i is kept in
 * types[i], and getResult returns that same array. The default constructor sets every entry to
 * MEDIUM. The other constructor adopts the caller's array, which must hold at least ten non-null
 * entries, because getView indexes positions 0 to 9 and switches on each value. Every getView call
 * inflates a new row and sets the buttons from types, and clicks update both the array and the
 * buttons.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class JobTestAdapter extends BaseAdapter {
	public enum Type {
		HIGH, MEDIUM, LOW;

		/**
		 * Gives lowercase names, for example Type.HIGH prints as "high".
		 */
		public String toString() {
			switch (this) {
			case HIGH:
				return "high";
			case MEDIUM:
				return "medium";
			case LOW:
				return "low";
			}
			// Never reached for the three constants, but javac needs a return after a switch on an
			// enum.
			return null;
		}
	}

	private Context mContext;
	/**
	 * Parallel to descs: entry i is the title for row i, and both hold ten entries to match
	 * getCount.
	 */
	private static int[] titles = new int[] { R.string.JOB_TEST_TITLE0,
			R.string.JOB_TEST_TITLE1, R.string.JOB_TEST_TITLE2,
			R.string.JOB_TEST_TITLE3, R.string.JOB_TEST_TITLE4,
			R.string.JOB_TEST_TITLE5, R.string.JOB_TEST_TITLE6,
			R.string.JOB_TEST_TITLE7, R.string.JOB_TEST_TITLE8,
			R.string.JOB_TEST_TITLE9 };

	private static int[] descs = new int[] { R.string.JOB_TEST_DESC0,
			R.string.JOB_TEST_DESC1, R.string.JOB_TEST_DESC2,
			R.string.JOB_TEST_DESC3, R.string.JOB_TEST_DESC4,
			R.string.JOB_TEST_DESC5, R.string.JOB_TEST_DESC6,
			R.string.JOB_TEST_DESC7, R.string.JOB_TEST_DESC8,
			R.string.JOB_TEST_DESC9 };
	/**
	 * The selected level for each row; getResult exposes this array.
	 */
	private Type[] types = new Type[10];

	public JobTestAdapter(Context context) {
		super();
		mContext = context;
		for (int i = 0; i < 10; i++)
			types[i] = Type.MEDIUM;
	}

	public JobTestAdapter(Context context, Type[] defaultTypes) {
		super();
		mContext = context;
		// The caller's array is used directly, so the caller sees later changes in it.
		types = defaultTypes;
	}

	public Type[] getResult() {
		return types;
	}

	@Override
	public int getCount() {
		// Fixed at ten, the length of titles and descs; a larger count would index past them.
		return 10;
	}

	@Override
	public Object getItem(int position) {
		// Rows are built only from their position, so neither getItem nor getItemId carries data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so a row never carries
		// listeners or state from another position.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_job_test_item, null);
		TextView title = (TextView) view
				.findViewById(R.id.job_test_item_title);
		TextView desc = (TextView) view.findViewById(R.id.job_test_item_desc);
		final Button high = (Button) view.findViewById(R.id.job_test_item_high);
		final Button medium = (Button) view
				.findViewById(R.id.job_test_item_medium);
		final Button low = (Button) view.findViewById(R.id.job_test_item_low);

		title.setText(titles[position]);
		desc.setText(descs[position]);

		setPic((ImageView) view.findViewById(R.id.job_test_item_pic), position);
		setButtonStatus(high, medium, low, types[position]);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Identifies the tapped button by comparing it with the three buttons captured for
				// this row.
				if (v.equals(high)) {
					types[position] = Type.HIGH;
					setButtonStatus(high, medium, low, Type.HIGH);
				} else if (v.equals(medium)) {
					types[position] = Type.MEDIUM;
					setButtonStatus(high, medium, low, Type.MEDIUM);
				} else if (v.equals(low)) {
					types[position] = Type.LOW;
					setButtonStatus(high, medium, low, Type.LOW);
				}
			}
		};
		high.setOnClickListener(clickListener);
		medium.setOnClickListener(clickListener);
		low.setOnClickListener(clickListener);
		return view;
	}

	private void setButtonStatus(Button high, Button medium, Button low,
			Type type) {
		// Exactly one button is marked selected; a null type throws NullPointerException here.
		switch (type) {
		case HIGH:
			setButtonSelected(high, true);
			setButtonSelected(medium, false);
			setButtonSelected(low, false);
			break;
		case MEDIUM:
			setButtonSelected(high, false);
			setButtonSelected(medium, true);
			setButtonSelected(low, false);
			break;
		case LOW:
			setButtonSelected(high, false);
			setButtonSelected(medium, false);
			setButtonSelected(low, true);
			break;
		}
	}

	private void setButtonSelected(Button button, boolean isSelected) {
		if (isSelected) {
			// Selected buttons get the orange rounded border with white text, and the others get
			// the black border with dark gray text.
			button.setBackgroundResource(R.drawable.orange_borde_rounded);
			button.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			button.setBackgroundResource(R.drawable.black_borde_rounded);
			button.setTextColor(Color.DKGRAY);
		}
	}

	private void setPic(ImageView pic, int position) {
		// Maps rows 0 to 9 to pictures t1 to t10. Any other position leaves the ImageView's image
		// unchanged.
		switch (position) {
		case 0:
			pic.setImageResource(R.drawable.t1);
			break;
		case 1:
			pic.setImageResource(R.drawable.t2);
			break;
		case 2:
			pic.setImageResource(R.drawable.t3);
			break;
		case 3:
			pic.setImageResource(R.drawable.t4);
			break;
		case 4:
			pic.setImageResource(R.drawable.t5);
			break;
		case 5:
			pic.setImageResource(R.drawable.t6);
			break;
		case 6:
			pic.setImageResource(R.drawable.t7);
			break;
		case 7:
			pic.setImageResource(R.drawable.t8);
			break;
		case 8:
			pic.setImageResource(R.drawable.t9);
			break;
		case 9:
			pic.setImageResource(R.drawable.t10);
			break;
		}
	}
}

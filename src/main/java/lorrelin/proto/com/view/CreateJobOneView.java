/*
 * Inflates create_job_view_one into itself; refreshTextViewHint then walks that view tree and
 * marks field hints as required.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CreateJobOneView extends LinearLayout {

	public CreateJobOneView(Context context) {
		super(context);
		LayoutInflater.from(context)
				.inflate(R.layout.create_job_view_one, this, true);
	}

	public void refreshTextViewHint() {
		updateHints(CreateJobOneView.this);
	}

	// Appends " *" to the hints of all text fields to mark them as required
	private void updateHints(View v) {
		if (v instanceof ViewGroup) {
			ViewGroup view = (ViewGroup) v;
			for (int i = 0; i < view.getChildCount(); i++) {
				updateHints(view.getChildAt(i));
			}
		}
		// Children are handled before the view itself. The contains check keeps repeated calls
		// from stacking marks: "Title" becomes "Title *" and stays that way. An EditText needs a
		// hint here, since its getHint() is read without a null check.
		if (v instanceof EditText)
		{
			EditText t = (EditText) v;
			String start = t.getHint().toString();
			if (!start.contains("*")) {
				t.setHint(start + " *");
			}
		} else if (v instanceof TextView) {
			// The create_job_cbd TextView is the one text view left unmarked.
			if (v.getId() == R.id.create_job_cbd) {
				return;
			}
			TextView t = (TextView) v;
			if (t.getHint() != null) {
				String start = t.getHint().toString();
				if (!start.contains("*")) {
					t.setHint(start + " *");
				}
			}
		}
	}

}

/*
 * Inflates create_job_view_two into this LinearLayout as its children when constructed; it adds no
 * other behavior.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class CreateJobTwoView extends LinearLayout {

	public CreateJobTwoView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.create_job_view_two,
				this, true);
	}

}

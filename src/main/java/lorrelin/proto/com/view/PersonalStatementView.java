/*
 * Inflates personal_statement_view into this LinearLayout as a reusable block with no logic of its
 * own.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class PersonalStatementView extends LinearLayout {
	public PersonalStatementView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.personal_statement_view, this, true);
	}
}

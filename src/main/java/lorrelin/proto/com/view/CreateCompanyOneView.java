/*
 * Inflates the create_company_view_one layout into itself with attachToRoot true, so its views
 * become this LinearLayout's children; nothing more.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class CreateCompanyOneView extends LinearLayout {

	public CreateCompanyOneView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.create_company_view_one,
				this, true);
	}
}

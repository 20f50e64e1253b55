/*
 * A progress dialog with a hint label set through setText; touching outside it does not close it.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.R;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class CircleProgress extends Dialog {

	private TextView hint;

	public CircleProgress(Context context) {
		super(context, R.style.circleDialogStyle);
		setContentView(R.layout.circle_dialog);
		setCanceledOnTouchOutside(false);
		hint = (TextView) findViewById(R.id.progress_tv);
	}

	public void setText(String text) {
		hint.setText(text);
	}
}

/*
 * A bottom date-picker dialog built on WheelMain: it sets the year range, starts the wheels at the
 * given Calendar date and leaves confirm to the caller's listener, which reads the result through
 * getTimeStr.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.R;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.widget.time.WheelMain;

import java.util.Calendar;
import java.util.Date;

public class DateDialogView extends Dialog {

	private WheelMain wheelMain;

	public DateDialogView(Context context, Calendar date,
			View.OnClickListener listener, boolean isFromNow) {
		super(context, R.style.commonDialog);
		setContentView(R.layout.date_dialog_view);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.dialog_style);
		View timepickerview = findViewById(R.id.timepicker);
		wheelMain = new WheelMain(timepickerview);
		// Date.getYear counts from 1900, so adding 1900 gives the calendar year.
		int current_year = new Date(System.currentTimeMillis()).getYear() + 1900;
		if (isFromNow) {
			// The range is static on WheelMain, so each new dialog resets it for every wheel: 70
			// years ahead when isFromNow is true, otherwise 70 years back.
			WheelMain.setSTART_YEAR(current_year);
			WheelMain.setEND_YEAR(current_year + 70);
		} else {
			WheelMain.setSTART_YEAR(current_year - 70);
			WheelMain.setEND_YEAR(current_year);
		}
		// 时间，日期控件
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		wheelMain.screenheight = dm.heightPixels;
		wheelMain.initDateTimePicker(date.get(Calendar.YEAR),
				date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		wheelMain.wv_year.setCyclic(false);
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Only cancel dismisses here; the confirm listener must close the dialog itself.
		findViewById(R.id.confirm).setOnClickListener(listener);
	}

	public String getTimeStr() {
		return wheelMain.getTime();
	}

}

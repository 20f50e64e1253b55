/*
 * A bottom-anchored dialog offering two image sources. Tapping the take_picture view runs the
 * first listener and tapping the photo_album view runs the second, both supplied by the caller.
 * The dialog attaches no other handlers.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.R;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

public class PickDialogView extends Dialog {

	public PickDialogView(Context context, View.OnClickListener takeClick ,View.OnClickListener photoClick) {
		super(context, R.style.commonDialog);
		setContentView(R.layout.pick_dialog_view);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.dialog_style);	
		View v ;
		v = this.findViewById(R.id.take_picture);
		v.setOnClickListener(takeClick);
		v = this.findViewById(R.id.photo_album);
		v.setOnClickListener(photoClick);
	}
}

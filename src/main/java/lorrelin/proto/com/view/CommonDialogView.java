/*
 * Two dialog forms share this class. The message form is built by the seven-argument constructor,
 * which every other constructor but one delegates to, directly or through another. It shows an
 * optional icon, title and content, with a confirm and a cancel button. The form built from only a
 * listener inflates a text-entry layout instead, and its confirm listener reads the entry through
 * getContent.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.R;
import lorrelin.proto.com.utils.StrUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonDialogView extends Dialog {

	private TextView contentTv;
	private ImageView icon;

	public CommonDialogView(Context context, String title, String content) {
		// The two nulls select the listener overload, so both buttons fall back to a plain
		// dismiss.
		this(context, title, content, null, null, false);
	}

	public CommonDialogView(Context context, String title, String content,
			boolean hide_cancel) {
		this(context, title, content, null, null, null, hide_cancel);
	}

	public CommonDialogView(Context context, String title, String content,
			Drawable drawable, boolean hide_cancel) {
		this(context, title, content, drawable, null, null, hide_cancel);
	}

	public CommonDialogView(Context context, String title, String content,
			View.OnClickListener confirm_listener) {
		this(context, title, content, confirm_listener, null, false);
	}

	public CommonDialogView(Context context, String title, String content,
			View.OnClickListener confirm_listener, View.OnClickListener cancel_listener) {
		this(context, title, content, confirm_listener, cancel_listener, false);
	}

	public CommonDialogView(Context context, String title, String content,
			Drawable drawable, View.OnClickListener confirm_listener,
			View.OnClickListener cancel_listener, boolean hide_cancel) {
		super(context, R.style.commonDialog);
		setContentView(R.layout.common_dialog_view);
		// Outside touches do not close the dialog, so it ends through its buttons or the back key.
		setCanceledOnTouchOutside(false);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		contentTv = (TextView) findViewById(R.id.content);
		icon = (ImageView) findViewById(R.id.icon);
		if (drawable != null) {
			icon.setImageDrawable(drawable);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}
		// A title or content that StrUtils.isEmpty treats as empty hides its view instead of
		// showing blank text.
		if (StrUtils.isEmpty(content)) {
			contentTv.setVisibility(View.GONE);
		} else {
			contentTv.setVisibility(View.VISIBLE);
			contentTv.setText(content);
		}

		TextView title_ = ((TextView) findViewById(R.id.title));
		if (StrUtils.isEmpty(title)) {
			title_.setVisibility(View.GONE);
		} else {
			title_.setVisibility(View.VISIBLE);
			title_.setText(title);
		}
		// hide_cancel wins over cancel_listener. A caller's listener replaces the default dismiss,
		// so it must close the dialog itself; the same holds for confirm below.
		if (hide_cancel) {
			findViewById(R.id.cancel).setVisibility(View.GONE);
		} else if (cancel_listener == null) {
			findViewById(R.id.cancel).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
		} else {
			findViewById(R.id.cancel).setOnClickListener(cancel_listener);
		}

		if (confirm_listener == null) {
			findViewById(R.id.confirm).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
		} else {
			findViewById(R.id.confirm).setOnClickListener(confirm_listener);
		}

	}

	public CommonDialogView(Context context, String title, String content,
			View.OnClickListener confirm_listener, View.OnClickListener cancel_listener,
			boolean hide_cancel) {
		this(context, title, content, null, confirm_listener, cancel_listener,
				hide_cancel);
	}

	/**
	 * Set only by the listener-only constructor; getContent needs a dialog built that way.
	 */
	private EditText contentEt;

	public CommonDialogView(Context context, View.OnClickListener listener) {
		super(context, R.style.commonDialog);

		setContentView(R.layout.edit_dialog_view);
		setCanceledOnTouchOutside(false);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.getWindow().setGravity(Gravity.CENTER);
		this.getWindow().setWindowAnimations(R.style.dialog_style);
		contentEt = (EditText) findViewById(R.id.content);
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The confirm button gets the caller's listener and no dismiss, so that listener reads
		// getContent and closes the dialog.
		findViewById(R.id.confirm).setOnClickListener(listener);
		((TextView) findViewById(R.id.confirm)).setText(R.string.NEW);

	}

	/**
	 * Reads this text-entry form's contentEt.
	 */
	public String getContent() {
		return contentEt.getText().toString();
	}

	/**
	 * Also makes the title visible, undoing the GONE set for an empty title.
	 */
	public void setTitle(String title) {
		TextView title_ = ((TextView) findViewById(R.id.title));
		title_.setText(title);
		title_.setVisibility(View.VISIBLE);
	}

	/**
	 * Casts to Button, so the confirm view in the inflated layout must be a Button.
	 */
	public void setConfirmText(String text) {
		((Button) findViewById(R.id.confirm)).setText(text);
	}
}

/*
 * A row holding a chat tool and a value for it. Tapping the key label opens a ListDialogView of
 * the LorrelinUtils.getChatTools labels, and the chosen position is kept in chatKey and shown on
 * the label. setChatValue fills the row from a stored key and value.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.R;
import lorrelin.proto.com.utils.LorrelinUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChatItemView extends LinearLayout {

	private Context _context;
	private TextView chatKeyTv;
	private EditText chatValueEt;
	/**
	 * -1 means no tool is chosen; otherwise this is an index used in both chatTools and
	 * LorrelinUtils.chat_Tools, so the two arrays must be in the same order.
	 */
	private int chatKey = -1;
	private String[] chatTools;

	private ListDialogView dialogView;

	public ChatItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.chat_view_item, this,
				true);
		this._context = context;
		chatKeyTv = (TextView) findViewById(R.id.chat_key);
		chatTools = LorrelinUtils.getChatTools(context);
		chatKeyTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogView = new ListDialogView(_context, chatTools, chatKey,
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								chatKey = position;
								chatKeyTv.setText(chatTools[position]);
								dialogView.dismiss();
							}
						});
				dialogView.show();
			}

		});
		chatValueEt = (EditText) findViewById(R.id.chat_value);
	}

	public void setChatValue(String key, String value) {
		chatKey = LorrelinUtils.getChatToolIndex(_context, key);
		// When the index is not above -1 the label keeps its old text, though the value is still
		// set, and getChatValue then returns null.
		if (chatKey > -1) {
			chatKeyTv.setText(chatTools[chatKey]);
		}
		chatValueEt.setText(value);
	}

	/**
	 * Null when no tool is chosen or the value is blank. The key comes from
	 * LorrelinUtils.chat_Tools, not the shown label, and the value is returned untrimmed.
	 */
	public String[] getChatValue() {
		if (chatKey == -1 || chatValueEt.getText().toString().trim().equals("")) {
			return null;
		}
		return new String[] { LorrelinUtils.chat_Tools[chatKey],
				chatValueEt.getText().toString() };
	}
}

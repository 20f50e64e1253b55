/*
 * A form row that pairs a social network with a value. Tapping the label opens a list dialog of
 * network names. Picking one stores its position in socialKey, where -1 means nothing has been
 * chosen. setsocialValue fills the row from a stored key, and getsocialValue reads it back. The
 * same index addresses both the displayed labels from getSocials and LorrelinUtils.socials.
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

public class SocialItemView extends LinearLayout {

	private Context _context;
	private TextView socialKeyTv;
	private EditText socialValueEt;

	private ListDialogView	dialogView;

	private int socialKey = -1;
	private String[] socials;

	public SocialItemView(final Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.chat_view_item, this, true);
		this._context = context;
		socialKeyTv = (TextView) findViewById(R.id.chat_key);
		socialKeyTv.setHint(LorrelinUtils.getResString(context, R.string.SOCIAL_NETWORKS));

		socials = LorrelinUtils.getSocials(context);
		socialKeyTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				// A new dialog is built on each tap and is given the current socialKey. The field
				// keeps it so the item listener can dismiss it.
				dialogView = new ListDialogView(_context, socials, socialKey, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						socialKey = position;
						socialKeyTv.setText(socials[position]);
						dialogView.dismiss();
					}
				});
				dialogView.show();
			}
		});
		
		socialValueEt = (EditText) findViewById(R.id.chat_value);
	}
	
	
	public void setsocialValue(String socialk, String socialV) {
		// The label changes only for an index of 0 or above. Any other result still replaces
		// socialKey, while the label keeps its previous text.
		socialKey = LorrelinUtils.getSocialIndex(_context, socialk);
		if(socialKey > -1){
			socialKeyTv.setText(socials[socialKey]);
		}
		// The value is set whether or not the key was found.
		socialValueEt.setText(socialV);
	}
	
	public String[] getsocialValue(){
		// Null when no network is chosen or the value is blank. The value itself is returned
		// untrimmed, and its key comes from LorrelinUtils.socials, not the displayed labels.
		if(socialKey == -1 || socialValueEt.getText().toString().trim().equals("")){
			return null;
		}
		return new String[]{LorrelinUtils.socials[socialKey],socialValueEt.getText().toString()};
	}
}

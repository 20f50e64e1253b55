package lorrelin.proto.com.view;

import lorrelin.proto.com.R;
import lorrelin.proto.com.model.Group;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Bottom-anchored dialog listing the candidate's groups. Tapping a group stores its position in
 * index and hands the tap to the caller's listener, which takes the candidate out of that group.
 * Every close reopens the shared group list dialog.
 */
public class GroupRemoveDialogView extends Dialog {

	/**
	 * Position of the tapped group in the list given to the constructor; -1 until a row is tapped.
	 */
	public int index = -1;

	public GroupRemoveDialogView(Context context, List<Group> groups, int candidateId,
			final View.OnClickListener onConfirm) {
		super(context, R.style.commonDialog);
		setContentView(R.layout.list_dialog_view);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.dialog_style);

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				index = position;
				onConfirm.onClick(view);
			}
		});
		// A null or empty list gets no adapter, so no row can be tapped and the index stays -1.
		if (groups != null && groups.size() > 0) {
			String[] names = new String[groups.size()];
			for (int i = 0; i < groups.size(); i++) {
				names[i] = groups.get(i).name;
			}
			listView.setAdapter(new ArrayAdapter<String>(context, R.layout.list_dialog_view_item, names));
		}
		listView.setSelector(R.color.oranges);

		this.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Both cancel and a successful removal come through here, so the group list is shown again
	 * either way.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		GroupListDialogView.groupListView.show();
	}
}

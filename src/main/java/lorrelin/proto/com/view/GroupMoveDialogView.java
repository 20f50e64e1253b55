/*
 * Shows a bottom-anchored dialog with two lists of group names so one candidate can be moved from
 * a group in fromGroups to a group in toGroups. Tapping a row in either list stores its position
 * in fromIndex or toIndex. The remove button then sends both group ids and candidate_id to
 * moveCandidateOnGroup while a CircleProgress spinner is showing. On success, moveGroupHandler
 * logs a tracking event, puts the target group in place of the source group inside fromGroups,
 * hands that list to the static GroupListDialogView.groupListView and reloads it. Because dismiss
 * is overridden, closing this dialog by any route shows that shared group list view again.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Group;
import lorrelin.proto.com.utils.TrackUtil;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class GroupMoveDialogView extends Dialog {

	
	
	private ListView fromListView;
	private ListView toListView;
	private List<Group> fromGroups;
	private List<Group> toGroups;
	
	private Context _context;
	private CircleProgress cp;
	private int candidate_id;
	/**
	 * -1 means no row has been tapped yet; the remove button does nothing until both indexes are 0
	 * or more.
	 */
	private int fromIndex = -1;
	private int toIndex = -1;
	/**
	 * Picks the tracking category sent on success: "talent" when true, "applicant" when false.
	 */
	private boolean isFromTalent = false;
	
	public GroupMoveDialogView(Context context, boolean isTalent, List<Group> fromG, List<Group> toG, int candidateId) {
		super(context, R.style.commonDialog);
		setContentView(R.layout.groups_move_view);
		isFromTalent = isTalent;
		_context = context;
		fromGroups = fromG;
		toGroups = toG;
		candidate_id = candidateId;
		
		// The dialog fills the screen width, takes only the height its content needs and sits at
		// the bottom edge with the shared dialog animation.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.dialog_style);	
		
		fromListView = (ListView) findViewById(R.id.listview);
		fromListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				fromIndex = position;
			}
		});
		// A null or empty list leaves the ListView without an adapter, so nothing can be tapped
		// and fromIndex stays -1.
		if(fromGroups!=null&&fromGroups.size() > 0){
			String[] Strings = new String[fromGroups.size()];
			for(int i = 0; i < fromGroups.size(); i ++){
				Strings[i] = fromGroups.get(i).name;				
			}
			fromListView.setAdapter(new ArrayAdapter(context, R.layout.list_dialog_view_item, Strings));
		}
	      
		fromListView.setSelector(R.color.oranges);
		// setSelection only scrolls to the first row; it does not fire the click listener, so
		// fromIndex stays -1 until the user taps a row.
		fromListView.setSelection(0);
		
		
		toListView = (ListView) findViewById(R.id.listview2);
		toListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toIndex = position;
			}
		});
		if(toGroups!=null&&toGroups.size() > 0){
			String[] Strings = new String[toGroups.size()];
			for(int i = 0; i < toGroups.size(); i ++){
				Strings[i] = toGroups.get(i).name;
				
			}
			toListView.setAdapter(new ArrayAdapter(context, R.layout.list_dialog_view_item, Strings));
		}
	      
		toListView.setSelector(R.color.oranges);
		toListView.setSelection(0);
		
		this.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A source and a target must both be chosen; otherwise the click is ignored
				// without any message.
				if(fromIndex < 0 )	return ;
				if(toIndex < 0 ) return;
				cp.show();
				HashMap<String, String> params = new HashMap<String, String>();
				// Appending "" turns each int id into its decimal text, e.g. 42 becomes "42",
				// because the request takes a String map.
				params.put("from_group_id", fromGroups.get(fromIndex).id+"");
				params.put("to_group_id", toGroups.get(toIndex).id+"");
				params.put("candidate_id", candidate_id+"");
				LorrelinConnectionMananger.moveCandidateOnGroup(params, moveGroupHandler);
				
			}
		});
		// The spinner is created last, but the remove listener above only reads cp when clicked,
		// which happens after the constructor has returned.
		cp = new CircleProgress(context);
	}
	/**
	 * As a field initializer this handler is built before the constructor body runs; it reads
	 * fromIndex and toIndex only when the response arrives.
	 */
	private GsonHttpResponseHandler moveGroupHandler = new GsonHttpResponseHandler(null) {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				HttpResponse response) {
			super.onSuccess(statusCode, headers, response);

			cp.dismiss();
			
			if(!isFromTalent){
				TrackUtil.trackEvent("applicant", "update_group");
			}
			else{
				TrackUtil.trackEvent("talent", "update_group");
			}

			// Replaces the source entry with the target group and keeps the list order: with
			// fromGroups [A, B, C], fromIndex 1 and target X, the list becomes [A, X, C]. The
			// field holds the list object the caller passed in, so the caller sees the change.
			fromGroups.remove(fromGroups.get(fromIndex));
			fromGroups.add(fromIndex,toGroups.get(toIndex));

			// Hands the edited list to the shared list view and asks it to reload; dismiss below
			// then shows that view again.
			GroupListDialogView.groupListView.cGraoups = fromGroups;
			GroupListDialogView.groupListView.getGroupList();
			dismiss();
			
			
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, HttpResponse response) {
			super.onFailure(statusCode, headers, throwable, response);
			// The spinner is closed and the response goes to globalErrorHandler, but the dialog
			// stays open so the user can try again.
			cp.dismiss();
			this.globalErrorHandler(response);
		}
	};

	/**
	 * Every close path goes through here: cancel, a successful move, or any other dismiss call.
	 * Each one reshows GroupListDialogView.groupListView.
	 */
	@Override
	public void	dismiss(){
		super.dismiss();
		GroupListDialogView.groupListView.show();
		
	}
}

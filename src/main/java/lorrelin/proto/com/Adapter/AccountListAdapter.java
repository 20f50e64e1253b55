/*
 * Lists company accounts, showing each one's name, email, role titles and an on/off status toggle.
 * setDate copies every account's status into a parallel int array that rows read from, and it
 * creates the progress dialog that the click handler uses, so it must run before any toggle is
 * clicked. A click switches the icon at once, sends the opposite status to changeAccountStatus and
 * shows progress. Both callbacks dismiss the progress and redraw the list. Only a success flips
 * the stored status, so after a failure the redraw puts the icon back as it was.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.CompanyAccount;
import lorrelin.proto.com.model.Role;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.utils.TrackUtil;
import lorrelin.proto.com.view.CircleProgress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class AccountListAdapter extends BaseAdapter {
	private List<CompanyAccount> dataArray =  new ArrayList<CompanyAccount>();
	private Context _context;
	private CircleProgress cp;
	/**
	 * Parallel to dataArray: status[i] is the 0/1 state shown for row i; toggles change only this
	 * array, never the CompanyAccount objects.
	 */
	private int[] status;
	protected int statusIndex;
	public AccountListAdapter(Context cnt) {
		_context= cnt;
	}
	/**
	 * Replaces the list and resets the status snapshot and progress dialog together, so status
	 * always has one entry per account.
	 */
	public void setDate(List<CompanyAccount> array){
		dataArray= array;
		status = new int[dataArray.size()];
		for(int i=0; i< dataArray.size(); i++)
			status[i]=dataArray.get(i).status;
		// One progress dialog shared by every row's listener and callbacks; it is recreated on
		// each setDate.
		cp=new CircleProgress(_context);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return dataArray == null ? 0 : dataArray.size();
	}

	@Override
	public Object getItem(int position) {
		return dataArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	/**
	 * Cached in the row view's tag so a recycled row skips the findViewById lookups.
	 */
	class Holder {
		TextView title;
		TextView email;
		TextView minor;
		ImageView statusBtn;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CompanyAccount tagObj = dataArray.get(position);
		final Holder holder;
		// Read from the application's object store on every bind; its id decides which row hides
		// the toggle.
		final UserInfo user = (UserInfo) LorrelinApplication.getObject("KEY_USERINFO");
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.account_list_item, null);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.title_tv);
			holder.minor = (TextView) convertView.findViewById(R.id.minor_tv);
			holder.email = (TextView) convertView.findViewById(R.id.title_email);
			holder.statusBtn= (ImageView) convertView.findViewById(R.id.status_btn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (holder != null) {
			holder.title.setText(String.format("%s %s", tagObj.first_name,tagObj.last_name));
			holder.email.setText(tagObj.email_address);
			// Final copies so the anonymous listener and callbacks can capture them.
			final ImageView copyStatusBtn = holder.statusBtn;
			final int id=tagObj.id;
			// Zero means off (off icon, gray name); any other value shows the on icon and an
			// orange name.
			if(status[position] ==0 ){
				copyStatusBtn.setBackgroundResource(R.drawable.icon_toggle_off);
				holder.title.setTextColor(_context.getResources().getColor(R.color.gray));
			}else{
				copyStatusBtn.setBackgroundResource(R.drawable.icon_toggle_on);
				holder.title.setTextColor(_context.getResources().getColor(R.color.oranges));
			}
			// The signed-in user cannot toggle their own account
			if(user.id == tagObj.id)
				copyStatusBtn.setVisibility(View.GONE);
			else
				copyStatusBtn.setVisibility(View.VISIBLE);
			// A new listener is set on each bind, so a recycled button always acts on the row it
			// currently shows.
			copyStatusBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// statusIndex is a single field for the whole adapter. The success callback
					// flips the row that this listener belongs to.
					statusIndex=position;
					cp.show();
					HashMap<String, String> params = new HashMap<String, String>();
					// The icon switches before the request, and params carry the target state;
					// e.g. status 0 sends "1" and shows the on icon.
					if(status[position] ==0 ){
						copyStatusBtn.setBackgroundResource(R.drawable.icon_toggle_on);
						params.put("status", "1");
					}else{
						copyStatusBtn.setBackgroundResource(R.drawable.icon_toggle_off);
						params.put("status", "0");
					}
					LorrelinConnectionMananger.changeAccountStatus(id,params,new GsonHttpResponseHandler(null) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								HttpResponse response) {
							super.onSuccess(statusCode, headers, response);
							TrackUtil.trackEvent("comuser", "update_status");
							cp.dismiss();
							// Now matches what was sent; the rebind below redraws the row from it.
							if(status[position] ==0 )
								status[position]=1;
							else
								status[position]=0;
							AccountListAdapter.this.notifyDataSetChanged();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable error, HttpResponse errorResponse) {
							super.onFailure(statusCode, headers, error, errorResponse);
							cp.dismiss();
							globalErrorHandler(errorResponse);
							// status was not changed, so this rebind restores the icon to its
							// state before the click.
							AccountListAdapter.this.notifyDataSetChanged();
						}
					});
				}
			
			});
			// Each role title is followed by one space, e.g. two roles give "A B "; an empty list
			// leaves the text blank.
			List<Role> roleList = tagObj.roles;
			String minor = "";
			for(int i=0;i<roleList.size();i++){
				minor += roleList.get(i).title +" ";
			}
			holder.minor.setText(minor);
		}
		return convertView;
	}
}

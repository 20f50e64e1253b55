/*
 * Edits a map of social networks, passed in as a JSON object whose keys each hold an array of
 * strings, with one SocialItemView row for each key and value pair. onCreate must run initView
 * before initData, because initData adds rows to chatLayout and initView is what looks it up. The
 * add button appends a blank row. Save rebuilds the object from the rows and returns it under the
 * same "social_networks" extra with RESULT_OK.
 */
package lorrelin.proto.com.activity.resume;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.view.SocialItemView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SocialNetworkActivity extends BaseActivity{

	private LinearLayout chatLayout;
	
	private Button addBtn;
	
	/**
	 * Kept in step with chatLayout: every row is added to both, and save reads values only from
	 * this list.
	 */
	private ArrayList<SocialItemView> socialItems = new ArrayList<SocialItemView>();
	
	private JSONObject socialNetwork = new JSONObject();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.chat_view);

		initView();
		initData();
	}
	
	private void initData(){
		
		try {
			
			socialNetwork = new JSONObject(getIntent().getStringExtra("social_networks"));
      		
      		// Each value in a key's array becomes its own row, so {"A":["x","y"]} yields two rows
      		// both tagged "A".
      		if(socialNetwork.length()>0){
      			Iterator<String> iter = socialNetwork.keys();
      		  while (iter.hasNext()) {
      		    String key = iter.next();
      		  JSONArray networks = socialNetwork.optJSONArray(key);
      		  for(int j=0;j<networks.length();j++){
      			  	String network = networks.optString(j);
      			  	SocialItemView s = new SocialItemView(context);
      			  	s.setsocialValue(key,network);
      				socialItems.add(s);
      				chatLayout.addView(s);
      			  }
      		  }
      		}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public void initView(){
		
		((TextView)findViewById(R.id.titleTv)).setText(getResources().getString(R.string.SOCIAL_NETWORKS));
		
		findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				SocialNetworkActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		Button right = (Button)findViewById(R.id.right_bar);
		right.setVisibility(View.VISIBLE);
		right.setText(getResources().getString(R.string.SAVE));
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getChatItemData();
				
				Intent dataIntent = new Intent();
				dataIntent.putExtra("social_networks", socialNetwork.toString());
				setResult(RESULT_OK,dataIntent);
      			finish();
				SocialNetworkActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				
			}
		});
		
		addBtn = (Button)findViewById(R.id.add_btn);
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				addChatItemView();
			}
		});
		
		chatLayout = (LinearLayout)findViewById(R.id.chat_view);
		
	}
	
	private void addChatItemView(){
		
		SocialItemView s = new SocialItemView(context);
		socialItems.add(s);
		chatLayout.addView(s);
		
	}
	
	private void getChatItemData(){
		
		// With no rows the early return keeps socialNetwork as it was loaded, so saving sends back
		// the incoming map unchanged.
		if(socialItems.size() == 0){
			return;
		}
		
		// Rebuilds from scratch and groups rows by key, so rows (A,"x"), (B,"y"), (A,"z") give
		// {"A":["x","z"],"B":["y"]}; a row whose getsocialValue returns null is left out.
		socialNetwork = new JSONObject();
		
		for(int i=0;i<socialItems.size();i++){
			
			String[] socialValue = socialItems.get(i).getsocialValue();
			
			if(socialValue != null)
			{
			// optJSONArray returns the array already stored for the key, so put appends to it in
			// place and the later put stores that same array again; a missing or empty entry
			// starts a fresh array.
			JSONArray networks = socialNetwork.optJSONArray(socialValue[0]);
			if(networks == null || networks.length() == 0)
				networks = new JSONArray();
			networks.put(socialValue[1]);
			try {
				socialNetwork.put(socialValue[0], networks);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		}
		
		
	}
}

/*
 * Shows the chat tool IDs passed in the chat_tools extra, a JSON object mapping each tool name to
 * an array of values, with one ChatItemView per value. Add appends an empty item. Save rebuilds
 * the object from the item views and returns it to the caller as the chat_tools result with
 * RESULT_OK, while the back bar leaves without setting a result, which the caller sees as
 * cancelled.
 */
package lorrelin.proto.com.activity.resume;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.view.ChatItemView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChatToolsActivity extends BaseActivity {
	private Button addBtn;
	private LinearLayout chatLayout;
	/**
	 * Kept in the order the views were added; getChatItemData reads values from this list, not
	 * from chatLayout.
	 */
	private ArrayList<ChatItemView> chatItems = new ArrayList<ChatItemView>();
	private JSONObject chatTools = new JSONObject();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_view);
		
		initView();
		initData();
	}
	
	private void initData() {
		try {
			chatTools = new JSONObject(getIntent().getStringExtra("chat_tools"));
			if (chatTools.length() > 0) {
				Iterator<String> iterator = chatTools.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					JSONArray jsonArray = chatTools.optJSONArray(key);
					// Each value in a tool's array gets its own view, so {"t":["a","b"]} yields
					// two items both named t.
					for (int i = 0; i < jsonArray.length(); i ++) {
						ChatItemView chatItem = new ChatItemView(context);
						chatItem.setChatValue(key, jsonArray.optString(i));
						chatItems.add(chatItem);
						chatLayout.addView(chatItem);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		((TextView)findViewById(R.id.titleTv)).setText(getResources().getString(R.string.CHAT_ID));
		findViewById(R.id.left_bar).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}});
		Button saveBtn = (Button)findViewById(R.id.right_bar);
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setText(getResources().getString(R.string.SAVE));
		saveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getChatItemData();
				Intent intent = new Intent();
				intent.putExtra("chat_tools", chatTools.toString());
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}});
		addBtn = (Button) findViewById(R.id.add_btn);
		addBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addChatItemView();
			}
		});
		chatLayout = (LinearLayout) findViewById(R.id.chat_view);
	}
	
	/**
	 * New items start blank, and their values are read only when Save calls getChatItemData.
	 */
	private void addChatItemView() {
		ChatItemView chatItem = new ChatItemView(context);
		chatItems.add(chatItem);
		chatLayout.addView(chatItem);
	}
	
	// Rebuilds chatTools from the item views, grouping values by tool name
	private void getChatItemData() {
		// With no items, chatTools keeps the loaded object, which Save then returns unchanged.
		if (chatItems.size() == 0) return;
		chatTools = new JSONObject();
		for (int i = 0; i < chatItems.size(); i ++) {
			String[] value = chatItems.get(i).getChatValue();
			// Items whose getChatValue returns null are left out; otherwise index 0 is the tool
			// name and index 1 is the value.
			if (value != null) {
				JSONArray jsonArray = chatTools.optJSONArray(value[0]);
				// A tool seen for the first time has no array yet; later items append to that same
				// array, so items (t,a) and (t,b) give {"t":["a","b"]}.
				if (jsonArray == null || jsonArray.length() == 0) jsonArray = new JSONArray();
				jsonArray.put(value[1]);
				try {
					chatTools.put(value[0], jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

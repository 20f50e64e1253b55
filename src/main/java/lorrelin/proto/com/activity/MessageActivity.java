/*
 * Shows a message list fragment with a three-way segmented header and a list backed by
 * MsgListAdapter. The header buttons change only their own highlighting, and item taps open
 * DetailJobActivity. onCreateView inflates the layout. onActivityCreated configures the inherited
 * title and the header, then calls iniData, which needs getView() to be non-null and so has to run
 * after the view exists.
 */
package lorrelin.proto.com.activity;

import lorrelin.proto.com.Adapter.MsgListAdapter;
import lorrelin.proto.com.BaseFragmet;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.search.DetailJobActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

@SuppressLint("NewApi") public class MessageActivity extends BaseFragmet {
    private ListView msgLV;
    private MsgListAdapter msgAdapter;
	
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	View content = inflater.inflate(R.layout.msg_activity_view, container, false);
    	return content;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Runs after super.onActivityCreated, so anything the base class prepares there is in
    	// place before title is used.
    	this.title.setText(getResources().getString(R.string.NAV_MESSAGE));
    	getView().findViewById(R.id.left_bar).setVisibility(View.INVISIBLE);
    	getView().findViewById(R.id.segmented_view).setVisibility(View.VISIBLE);
    	final Button section_one = (Button)getView().findViewById(R.id.section_one);
    	section_one.setText("职业推荐");
    	final Button section_tow = (Button)getView().findViewById(R.id.section_tow);
    	section_tow.setText("系统消息");
    	final Button section_center = (Button)getView().findViewById(R.id.section_center);
    	section_center.setVisibility(View.VISIBLE);
    	section_center.setText("普通消息");
    	// Each of the three handlers gives its own button the focused drawable and #E4A322 text
    	// and resets the other two to the plain drawable with white text. After any tap exactly
    	// one section looks selected, and none of the handlers touches the list.
    	section_one.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor") 
			@Override
			public void onClick(View arg0) {
				section_one.setBackgroundResource(R.drawable.left_while_borde_rounded_focused);
		    	section_one.setTextColor(Color.parseColor("#E4A322"));
		    	section_tow.setBackgroundResource(R.drawable.right_while_borde_rounded);
		    	section_tow.setTextColor(Color.parseColor("#ffffff"));
		    	section_center.setBackgroundResource(R.drawable.center_while_borde_rounded);
		    	section_center.setTextColor(Color.parseColor("#ffffff"));
			}
		});
    	section_tow.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor") 
			@Override
			public void onClick(View arg0) {
				section_one.setBackgroundResource(R.drawable.left_while_borde_rounded);
		    	section_one.setTextColor(Color.parseColor("#ffffff"));
		    	section_tow.setBackgroundResource(R.drawable.right_while_borde_rounded_focused);
		    	section_tow.setTextColor(Color.parseColor("#E4A322"));
		    	section_center.setBackgroundResource(R.drawable.center_while_borde_rounded);
		    	section_center.setTextColor(Color.parseColor("#ffffff"));
			}
		});
    	section_center.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor") 
			@Override
			public void onClick(View arg0) {
				section_one.setBackgroundResource(R.drawable.left_while_borde_rounded);
		    	section_one.setTextColor(Color.parseColor("#ffffff"));
		    	section_tow.setBackgroundResource(R.drawable.right_while_borde_rounded);
		    	section_tow.setTextColor(Color.parseColor("#ffffff"));
		    	section_center.setBackgroundResource(R.drawable.center_while_borde_rounded_focused);
		    	section_center.setTextColor(Color.parseColor("#E4A322"));
			}
		});
    	
    	iniData();
    	
    }
    
    
    public void iniData(){
    	msgLV = (ListView)this.getView().findViewById(R.id.msg_list_view);
    	// The adapter gets the application context rather than the activity.
    	msgAdapter = new MsgListAdapter(this.getActivity().getApplicationContext());
    	msgLV.setAdapter(msgAdapter);
    	msgLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Every row opens DetailJobActivity with no extras, whatever its position, sliding
				// in from the left.
				Intent in = new Intent(MessageActivity.this.getActivity(), 
				 DetailJobActivity.class);
				MessageActivity.this.startActivity(in);
				MessageActivity.this.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
    }
    
}

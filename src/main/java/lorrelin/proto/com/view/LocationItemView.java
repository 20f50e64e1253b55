/*
 * A row for editing one location: a tappable city label, an address field, and locate and add
 * buttons, each button wired to a listener from the caller. Besides the visible text, it holds a
 * city id, a LatLng and a row id that the caller sets and reads back through the accessors.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;

public class LocationItemView extends LinearLayout {
	/**
	 * Both ids stay -1 until setID or setCity assigns them.
	 */
	private int id = -1;
	private int cityId = -1;
	private LatLng latlng;
	private TextView cityTv;
	private EditText addressTv;
	private ImageButton locationBtn;
	private ImageButton addBtn;

	public LocationItemView(Context context, View.OnClickListener cityClick, View.OnClickListener locateClick, View.OnClickListener addClick) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.location_view_item, this, true);
		cityTv = (TextView)findViewById(R.id.cs_city_et);
		cityTv.setOnClickListener(cityClick);
		addressTv = (EditText)findViewById(R.id.location_et);
		locationBtn = (ImageButton)findViewById(R.id.cs_local_icon);
		locationBtn.setOnClickListener(locateClick);
		addBtn = (ImageButton)findViewById(R.id.cs_local_add);
		addBtn.setOnClickListener(addClick);
	}

	/**
	 * Turns the add button into a remove button by swapping its icon and replacing its listener.
	 */
	public void setDeleteBtn(View.OnClickListener delClick){
		addBtn.setBackgroundResource(R.drawable.icon_minus_orange);
		addBtn.setOnClickListener(delClick);
	}

	public void setCity(int id, String city){
		cityId = id;
		cityTv.setText(city);
	}

	public String getCity(){
		return cityTv.getText().toString();
	}

	public int getCityId(){
		return cityId;
	}

	public void setAddress(String address, LatLng latLng){
		addressTv.setText(address);
		latlng = latLng;
	}

	/**
	 * Unlike the two-argument form, this leaves latlng unchanged.
	 */
	public void setAddress(String address){
		addressTv.setText(address);
	}

	public String getAddress(){
		return addressTv.getText().toString();
	}

	/**
	 * Returns null until setAddress has been called with a LatLng.
	 */
	public LatLng getLatlng(){
		return latlng;
	}

	public void setID(int id){
		this.id = id;
	}

	public int getID(){
		return id;
	}
}

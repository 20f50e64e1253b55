/*
 * Builds short toasts with a custom layout holding an icon, a title and a message. The three
 * shortcuts take the completed or failed icon and title from resources and pass them to makeText.
 * makeText inflates the layout, fills it in and centres the toast vertically.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.R;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class MyToast extends Toast{
	
	public MyToast(Context context) {
		super(context);
	}
	public static  Toast makeCompletedText(Context context,CharSequence message){
		return makeText(context, R.drawable.icon_completed, 
				context.getResources().getString(
				R.string.COMPLETED), message, Toast.LENGTH_SHORT);
	}
	/**
	 * Passes an empty message, so only the icon and the title carry the meaning.
	 */
	public static Toast makeFailed(Context context){
		return makeText(context, R.drawable.icon_failed,
				context.getResources().getString(R.string.FAILED), "", Toast.LENGTH_SHORT);
	}
	public static Toast makeFailedText(Context context,CharSequence message){
		return makeText(context, R.drawable.icon_failed,
				context.getResources().getString(R.string.FAILED), message, Toast.LENGTH_SHORT);
	}
	
	
	/**
	 * Returns the toast without showing it, so callers must call show. The icon is applied as the
	 * image's background rather than its source.
	 */
	public static Toast makeText(Context context, int resourceId,CharSequence title,CharSequence message,int duration) {
		
		 Toast result = new Toast(context);
		 LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		 
		 View v = inflate.inflate(R.layout.toast_custom_view, null); 
		 ImageView image = (ImageView)v.findViewById(R.id.image); 
		 TextView tvTitle = (TextView)v.findViewById(R.id.title); 
		 TextView tvMessage = (TextView)v.findViewById(R.id.message); 
		   
		 image.setBackgroundResource(resourceId); 
		 tvTitle.setText(title); 
		 tvMessage.setText(message); 
		  
		 result.setView(v); 
		
		 result.setGravity(Gravity.CENTER_VERTICAL, 0, 0); 
		 result.setDuration(duration); 
		  
		 return result; 
	
	}
}

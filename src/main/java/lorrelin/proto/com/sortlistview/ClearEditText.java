package lorrelin.proto.com.sortlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Search field of the letter-indexed lists.
 */
public class ClearEditText extends EditText {

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

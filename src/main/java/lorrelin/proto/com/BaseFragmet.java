package lorrelin.proto.com;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Common base of the tab fragments hosted by LorrelinMainActivity and HRMainActivity. Each tab
 * layout has a title bar whose text view, R.id.titleTv, is found here once the view exists.
 */
public class BaseFragmet extends Fragment {
    protected TextView title;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title = (TextView) getView().findViewById(R.id.titleTv);
    }
}

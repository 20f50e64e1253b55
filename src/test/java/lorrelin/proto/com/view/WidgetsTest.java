package lorrelin.proto.com.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import lorrelin.proto.com.Adapter.wheelview.ArrayWheelAdapter;
import lorrelin.proto.com.R;
import lorrelin.proto.com.view.wheelview.WheelView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void wheelKeepsItsSelectionInRangeWrapsWhenCyclicAndFollowsADrag() {
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(activity,
                new String[] { "00", "15", "30", "45" });
        assertEquals("15", ((TextView) adapter.getItem(1, null, null)).getText().toString());
        WheelView wheel = new WheelView(activity);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(wheel);
        wheel.setViewAdapter(adapter);

        wheel.setCurrentItem(2);
        wheel.setCurrentItem(4);
        wheel.setCurrentItem(-1);
        assertEquals(2, wheel.getCurrentItem());
        wheel.setCyclic(true);
        wheel.setCurrentItem(4);
        assertEquals(0, wheel.getCurrentItem());
        wheel.setCurrentItem(-1);
        assertEquals(3, wheel.getCurrentItem());

        // Five rows tall; dragging up by two rows selects two items further on.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        wheel.measure(unspecified, unspecified);
        wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
        int row = wheel.getMeasuredHeight() / 5;
        assertTrue(row > 0);
        touch(wheel, MotionEvent.ACTION_DOWN, 4 * row);
        touch(wheel, MotionEvent.ACTION_MOVE, 2 * row - 3);
        touch(wheel, MotionEvent.ACTION_UP, 2 * row - 3);
        assertEquals(1, wheel.getCurrentItem());
        wheel.setCyclic(false);
        wheel.setCurrentItem(3);
        touch(wheel, MotionEvent.ACTION_DOWN, 4 * row);
        touch(wheel, MotionEvent.ACTION_MOVE, 2 * row - 3);
        touch(wheel, MotionEvent.ACTION_UP, 2 * row - 3);
        assertEquals(3, wheel.getCurrentItem());
    }

    @Test
    public void dateDialogGivesTheChosenDayAndTheDayWheelFollowsTheMonth() {
        Calendar date = new GregorianCalendar(2016, Calendar.MARCH, 31);
        DateDialogView dialog = new DateDialogView(activity, date, null, false);
        assertEquals("2016-03-31", dialog.getTimeStr());

        WheelView years = (WheelView) dialog.findViewById(R.id.year);
        WheelView months = (WheelView) dialog.findViewById(R.id.month);
        WheelView days = (WheelView) dialog.findViewById(R.id.day);
        months.setCurrentItem(Calendar.FEBRUARY);
        assertEquals("2016-02-29", dialog.getTimeStr());
        days.setCurrentItem(29);
        assertEquals("2016-02-01", dialog.getTimeStr());
        days.setCurrentItem(28);
        years.setCurrentItem(years.getCurrentItem() - 1);
        assertEquals("2015-02-28", dialog.getTimeStr());
        months.setCurrentItem(12);
        assertEquals("2015-01-28", dialog.getTimeStr());
    }

    @Test
    public void badgeTakesTheTargetsPlaceAndStaysHiddenUntilShown() {
        View bar = LayoutInflater.from(activity).inflate(R.layout.activity_job_list, null);
        TextView target = (TextView) bar.findViewById(R.id.titleTvBadge);
        ViewGroup titleBar = (ViewGroup) target.getParent();
        int index = titleBar.indexOfChild(target);
        int children = titleBar.getChildCount();

        BadgeView badge = new BadgeView(activity, target);
        ViewGroup container = (ViewGroup) target.getParent();
        assertSame(titleBar, container.getParent());
        assertEquals(index, titleBar.indexOfChild(container));
        assertEquals(children, titleBar.getChildCount());
        assertSame(container, badge.getParent());
        assertEquals(R.id.titleTv, ((RelativeLayout.LayoutParams) container.getLayoutParams())
                .getRule(RelativeLayout.RIGHT_OF));
        assertEquals(View.GONE, badge.getVisibility());

        badge.setText("99+");
        badge.show();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("99+", badge.getText().toString());
    }

    @Test
    public void slideButtonReportsTapsButNotStatesSetByCode() {
        View form = LayoutInflater.from(activity).inflate(R.layout.create_interview_view, null);
        SlideButton button = (SlideButton) form.findViewById(R.id.slide_button);
        final List<Boolean> reports = new ArrayList<Boolean>();
        button.setOnSlideButtonClickListener(new SlideButton.OnSlideButtonClickListener() {
            @Override
            public void onClicked(boolean checked) {
                reports.add(checked);
            }
        });

        button.setCheckedWithAnimation(true, false);
        touch(button, MotionEvent.ACTION_DOWN, 5);
        touch(button, MotionEvent.ACTION_UP, 5);
        touch(button, MotionEvent.ACTION_DOWN, 5);
        touch(button, MotionEvent.ACTION_UP, 5);
        button.setCheckedWithAnimation(false, true);
        touch(button, MotionEvent.ACTION_DOWN, 5);
        touch(button, MotionEvent.ACTION_UP, 5);
        assertEquals(Arrays.asList(false, true, true), reports);
    }
}

/*
 * A DateDialogView is built on a date and checked through its text as its year, month and day
 * wheels are moved. Each wheel move is expected to clamp or wrap the day to fit the month that
 * results. For example, 31 March 2016 becomes 29 February, since 2016 is a leap year.
 */
package lorrelin.proto.com.view;

import static org.junit.Assert.assertEquals;

import lorrelin.proto.com.R;
import lorrelin.proto.com.view.wheelview.WheelView;

import android.app.Activity;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * A resumed activity gives the dialog a window context to build in.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void dateDialogGivesTheChosenDayAndTheDayWheelFollowsTheMonth() {
        // Calendar months count from zero, so MARCH is 2 and the date is 31 March.
        Calendar date = new GregorianCalendar(2016, Calendar.MARCH, 31);
        DateDialogView dialog = new DateDialogView(activity, date, null, false);
        assertEquals("2016-03-31", dialog.getTimeStr());

        WheelView years = (WheelView) dialog.findViewById(R.id.year);
        WheelView months = (WheelView) dialog.findViewById(R.id.month);
        WheelView days = (WheelView) dialog.findViewById(R.id.day);
        // The month wheel's index is expected to match Calendar's zero-based month, so FEBRUARY,
        // which is 1, selects February.
        months.setCurrentItem(Calendar.FEBRUARY);
        assertEquals("2016-02-29", dialog.getTimeStr());
        // February 2016 has 29 days, at indexes 0 to 28, so index 29 is expected to wrap to day 1.
        days.setCurrentItem(29);
        assertEquals("2016-02-01", dialog.getTimeStr());
        days.setCurrentItem(28);
        // Index 28 is day 29, and moving back to 2015 is expected to clamp it to 28.
        years.setCurrentItem(years.getCurrentItem() - 1);
        assertEquals("2015-02-28", dialog.getTimeStr());
        // Index 12 is past December, so it is expected to wrap to January.
        months.setCurrentItem(12);
        assertEquals("2015-01-28", dialog.getTimeStr());
    }
}

package com.widget.time;

import lorrelin.proto.com.Adapter.wheelview.ArrayWheelAdapter;
import lorrelin.proto.com.R;
import lorrelin.proto.com.view.wheelview.OnWheelChangedListener;
import lorrelin.proto.com.view.wheelview.WheelView;

import android.view.View;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year, month and day wheels inside a given view. The year range is shared by all instances and
 * the day wheel always holds as many days as the chosen month has.
 */
public class WheelMain {

    private static int START_YEAR = 1990;
    private static int END_YEAR = 2100;

    private final View view;
    public WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    /** Screen height in pixels; the wheel text is sized from it. */
    public int screenheight;
    private int textSize;

    public WheelMain(View view) {
        this.view = view;
    }

    public static void setSTART_YEAR(int startYear) {
        START_YEAR = startYear;
    }

    public static void setEND_YEAR(int endYear) {
        END_YEAR = endYear;
    }

    /**
     * month is zero-based as in Calendar and day starts at 1. A year outside the range shows the
     * nearest end of it.
     */
    public void initDateTimePicker(int year, int month, int day) {
        // Text 3% of the screen height, given to the adapters in sp.
        textSize = Math.round(screenheight * 3 / 100f
                / view.getResources().getDisplayMetrics().density);

        wv_year = (WheelView) view.findViewById(R.id.year);
        Integer[] years = new Integer[END_YEAR - START_YEAR + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = START_YEAR + i;
        }
        wv_year.setViewAdapter(numberAdapter(years));
        wv_year.setCyclic(true);
        wv_year.setCurrentItem(Math.max(0, Math.min(years.length - 1, year - START_YEAR)));

        wv_month = (WheelView) view.findViewById(R.id.month);
        Integer[] months = new Integer[12];
        for (int i = 0; i < months.length; i++) {
            months[i] = i + 1;
        }
        wv_month.setViewAdapter(numberAdapter(months));
        wv_month.setCyclic(true);
        wv_month.setCurrentItem(month);

        wv_day = (WheelView) view.findViewById(R.id.day);
        wv_day.setCyclic(true);
        updateDays();
        wv_day.setCurrentItem(day - 1);

        OnWheelChangedListener monthLengthListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        wv_year.addChangingListener(monthLengthListener);
        wv_month.addChangingListener(monthLengthListener);
    }

    /**
     * Refills the day wheel for the chosen year and month. A chosen day past the month's end
     * becomes its last day, so 31 March turns into 30 April.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(getYear(), wv_month.getCurrentItem(), 1);
        Integer[] days = new Integer[calendar.getActualMaximum(Calendar.DAY_OF_MONTH)];
        for (int i = 0; i < days.length; i++) {
            days[i] = i + 1;
        }
        wv_day.setViewAdapter(numberAdapter(days));
        if (wv_day.getCurrentItem() >= days.length) {
            wv_day.setCurrentItem(days.length - 1);
        }
    }

    private ArrayWheelAdapter<Integer> numberAdapter(Integer[] numbers) {
        ArrayWheelAdapter<Integer> adapter = new ArrayWheelAdapter<Integer>(view.getContext(),
                numbers);
        adapter.setTextSize(textSize);
        return adapter;
    }

    private int getYear() {
        return START_YEAR + wv_year.getCurrentItem();
    }

    /**
     * The chosen date as yyyy-MM-dd.
     */
    public String getTime() {
        return String.format(Locale.US, "%04d-%02d-%02d", getYear(),
                wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
    }
}

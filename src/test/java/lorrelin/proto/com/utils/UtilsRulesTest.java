package lorrelin.proto.com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class UtilsRulesTest {

    private static long at(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis();
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(millis);
    }

    @Test
    public void dateComparisonsAndDayOffsets() {
        // The candidate search refuses a start later than its end: compareDate(start, end) > 0.
        assertTrue(DateUtils.compareDate("2015-03-02", "2015-02-28") > 0);
        assertTrue(DateUtils.compareDate("2015-12-31", "2016-01-01") < 0);
        assertEquals(0, DateUtils.compareDate("2015-03-02", "2015-03-02"));

        // Whole days, across month and year ends and a leap day.
        assertEquals("2015-02-01", day(DateUtils.dateAdd(at(2015, Calendar.JANUARY, 31, 10, 0), 1)));
        assertEquals("2016-02-29", day(DateUtils.dateAdd(at(2016, Calendar.MARCH, 1, 10, 0), -1)));
        assertEquals("2015-01-24", day(DateUtils.dateAdd(at(2015, Calendar.MARCH, 10, 10, 0), -45)));
        assertEquals("2016-01-30", day(DateUtils.dateAdd(at(2015, Calendar.DECEMBER, 31, 10, 0), 30)));

        assertTrue(DateUtils.isSameDay(at(2015, Calendar.MAY, 5, 0, 0), at(2015, Calendar.MAY, 5, 23, 59)));
        assertFalse(DateUtils.isSameDay(at(2015, Calendar.MAY, 5, 23, 59), at(2015, Calendar.MAY, 6, 0, 1)));
        assertFalse(DateUtils.isSameDay(at(2014, Calendar.MAY, 5, 12, 0), at(2015, Calendar.MAY, 5, 12, 0)));

        // The search screen sets start to getPreDaysTime(n) and later recognises the preset by
        // adding n days back to the parsed start and finding today.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, -45);
        String start = DateUtils.getPreDaysTime(45);
        assertEquals(day(expected.getTimeInMillis()), start);
        long parsed = DateUtils.formatDateFromString(start, "yyyy-MM-dd").getTime();
        assertTrue(DateUtils.isSameDay(System.currentTimeMillis(), DateUtils.dateAdd(parsed, 45)));
        assertFalse(DateUtils.isSameDay(System.currentTimeMillis(), DateUtils.dateAdd(parsed, 30)));
        assertNull(DateUtils.formatDateFromString("", "yyyy-MM-dd"));
    }

    @Test
    public void emailAndMobileChecks() {
        assertTrue(ValidationHelper.isEmail("hr@lorrelin.test"));
        assertTrue(ValidationHelper.isEmail("first.last+jobs@mail.example.com"));
        assertFalse(ValidationHelper.isEmail("hr.lorrelin.test"));
        assertFalse(ValidationHelper.isEmail("hr@lorrelin"));
        assertFalse(ValidationHelper.isEmail("hr@@lorrelin.test"));
        assertFalse(ValidationHelper.isEmail("hr@lorrelin.t"));

        assertTrue(ValidationHelper.isPhoneNumberValid("13812345678"));
        assertTrue(ValidationHelper.isPhoneNumberValid("15912345678"));
        assertFalse(ValidationHelper.isPhoneNumberValid("12812345678"));
        assertFalse(ValidationHelper.isPhoneNumberValid("1381234567"));
        assertFalse(ValidationHelper.isPhoneNumberValid("138123456789"));
        assertFalse(ValidationHelper.isPhoneNumberValid("+8613812345678"));
    }
}

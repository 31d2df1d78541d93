/*
 * Checks Utils' date conversions under the Asia/Kolkata default zone, UTC+5:30. The previous
 * default is restored in finally so that other tests keep their own zone.
 */
package me.twig.twigme.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void datesConvertBetweenLocalTimeAndUtc() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // A picked date-time is sent in UTC, and a stored one is shown in local time.
            assertEquals("2020-01-01 00:00:00", Utils.convertDateTimeUTC("01-01-2020 05:30:00", "dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
            assertEquals("01-01-2020 05:30:00", Utils.convertDateTimeLocal("2020-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm:ss"));
            // A plain reformat with no zone shift: the parts 2020, 03 and 05 are reordered into
            // dd-MM-yyyy.
            assertEquals("05-03-2020", Utils.convertDateTime("2020-03-05", "yyyy-MM-dd", "dd-MM-yyyy"));
            // DatePicker months are 0-based; text that is no such date is left as it is.
            assertEquals(2, Utils.getMonthFromDateString("2020-03-05"));
            assertEquals("05-03-2020 14:07:00", Utils.convertDateTimeUTC("05-03-2020 14:07:00", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}

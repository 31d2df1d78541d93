package me.twig.twigme.util;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void formJsonSurvivesTheGzippedIntentExtra() throws Exception {
        String json = "{\"title\":\"Überprüfung\",\"inputs\":[]}";
        Intent intent = new Intent().putExtra("INPUT_WIDGETS", Utils.gzip(json));
        assertEquals(json, Utils.ungzip(intent.getByteArrayExtra("INPUT_WIDGETS")));
    }

    @Test
    public void urlParametersReadBackAsTheirValues() throws Exception {
        assertEquals("users={\"selected\":\"42\"}", Utils.makeUserContextUrlParameter("42"));
        assertEquals("users={\"selected\":{\"id\":7}}", Utils.makeUserContextUrlParameter(new JSONObject().put("id", 7)));
        assertEquals("a%26b%3Dc+d", Utils.URLEncodeString("a&b=c d"));

        String filter = "{\"status\":[\"Active\",\"Active (Delayed)\"]}";
        Uri uri = Uri.parse("http://host/cards?filter=" + Utils.URLEncodeString(filter) + "&" + Utils.makeUserContextUrlParameter("42"));
        assertEquals(filter, uri.getQueryParameter("filter"));
        assertEquals("{\"selected\":\"42\"}", uri.getQueryParameter("users"));
    }

    @Test
    public void datesConvertBetweenLocalTimeAndUtc() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // A picked date-time is sent in UTC, and a stored one is shown in local time.
            assertEquals("2020-01-01 00:00:00", Utils.convertDateTimeUTC("01-01-2020 05:30:00", "dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
            assertEquals("01-01-2020 05:30:00", Utils.convertDateTimeLocal("2020-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm:ss"));
            assertEquals("05-03-2020", Utils.convertDateTime("2020-03-05", "yyyy-MM-dd", "dd-MM-yyyy"));
            // DatePicker months are 0-based; text that is no such date is left as it is.
            assertEquals(2, Utils.getMonthFromDateString("2020-03-05"));
            assertEquals("05-03-2020 14:07:00", Utils.convertDateTimeUTC("05-03-2020 14:07:00", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}

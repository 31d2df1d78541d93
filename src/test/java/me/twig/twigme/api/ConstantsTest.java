package me.twig.twigme.api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    @Test
    public void settingsComeFromTheConfig() {
        assertEquals("http://localhost:8089", Constants.URL_HOST);
        assertEquals(5, Constants.PROJECT_TO_BE_CACHED);
        assertFalse(Constants.ALLOW_BUSINESS_SWITCH);
    }
}

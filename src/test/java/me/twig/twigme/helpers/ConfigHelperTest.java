/*
 * A key missing from the config reads as null through ConfigHelper's string getter and as false
 * through its boolean getter, without throwing.
 */
package me.twig.twigme.helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ConfigHelperTest {

    @Test
    public void aKeyTheConfigLacksReadsAsNullAndFalse() {
        assertNull(ConfigHelper.getConfigValue("no_such_key"));
        assertFalse(ConfigHelper.getConfigValueBoolean("no_such_key"));
    }
}

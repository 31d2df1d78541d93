/*
 * Checks that the dialog's auto-hide is timed from its latest show. It is shown, dismissed, then
 * shown again at 30 s, moving time with idleFor on the main looper. At 60 s it must still be
 * showing, so no timer from the first show, which would fall at 40 s, may hide it. At 70 s, 40 s
 * after the second show, it must be hidden.
 */
package me.twig.twigme.helpers;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransparentProgressDialogTest {

    @Test
    public void aDialogShownAgainHidesFortySecondsAfterItsOwnShow() {
        TransparentProgressDialog dialog = new TransparentProgressDialog(Robolectric.buildActivity(Activity.class).setup().get(), 0);
        dialog.show();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(dialog.isShowing());
    }
}

/*
 * Checks under Robolectric that PermissionManagerActivity asks for the permissions named in its
 * intent and always answers RESULT_OK with a boolean "result" extra. The first run leaves the
 * permission unheld and feeds a denial into the activity's callback by hand. The second run grants
 * the permission before the activity is built, so it finishes during setup without prompting and
 * passes the intent's "type" extra back unchanged.
 */
package me.twig.twigme.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerActivityTest {

    /**
     * One-permission array used three ways: as the intent extra, as the expected request, and as
     * the permission list handed to the callback.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void answersWhetherThePermissionsWereGrantedWithTheTypeItWasGiven() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionManagerActivity.class)
                .putExtra("permissionNames", LOCATION).putExtra("message", "Location access").putExtra("type", "file/*");
        PermissionManagerActivity denied = Robolectric.buildActivity(PermissionManagerActivity.class, intent).setup().get();
        // The shadow records the last permission request, so its requestCode can be handed back to
        // onRequestPermissionsResult exactly as the system would.
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        assertEquals(Arrays.asList(LOCATION), Arrays.asList(request.requestedPermissions));
        // The result is delivered by calling the callback directly with PERMISSION_DENIED for the
        // single permission.
        denied.onRequestPermissionsResult(request.requestCode, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Activity.RESULT_OK, shadowOf(denied).getResultCode());
        assertFalse(shadowOf(denied).getResultIntent().getBooleanExtra("result", true));

        // Granting on the application's shadow makes a second activity, built from the same
        // intent, find the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        PermissionManagerActivity granted = Robolectric.buildActivity(PermissionManagerActivity.class, intent).setup().get();
        assertTrue(granted.isFinishing());
        assertTrue(shadowOf(granted).getResultIntent().getBooleanExtra("result", false));
        assertEquals("file/*", shadowOf(granted).getResultIntent().getStringExtra("type"));
    }
}

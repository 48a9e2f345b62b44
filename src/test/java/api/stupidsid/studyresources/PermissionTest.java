/*
 * Drives RequestPermissionActivity under Robolectric through both outcomes of the storage request.
 * A grant makes the activity finish with RESULT_OK. A denial changes the allow-access button's
 * label, makes the button open the app's system settings page, and leaves a newly started activity
 * showing the same label. Each activity is launched through AppHarness.start with an empty Intent.
 */
package api.stupidsid.studyresources;

import static api.stupidsid.studyresources.AppHarness.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The storage permission screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /**
     * The one permission the screen is expected to ask for. The same array is granted on the
     * shadow application and passed back to onRequestPermissionsResult, so the two always agree.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void aGrantFinishesWithResultOk() {
        RequestPermissionActivity activity = start(RequestPermissionActivity.class, new Intent());
        activity.findViewById(ViewIds.allow_access_text).performClick();
        // The click must have issued a request with code 1232. The result below is delivered with
        // that same code so the activity routes it to its own handler.
        assertEquals(1232, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Granting at application level before delivering the result means any permission check
        // the activity makes afterwards also sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1232, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void afterNeverAskAgainTheButtonOpensTheSettingsAndIsRemembered() {
        RequestPermissionActivity activity = start(RequestPermissionActivity.class, new Intent());
        // The denial is delivered with no click first, and the test expects the button to switch
        // at once to the never-show label.
        activity.onRequestPermissionsResult(1232, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        TextView button = activity.findViewById(ViewIds.allow_access_text);
        assertEquals(activity.getString(AppStrings.allow_access_pressed_never_show), button.getText().toString());
        button.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent's data URI must name this app's own package, so the details page
        // opened is the app's.
        assertEquals("package:api.stupidsid.studyresources", settings.getDataString());

        // A brand-new activity shows the same label, so the denied state has to outlive the first
        // activity instead of living in its fields.
        RequestPermissionActivity later = start(RequestPermissionActivity.class, new Intent());
        assertEquals(button.getText().toString(), ((TextView) later.findViewById(ViewIds.allow_access_text)).getText().toString());
    }
}

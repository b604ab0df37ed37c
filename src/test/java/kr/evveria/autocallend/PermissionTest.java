/*
 * Follows the permission path from a launcher start with nothing granted: MainActivity starts
 * TedPermissionActivity, which the test builds from that intent. The tests check four things: what
 * is asked and that init() waits for the answer, what allowing sets up, what refusing one
 * permission does, and that an earlier grant skips the asker.
 */
package kr.evveria.autocallend;

import static android.Manifest.permission.ANSWER_PHONE_CALLS;
import static android.Manifest.permission.CALL_PHONE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import kr.evveria.autocallend.tedpermission.TedPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * Order matters, because the request has to list the permissions exactly so.
     */
    private static final String[] BOTH = {CALL_PHONE, ANSWER_PHONE_CALLS};
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /** Starts the app from its launcher entry and returns the activity that asks. */
    private TedPermissionActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the launcher entry is MainActivity before building it with that intent.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The next started activity is the intent TedPermission.check() sent; setup runs onCreate,
        // which requests the missing permissions.
        return Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void launchShowsTheScreenAndAsksForBothPermissions() {
        TedPermissionActivity asker = launch();
        assertNotNull(main.tv);
        assertNotNull(main.tv2);
        assertNotNull(main.btn);
        assertNotNull(main.picker_hour);
        assertNotNull(main.picker_min);
        assertNotNull(main.picker_sec);
        assertNotNull(MainActivity.mAdView);
        assertArrayEquals(BOTH, shadowOf(asker).getLastRequestedPermission().requestedPermissions);
        // The picker's default maximum of 0 shows that init() has not run yet.
        assertEquals(0, main.picker_hour.getMaxValue()); // init() waits for the answer
    }

    @Test
    public void allowingRunsInitWithTheWheelsSet() {
        TedPermissionActivity asker = launch();
        shadowOf(app).grantPermissions(BOTH);
        // The results array is ignored because the activity reads the permissions back, so the
        // grant on the line above decides.
        asker.onRequestPermissionsResult(1, BOTH, new int[2]);
        // The asker finishes before the listener runs init.
        assertTrue(asker.isFinishing());
        assertEquals(24, main.picker_hour.getMaxValue());
        assertEquals(59, main.picker_min.getMaxValue());
        assertEquals(59, main.picker_sec.getMaxValue());
        assertFalse(main.picker_hour.getWrapSelectorWheel());
        assertFalse(main.picker_sec.getWrapSelectorWheel());
        // init() starts the wheels at 1:00:00.
        assertEquals(1, main.picker_hour.getValue());
        assertEquals(0, main.picker_min.getValue());
        assertEquals(0, main.picker_sec.getValue());
        assertNotNull(shadowOf(main.btn).getOnClickListener());
    }

    @Test
    public void refusingOneShowsTheDeniedMessageThenMainToastsAndFinishes() {
        TedPermissionActivity asker = launch();
        shadowOf(app).grantPermissions(CALL_PHONE);
        // Only CALL_PHONE is held, so ANSWER_PHONE_CALLS is the one refused, whatever the array
        // says.
        asker.onRequestPermissionsResult(1, BOTH, new int[]{0, -1});
        String denied = app.getString(R.string.permission_denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(denied, shadowOf(dialog).getMessage().toString());
        // The refusal is reported only when the dialog closes, so MainActivity keeps running until
        // then.
        assertFalse(main.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dismiss listener run, which reports the refusal. MainActivity then toasts the
        // same message and finishes without running init.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(denied, ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertEquals(0, main.picker_hour.getMaxValue());
    }

    @Test
    public void alreadyGrantedRunsInitWithoutAsking() {
        shadowOf(app).grantPermissions(BOTH);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing was started, since check() calls the listener directly when nothing is missing.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(24, main.picker_hour.getMaxValue());
    }
}

/*
 * Drives MainActivity under Robolectric's paused main looper, with TelecomManager replaced by a
 * shadow that counts endCall(). The helpers start the activity with both permissions held, set the
 * wheels either silently or as a user scroll would, press the button and move the clock on by
 * whole seconds. The tests cover saving the wheels, the countdown text and button colours, the
 * banner reload, stopping, and what happens at zero with and without ANSWER_PHONE_CALLS.
 */
package kr.evveria.autocallend;

import static android.Manifest.permission.ANSWER_PHONE_CALLS;
import static android.Manifest.permission.CALL_PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.widget.NumberPicker;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.EndingTelecomManager.class)
public class MainActivityTest {

    /** Records endCall(), which Robolectric's own shadow ignores. */
    @Implements(TelecomManager.class)
    public static class EndingTelecomManager extends ShadowTelecomManager {
        /**
         * Kept per shadow instance, so endedCalls() reads it from the activity's own telecom
         * service.
         */
        int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    /** Starts MainActivity with both permissions already granted. */
    static MainActivity launch() {
        // Granting before setup means TedPermission finds nothing missing and reports granted at
        // once, so the wheels are ready when setup returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PHONE, ANSWER_PHONE_CALLS);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The ads stand-in shows its placeholder text once the banner is loaded. */
    static boolean bannerLoaded() {
        // The banner's text is empty until loadAd sets it, so any text means a load happened.
        return MainActivity.mAdView.getText().length() > 0;
    }

    /** Turns a wheel as a user's scroll does, notifying its listener. */
    private static void turn(NumberPicker picker, int value) throws Exception {
        // NumberPicker.setValue passes false here and so skips the value-change listener. Calling
        // the private method with true runs the listener, as after a scroll.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(picker, value, true);
    }

    private static MainActivity startCountdown(int hour, int min, int sec) {
        MainActivity main = launch();
        main.picker_hour.setValue(hour);
        main.picker_min.setValue(min);
        main.picker_sec.setValue(sec);
        main.btn.performClick();
        return main;
    }

    /**
     * The looper clock stands still until moved. idleFor(0) runs only messages already due, such
     * as the first tick, and each further second lets the next tick fire.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int endedCalls(MainActivity main) {
        EndingTelecomManager telecom = Shadow.extract(main.getSystemService(Context.TELECOM_SERVICE));
        return telecom.ended;
    }

    private static void assertStartButton(MainActivity main) {
        assertEquals(main.getString(R.string.start), main.btn.getText().toString());
        assertEquals(Color.BLACK, main.btn.getCurrentTextColor());
        assertEquals(Color.WHITE, ((ColorDrawable) main.btn.getBackground()).getColor());
        // The start state: the start label in black on white, no countdown flag and no timer held.
        assertFalse(main.isCount);
        assertNull(main.cdt);
    }

    @Test
    public void turnedWheelsAreSavedAndRestoredOnTheNextStart() throws Exception {
        MainActivity main = launch();
        turn(main.picker_hour, 2);
        turn(main.picker_min, 3);
        turn(main.picker_sec, 4);
        // A fresh activity in the same test has to read the turned values back, which happens only
        // if the turns were saved.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, next.picker_hour.getValue());
        assertEquals(3, next.picker_min.getValue());
        assertEquals(4, next.picker_sec.getValue());
    }

    @Test
    public void nothingChosenToastsAndStartsNothing() {
        MainActivity main = startCountdown(0, 0, 0);
        assertEquals(main.getString(R.string.time_null), ShadowToast.getTextOfLatestToast());
        assertStartButton(main);
    }

    @Test
    public void countdownShowsTheTimeLeftEachSecond() {
        // With 1 h 2 min 3 s, the first tick shows 01:02:03 without the clock moving, and one
        // second later it shows 01:02:02.
        MainActivity main = startCountdown(1, 2, 3);
        assertEquals(main.getString(R.string.stop), main.btn.getText().toString());
        assertEquals(Color.WHITE, main.btn.getCurrentTextColor());
        assertEquals(Color.RED, ((ColorDrawable) main.btn.getBackground()).getColor());
        String title = main.getString(R.string.countdown_title) + "\n";
        idleFor(0);
        assertEquals(title + "01:02:03", main.tv2.getText().toString());
        idleFor(1);
        assertEquals(title + "01:02:02", main.tv2.getText().toString());
    }

    @Test
    public void bannerReloadsWhenTheSecondsLeftAreAWholeMinute() {
        // With 61 seconds, 61 is not a whole minute at the start, and the unconfirmed notice holds
        // the banner back. One second later 60 is a whole minute, and the banner loads.
        MainActivity main = startCountdown(0, 1, 1); // the notice is up, so no banner yet
        idleFor(0);
        assertFalse(bannerLoaded());
        idleFor(1);
        assertEquals(main.getString(R.string.countdown_title) + "\n00:01:00", main.tv2.getText().toString());
        assertTrue(bannerLoaded());
    }

    @Test
    public void stopCancelsTheCountdownAndEndsNoCall() {
        MainActivity main = startCountdown(0, 0, 2);
        main.btn.performClick();
        assertStartButton(main);
        // Idling well past the 2 seconds shows the cancelled timer neither writes the end time nor
        // ends a call.
        idleFor(5);
        assertFalse(main.tv2.getText().toString().startsWith(main.getString(R.string.call_end_time)));
        assertEquals(0, endedCalls(main));
    }

    @Test
    public void zeroShowsTheEndTimeAndEndsTheCall() {
        MainActivity main = startCountdown(0, 0, 2);
        // Idling 3 seconds passes the 2-second end. The text then holds the end time as a date and
        // time, and exactly one call was ended.
        idleFor(3);
        assertStartButton(main);
        assertTrue(main.tv2.getText().toString().matches(
                main.getString(R.string.call_end_time) + "\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(1, endedCalls(main));
    }

    @Test
    public void withoutAnswerPhoneCallsZeroEndsNoCall() {
        MainActivity main = startCountdown(0, 0, 2);
        // Withdrawn after the start, so the countdown still reaches zero and shows the end time,
        // but endCall must not be called.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ANSWER_PHONE_CALLS);
        idleFor(3);
        assertTrue(main.tv2.getText().toString().startsWith(main.getString(R.string.call_end_time)));
        assertEquals(0, endedCalls(main));
    }

    @Test
    public void interstitialLoadReachesItsListener() {
        MainActivity main = launch();
        main.showFullAd();
        // The failed load is posted to the main looper, so it reaches the listener only after this
        // idle. The listener logs it under ad_listener, and count ends at 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("ad_listener").stream().anyMatch(l -> l.msg.equals("onAdFailedToLoad---\n3")));
        assertEquals(1, main.count);
    }
}

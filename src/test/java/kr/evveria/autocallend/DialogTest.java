/*
 * Runs the app's dialogs under Robolectric after MainActivityTest.launch(), which grants both
 * permissions first. The tests cover three things: the first-start notice and its saved
 * confirmation, the progress dialog that BaseDialog keeps in pd, and the static font walk over a
 * view tree.
 */
package kr.evveria.autocallend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    @Test
    public void firstStartNoticeLoadsTheBannerOnceConfirmed() {
        MainActivity main = MainActivityTest.launch();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof RawDialog);
        assertTrue(notice.isShowing());
        assertFalse(MainActivityTest.bannerLoaded());
        // Confirming has to both dismiss the notice and load the banner right away, without a
        // restart.
        notice.findViewById(R.id.raw_ok).performClick();
        assertFalse(notice.isShowing());
        assertTrue(main.sp.getBoolean("raw", false));
        assertTrue(MainActivityTest.bannerLoaded());
        // A second start reads raw = true, so it shows no new notice: the latest dialog is still
        // the first one, and the banner stays loaded.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(notice, ShadowDialog.getLatestDialog());
        assertTrue(MainActivityTest.bannerLoaded());
    }

    @Test
    public void baseLoadingKeepsOneProgressDialogAndStopsHarmlessly() {
        MainActivity main = MainActivityTest.launch();
        RawDialog dialog = new RawDialog(main, main);
        dialog.show();
        dialog.startBaseLoading();
        ProgressDialog first = dialog.pd;
        // A second start has to dismiss the first progress dialog before replacing it, so at most
        // one stays on screen.
        dialog.startBaseLoading();
        assertFalse(first.isShowing());
        ProgressDialog second = dialog.pd;
        assertTrue(second.isShowing());
        dialog.stopBaseLoading();
        // Stopping twice must not fail; after the first stop pd is already null.
        dialog.stopBaseLoading();
        assertFalse(second.isShowing());
        assertNull(dialog.pd);
    }

    @Test
    public void globalFontReachesEveryTextViewInTheTree() {
        MainActivity main = MainActivityTest.launch();
        Dialog notice = ShadowDialog.getLatestDialog();
        BaseDialog.tf_thin = Typeface.MONOSPACE;
        BaseDialog.setGlobalFont((ViewGroup) notice.findViewById(android.R.id.content));
        // tf_thin is static, so it is reset here to keep later tests in the same JVM from
        // inheriting the font.
        BaseDialog.tf_thin = null;
        ViewGroup box = (ViewGroup) ((ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0);
        // The notice's layout root holds two text views, and both must get the font, which shows
        // the walk reaches every child.
        assertEquals(2, box.getChildCount());
        assertSame(Typeface.MONOSPACE, ((TextView) box.getChildAt(0)).getTypeface());
        assertSame(Typeface.MONOSPACE, ((TextView) box.getChildAt(1)).getTypeface());
    }
}

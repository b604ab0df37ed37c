/*
 * A translucent, full-screen Dialog base with no title bar that can show a single ProgressDialog
 * over itself and can apply a shared typeface to a whole view tree. startBaseLoading and
 * stopBaseLoading both work on the pd field, so each instance tracks at most one spinner it
 * created. The static typefaces are shared by every instance, and setGlobalFont uses whatever
 * tf_thin holds when it is called.
 */
package kr.evveria.autocallend;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BaseDialog extends Dialog {
    public static Typeface tf_regular;
    public static Typeface tf_thin;
    Activity activity;
    Context ctx;
    boolean isAnim = false;
    ProgressDialog pd;

    public BaseDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.ctx = context;
    }

    public BaseDialog(Activity activity, Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.ctx = context;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ViewGroup root = findViewById(android.R.id.content);
    }

    /**
     * Walks the tree depth-first. Any TextView child, including subclasses such as Button, gets
     * tf_thin. Nested ViewGroups are recursed into, and every other view is left unchanged.
     */
    public static void setGlobalFont(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(tf_thin);
            } else if (child instanceof ViewGroup) {
                setGlobalFont((ViewGroup) child);
            }
        }
    }

    /**
     * An earlier spinner is cancelled and dropped before a new one is created, so repeated calls
     * replace the dialog instead of stacking them. Exceptions are printed and not rethrown.
     */
    public void startBaseLoading() {
        try {
            if (this.pd != null) {
                this.pd.cancel();
                this.pd.dismiss();
                this.pd = null;
            }
            this.pd = new ProgressDialog(this.ctx);
            this.pd.show();
            this.isAnim = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves pd alone when no spinner is showing, so calling this more than once, or before
     * startBaseLoading, does nothing further.
     */
    public void stopBaseLoading() {
        try {
            if (this.isAnim) {
                this.isAnim = false;
            }
            if (this.pd != null) {
                this.pd.cancel();
                this.pd.dismiss();
                this.pd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

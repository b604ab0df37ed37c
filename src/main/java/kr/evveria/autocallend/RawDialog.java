package kr.evveria.autocallend;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * First-start notice: the app ends the current call when the countdown reaches zero and shows
 * ads. Confirming it stores "raw" = true, so later starts load the banner at once.
 */
public class RawDialog extends BaseDialog {

    public RawDialog(Activity activity, Context context) {
        super(activity, context);
    }

    // The content is set here, not in the constructor: the caller requests FEATURE_NO_TITLE
    // after constructing the dialog, which must come before setContentView.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_raw);
        findViewById(R.id.raw_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RawDialog.this.ctx.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putBoolean("raw", true).commit();
                MainActivity.admobInit();
                RawDialog.this.dismiss();
            }
        });
    }
}

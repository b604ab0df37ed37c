package kr.evveria.autocallend.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Asks for the permissions TedPermission found missing. All allowed: the listener hears
 * granted. Any refused: the denied message shows in a dialog, and closing it reports the
 * refused ones.
 */
public class TedPermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_DENIED_MESSAGE = "denied_message";
    static PermissionListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Read back rather than taken from grantResults, which is empty when the request was
        // interrupted.
        final ArrayList<String> denied = TedPermission.missing(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS));
        if (denied.isEmpty()) {
            finish();
            listener.onPermissionGranted();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(getIntent().getStringExtra(EXTRA_DENIED_MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                        listener.onPermissionDenied(denied);
                    }
                })
                .show();
    }
}

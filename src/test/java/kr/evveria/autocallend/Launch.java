/*
 * Runs the app end to end for a person to look at, not to check anything. The launcher intent
 * comes from the package manager, so the activity the manifest names is the one started. If that
 * activity started another one, that intent is taken as the permission request: every requested
 * permission is granted and the result is delivered. Once the main looper has run its pending
 * work, the visible texts of the main window and of each shown dialog are printed. The main window
 * is then drawn into a bitmap saved as a PNG, which needs the native graphics mode to hold real
 * pixels.
 */
package kr.evveria.autocallend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import kr.evveria.autocallend.tedpermission.TedPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test: starts the app as a phone's launcher would, allows the permissions it
 * asks for, prints the texts on the screen and writes the main screen to target/screen.png.
 * Run with: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        // Null when nothing was started, as when the permissions are already held and the listener
        // hears granted at once.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        if (ask != null) {
            Activity asker = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
            String[] permissions = shadowOf(asker).getLastRequestedPermission().requestedPermissions;
            System.out.println("The app asks for: " + String.join(", ", permissions) + " (allowed)");
            shadowOf(app).grantPermissions(permissions);
            // The zeros read as PERMISSION_GRANTED, but the grant on the line above is what
            // counts: the activity reads the permissions back rather than trusting this array.
            asker.onRequestPermissionsResult(1, permissions, new int[permissions.length]);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("--- main screen ---");
        print(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("--- " + dialog.getClass().getSimpleName() + " ---");
            print(dialog.getWindow().getDecorView());
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    /**
     * An invisible view is skipped along with its whole subtree. A text view with text prints that
     * text and stops there, while any other group is walked child by child.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

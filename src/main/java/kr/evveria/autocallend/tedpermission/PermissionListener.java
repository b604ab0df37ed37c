package kr.evveria.autocallend.tedpermission;

import java.util.ArrayList;

/**
 * Hears the outcome of TedPermission.check().
 */
public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}

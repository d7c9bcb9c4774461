// Replacement for the unserved DOPermissions library (com.tools.permissions): checks runtime
// permissions through ContextCompat, requests them through ActivityCompat and splits the request
// result into granted and denied lists for the receiver's DOPermissionsCallbacks.
package com.tools.permissions.library;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DOPermissions {

    /** Implemented by the activity that forwards its request result to setRequestPermission. */
    public interface DOPermissionsCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private static DOPermissions sInstance;

    public static synchronized DOPermissions getInstance() {
        if (sInstance == null) sInstance = new DOPermissions();
        return sInstance;
    }

    /** True when every permission is granted; true for an empty list. */
    public boolean hasPermission(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests the permissions; the result comes back through the activity's
     * onRequestPermissionsResult. The rationale is shown when the system says the user should be
     * told why. When nothing is missing the activity is told at once that they are granted.
     */
    public void getPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        if (hasPermission(activity, perms)) {
            if (activity instanceof DOPermissionsCallbacks) {
                ((DOPermissionsCallbacks) activity).onPermissionsGranted(requestCode, new ArrayList<>(Arrays.asList(perms)));
            }
            return;
        }
        if (!TextUtils.isEmpty(rationale)) {
            for (String perm : perms) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                    Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    /** Splits a request result and reports it to receiver if it implements DOPermissionsCallbacks. */
    public void setRequestPermission(Object receiver, int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.add(permissions[i]);
            else denied.add(permissions[i]);
        }
        if (!(receiver instanceof DOPermissionsCallbacks)) return;
        DOPermissionsCallbacks callbacks = (DOPermissionsCallbacks) receiver;
        if (!granted.isEmpty()) callbacks.onPermissionsGranted(requestCode, granted);
        if (!denied.isEmpty()) callbacks.onPermissionsDenied(requestCode, denied);
    }
}

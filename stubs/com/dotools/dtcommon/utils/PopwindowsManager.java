// Replacement for the unserved dtcommon library (com.dotools.dtcommon): keeps the permission
// pop-up that is showing, so it can be dismissed later.
package com.dotools.dtcommon.utils;

import android.app.Activity;
import android.view.View;

public class PopwindowsManager {

    private static PopwindowsManager sInstance;
    private PermissionAlertPopWin mPermissionPopWin;

    public static synchronized PopwindowsManager getInstance() {
        if (sInstance == null) sInstance = new PopwindowsManager();
        return sInstance;
    }

    /** Shows the permission pop-up over activity, replacing one that is still showing. */
    public void showPermissionPopWin(Activity activity, String text, PermissionAlertPopWin.onClickCallback callback) {
        dismissPermissionPopWin();
        if (activity == null || activity.isFinishing()) return;
        PermissionAlertPopWin popWin = new PermissionAlertPopWin(activity, text, callback);
        mPermissionPopWin = popWin;
        View decor = activity.getWindow().getDecorView();
        // the window token exists only once the activity's window is attached
        decor.post(() -> {
            if (mPermissionPopWin == popWin && !activity.isFinishing()) popWin.show(activity);
        });
    }

    public void dismissPermissionPopWin() {
        if (mPermissionPopWin != null) {
            if (mPermissionPopWin.isShowing()) mPermissionPopWin.dismiss();
            mPermissionPopWin = null;
        }
    }

    /** The permission pop-up last shown and not yet dismissed, or null. */
    public PermissionAlertPopWin getPermissionPopWin() {
        return mPermissionPopWin;
    }
}

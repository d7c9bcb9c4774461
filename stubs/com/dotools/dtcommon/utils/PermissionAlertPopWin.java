// Replacement for the unserved dtcommon library (com.dotools.dtcommon): a pop-up, built in code,
// that explains why a permission is needed and has an agree button.
package com.dotools.dtcommon.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PermissionAlertPopWin extends PopupWindow {

    public interface onClickCallback {
        void onClickAgree();
    }

    private final Button mAgreeButton;

    public PermissionAlertPopWin(Activity activity, String text, onClickCallback callback) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(0xFF333333);
        textView.setTextSize(15);
        root.addView(textView);
        mAgreeButton = new Button(activity);
        mAgreeButton.setId(View.generateViewId());
        mAgreeButton.setText("去开启");
        mAgreeButton.setOnClickListener(v -> {
            if (callback != null) callback.onClickAgree();
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        lp.topMargin = pad / 2;
        root.addView(mAgreeButton, lp);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        setFocusable(false);
    }

    /** Shows the pop-up at the top of the activity's window. */
    public void show(Activity activity) {
        View anchor = activity.getWindow().getDecorView();
        showAtLocation(anchor, Gravity.TOP, 0, 0);
    }

    public Button getAgreeButton() {
        return mAgreeButton;
    }
}

// Replacement for the unserved dtcommon library (com.dotools.dtcommon): the first-launch privacy
// agreement, a dialog built in code with the content text, an agree and a disagree button.
package com.dotools.dtcommon.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class AgreementDialog extends Dialog {

    public interface OnBtnClickListener {
        void onOkClick();

        void onUnOKClick();
    }

    private final Activity mActivity;
    private final String mContent;
    private OnBtnClickListener mListener;
    private Button mOkButton;
    private Button mCancelButton;

    public AgreementDialog(Activity activity, String content) {
        super(activity);
        mActivity = activity;
        mContent = content;
        // the user has to choose one of the buttons
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setOkClick(OnBtnClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = mActivity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(mActivity);
        title.setText("用户协议和隐私政策");
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(0xFF222222);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 0, 0, pad / 2);
        root.addView(title);

        ScrollView scroll = new ScrollView(mActivity);
        TextView content = new TextView(mActivity);
        content.setText(mContent);
        content.setTextColor(0xFF444444);
        content.setTextSize(14);
        scroll.addView(content);
        root.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (320 * density)));

        LinearLayout buttons = new LinearLayout(mActivity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mCancelButton = new Button(mActivity);
        mCancelButton.setId(View.generateViewId());
        mCancelButton.setText("不同意");
        mCancelButton.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) mListener.onUnOKClick();
        });
        mOkButton = new Button(mActivity);
        mOkButton.setId(View.generateViewId());
        mOkButton.setText("同意");
        mOkButton.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) mListener.onOkClick();
        });
        buttons.addView(mCancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(mOkButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    /** The agree button; null until the dialog has been shown. */
    public Button getOkButton() {
        return mOkButton;
    }

    /** The disagree button; null until the dialog has been shown. */
    public Button getCancelButton() {
        return mCancelButton;
    }
}

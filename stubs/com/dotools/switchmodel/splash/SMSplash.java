// Plain stand-in for the ad switch service (com.dotools.switchmodel): the splash manager. It
// puts an empty SplashView in the builder's container and, asked to show, reports that no ad came.
package com.dotools.switchmodel.splash;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SMSplash {
    private SplashViewBuilder mBuilder;
    private SplashView mSplashView;

    public SplashView createSplashView(SplashViewBuilder builder) {
        mBuilder = builder;
        if (mSplashView != null && mSplashView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mSplashView.getParent()).removeView(mSplashView);
        }
        mSplashView = new SplashView(builder.getActivity());
        ViewGroup group = builder.getViewGroup();
        if (group != null) {
            group.addView(mSplashView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mSplashView;
    }

    /** Shows no ad: tells the builder's callback on the main thread that none came. */
    public void showSplashView() {
        if (mBuilder == null) return;
        final SMSplashCallBack callBack = mBuilder.getCallBack();
        if (callBack == null) return;
        new Handler(Looper.getMainLooper()).post(callBack::onFailed);
    }
}

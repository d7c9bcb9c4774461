// Plain stand-in for the ad switch service (com.dotools.switchmodel): the splash manager. Asked
// to show, it reports that no ad came.
package com.dotools.switchmodel.splash;

import android.os.Handler;
import android.os.Looper;

public class SMSplash {
    private SplashViewBuilder mBuilder;

    public void createSplashView(SplashViewBuilder builder) {
        mBuilder = builder;
    }

    /** Shows no ad: tells the builder's callback on the main thread that none came. */
    public void showSplashView() {
        if (mBuilder == null || mBuilder.getCallBack() == null) return;
        new Handler(Looper.getMainLooper()).post(mBuilder.getCallBack()::onFailed);
    }
}

// Plain stand-in for the ad switch service (com.dotools.switchmodel): what the splash reports.
package com.dotools.switchmodel.splash;

public interface SMSplashCallBack {
    void onVipClick();

    void onSuccess();

    void onShow();

    void onFailed();

    void onClick();
}

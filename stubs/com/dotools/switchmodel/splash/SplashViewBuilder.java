// Plain stand-in for the ad switch service (com.dotools.switchmodel): collects the splash
// settings. The ad ids, order and timing are kept but unused, as no ad is ever shown.
package com.dotools.switchmodel.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.dotools.switchmodel.SMADVTypeEnum;

public class SplashViewBuilder {
    private final Activity mActivity;
    private ViewGroup mViewGroup;
    private String mTxNativePosID;
    private String mTtNativePosID;
    private int mClickEyePosition;
    private int mCountDownDuration;
    private boolean mIsShowVip;
    private SMSplashCallBack mCallBack;
    private boolean mOnlyShowLogoMode;
    private SMADVTypeEnum[] mADVOrderArr;

    /** Only stores the activity: the app builds this before its activity is attached. */
    public SplashViewBuilder(Activity activity) {
        mActivity = activity;
    }

    public SplashViewBuilder setViewGroup(ViewGroup viewGroup) {
        mViewGroup = viewGroup;
        return this;
    }

    public SplashViewBuilder setTxNativePosID(String id) {
        mTxNativePosID = id;
        return this;
    }

    public SplashViewBuilder setTtNativePosID(String id) {
        mTtNativePosID = id;
        return this;
    }

    public SplashViewBuilder setClickEyePosition(int position) {
        mClickEyePosition = position;
        return this;
    }

    public SplashViewBuilder setCountDownDuration(int seconds) {
        mCountDownDuration = seconds;
        return this;
    }

    public SplashViewBuilder setIsShowVip(boolean showVip) {
        mIsShowVip = showVip;
        return this;
    }

    public SplashViewBuilder setCallBack(SMSplashCallBack callBack) {
        mCallBack = callBack;
        return this;
    }

    public SplashViewBuilder setOnlyShowLogoMode(boolean onlyLogo) {
        mOnlyShowLogoMode = onlyLogo;
        return this;
    }

    public SplashViewBuilder setADVOrderArr(SMADVTypeEnum[] order) {
        mADVOrderArr = order;
        return this;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public ViewGroup getViewGroup() {
        return mViewGroup;
    }

    public SMSplashCallBack getCallBack() {
        return mCallBack;
    }
}

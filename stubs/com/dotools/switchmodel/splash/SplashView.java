// Plain stand-in for the ad switch service (com.dotools.switchmodel): the splash ad's view, which
// stays empty because no ad is ever shown.
package com.dotools.switchmodel.splash;

import android.content.Context;
import android.widget.FrameLayout;

public class SplashView extends FrameLayout {
    public SplashView(Context context) {
        super(context);
    }
}

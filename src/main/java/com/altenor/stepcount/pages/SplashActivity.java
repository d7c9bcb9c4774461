/*
 * Runs the launch screen: a privacy agreement on first start, then a splash ad or a short
 * countdown, and finally the profile or main screen. onCreate reads the launch extras and sends
 * analytics only while the agreement is still pending. It then prepares the ad view and the SDK
 * retry runnable, and either shows the dialog or goes straight to showSplash. The only
 * startActivity call is in jumpWhenCanClick, whose mCanJump gate is shared by the ad callbacks,
 * the countdown, the retry loop and onResume/onPause. Third-party SDKs are initialized and the
 * permission check runs only after the agreement is accepted.
 */
package com.altenor.stepcount.pages;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.dotools.dtcommon.privacy.AgreementDialog;
import com.dotools.switchmodel.SMADVTypeEnum;
import com.dotools.switchmodel.SMHolder;
import com.dotools.switchmodel.splash.SMSplashCallBack;
import com.dotools.switchmodel.splash.SplashView;
import com.dotools.switchmodel.splash.SplashViewBuilder;
import com.dotools.toutiaolibrary.TTManagerHolder;
import com.dotools.umlibrary.UMPostUtils;
import com.altenor.stepcount.R;
import com.altenor.stepcount.StepApp;
import com.altenor.stepcount.adv.ADVConstant;
import com.altenor.stepcount.pages.mainPage.BaseActivity;
import com.altenor.stepcount.pages.mainPage.MainActivity;
import com.altenor.stepcount.pages.settingPage.ProfileActivity;
import com.altenor.stepcount.utils.PreferencesUtil;
import com.altenor.stepcount.utils.Utils;
import com.tools.permissions.library.DOPermissions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity implements DOPermissions.DOPermissionsCallbacks {
    private SplashView idoSplash;

    private FrameLayout mContainer;
    /**
     * Empty list of runtime permissions passed to the DOPermissions check and request.
     */
    private String[] pers = new String[]{
    };
    /**
     * Gate for leaving the screen. onResume, ad failure, the retry loop's give-up and the first
     * jumpWhenCanClick call set it; onPause clears it.
     */
    private boolean mCanJump = false;
    private boolean isReportReminder = false,isStepNotifi = false,isIcon=true;
    /**
     * Read with default true, so it stays true until the agreement is accepted once; it gates
     * every analytics event sent here.
     */
    private boolean isFirstAgreement= false;
    /**
     * Built while mContainer is still null; setSplashView sets the view group again once
     * onCreate has found the container.
     */
    SplashViewBuilder builder = new SplashViewBuilder(this)
            .setViewGroup(mContainer)
            .setTxNativePosID("9030137949779254")
            .setTtNativePosID(getPosid())
            .setClickEyePosition(1)
            .setCountDownDuration(3)
            .setIsShowVip(false)
            .setCallBack(new SMSplashCallBack() {
                @Override
                public void onVipClick() {

                }

                // Arms the gate, or leaves at once if the gate is already armed.
                @Override
                public void onSuccess() {
                    jumpWhenCanClick();
                }

                @Override
                public void onShow() {

                }

                // Setting the gate first makes the following call jump immediately instead of only
                // arming it.
                @Override
                public void onFailed() {
                    mCanJump = true;
                    jumpWhenCanClick();
                }

                @Override
                public void onClick() {
                    jumpWhenCanClick();
                }

            });

    /**
     * Keeps the non-interaction path from posting the SDK runnable twice when showSplash is
     * reached more than once.
     */
    boolean isShowed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mContainer = findViewById(R.id.container);
        isFirstAgreement = PreferencesUtil.INSTANCE.getBoolean("isFirstAgreement",true);
        if(isFirstAgreement)UMPostUtils.INSTANCE.onEvent(this,"show_splashactivity");
        if(getIntent()!=null){
            isReportReminder = getIntent().getBooleanExtra("isReportReminder",false);
            isStepNotifi = getIntent().getBooleanExtra("isStepNotifi",false);
            if (isReportReminder&&isFirstAgreement)UMPostUtils.INSTANCE.onEvent(this,"notifi_toapp_report");
            if (isStepNotifi&&isFirstAgreement)UMPostUtils.INSTANCE.onEvent(this,"notifi_toapp_step");
        }
        if(getIntent()!=null){
            isIcon = getIntent().getBooleanExtra("isIcon",true);
            Map<String,String> map = new HashMap<>();
            if (isIcon)map.put("splash","isIcon");
            else map.put("splash","noIcon");
            if(isFirstAgreement){
                UMPostUtils.INSTANCE.onEventMap(SplashActivity.this,"flash_show_in_app",map);
                UMPostUtils.INSTANCE.onEvent(this,"splash_activity_create");
            }
        }
        initRunnable();
        setSplashView();
        if(isFirstAgreement){
            // Accepting stores isFirstAgreement as false, so later launches skip this dialog and
            // call showSplash directly.
            final AgreementDialog dialog = new AgreementDialog(this, "1.友盟SDK(com.umeng):将收集您的设备信息：（电话权限/Mac地址/IMEI/Android ID/IDFA/OPENUDID/GUID/SIM卡IMSI/ICCID/IP/粗略位置）以及应用安装列表和运行中进程，用于进行统计分析服务，提供基础反作弊能力。\n" +
                    "2.穿山甲SDK（com.bykv,com.bytedance）、优量汇SDK：将收集您的设备信息：（电话权限/IMEI/Android ID/OAID/IMSI/ICCID/GAID/MEID/MAC/BSSID/SSID/传感器信息(矢量、加速度、陀螺仪)）以及应用安装列表和运行中进程信息，提升广告效果及监测归因，反作弊能力并提供可靠稳定的服务以及提升广告效果。 \n" +
                    "3.存储权限(含SD卡及通过uri获取相册)：为了计步数据功能可以正常使用，我们会申请存储权限，拒绝后将不在提醒。\n"+
                    "4.后台运行限制管理：为了保证计步数据的准确性，请开启后台运行限制管理权限。\n"+
                    "5.自启动权限：为了保证计步数据的准确性，请开启自启动权限。\n"+
                    "6.通知权限：为了通知栏可以展示计步信息，请开启通知权限，拒绝后将不在提醒。\n"+
                    "7.网络访问权限：用于获取当前网络状态。\n"+
                    "8.获取WiFi状态：用于获取WiFi状态判断网络质量。\n"+
                    "9.应用程序列表信息：穿山甲SDK和优汇量SDK需要该权限提升广告效果。\n"+
                    "10.陀螺仪传感器：穿山甲SDK和优汇量SDK需要该权限提升广告效果。\n"+
                    "11.加速度传感器：穿山甲SDK和优汇量SDK需要该权限提升广告效果。\n"+
                    "12.线性加速度传感器：穿山甲SDK和优汇量SDK需要该权限提升广告效果。\n"+
                    "13.运行中的进程：穿山甲SDK和优量汇SDK需要该权限信息提升广告效果。\n");
            dialog.setOkClick(new AgreementDialog.OnBtnClickListener() {
                @Override
                public void onOkClick() {
                    // The flag is saved and the SDKs initialized before the permission check,
                    // whose outcome then leads to showSplash.
                    PreferencesUtil.INSTANCE.saveValue("isFirstAgreement", false);
                    Utils.initThirdSdk(SplashActivity.this);
                    UMPostUtils.INSTANCE.submitPolicyGrant(SplashActivity.this, true);
                    checkPermission();
                }

                @Override
                public void onUnOKClick() {
                    // Declining only reports the refusal: no splash starts and back is swallowed,
                    // so the screen stays as it is.
                    UMPostUtils.INSTANCE.submitPolicyGrant(SplashActivity.this, false);
                }
            });

            dialog.show();
        }else showSplash();
        statisticalSplashType();
    }

    /**
     * Sends another flash_show_in_app event whose icon/noIcon value comes from
     * front_activity_name, not from the isIcon extra. The local isIcon hides the field.
     */
    private void statisticalSplashType(){
        if(getIntent()!=null){
            String actName = getIntent().getStringExtra("front_activity_name");
            boolean isIcon = false;
            // An empty name, or this activity's own local class name, counts as an icon launch;
            // the name of any other activity gives noIcon.
            if (!TextUtils.isEmpty(actName) && !actName.equals(this.getLocalClassName())) isIcon= false;
            else isIcon = true;
            Map<String,String> map = new HashMap<>();
            if (isIcon)map.put("splash","isIcon");
            else map.put("splash","noIcon");
            if(isFirstAgreement)UMPostUtils.INSTANCE.onEventMap(SplashActivity.this,"flash_show_in_app",map);
        }
    }



    /**
     * Both branches and both permission callbacks end in showSplash, so the splash follows whether
     * permissions are granted or refused.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!DOPermissions.getInstance().hasPermission(this, pers)) {
                DOPermissions.getInstance().getPermissions(SplashActivity.this, "运行程序需要权限", 11, pers);
            } else {
                showSplash();
            }
        } else {
            showSplash();
        }
    }

    /**
     * Chooses the ad position ID by the Umeng channel. The builder field calls this during
     * construction, before onCreate runs.
     */
    private String getPosid(){
        if (StepApp.Companion.getUmengChannel().equals("huawei"))return "888616585";
        return "887747890";
    }

    private void showSplash(){
        // With the interaction switch on, the SDK runnable is never posted and the short countdown
        // is used instead.
        if (SMHolder.Companion.getInstance().isOpen(this, "interaction")) {
            showHalfSplashImg();
        }else {
            if(!isShowed){
                isShowed = true;
                // The 300 ms delay comes before the first SDK init check.
                handler.postDelayed(runnable,300);
            }
        }
    };

    private void jumpWhenCanClick() {
            // Two-step gate: the first call only sets mCanJump, and the second one opens
            // MainActivity (ProfileActivity on the very first start). onPause clears the flag, so
            // both signals must arrive while the activity is in the foreground.
            if (mCanJump) {
            Intent intent = new Intent(this, Utils.isFirstStart() ? ProfileActivity.class : MainActivity.class);
            intent.putExtra("isSplash", true);
            intent.putExtra("isReportReminder",isReportReminder);
            intent.putExtra("isShowHalfSplash",isShowHalfSplash);
            startActivity(intent);
            finish();
        } else {
            mCanJump = true;
        }
    }
    /**
     * Replaces the null view group the builder got at construction, then hands the builder to the
     * splash module; the runnable later calls showSplashView.
     */
    private void setSplashView() {
        builder.setViewGroup(mContainer);
        SMHolder.Companion.getInstance().getSplash().createSplashView(builder);
    }

    /**
     * Countdown ticks for the half-splash. Starting at 2, the first run lowers it to 1 and
     * reposts; the run 1000 ms later jumps.
     */
    private int time = 2;

    /**
     * Forwarded to the next screen as the isShowHalfSplash extra.
     */
    private boolean isShowHalfSplash = false;
    private void showHalfSplashImg() {
        try {
            isShowHalfSplash = true;
            // counts down once per second, then leaves the splash
            runnableHalfSplash = () ->{
                if (time == 1) {
                    // If the activity is paused and the gate is clear, this call only arms it, and
                    // onResume then performs the jump.
                    handler.removeCallbacks(runnableHalfSplash);
                    jumpWhenCanClick();
                } else {
                    time--;
                    handler.postDelayed(runnableHalfSplash, 1000);
                }
            };
            handler.post(runnableHalfSplash);
        } catch (Exception e) {
            // Any error while scheduling still tries to leave the screen.
            e.printStackTrace();
            jumpWhenCanClick();
        }

    }

    private Handler handler = new Handler();
    private Runnable runnableHalfSplash = null;
    private Runnable runnable = null;
    private int count = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back keeps the user from dismissing the splash or the agreement outside the
        // normal flow.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMPostUtils.INSTANCE.onActivityResume(this);
        // The gate can only be true here if a signal armed it while paused; resuming then
        // completes that jump. Otherwise the flag is set so that the next signal jumps.
        if (mCanJump) {
            jumpWhenCanClick();
        }
        mCanJump = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        UMPostUtils.INSTANCE.onActivityPause(this);
        mCanJump = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the raw result to DOPermissions so it can dispatch to the granted and denied
        // callbacks below.
        DOPermissions.getInstance().setRequestPermission(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        showSplash();
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showSplash();
    }


    private void initRunnable() {
        // Created once; it reposts itself through the shared handler.
        if(runnable == null)
        // waits for the ad SDK to initialize, retrying up to five times before jumping on
        runnable = () -> {
            if (TTManagerHolder.getInitSuccess()) {
                // When the splash switch is off, the builder gets logo-only mode and a null ad
                // order.
                boolean isOpen = ADVConstant.INSTANCE.getSpOpen(SplashActivity.this);
                if (!isOpen) Log.e("SplashActivity","SplashActivity IS OFF");
                SMADVTypeEnum[] smArr = isOpen?ADVConstant.INSTANCE.getSpOrder(this):null;
                builder.setOnlyShowLogoMode(!isOpen);
                builder.setADVOrderArr(smArr);
                SMHolder.Companion.getInstance().getSplash().showSplashView();

            } else {
                // Retry budget: runs at 300, 800, 1300, 1800, 2300 and 2800 ms. The run that finds
                // count at 5 forces the gate open so the jump happens without waiting for another
                // signal.
                if (count >= 5) {
                    mCanJump = true;
                    jumpWhenCanClick();
                }else{
                    count++;
                    handler.postDelayed(runnable, 500);
                }
            }
        };
    }

}

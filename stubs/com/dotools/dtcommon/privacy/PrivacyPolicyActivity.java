// Replacement for the unserved dtcommon library (com.dotools.dtcommon): shows the privacy policy.
// Must be declared in the app's AndroidManifest.xml.
package com.dotools.dtcommon.privacy;

import android.app.Activity;
import android.os.Bundle;

public class PrivacyPolicyActivity extends Activity {

    static final String POLICY_TEXT = "我们重视您的个人信息和隐私保护，请您仔细阅读本政策。\n\n"
            + "1. 本应用使用手机的运动传感器统计步数，步数、身高、体重等数据只保存在您的设备上。\n"
            + "2. 本应用申请健身运动权限用于计步，申请通知权限用于在通知栏显示步数和发送提醒。\n"
            + "3. 未经您的同意，我们不会向任何第三方提供您的个人信息。\n"
            + "4. 您可以随时在系统设置中关闭相关权限，卸载应用即可删除设备上的全部数据。\n"
            + "5. 如您对本政策有任何疑问，可以通过应用内的意见反馈与我们联系。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AgreementActivity.buildPage(this, "隐私政策", POLICY_TEXT));
    }
}

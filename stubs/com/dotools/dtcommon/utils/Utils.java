// Replacement for the unserved dtcommon library (com.dotools.dtcommon): opens the mail app.
package com.dotools.dtcommon.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class Utils {

    /** Opens a new mail to address with the subject filled in. */
    public static void sendEmail(Context context, String address, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可用的邮件应用", Toast.LENGTH_SHORT).show();
        }
    }
}

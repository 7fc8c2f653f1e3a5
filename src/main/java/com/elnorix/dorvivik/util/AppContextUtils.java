/*
 * Gives static access to the application context and starts a feedback email to a given address,
 * falling back to a toast when no app can handle it.
 */
package com.elnorix.dorvivik.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dorvivik.app.MainApplication;
import com.dorvivik.app.R;

public class AppContextUtils {
    public static Context getAppContext() {
        return MainApplication.getAppContext();
    }

    public static void sendFeedbackEmail(Context mContext, String mail) {
        try {

            // ACTION_SENDTO with a mailto: URI matches only email apps. Any failure to start one,
            // including none being installed, lands in the catch and shows the toast.
            Intent data = new Intent(Intent.ACTION_SENDTO);
            data.setData(Uri.parse("mailto:" + mail));
            data.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.fb_title));
            mContext.startActivity(data);
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.please_install_the_mailbox_app, Toast.LENGTH_SHORT).show();
        }
    }
}

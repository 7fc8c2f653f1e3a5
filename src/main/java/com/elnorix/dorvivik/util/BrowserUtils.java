/*
 * An Activity can start another activity in its own task. Any other context, such as the
 * application, needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
 */
package com.elnorix.dorvivik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserUtils {

    /**
     * Opens url in a browser. From a context that is not an Activity the browser starts in a new
     * task.
     */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

/*
 * Stand-in for the Toasty library (not served for this code): holds the colours that a.a_2
 * applies; b(Context, CharSequence) makes the normal toast, a plain short Toast with the text,
 * which the caller shows.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

public class Toasty {

    /**
     * These defaults are the plain platform colours, unlike the Toasty library's own shades.
     */
    static int errorColor = Color.RED;
    static int infoColor = Color.BLUE;
    static int successColor = Color.GREEN;
    static int warningColor = Color.YELLOW;

    public static Toast b(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}

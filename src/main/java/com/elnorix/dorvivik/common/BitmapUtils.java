/*
 * Converts any Drawable into a Bitmap. It reuses a bitmap that already exists, and otherwise draws
 * the drawable onto a canvas of the drawable's own size.
 */
package com.elnorix.dorvivik.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtils {

    /**
     * Reuses the bitmap of a BitmapDrawable. Any other drawable is drawn into a new ARGB_8888
     * bitmap of its intrinsic size. Drawables with no intrinsic size (a ColorDrawable reports -1)
     * get a 1×1 bitmap.
     */
    public static Bitmap toBitmap(final Drawable d) {
        if (d instanceof BitmapDrawable) {
            final BitmapDrawable bd = (BitmapDrawable) d;
            // A BitmapDrawable with no bitmap falls through and is drawn like any other drawable.
            if (bd.getBitmap() != null) {
                return bd.getBitmap();
            }
        }

        final Bitmap bitmap;
        if (d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap
                .createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        final Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable in place, so a drawable shared elsewhere keeps these new
        // bounds after the call.
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }
}

/*
 * Draws a square view with a close icon at its center and, while showRing is true, a ring plus a
 * white arc that starts at the top and sweeps sweepAngle degrees clockwise. The constructor
 * decodes the icon before any measuring, since measureSize reads its width. onMeasure sizes both
 * sides from the width spec, and onDraw centers the icon, then moves the canvas origin to the
 * center of the padded area for the ring and arc, which share one stroke paint.
 */
package com.elnorix.dorvivik.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dorvivik.app.R;

public class CountDownView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    /**
     * Ring thickness in pixels, 2.5dp converted in initPaint, also used to inset the ring radius.
     */
    private float strokeWidth;

    private RectF arcRect = new RectF();
    private Bitmap closeIcon;
    private boolean showRing = true;
    private float sweepAngle;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        closeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_close);
        initPaint(context);
    }

    private float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // width equals to height
        int size = measureSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    /**
     * Example: a 48px icon with 8px padding on each side prefers 64; EXACTLY takes the spec size,
     * AT_MOST 50 gives 50, and UNSPECIFIED keeps 64.
     */
    private int measureSize(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // wrap_content wraps the close icon and the padding around it.
        int result = closeIcon.getWidth() + getPaddingLeft() + getPaddingRight();
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(result, specSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }
        return result;
    }

    private void initPaint(Context context) {
        strokeWidth = dpToPx(2.5f, context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The icon is centered on the whole view, ignoring padding, unlike the ring.
        float x = getWidth() * 1.0f / 2 - closeIcon.getWidth() * 1.0f / 2;
        float y = getHeight() * 1.0f / 2 - closeIcon.getHeight() * 1.0f / 2;
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(closeIcon, x, y, paint);
        if (!showRing) {
            return;
        }

        int radius = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        canvas.translate(getPaddingLeft() + radius, getPaddingTop() + radius);
        // Insetting by the whole stroke width keeps the stroke, which straddles its path, inside
        // the circle: width 64 with 8px padding gives radius 24, and a 5px stroke at 2x density
        // leaves realRadius 19.
        float realRadius = radius - strokeWidth;
        arcRect.set(-realRadius, -realRadius, realRadius, realRadius);

        paint.setColor(ContextCompat.getColor(getContext(), R.color.count_down_view_bg_color));
        // The paint is in STROKE style, so this draws a ring, not a filled disc.
        canvas.drawCircle(0f, 0f, realRadius, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.color_white));
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawArc(arcRect, -90f, sweepAngle, false, paint);
    }
}

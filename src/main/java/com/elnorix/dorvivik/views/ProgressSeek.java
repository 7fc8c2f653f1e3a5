/*
 * Draws a horizontal progress track: a thin full-width line, a gradient line from the left edge to
 * the current percentage, and a point bitmap centered on the end of that gradient line. The
 * constructors call initPaints, which decodes the bitmap and builds the paints and gradient before
 * any measuring, since measureHeight uses the bitmap's height. setProgress stores a percent and
 * invalidates, and onDraw turns it into pixels through getProgressPx.
 */
package com.elnorix.dorvivik.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.common.DimensionUtils;

public class ProgressSeek extends View {

    private static final String TAG = "ProgressSeek";
    private static final int startColor = Color.parseColor("#479CF6");
    private static final int endColor = Color.parseColor("#9BD0F6");
    private LinearGradient gradient;
    private Bitmap pointBitmap;
    private Paint pointPaint;
    private Paint linePaint;
    private Paint gradientPaint;
    private int progress;

    public ProgressSeek(Context context) {
        super(context);
        initPaints(context);
    }

    public ProgressSeek(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public ProgressSeek(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    // Measuring the width
    private int measureWidth(int measureSpec) {
        // Width falls back to 10px when unconstrained, so the track only gets a useful length from
        // an exact or bounded width spec.
        int preferred = 10;
        return getMeasurement(measureSpec, preferred);
    }

    // Measuring the height
    private int measureHeight(int measureSpec) {
        int preferred = pointBitmap.getHeight();
        return getMeasurement(measureSpec, preferred);
    }

    /**
     * Shared by both dimensions: EXACTLY returns the spec size, AT_MOST the smaller of preferred
     * and spec, and UNSPECIFIED reaches the default branch and returns preferred, so a 40px bitmap
     * height under AT_MOST 100 yields 40.
     */
    private int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement = 0;
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                // This means the size of this view has been given.
                measurement = specSize;
                break;
            case MeasureSpec.AT_MOST:
                // Take the minimum of the preferred size and what
                // we were told to be.
                measurement = Math.min(preferred, specSize);
                break;
            default:
                measurement = preferred;
                break;
        }
        return measurement;
    }

    private void initPaints(Context context) {
        pointBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.progress_point);
        // The gradient spans from x 0 to the width DimensionUtils.getScreenWidth returns rather
        // than this view's width, so a narrower view shows only the start of the color range;
        // CLAMP repeats the end color beyond it.
        gradient = new LinearGradient(0, 0, DimensionUtils.getScreenWidth(context), 0,
                startColor,
                endColor,
                Shader.TileMode.CLAMP);

        linePaint = new Paint();
        linePaint.setStrokeWidth(dpToPx(2, context));
        linePaint.setColor(Color.parseColor("#018AE9"));
        linePaint.setDither(true);
        linePaint.setAntiAlias(true);

        gradientPaint = new Paint();
        gradientPaint.setStrokeWidth(dpToPx(2, context));
        gradientPaint.setDither(true);
        gradientPaint.setAntiAlias(true);

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private int getProgressPx() {
        // Percent to pixels with no clamping: progress 25 on a 600px view gives 150, and 150
        // percent would give 900, past the right edge.
        return (int) (progress * getWidth() * 1.0f / 100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moving the origin to the vertical middle lets both lines be drawn at y 0, with their 2dp
        // stroke centered on it.
        canvas.translate(0, getHeight() / 2);
        canvas.drawLine(0, 0, getWidth(), 0, linePaint);
        gradientPaint.setShader(gradient);
        canvas.drawLine(0, 0, getProgressPx(), 0, gradientPaint);
        // Subtracting half the bitmap size centers it on the line end; at progress 0 the left half
        // lies outside the view.
        float left = getProgressPx() - pointBitmap.getWidth() / 2;
        float top = 0 - pointBitmap.getHeight() / 2;
        canvas.drawBitmap(pointBitmap, left, top, pointPaint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // The size does not depend on progress, so a redraw is enough without a new layout pass.
        invalidate();
    }
}

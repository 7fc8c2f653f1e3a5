/*
 * Draws a cleaning animation: a fan bitmap turns about four times around the view's center and
 * shrinks away near the end, while icon bitmaps each travel a spiral path, shrinking and fading as
 * they go. setRunningApps must come first: it builds the bitmaps, gives them a common size,
 * allocates the per-item arrays and staggered animators, and starts everything. The first
 * onMeasure then builds each spiral from the measured size. onDraw reads the fan's fraction and
 * each item's progress; only the main animator's listener calls invalidate.
 */
package com.elnorix.dorvivik.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.common.Logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class CleanProgressView extends View {
    private final static String TAG = "CleanProgressView";
    /**
     * Counts onMeasure calls so that the spiral paths are built only on the first one.
     */
    private int measureCount = 0;
    private Set<Integer> widthSet = new HashSet<>();
    private Paint paint = new Paint();
    private RectF bounds;
    private Bitmap[] bitmaps;
    private Path[] paths;
    private PathMeasure[] pathMeasures;
    private float[] pathLengths;
    private float[] widths;
    private float[] centerXs;
    private float[] centerYs;
    private int[] startAngles;
    private float[] quadrantAngles;
    private Bitmap fanBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.fan);
    private int count;
    private float fraction;
    private float[] position = new float[2];
    private float[] tangent = new float[2];
    private int iconWidth;// 统一后的icon的宽度（个数最多的图标宽度为统一后的图标宽度）
    private Matrix matrix = new Matrix();

    private List<ValueAnimator> animators = new ArrayList<>();
    /**
     * Slot i holds item i's current animator value, 0 to 1, which onDraw uses for path position,
     * scale and alpha.
     */
    private List<Float> progresses = new ArrayList<Float>();

    private AnimatorSet animatorSet = new AnimatorSet();

    private float stepDelay;

    private int[][] widthCounts;// 二维数组存放图标宽度和图标的个数

    /**
     * fraction runs from 0 to 4 over 4800 ms with acceleration; onDraw turns it into rotation and,
     * from 3.5 on, into shrinking.
     */
    private ValueAnimator mainAnimator = ObjectAnimator.ofFloat(0, 4);

    public CleanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainAnimator.setRepeatCount(0);
        mainAnimator.setDuration(4800);
        mainAnimator.addUpdateListener(new ValueUpdateListener());
        mainAnimator.setInterpolator(new AccelerateInterpolator());
    }

    /**
     * nextInt(100) gives 0 to 99, and 51 of those values pass roll <= 50, so true comes up
     * slightly more than half the time.
     */
    private boolean randomChoice() {
        Random random = new Random();
        int roll = random.nextInt(100);
        if (roll <= 50) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a width-by-width bitmap holding either a white filled circle or a square filling the
     * whole bitmap, with alpha between 150 and 229.
     */
    private Bitmap createIconBitmap(int width) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // 创建bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        // 创建canvas
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(Color.WHITE);
        int alpha = 150 + randomInt(80);
        paint.setAlpha(alpha);
        if (randomChoice()) {
            canvas.drawCircle(width / 2, width / 2, width / 2, paint);
        } else {
            canvas.drawRect(0, 0, width, width, paint);
        }

        return bitmap;
    }

    private void startAnimation() {
        Logger.log(TAG, new Object[]{"startAnim"});
        mainAnimator.start();
        animatorSet.start();
    }

    /**
     * Needs count and stepDelay to be set already; it allocates the arrays that onMeasure fills
     * and gives each item a 4000 ms accelerating 0-to-1 animator.
     */
    private void prepareAnimation() {
        Logger.log(TAG, new Object[]{"prepareAnim"});
        paths = new Path[count];
        pathMeasures = new PathMeasure[count];
        pathLengths = new float[count];
        startAngles = new int[count];
        quadrantAngles = new float[count];
        widths = new float[count];
        centerXs = new float[count];
        centerYs = new float[count];

        for (int i = 0; i < count; i++) {
            progresses.add(0f);
        }

        for (int i = 0; i < count; i++) {
            paths[i] = new Path();
            // The start angle is 0 to 359; the next step floors it to its quadrant's start by
            // integer division, e.g. 200 becomes 180.
            startAngles[i] = (int) (Math.random() * 360);// 随机生成路径开始的角度
            // 将起始的角度转换到象限中的某个角度
            quadrantAngles[i] = startAngles[i] / 90 * 90;
            // 给每个元素分配一个动画
            ValueAnimator animator = ObjectAnimator.ofFloat(0, 1);
            animator.setRepeatCount(0);
            animator.setDuration(4000);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (float) animation.getAnimatedValue();
                    // An animator's index in animators equals its item index, which selects the
                    // progresses slot to update.
                    progresses.set(animators.indexOf(animation), val);
                }
            });
            animators.add(animator);
        }

        for (int i = 0; i < count; i++) {
            // The offsets are relative to the set's start: with stepDelay 83 and 12 items, the
            // animators start at 0, 83, and so on up to 913 ms.
            animatorSet.play(animators.get(i)).after((long) (stepDelay * i));
        }
        startAnimation();
    }

    public int randomInt(int limit) {
        return new Random().nextInt(limit);
    }

    /**
     * @param startAngle 路径起始角度
     * @param step       进行了几步
     * @param centerX    圆心X坐标
     * @param centerY    圆心Y坐标
     * @param centerRadius 圆（或者正方形）半径
     * @return 计算后的坐标
     */
    public float[] computePoints(int startAngle, int step, float centerX, float centerY, float centerRadius) {
        // 每次切换象限后前进步的距离（元素正方形半径）
        float dis = (float) (centerRadius * Math.pow(0.8, step));
        // 返回的坐标值，默认是出发点
        float[] results = new float[]{
                centerX, centerY
        };
        // The walk runs from the last quadrant index back to the first. Each step moves a quarter
        // of dis along the axis chosen by i % 4 (0 left, 1 up, 2 right, 3 down on screen), then
        // dis grows by 1.25. With step 10 and radius 400, dis starts at about 42.9, so the first
        // move is about 10.7 and the last, with dis at 320, is 80.
        int start = startAngle / 90;
        int end = start + step;
        // 前进 end-start步的距离
        for (int i = end; i > start; i--) {
            switch (i % 4) {
                case 0:
                    results[0] -= dis * 1 / 4;
                    break;
                case 1:
                    results[1] -= dis * 1 / 4;
                    break;
                case 2:
                    results[0] += dis * 1 / 4;
                    break;
                case 3:
                    results[1] += dis * 1 / 4;
                    break;
            }
            dis *= 1.25;
        }
        return results;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        matrix.reset();
        // 将图片移动到控件中心
        matrix.postTranslate((getWidth() - fanBitmap.getWidth()) / 2,
                getHeight() / 2 - fanBitmap.getHeight() / 2);
        // 旋转图片
        matrix.postRotate(fraction * 359, getWidth() / 2, getHeight() / 2);
        // The scale stays 1 until fraction reaches 3.5, then falls linearly to 0 at 4 (3.75 gives
        // 0.5); at 359 degrees per unit, the fan makes about four turns.
        float scaleX = fraction >= 3.5f ? 2 * (4 - fraction)
                : 1;
        float scaleY = fraction >= 3.5f ? 2 * (4 - fraction)
                : 1;
        matrix.postScale(scaleX, scaleY, getWidth() / 2, getHeight() / 2);
        canvas.drawBitmap(fanBitmap, matrix, null);

        // Each item sits at progress times the path length along its spiral. It is scaled by 1 −
        // progress, turned to the path tangent about (iconWidth, iconWidth), and moved so that
        // this pivot lands on the path point. Alpha falls the same way: at progress 0.75 the item
        // is drawn at quarter size with alpha 63.
        for (int i = 0; i < count; i++) {
            pathMeasures[i].getPosTan(pathLengths[i] * progresses.get(i),
                    position, tangent);
            matrix.reset();
            matrix.setScale(1 - progresses.get(i), 1 - progresses.get(i));
            matrix.postRotate(
                    (float) (Math.atan2(tangent[1], tangent[0]) * 180 / Math.PI),
                    iconWidth, iconWidth);
            matrix.postTranslate(position[0] - iconWidth, position[1]
                    - iconWidth);
            paint.setAlpha((int) (255 * (1 - progresses.get(i))));

            // 进度为0（动画尚未开始）时不绘制
            if (progresses.get(i) != 0) {
                canvas.drawBitmap(bitmaps[i], matrix, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.log(TAG, new Object[]{"onMeasure try"});
        measureCount++;
        /* 有时候会调用两次 */
        if (measureCount == 1) {
            Logger.log(TAG, new Object[]{"onMeasure invoked"});
            // 路径起始位置随机分布到各个象限内
            for (int i = 0; i < count; i++) {
                // The spiral radius is 400/1080 of the measured width, e.g. 1080 px gives 400 and
                // 720 px about 266.7.
                widths[i] = MeasureSpec.getSize(widthMeasureSpec) / 1080f * 400f;
                Logger.log(TAG, new Object[]{"mWidthArray[i]=" + widths[i]});
                // Starts from the view center and offsets it through ten quadrant steps to get the
                // first circle's center; setupPath then adds ten shrinking quarter arcs from
                // there.
                float[] positions = computePoints(startAngles[i], 10,
                        MeasureSpec.getSize(widthMeasureSpec) / 2,
                        MeasureSpec.getSize(heightMeasureSpec) / 2, widths[i]);
                centerXs[i] = positions[0];
                centerYs[i] = positions[1];
                setupPath(10, widths[i], centerXs[i],
                        centerYs[i], startAngles[i], quadrantAngles[i],
                        paths[i]);
                pathMeasures[i] = new PathMeasure(paths[i], false);
                pathLengths[i] = pathMeasures[i].getLength();
            }

        }
    }

    @SuppressLint("WrongThread")
    public void setRunningApps(List<Drawable> icons) {
        // count is 10 to 15 when there are no icons; otherwise it is the icon count plus 5 to 10,
        // so generated shapes always fill at least five extra slots.
        Logger.log(TAG, new Object[]{"setRunningApps"});

        /* add more views here for animation (1~m)*/
        if (icons.isEmpty()) {
            count = 10 + randomInt(6);// 10~15
        } else {
            count = icons.size() + randomInt(6) + 5;// 图标数 + 5~10
        }

        bitmaps = new Bitmap[count];

        /* show animation with generated shapes if there are no icons */
        if (icons.isEmpty()) {
            for (int i = 0; i < count; i++) {
                bitmaps[i] = createIconBitmap(10 + randomInt(40));
                widthSet.add(bitmaps[i].getWidth());
            }
        } else {
            for (int i = 0; i < icons.size(); i++) {
                Drawable d = icons.get(i);
                // Only an exact BitmapDrawable supplies its own bitmap; subclasses and every other
                // drawable type get the default icon resource instead.
                if ("android.graphics.drawable.BitmapDrawable".equals(d
                        .getClass().getName())) {
                    bitmaps[i] = ((BitmapDrawable) d).getBitmap();
                } else {
                    bitmaps[i] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon_default);
                }
                widthSet.add(bitmaps[i].getWidth());
            }

            if(count>icons.size()){
                for (int i = icons.size(); i < count; i++) {
                    bitmaps[i] = createIconBitmap(10 + randomInt(40));
                    widthSet.add(bitmaps[i].getWidth());
                }
            }
        }

        // 假设有3个元素{32,32,64},则统计数据为{{32，64}，{2，1}}
        // 有可能只有一个元素，即图标尺寸全部相同的情况，那也没问题
        widthCounts = new int[2][widthSet.size()];
        // Row 0 lists each distinct width in the set's iteration order; the loop below fills row 1
        // with how many bitmaps have that width.
        int index = 0;
        for (Integer w : widthSet) {
            widthCounts[0][index] = w;
            index++;
        }

        // 统计各种宽度的图标的个数
        for (int i = 0; i < bitmaps.length; i++) {
            for (int j = 0; j < widthSet.size(); j++) {
                if (widthCounts[0][j] == bitmaps[i].getWidth()) {
                    widthCounts[1][j]++;
                }
            }
        }

        // 以个数最多的宽度为基准，统一各个图标的尺寸
        int maxCount = 0;
        // Because the comparison is strict, a tie in counts keeps the width reached first in the
        // set's iteration order.
        for (int i = 0; i < widthSet.size(); i++) {
            if (widthCounts[1][i] > maxCount) {
                maxCount = widthCounts[1][i];
                iconWidth = widthCounts[0][i];
            }
        }

        for (int i = 0; i < count; i++) {
            if (!(bitmaps[i].getWidth() == iconWidth)) {
                // times is the ratio of the bitmap's width to iconWidth, rounded to the nearest
                // whole sample size and capped at 5; e.g. 96 over 48 gives sample size 2. Narrower
                // bitmaps get 1, so they are only re-encoded.
                float times = (float) bitmaps[i].getWidth() / iconWidth;
                int sampleSize;
                if (times < 1.5f) {
                    sampleSize = 1;
                } else if ((times >= 1.5f) && (times < 2.5f)) {
                    sampleSize = 2;
                } else if ((times >= 2.5f)
                        && (times < 3.5f)) {
                    sampleSize = 3;
                } else if ((times >= 3.5f)
                        && (times < 4.5f)) {
                    sampleSize = 4;
                } else {
                    sampleSize = 5;// 采样率最大取5
                }

                // 首先压缩图片成stream
                ByteArrayOutputStream pngStream = new ByteArrayOutputStream();
                // inSampleSize takes effect only when decoding, so the bitmap is encoded to PNG at
                // quality 100 and then decoded again with it.
                bitmaps[i].compress(Bitmap.CompressFormat.PNG, 100, pngStream);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmaps[i] = BitmapFactory.decodeByteArray(pngStream.toByteArray(), 0,
                        pngStream.size(), options);
            }
        }

        // 元素越多，各元素动画之间的延迟越短
        iconWidth = iconWidth / 2;
        // iconWidth ends up as a quarter of the common width, e.g. 48 becomes 12; onDraw uses it
        // as the rotation pivot and the translate offset.
        iconWidth = iconWidth / 2;
        if (count != 0) {
            // 1000 / count is integer division, so 12 items give 83 ms and 15 give 66 ms.
            stepDelay = 1000 / count;
        }
        prepareAnimation();
    }

    /**
     * Builds a spiral from quarter arcs on ever smaller circles. The first arc runs from angle to
     * the next multiple of 90 (e.g. 200 to 270); each later iteration shrinks the radius by 0.8
     * and adds a 90-degree arc starting where the previous one ended.
     */
    public void setupPath(int step, float radius, float centerX,
                          float centerY, int angle, float startAngle, Path path) {
        bounds = new RectF(centerX - radius, centerY - radius, centerX
                + radius, centerY + radius);
        path.arcTo(bounds, angle, 90 - angle % 90, false);
        int startStep = angle / 90;
        int endStep = startStep + step;
        for (int i = startStep; i < endStep; i++) {
            // startAngle is reset at 360 before 90 is added, so every later arc starts between 90
            // and 360 degrees.
            if (startAngle == 360f) {
                startAngle = 0f;
            }
            startAngle += 90;
            // Moving the center by 0.2 × radius toward the current boundary point keeps that point
            // on the smaller circle, so the arcs join. For example, at 270 degrees the top point
            // (cx, cy − r) also lies on the circle centered at (cx, cy − 0.2r) with radius 0.8r.
            switch (i % 4) {
                case 0:
                    centerY += radius - radius * 0.8f;
                    break;
                case 1:
                    centerX -= radius - radius * 0.8f;
                    break;
                case 2:
                    centerY -= radius - radius * 0.8f;
                    break;
                case 3:
                    centerX += radius - radius * 0.8f;
                    break;
            }
            radius *= 0.8f;
            bounds = new RectF(centerX - radius, centerY - radius, centerX
                    + radius, centerY + radius);
            path.arcTo(bounds, startAngle, 90f, false);
        }
    }

    /**
     * Stores the main animator's value in fraction and requests a redraw; the item animators only
     * update progresses and rely on these redraws.
     */
    class ValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            fraction = (float) animation.getAnimatedValue();
            invalidate();
        }
    }
}

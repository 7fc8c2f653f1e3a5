/*
 * Stand-in for the BadgeView library (not served for this code): a small View that draws a red
 * rounded badge with white text over a target view. It sits in the overlay of the target's
 * parent, placed by its gravity within the target's bounds, so the layout is left as it is.
 * A target has one badge: binding a new one removes the old.
 */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

public class QBadgeView extends View implements Badge {

    private static final Map<View, QBadgeView> BADGES = new WeakHashMap<>();

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeRect = new RectF();
    private final float padding;

    private int gravity = Gravity.END | Gravity.TOP;
    private boolean showShadow = true;
    private String text;
    private View target;
    private ViewGroup host;

    private final OnLayoutChangeListener targetLayoutListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
            place();
        }
    };

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics()));
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics());
        setShadow();
    }

    @Override
    public Badge b(int gravity) {
        // Any gravity is taken here, where QBadgeView accepts only its supported corner, edge and
        // centre combinations and throws an IllegalStateException for others.
        this.gravity = gravity;
        place();
        return this;
    }

    @Override
    public Badge a(boolean showShadow) {
        this.showShadow = showShadow;
        setShadow();
        invalidate();
        return this;
    }

    @Override
    public Badge a(View target) {
        QBadgeView old = BADGES.get(target);
        if (old != null && old != this) {
            old.unbind();
        }
        unbind();
        this.target = target;
        BADGES.put(target, this);
        if (target.getParent() instanceof ViewGroup) {
            host = (ViewGroup) target.getParent();
            host.getOverlay().add(this);
        }
        target.addOnLayoutChangeListener(targetLayoutListener);
        place();
        return this;
    }

    @Override
    public Badge a(String text) {
        this.text = text;
        place();
        return this;
    }

    @Override
    public Badge a(int number) {
        // A negative number hides the badge here, where QBadgeView shows a plain dot for it;
        // numbers over 99 are shown in full rather than as 99+.
        return a(number > 0 ? String.valueOf(number) : null);
    }

    private void unbind() {
        if (target == null) {
            return;
        }
        target.removeOnLayoutChangeListener(targetLayoutListener);
        if (BADGES.get(target) == this) {
            BADGES.remove(target);
        }
        if (host != null) {
            host.getOverlay().remove(this);
        }
        target = null;
        host = null;
    }

    private void setShadow() {
        if (showShadow) {
            backgroundPaint.setShadowLayer(padding / 2, 0, padding / 4, 0x66000000);
        } else {
            backgroundPaint.clearShadowLayer();
        }
    }

    /** Sizes the badge to its text and lays it out over the target by the gravity. */
    private void place() {
        if (target == null) {
            return;
        }
        // Empty text hides the badge here, where QBadgeView draws a dot without text for an empty
        // string.
        if (TextUtils.isEmpty(text)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent + 2 * padding);
        int width = Math.max(height, (int) Math.ceil(textPaint.measureText(text) + 3 * padding));
        Rect container = new Rect(target.getLeft(), target.getTop(), target.getRight(),
                target.getBottom());
        Rect bounds = new Rect();
        Gravity.apply(gravity, width, height, container, bounds, target.getLayoutDirection());
        layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        float inset = showShadow ? padding / 2 : 0;
        badgeRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float radius = badgeRect.height() / 2;
        canvas.drawRoundRect(badgeRect, radius, radius, backgroundPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = badgeRect.centerY() - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(text, badgeRect.centerX(), baseline, textPaint);
    }
}

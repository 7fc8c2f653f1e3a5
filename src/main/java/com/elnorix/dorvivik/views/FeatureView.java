/*
 * Builds a row or column holding an icon and a title taken from the FeatureStyle XML attributes.
 * The constructor first copies the featureTitle and featureIcon resource ids into fields, then
 * initView inflates view_feature into this layout and applies them, so the attribute loop has to
 * run before initView.
 */
package com.elnorix.dorvivik.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivik.app.R;

public class FeatureView extends LinearLayout {

    private AppCompatImageView iconView;
    private TextView titleView;
    private int iconResId;
    private int titleResId;

    public FeatureView(Context context) {
        this(context, null);
    }

    public FeatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // get attributes from xml
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FeatureStyle, defStyleAttr, 0);
        // Only attributes actually present in XML are visited, so an absent one leaves its field
        // at 0; the defaults passed to getResourceId apply only when a present value is not a
        // resource reference.
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                // title attribute
                case R.styleable.FeatureStyle_featureTitle:
                    this.titleResId = typedArray.getResourceId(attr, R.string.app_name);
                    break;
                // icon attribute
                case R.styleable.FeatureStyle_featureIcon:
                    this.iconResId = typedArray.getResourceId(attr, R.mipmap.boost);
            }
        }
        typedArray.recycle();


        initView(attrs);

    }

    private void initView(AttributeSet attrs) {
        inflate(getContext(), R.layout.view_feature, this);
        int orientation = getOrientation();
        // Orientation was already read from XML by the LinearLayout constructor; a horizontal row
        // centers children vertically only.
        setGravity(orientation == HORIZONTAL ? Gravity.CENTER_VERTICAL : Gravity.CENTER);
        iconView = findViewById(R.id.imgIcon);
        titleView = findViewById(R.id.tvAlert);

        // set icon
        iconView.setImageResource(iconResId);
        // set title
        if (titleResId != 0) {
            // A title id of 0 leaves the inflated layout's own text, while an icon id of 0 above
            // clears the image.
            titleView.setText(titleResId);
        }
    }
}

/*
 * Shows one function card: the constructor inflates view_function_item into this CardView and
 * initViews caches its children, after which setData fills them from an ItemInfo of resource ids.
 * The icon area's background color, the icon, the title, the description and the action label all
 * come from those ids, so each one must name an existing resource of the matching type.
 */
package com.elnorix.dorvivik.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivik.app.R;

public class FunctionItemView extends CardView {
    private CardView cardView;
    private FrameLayout iconArea;
    private ImageView iconView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView actionView;

    public FunctionItemView(@NonNull Context context) {
        this(context, null);
    }

    public FunctionItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionItemView(@NonNull Context context, @Nullable AttributeSet attrs, int cardViewStyle) {
        super(context, attrs, cardViewStyle);
        inflate(context, R.layout.view_function_item, this);
        initViews();
    }

    private void initViews() {
        // Looks up a child with id cardview inside the inflated layout, which is a different view
        // from this card itself.
        cardView = findViewById(R.id.cardview);
        iconArea = findViewById(R.id.fl_icon_area);
        iconView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_title);
        descriptionView = findViewById(R.id.tv_description);
        actionView = findViewById(R.id.tv_action);
    }

    public void setData(ItemInfo itemInfo) {
        iconArea.setBackgroundColor(ContextCompat.getColor(getContext(), itemInfo.backgroundColorRes));
        // The drawable is set as the background, so it is stretched to the ImageView's bounds
        // instead of being scaled as image content.
        iconView.setBackground(ContextCompat.getDrawable(getContext(), itemInfo.iconRes));
        titleView.setText(itemInfo.titleRes);
        descriptionView.setText(itemInfo.descriptionRes);
        actionView.setText(itemInfo.actionRes);
    }

    /**
     * Holder of five resource ids, passed in constructor order: color, title, description, action,
     * icon.
     */
    public static class ItemInfo {
        public int backgroundColorRes;
        public int titleRes;
        public int descriptionRes;
        public int actionRes;
        public int iconRes;

        public ItemInfo(int backgroundColorRes, int titleRes, int descriptionRes, int actionRes, int iconRes) {
            this.backgroundColorRes = backgroundColorRes;
            this.titleRes = titleRes;
            this.descriptionRes = descriptionRes;
            this.actionRes = actionRes;
            this.iconRes = iconRes;
        }
    }

}

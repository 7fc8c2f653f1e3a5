/*
 * Renders one settings row with an icon, title, description and either a trailing arrow or a
 * switch, all configured from MySettingView XML attributes in initView. The checked field holds
 * the state: toggle flips it, pushes it to the switch and tells the CheckListener, while
 * setChecked sets it without notifying. Taps on the switch go through toggle, so the listener
 * hears about user changes but not about programmatic ones.
 */
package com.elnorix.dorvivik.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvivik.app.R;

public class MySettingView extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView arrowView;
    private SwitchCompat switchView;

    /**
     * Starts true, but the switch is only synced to it by setChecked or toggle.
     */
    private boolean checked = true;
    private CheckListener listener;

    public MySettingView(Context context) {
        this(context, null);
    }

    public MySettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        inflate(getContext(), R.layout.setting_item_view, this);
        iconView = findViewById(R.id.setting_item_img_id);
        titleView = findViewById(R.id.setting_item_title);
        descriptionView = findViewById(R.id.setting_item_description);
        switchView = findViewById(R.id.setting_item_checkbox);
        arrowView = findViewById(R.id.iv_arrow);

        // The switch flips itself on click before this runs; toggle then overwrites its display
        // with the flipped field value.
        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        // attributes
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.MySettingView);
        // A missing icon yields 0, which clears the image.
        int iconId = styledAttributes.getResourceId(R.styleable.MySettingView_settingIcon, 0);
        String title = styledAttributes.getString(R.styleable.MySettingView_settingTitle);
        String description = styledAttributes.getString(R.styleable.MySettingView_settingDescription);
        // Arrow and switch are mutually exclusive: the default true shows the arrow, false shows
        // the switch instead.
        boolean isShowArrow = styledAttributes.getBoolean(R.styleable.MySettingView_settingShowArrow, true);

        // initial values
        iconView.setImageResource(iconId);
        titleView.setText(title);
        descriptionView.setText(description);
        arrowView.setVisibility(isShowArrow ? VISIBLE : GONE);
        switchView.setVisibility(isShowArrow ? GONE : VISIBLE);
        styledAttributes.recycle();
    }

    /**
     * Example: with checked true, toggle makes it false, unchecks the switch, then calls
     * onCheckedChange(false) if a listener is set.
     */
    public void toggle() {
        checked = !checked;
        setToggleState(checked);
        if (listener != null) {
            listener.onCheckedChange(checked);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setCheckListener(CheckListener listener) {
        this.listener = listener;
    }


    public void setChecked(boolean checked) {
        this.checked = checked;
        setToggleState(checked);
    }

    /**
     * Changes only the switch's display, not the checked field, so a later toggle still flips from
     * the field's value.
     */
    public void setToggleState(boolean toggled) {
        switchView.setChecked(toggled);
    }

    public interface CheckListener {
        void onCheckedChange(boolean isChecked);
    }
}

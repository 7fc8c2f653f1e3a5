/*
 * Lays out a loading image and a title for a progress dialog, inflated from dialog_progress_view
 * by both constructors. initView loads the rotate360 animation, makes it run at constant speed and
 * attaches it to the loading image; the setters then swap the image, change the title text or hide
 * the title.
 */
package com.elnorix.dorvivik.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvivik.app.R;

public class ProgressDialogView extends RelativeLayout {

    private TextView titleView;
    private ImageView loadingView;
    private Animation rotateAnimation;

    public ProgressDialogView(Context context) {
        super(context);
        initView();
    }

    public ProgressDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_progress_view, this);
        titleView = findViewById(R.id.tv_title);
        loadingView = findViewById(R.id.iv_loading);

        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate360);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // The linear interpolator keeps the rotation speed steady instead of easing in and out.
        rotateAnimation.setInterpolator(linearInterpolator);

        loadingView.setAnimation(rotateAnimation);
        // after setAnimation, the loadingView.getAnimation() will not be null
    }

    public void setImage(int resId) {
        loadingView.setImageResource(resId);
    }

    public void setText(String title) {
        titleView.setText(title);
    }

    public void setTextVisible(boolean visible) {
        // GONE, unlike INVISIBLE, also frees the title's space in the layout.
        titleView.setVisibility(visible ? VISIBLE : GONE);
    }
}

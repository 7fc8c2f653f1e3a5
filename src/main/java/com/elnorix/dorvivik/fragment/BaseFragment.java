/*
 * Base for the app's fragments: it keeps the host activity as a BaseAppCompatActivity from attach
 * on, and reports page start and end to MobclickAgent under each subclass's getPageName. It also
 * has a helper that stops an animator.
 */
package com.elnorix.dorvivik.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnorix.dorvivik.activity.BaseAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

    protected BaseAppCompatActivity activity;
    protected View rootView;

    protected abstract String getPageName();

    /**
     * Accepts null, so it can be called for an animator that was never created.
     */
    protected void cancelAnimator(ValueAnimator animator) {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a BaseAppCompatActivity.
        this.activity = (BaseAppCompatActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getPageName());

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
    }
}

/*
 * Interpolates linearly in long arithmetic and truncates the float product, so from 0 to 1000 at
 * fraction 0.25 it gives 250.
 */
package com.elnorix.dorvivik.views;

import android.animation.TypeEvaluator;

/**
 * Interpolates a size in bytes for ValueAnimator.ofObject.
 */
public class SizeEvaluator implements TypeEvaluator<Long> {

    @Override
    public Long evaluate(float fraction, Long startValue, Long endValue) {
        return startValue + (long) (fraction * (endValue - startValue));
    }
}

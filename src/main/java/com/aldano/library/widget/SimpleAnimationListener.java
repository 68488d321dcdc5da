/*
 * Implements all four AnimatorListener callbacks as empty methods, so subclasses override only the
 * events they need.
 */
package com.aldano.library.widget;

import android.animation.Animator;

/**
 * 空实现的动画监听，使用时只重写需要的回调
 */
public class SimpleAnimationListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}

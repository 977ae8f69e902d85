/*
 * Runs short layout animations on a view by rewriting its layout params on every frame and
 * requesting a new layout, so surrounding views reflow as it changes. One method slides the four
 * margins toward targets; the other two grow the width from one pixel to the measured width, or
 * shrink it to zero and then hide the view. Each method returns at once if the view has an
 * unfinished animation, and each animation lasts 200 ms.
 */
package com.appbrain.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ViewAnimator {
    private ViewGroup parent;

    public ViewAnimator(ViewGroup parent) {
        this.parent = parent;
    }

    /** Animates the view's margins from their current values to the given ones. */
    public final void animateMargins(final View view, final int left, final int top, final int right,
            final int bottom, Animation.AnimationListener listener) {
        // While any unfinished animation is attached, the call has no effect and the listener is
        // never called.
        if (view.getAnimation() != null && !view.getAnimation().hasEnded()) {
            return;
        }
        // The cast requires margin layout params; start values and deltas are captured once, so
        // every frame interpolates from the same origin.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        final int startLeft = lp.leftMargin;
        final int startRight = lp.rightMargin;
        final int startTop = lp.topMargin;
        final int startBottom = lp.bottomMargin;
        final int deltaLeft = left - startLeft;
        final int deltaRight = right - startRight;
        final int deltaTop = top - startTop;
        final int deltaBottom = bottom - startBottom;
        Animation animation = new Animation() {
            @Override
            protected final void applyTransformation(float interpolatedTime, Transformation t) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // A left margin moving from 10 to 40 is 10 + (int)(0.5 * 30) = 25 at time 0.5;
                // from time 1 on, the targets are written exactly.
                if (interpolatedTime >= 1) {
                    lp.leftMargin = left;
                    lp.rightMargin = right;
                    lp.topMargin = top;
                    lp.bottomMargin = bottom;
                } else {
                    lp.leftMargin = startLeft + (int) (interpolatedTime * deltaLeft);
                    lp.rightMargin = startRight + (int) (interpolatedTime * deltaRight);
                    lp.topMargin = startTop + (int) (interpolatedTime * deltaTop);
                    lp.bottomMargin = startBottom + (int) (interpolatedTime * deltaBottom);
                }
                view.requestLayout();
            }

            public final boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(200);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        view.startAnimation(animation);
    }

    /** Shows the view and grows its width from 1 to its measured width. */
    public final void expandWidth(final View view) {
        if (view.getAnimation() != null && !view.getAnimation().hasEnded()) {
            return;
        }
        // Unspecified specs give the width the content wants with no parent limit; that width is
        // the end point of the growth.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int measuredWidth = view.getMeasuredWidth();
        Animation animation = new Animation() {
            @Override
            protected final void applyTransformation(float interpolatedTime, Transformation t) {
                view.setVisibility(View.VISIBLE);
                // The last frame goes back to WRAP_CONTENT instead of a fixed width; earlier
                // frames never drop below one pixel, e.g. measured 200 at time 0.25 gives 50.
                if (interpolatedTime >= 1) {
                    view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    view.getLayoutParams().width = Math.max(1, (int) (measuredWidth * interpolatedTime));
                }
                view.requestLayout();
            }

            public final boolean willChangeBounds() {
                return true;
            }
        };
        view.setVisibility(View.VISIBLE);
        // The view starts visible at one pixel wide, so it grows from almost nothing.
        view.getLayoutParams().width = 1;
        view.requestLayout();
        animation.setDuration(200);
        view.startAnimation(animation);
    }

    /** Shrinks the view's width to zero, then hides it. */
    public final void collapseWidth(final View view) {
        if (view.getAnimation() != null && !view.getAnimation().hasEnded()) {
            return;
        }
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int measuredWidth = view.getMeasuredWidth();
        Animation animation = new Animation() {
            @Override
            protected final void applyTransformation(float interpolatedTime, Transformation t) {
                // The view is hidden once the width truncates to zero, e.g. measured 200 at time
                // 0.996 gives (int) 0.8 = 0, and the width returns to WRAP_CONTENT rather than
                // staying fixed.
                if (interpolatedTime >= 1 || (int) (measuredWidth * (1 - interpolatedTime)) == 0) {
                    view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().width = (int) (measuredWidth * (1 - interpolatedTime));
                    view.requestLayout();
                }
            }

            public final boolean willChangeBounds() {
                return true;
            }
        };
        // The width is not preset here; the frame at time 0 sets it to the full measured width.
        view.setVisibility(View.VISIBLE);
        animation.setDuration(200);
        view.startAnimation(animation);
    }
}

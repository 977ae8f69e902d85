/*
 * Checks ViewAnimator on children of a LinearLayout: a margin animation, and a width that expands
 * and collapses. Frames are driven by hand through frame, which sets a linear interpolator and
 * pins an unset start time to 0, so a frame at 100 ms of a 200 ms run lands half way. child adds
 * each view with WRAP_CONTENT layout params.
 */
package com.appbrain.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewAnimatorTest {
  private final LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());
  private final ViewAnimator animator = new ViewAnimator(parent);

  @Test
  public void marginsReachTheirTargetsAndACallDuringTheAnimationIsDropped() {
    View view = child(new View(RuntimeEnvironment.getApplication()));
    animator.animateMargins(view, 10, 20, 30, 40, null);
    Animation running = view.getAnimation();
    frame(running, 100);
    // A second call while the first runs is dropped: the same Animation stays, and the final
    // margins come from the first call.
    animator.animateMargins(view, 99, 99, 99, 99, null);
    assertSame(running, view.getAnimation());
    frame(running, 200);
    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    assertEquals("10 20 30 40",
        lp.leftMargin + " " + lp.topMargin + " " + lp.rightMargin + " " + lp.bottomMargin);
  }

  @Test
  public void expandGrowsFromOnePixelToItsNaturalWidthAndCollapseHides() {
    TextView view = (TextView) child(new TextView(RuntimeEnvironment.getApplication()));
    view.setText("A label of some width");
    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    int natural = view.getMeasuredWidth();
    view.setVisibility(View.GONE);

    animator.expandWidth(view);
    assertEquals(View.VISIBLE, view.getVisibility());
    // Expanding makes the view visible, starts it at 1 pixel wide, reaches half its natural width,
    // within 1 pixel, at 100 ms, and ends back at WRAP_CONTENT.
    assertEquals(1, view.getLayoutParams().width);
    frame(view.getAnimation(), 100);
    assertEquals(natural / 2, view.getLayoutParams().width, 1);
    frame(view.getAnimation(), 200);
    assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.getLayoutParams().width);

    animator.collapseWidth(view);
    // Collapsing ends with the view GONE.
    frame(view.getAnimation(), 200);
    assertEquals(View.GONE, view.getVisibility());
  }

  private View child(View view) {
    parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    return view;
  }

  /** Runs the frame at the given milliseconds after the animation's start. */
  private static void frame(Animation animation, long millis) {
    // With a linear interpolator, the fraction equals the elapsed part of the duration.
    animation.setInterpolator(new android.view.animation.LinearInterpolator());
    // An animation not yet started has a negative start time, so it is pinned to 0 before frames
    // are computed.
    if (animation.getStartTime() < 0) {
      animation.setStartTime(0);
    }
    animation.getTransformation(animation.getStartTime() + millis, new Transformation());
  }
}

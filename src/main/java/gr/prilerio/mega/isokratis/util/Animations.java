package gr.prilerio.mega.isokratis.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public final class Animations {

    private Animations() {
    }

    /**
     * Animates the specified {@link View} to expand by measuring and binding its layout height.
     *
     * @param v the view to expand
     */
    public static void expand(View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(400);
        v.startAnimation(a);
    }

    /**
     * Animates the specified {@link View} to collapse (by animating its height).
     *
     * @param v the view to collapse
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(400);
        v.startAnimation(a);
    }

    /**
     * Rotate {@link View} around its center to requested angle.
     *
     * @param v the view to rotate
     * @param fromDegrees start rotation
     * @param toDegrees target rotation
     * @param duration animation duration in milliseconds
     * @param listener animation listener
     */
    public static void rotateAroundCenter(View v, float fromDegrees, float toDegrees, long duration, Animation.AnimationListener listener) {
        RotateAnimation r = new RotateAnimation(fromDegrees, toDegrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,0.5f);

        r.setInterpolator(new AccelerateDecelerateInterpolator());
        r.setDuration(duration);
        r.setAnimationListener(listener);
        r.setFillAfter(true);
        v.startAnimation(r);
    }
}

/*
 * Shared interpolators and interpolation helpers for the motion code; MotionSpec uses the three
 * LookupInterpolator instances in place of platform interpolators.
 */
package app.motion;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import app.interpolation.LookupInterpolator;

public abstract class MotionUtils {

    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final LookupInterpolator fastOutSlowIn;
    public static final LookupInterpolator accelerateInterpolator;
    public static final LookupInterpolator decelerateInterpolator;

    static {
        new DecelerateInterpolator();
        fastOutSlowIn = new LookupInterpolator(1);
        accelerateInterpolator = new LookupInterpolator(0);
        decelerateInterpolator = new LookupInterpolator(LookupInterpolator.DEFAULT_VALUES);
    }

    public static float lerp(float start, float end, float fraction) {
        return ((end - start) * fraction) + start;
    }

    public static float mapRange(
            float newStart, float newEnd, float oldStart, float oldEnd, float value) {
        // Values outside the old range are clamped to the new ends. For example, mapping 5 from
        // 0..10 onto 100..200 gives lerp(100, 200, 0.5) = 150.
        return value <= oldStart ? newStart : value >= oldEnd ? newEnd : lerp(newStart, newEnd, (value - oldStart) / (oldEnd - oldStart));
    }

    public static int lerpInt(float fraction, int start, int end) {
        // The scaled difference is rounded, so fraction 0.25 from 0 to 10 gives Math.round(2.5) =
        // 3.
        return Math.round(fraction * (end - start)) + start;
    }

}

/*
 * Builds a description of an animation, keyed by animated property name, from an animator resource
 * or a list of animators. For each ObjectAnimator it stores the property's PropertyValuesHolder
 * array in propertyValues. It also stores an ArrivalItem in timings with start delay, duration,
 * repeat count, repeat mode and an interpolator; platform interpolators are replaced by the
 * LookupInterpolator instances in MotionUtils. Equality and hash code depend on timings only.
 */
package app.motion;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

import app.collection.KeyValueMap;

public final class MotionSpec {

    public final KeyValueMap timings = new KeyValueMap(0);
    public final KeyValueMap propertyValues = new KeyValueMap(0);

    public static MotionSpec fromResource(Context context, int resourceId) {
        try {
            Animator animator = AnimatorInflater.loadAnimator(context, resourceId);
            // Only the direct children of a set are used. A nested set is not an ObjectAnimator,
            // so fromAnimators throws, and the catch below turns that into a logged null.
            if (animator instanceof AnimatorSet) {
                return fromAnimators(((AnimatorSet) animator).getChildAnimations());
            } else if (animator != null) {
                ArrayList<Animator> animators = new ArrayList<Animator>();
                animators.add(animator);
                return fromAnimators(animators);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.w("MotionSpec", "Can't load animation resource ID #0x" + Integer.toHexString(resourceId), e);
            return null;
        }
    }

    /**
     * Every element must be an ObjectAnimator; an empty list gives a spec with empty maps.
     */
    public static MotionSpec fromAnimators(ArrayList list) {
        MotionSpec motionSpec = new MotionSpec();
        int size = list.size();
        // Animators are processed in list order, and a non-ObjectAnimator at any position throws
        // and discards the spec built so far.
        for (int i = 0; i < size; i++) {
            Animator animator = (Animator) list.get(i);
            if (animator instanceof ObjectAnimator) {
                ObjectAnimator objectAnimator = (ObjectAnimator) animator;
                String propertyName = objectAnimator.getPropertyName();
                PropertyValuesHolder[] values = objectAnimator.getValues();
                motionSpec.propertyValues.put(propertyName, values);
                String propertyName2 = objectAnimator.getPropertyName();
                long startDelay = objectAnimator.getStartDelay();
                long duration = objectAnimator.getDuration();
                TimeInterpolator interpolator = objectAnimator.getInterpolator();
                // A missing interpolator or an AccelerateDecelerateInterpolator maps to
                // fastOutSlowIn; any type not listed here is kept as it is.
                if ((interpolator instanceof AccelerateDecelerateInterpolator)
                        || interpolator == null) {
                    interpolator = MotionUtils.fastOutSlowIn;
                } else if (interpolator instanceof AccelerateInterpolator) {
                    interpolator = MotionUtils.accelerateInterpolator;
                } else if (interpolator instanceof DecelerateInterpolator) {
                    interpolator = MotionUtils.decelerateInterpolator;
                }
                ArrivalItem timingData = new ArrivalItem();
                timingData.repeatCount = 0;
                timingData.repeatMode = 1;
                timingData.startDelay = startDelay;
                timingData.duration = duration;
                timingData.interpolator = interpolator;
                timingData.repeatCount = objectAnimator.getRepeatCount();
                timingData.repeatMode = objectAnimator.getRepeatMode();
                motionSpec.timings.put(propertyName2, timingData);
            } else {
                throw new IllegalArgumentException(
                        "Animator must be an ObjectAnimator: ".concat(String.valueOf(animator)));
            }
        }
        return motionSpec;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MotionSpec)) {
            return false;
        }
        // propertyValues is not compared, so two specs with equal timings are equal even if their
        // values differ; hashCode likewise uses only timings.
        return this.timings.equals(((MotionSpec) obj).timings);
    }

    @Override
    public final int hashCode() {
        return this.timings.hashCode();
    }

    @Override
    public final String toString() {
        // The identity hash tells instances apart in logs; only timings are printed.
        return "\n"
                + getClass().getName()
                + '{'
                + Integer.toHexString(System.identityHashCode(this))
                + " timings: "
                + this.timings
                + "}\n";
    }
}

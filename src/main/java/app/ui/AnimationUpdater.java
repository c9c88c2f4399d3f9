/*
 * Pushes each frame of a ValueAnimator into a target chosen by kind. Kind 0 writes the animated
 * float into field i of the shape model of a BottomSheetBehavior's drawable. Kind 1 scrolls a
 * TabLayout horizontally. Kind 2 hands the float to the TextInputLayout's A0 helper. Kind 3 fades
 * two drawables of an l_2 together. Any other kind stores the animated fraction on an r_2.
 */
package app.ui;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import k0.l_2;
import k0.r_2;
import Q0.f_2;
import Q0.g_2;

public final  class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

  public final int kind;
  public final Object target;

    public AnimationUpdater(int kind, Object target) {
      this.kind = kind;
        this.target = target;
    }

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
	switch(this.kind) {
	case 0:
		final float previousCornerSize;
		final float nextCornerSize = (Float) animation.getAnimatedValue();
		final BottomSheetBehavior cast = (BottomSheetBehavior) this.target;
		final g_2 materialShapeDrawable = cast.i;
		if (materialShapeDrawable != null) {
		  f_2 shapeAppearanceModel = materialShapeDrawable.f;
		  previousCornerSize = shapeAppearanceModel.i;
		  // The drawable is flagged through j and invalidated only when the value actually
		  // changes, so frames that repeat the same value cause no redraw.
		  if (previousCornerSize != nextCornerSize) {
		    shapeAppearanceModel.i = nextCornerSize;
		    materialShapeDrawable.j = true;
		    materialShapeDrawable.invalidateSelf();
		  }
		}
	return;
	case 1:
		int scrollPosition = (Integer) animation.getAnimatedValue();
		((TabLayout) this.target).scrollTo(scrollPosition, 0);
	return;
	case 2:
		((TextInputLayout) this.target).A0.k((Float) animation.getAnimatedValue());
	return;
	case 3:
		// Maps the animated float to an 8-bit alpha, for example 0.5f * 255 = 127.5, which
		// truncates to 127. Both drawables get the same alpha before the host view is invalidated.
		int alpha = (int) (((Float) animation.getAnimatedValue()).floatValue() * 255.0f);
		final l_2 drawablesHelper = (l_2) this.target;
		drawablesHelper.c.setAlpha(alpha);
		drawablesHelper.d.setAlpha(alpha);
		drawablesHelper.s.invalidate();
	return;
	default:
		// Reads getAnimatedFraction instead of the animated value, so m receives the interpolated
		// progress of the animation whatever values the animator was given.
		float alphaFraction = animation.getAnimatedFraction();
		((r_2) this.target).m = alphaFraction;
	return;
	  
	}
	
	}}

/*
 * Builds and updates a MaterialButton's background: a RippleDrawable whose content is an
 * InsetDrawable around a LayerDrawable of two ShapeDrawables, and whose mask is a third
 * ShapeDrawable. The fields hold style values; rebuildBackground turns them into that tree and
 * installs it. getShapeLayer and getOuterShape then dig layers out by position, so their indices
 * depend on the exact nesting rebuildBackground creates. setShapeModel, updatePadding and
 * updateTint change the live drawables in place.
 */
package app.ui2;

import viewcompat.ImageLoaderHelper;

import shape.ShapeDrawable;
import shape.ShapeModel;
import shape.ShapeState;
import shape.ShapeableLayer;

import graphics.DrawableTints;

import ripple.RippleColors;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import com.google.android.material.button.MaterialButton;

import java.util.WeakHashMap;

public final class MaterialButtonHelper {
	public final MaterialButton button;
	public ShapeModel shapeModel;
	public PorterDuff.Mode strokeMode;
	public ColorStateList strokeColor;
	public ColorStateList backgroundTint;
	public ColorStateList rippleColor;
	public int strokeWidth;
	public int cornerRadius;
	public int insetTop;
	public int insetBottom;
	public int insetRight;
	public int insetLeft;
	public boolean checkedState;
	public boolean enabled = true;
	public RippleDrawable rippleDrawable;
	public ShapeDrawable shapeDrawable;
	/**
	 * Passed to setElevation on the index-1 shape layer after each rebuild.
	 */
	public int rippleAlpha;
	/**
	 * When true, the index-0 layer's stroke uses the colour resolved from attribute 2130903334 on
	 * the button; otherwise it uses colour value 0.
	 */
	public boolean hasStroke = false;
	/**
	 * When true, updatePadding only records insets and shifts padding without rebuilding the
	 * background.
	 */
	public boolean skipInit = false;
	public boolean pendingUpdate = false;

	public MaterialButtonHelper(MaterialButton materialButton, ShapeModel shapeAppearanceModel) {
		this.button = materialButton;
		this.shapeModel = shapeAppearanceModel;
	}

	public final ShapeableLayer getOuterShape() {
		RippleDrawable rippleDrawable = this.rippleDrawable;
		// Returns null until rebuildBackground has run; with the tree it builds, the platform
		// holds content then mask, so index 1 is the mask.
		if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 1) {
			return this.rippleDrawable.getNumberOfLayers() > 2 ? (ShapeableLayer) this.rippleDrawable.getDrawable(2)
					: (ShapeableLayer) this.rippleDrawable.getDrawable(1);
		}
		return null;
	}

	/**
	 * inner=true gives LayerDrawable index 0 (the layer whose stroke depends on hasStroke), false
	 * gives index 1 (the backgroundTint fill with strokeColor); the casts rely on
	 * rebuildBackground's nesting.
	 */
	public final ShapeDrawable getShapeLayer(boolean inner) {
		RippleDrawable rippleDrawable = this.rippleDrawable;
		if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 0) {
			InsetDrawable insetDrawable = (InsetDrawable) this.rippleDrawable.getDrawable(0);
			LayerDrawable layerDrawable = (LayerDrawable) insetDrawable.getDrawable();
			int layerIndex = inner ? 0 : 1;
			return (ShapeDrawable) layerDrawable.getDrawable(layerIndex);
		}
		return null;
	}

	public final void setShapeModel(ShapeModel shapeModel) {
		this.shapeModel = shapeModel;
		// Each layer is updated only if present, so calling this before the first rebuild just
		// stores the model for rebuildBackground.
		if (getShapeLayer(false) != null) {
			getShapeLayer(false).setShapeAppearanceModel(shapeModel);
		}
		if (getShapeLayer(true) != null) {
			getShapeLayer(true).setShapeAppearanceModel(shapeModel);
		}
		ShapeableLayer outerShape = getOuterShape();
		if (outerShape != null) {
			outerShape.setShapeAppearanceModel(shapeModel);
		}
	}

	/**
	 * Adds each inset change to the current padding: old insetTop 6, padding top 10 and new inset
	 * 4 give padding top 10+4-6=8.
	 */
	public final void updatePadding(int paddingTop, int paddingBottom) {
		MaterialButton materialButton = this.button;
		WeakHashMap weakHashMap = ImageLoaderHelper.cache;
		int paddingStart = materialButton.getPaddingStart();
		int paddingTop2 = materialButton.getPaddingTop();
		int paddingEnd = materialButton.getPaddingEnd();
		int paddingBottom2 = materialButton.getPaddingBottom();
		// Old insets are read before the fields are overwritten because the padding delta needs
		// them.
		int oldTop = this.insetTop;
		int oldBottom = this.insetBottom;
		this.insetBottom = paddingBottom;
		this.insetTop = paddingTop;
		// The rebuilt InsetDrawable reads the inset fields, so they are assigned before this.
		if (!this.skipInit) {
			rebuildBackground();
		}
		materialButton.setPaddingRelative(paddingStart, (paddingTop2 + paddingTop) - oldTop, paddingEnd,
				(paddingBottom2 + paddingBottom) - oldBottom);
	}

	/**
	 * Creates three new ShapeDrawables from shapeModel on every call and replaces the button
	 * background, so a layer fetched earlier no longer belongs to the button.
	 */
	public final void rebuildBackground() {
		ShapeDrawable textDrawable = new ShapeDrawable(this.shapeModel);
		MaterialButton materialButton = this.button;
		textDrawable.attachContext(materialButton.getContext());
		DrawableTints.setTintList(textDrawable, this.backgroundTint);
		PorterDuff.Mode strokeMode = this.strokeMode;
		if (strokeMode != null) {
			DrawableTints.setTintMode(textDrawable, strokeMode);
		}
		// The stroke width is set and invalidated directly; onStateChange runs only when the
		// ColorStateList differs by reference.
		float f = this.strokeWidth;
		ColorStateList colorStateList = this.strokeColor;
		ShapeState shapeState = textDrawable.state;
		shapeState.strokeWidth = f;
		textDrawable.invalidateSelf();
		ShapeState shapeState2 = textDrawable.state;
		if (shapeState2.strokeColor != colorStateList) {
			shapeState2.strokeColor = colorStateList;
			textDrawable.onStateChange(textDrawable.getState());
		}
		ShapeDrawable mRippleDrawable = new ShapeDrawable(this.shapeModel);
		mRippleDrawable.setTint(0);
		float f2 = this.strokeWidth;
		// The stroke colour comes from attribute 2130903334 on the button only when hasStroke is
		// set; otherwise colour value 0 is used, wrapped in a ColorStateList.
		int typedValue = this.hasStroke
				? android.support.v4.media.session.a_2.y(materialButton, 2130903334)
				: 0;
		ShapeState shapeState3 = mRippleDrawable.state;
		shapeState3.strokeWidth = f2;
		mRippleDrawable.invalidateSelf();
		ColorStateList valueOf = ColorStateList.valueOf(typedValue);
		ShapeState shapeState4 = mRippleDrawable.state;
		if (shapeState4.strokeColor != valueOf) {
			shapeState4.strokeColor = valueOf;
			mRippleDrawable.onStateChange(mRippleDrawable.getState());
		}
		// The ripple mask, kept in the field; it is not one of the layers getShapeLayer returns.
		this.shapeDrawable = new ShapeDrawable(this.shapeModel);
		DrawableTints.setTint(this.shapeDrawable, -1);
		ColorStateList sanitizedColorStateList = RippleColors.sanitize(this.rippleColor);
		// Order matters: mRippleDrawable at index 0 and textDrawable at index 1 are what
		// getShapeLayer(true) and getShapeLayer(false) return, and the four insets pad both inside
		// the button bounds.
		InsetDrawable layerDrawable = new InsetDrawable((Drawable) new LayerDrawable(
				new Drawable[] { mRippleDrawable, textDrawable }), this.insetLeft, this.insetTop, this.insetRight,
				this.insetBottom);
		ShapeDrawable maskDrawable = this.shapeDrawable;
		this.rippleDrawable = new RippleDrawable(sanitizedColorStateList, layerDrawable, maskDrawable);
		materialButton.setInternalBackground(this.rippleDrawable);
		// Done after installing, so the new fill layer takes rippleAlpha as elevation and the
		// button's current drawable state.
		ShapeDrawable backgroundDrawable = getShapeLayer(false);
		if (backgroundDrawable != null) {
			backgroundDrawable.setElevation(this.rippleAlpha);
			backgroundDrawable.setState(materialButton.getDrawableState());
		}
	}

	/**
	 * Refreshes strokes in place with the same colour rules as rebuildBackground; it does nothing
	 * before the first rebuild, and the inner layer is touched only when the outer exists.
	 */
	public final void updateTint() {
		ShapeDrawable shapeLayer = getShapeLayer(false);
		ShapeDrawable shapeLayer2 = getShapeLayer(true);
		if (shapeLayer != null) {
			float f = this.strokeWidth;
			ColorStateList colorStateList = this.strokeColor;
			ShapeState shapeState = shapeLayer.state;
			shapeState.strokeWidth = f;
			shapeLayer.invalidateSelf();
			ShapeState shapeState2 = shapeLayer.state;
			if (shapeState2.strokeColor != colorStateList) {
				shapeState2.strokeColor = colorStateList;
				shapeLayer.onStateChange(shapeLayer.getState());
			}
			if (shapeLayer2 != null) {
				float f2 = this.strokeWidth;
				int i = 0;
				if (this.hasStroke) {
					i = android.support.v4.media.session.a_2.y(this.button, 2130903334);
				}
				ShapeState shapeState3 = shapeLayer2.state;
				shapeState3.strokeWidth = f2;
				shapeLayer2.invalidateSelf();
				ColorStateList valueOf = ColorStateList.valueOf(i);
				ShapeState shapeState4 = shapeLayer2.state;
				if (shapeState4.strokeColor != valueOf) {
					shapeState4.strokeColor = valueOf;
					shapeLayer2.onStateChange(shapeLayer2.getState());
				}
			}
		}
	}
}

/*
 * Adjusts a color for elevation, reading an enabled flag, three colors and the display density
 * once at construction. compositeOverlay changes only colors whose opaque form equals the stored
 * background color. For those it derives a blend fraction from elevation over density and lays a
 * faint overlay color on top when that fraction is positive; any other color comes back as given.
 */
package app.elevation;

import android.content.Context;
import android.graphics.Color;

import graphics.ColorBlend;

public final class ElevationOverlay {

    public final float density;
    public final boolean enabled;
    public final int overlayColor;
    public final int surfaceColor;
    public final int backgroundColor;

    /**
     * Math.round gives 5, so the overlay color is laid on at alpha 5 of 255.
     */
    public static final int OVERLAY_ALPHA = (int) Math.round(5.1000000000000005d);

    public ElevationOverlay(Context context) {
        this.enabled = android.support.v4.media.session.a_2.R(context, 2130903465, false);
        this.surfaceColor = android.support.v4.media.session.a_2.x(context, 2130903464, 0);
        this.overlayColor = android.support.v4.media.session.a_2.x(context, 2130903463, 0);
        this.backgroundColor = android.support.v4.media.session.a_2.x(context, 2130903334, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public final int compositeOverlay(int color, float f) {
        if (this.enabled && ColorBlend.withAlpha(color, 255) == this.backgroundColor) {
            // Overlay strength grows logarithmically with the elevation, capped at 1
            float min;
            // Zero or negative density or elevation gives a fraction of 0. Example: density 2 and
            // elevation 2 give log1p(1) ≈ 0.693, times 4.5 plus 2 ≈ 5.12, divided by 100 ≈ 0.051.
            if (!(this.density <= 0.0f) && !(f <= 0.0f)) {
                min = Math.min(((((float) Math.log1p((double) (f / this.density))) * 4.5f) + 2.0f) / 100.0f, 1.0f);
            } else {
                min = 0.0f;
            }
            int i = this.overlayColor;
            int alpha = Color.alpha(color);
            int blended = android.support.v4.media.session.a_2.L(min, ColorBlend.withAlpha(color, 255), this.surfaceColor);
            if (min > 0.0f && i != 0) {
                blended = ColorBlend.composite(ColorBlend.withAlpha(i, OVERLAY_ALPHA), blended);
            }
            // The blend works on the opaque color, and the caller's original alpha is put back at
            // the end.
            return ColorBlend.withAlpha(blended, alpha);
        }
        return color;
    }
}

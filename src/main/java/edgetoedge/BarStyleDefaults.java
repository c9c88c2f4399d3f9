/*
 * Provides the default dark-mode test for BarStyle as a shared, stateless constant.
 */
package edgetoedge;

import android.content.res.Configuration;
import android.content.res.Resources;

import functions.BooleanResolver;

/**
 * Default of BarStyle: a bar is dark when the configuration is in night mode.
 */
public final class BarStyleDefaults {
    public static final BooleanResolver darkModeDetector = new BooleanResolver() {
        @Override
        public Object resolve(Object value) {
            // The mask keeps only the night bits, so other bits of uiMode do not affect the
            // comparison. The value must be Resources, or the cast throws.
            int uiMode = ((Resources) value).getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            return uiMode == Configuration.UI_MODE_NIGHT_YES;
        }
    };

    private BarStyleDefaults() {
    }
}

/*
 * Turns a color resource into either a Shader or a ColorStateList, and separately manages the tint
 * of an ImageView; mode and three generic fields carry either role. parseComplexColor finds the
 * root element and hands a gradient to all. all reads the gradient's attributes and its item
 * children into GradientColors and builds a linear, radial or sweep shader, while a selector
 * becomes a color list with its default color. For an image view, loadImageAttributes reads the
 * source drawable and tint attributes into the view, and applyTint later reapplies the tint state
 * in payload to whatever drawable the view holds.
 */
package libinternals;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;
import android.widget.ImageView;
import java.io.IOException;
import java.util.ArrayList;

import tint.DrawableTintHelper;
import tint.TintApplier;
import tint.TintState;

import resources.AttributeReader;
import resources.ColorStateListInflater;
import app.resources2.GradientAttrs;
import gradient.GradientColors;
import app.handlers.ArticleAliasCallback;
import compat.ImageLoaderHelper;
import drawable.DrawableLoader;
import widget.ImageViewBinder;
import styles.StyleableIds;
import org.xmlpull.v1.XmlPullParserException;

class RequestHandler {
    /**
     * Tells which constructor built the object, and so how the other fields are read: 1 for a
     * complex color, 3 for the empty form, 4 for an image view.
     */
    int mode;
    /**
     * Shader in mode 1, ImageView in mode 4.
     */
    Object target;
    /**
     * ColorStateList in mode 1, tint state in mode 4.
     */
    Object payload;
    /**
     * Default color in mode 1; 0 in mode 4.
     */
    int action;

    /**
     * Complex-color form: exactly one of shader and colors is expected to be set, and defaultColor
     * is kept in action.
     */
    public RequestHandler(Shader shader, ColorStateList colors, int defaultColor) {
        mode = 1;
        this.target = shader;
        this.payload = colors;
        this.action = defaultColor;
    }

    /**
     * Image-view form: payload starts null, so applyTint does nothing until a tint state is
     * assigned.
     */
    public RequestHandler(ImageView view) {
        this.mode = 4;
        this.action = 0;
        this.target = view;
    }

    public RequestHandler() {
        // Mode 3 leaves target and payload null and action 0.
        this.mode = 3;
    }

    /**
     * Reads a color resource whose root is either a gradient or a selector. Any other root tag, or
     * a document with no start tag, raises XmlPullParserException.
     */
    public static RequestHandler parseComplexColor(Resources res, int resId, Resources.Theme theme) throws IOException, XmlPullParserException {
        XmlResourceParser parser = res.getXml(resId);
        AttributeSet attrs = Xml.asAttributeSet(parser);
        int type;
        while (true) {
            // Skips everything before the first element; 2 is START_TAG and 1 is END_DOCUMENT in
            // XmlPullParser.
            type = parser.next();
            if (type != 2 && type != 1) {
            } else {
                break;
            }
        }
        // type can only be 2 or 1 here, because the loop above exits on nothing else.
        if (type == 2) {
            String name = parser.getName();
            switch (name) {
                case "gradient":
                    // The parser is still on the gradient start tag, which all checks again by
                    // name.
                    return all(res, parser, attrs, theme);
                case "selector":
                    ColorStateList colorStateList = ColorStateListInflater.inflate(res, parser, attrs, theme);
                    int defaultColor = colorStateList.getDefaultColor();
                    // A selector yields no shader, so hasStatefulColor can look at the color list.
                    return new RequestHandler(null, colorStateList, defaultColor);
                default: {
                    throw new XmlPullParserException(parser.getPositionDescription() + ": unsupported complex color tag " + name);
                }
            }
        } else {
            throw new XmlPullParserException("No start tag found");
        }
    }

    /**
     * Builds a linear, radial or sweep shader from a gradient element and its nested item
     * children.
     */
    private static RequestHandler all(Resources res, XmlResourceParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        GradientColors gradientColors;
        Shader.TileMode tileMode;
        // A name other than gradient skips the whole branch and reaches the exception at the end.
        String name = parser.getName();
        if (name.equals("gradient")) {
            // Indices given to the typed array below are positions in GradientAttrs.gradient, not
            // the order of attributes in the XML.
            TypedArray typedArray = AttributeReader.obtainAttributes(res, theme, attrs, GradientAttrs.gradient);
            // Each attribute is read only when present in the XML and otherwise falls back to
            // zero, so a missing coordinate means 0 rather than a theme default.
            float startX = AttributeReader.hasAttribute(parser, "startX") ? typedArray.getFloat(8, 0.0f) : 0.0f;
            float startY = AttributeReader.hasAttribute(parser, "startY") ? typedArray.getFloat(9, 0.0f) : 0.0f;
            float endX = AttributeReader.hasAttribute(parser, "endX") ? typedArray.getFloat(10, 0.0f) : 0.0f;
            float endY = AttributeReader.hasAttribute(parser, "endY") ? typedArray.getFloat(11, 0.0f) : 0.0f;
            float centerX = AttributeReader.hasAttribute(parser, "centerX") ? typedArray.getFloat(3, 0.0f) : 0.0f;
            float centerY = AttributeReader.hasAttribute(parser, "centerY") ? typedArray.getFloat(4, 0.0f) : 0.0f;
            // Type 1 gives a radial gradient, 2 a sweep, and 0, absence or any other value a
            // linear one.
            int type = AttributeReader.hasAttribute(parser, "type") ? typedArray.getInt(2, 0) : 0;
            int startColor = AttributeReader.hasAttribute(parser, "startColor") ? typedArray.getColor(0, 0) : 0;
            // Kept separately because a center color of 0 is still a valid color; only its
            // presence chooses the three-color form.
            boolean hasCenterColor = AttributeReader.hasAttribute(parser, "centerColor");
            int centerColor = AttributeReader.hasAttribute(parser, "centerColor") ? typedArray.getColor(7, 0) : 0;
            int endColor = AttributeReader.hasAttribute(parser, "endColor") ? typedArray.getColor(1, 0) : 0;
            int tileMode2 = AttributeReader.hasAttribute(parser, "tileMode") ? typedArray.getInt(6, 0) : 0;
            float gradientRadius = AttributeReader.hasAttribute(parser, "gradientRadius") ? typedArray.getFloat(5, 0.0f) : 0.0f;
            // Recycled before the children are read; each item obtains its own typed array.
            typedArray.recycle();
            TypedArray typedArray2;
            int itemColor;
            float offset;
            // Children live one level below the gradient tag, so the loop stops at the end tag
            // that closes the gradient, or at document end.
            int depth = parser.getDepth() + 1;
            // Offsets and colors go in parallel lists, added together so index i in both belongs
            // to the same item.
            ArrayList arrayList = new ArrayList(20);
            ArrayList arrayList2 = new ArrayList(20);
            while (true) {
                int next = parser.next();
                int order = parser.getDepth();
                // 3 is END_TAG in XmlPullParser.
                if ((order < depth && next == 3) || next == 1) {
                    break;
                }
                // Only items at the direct child depth count; deeper elements are skipped.
                if (next == 2 && order <= depth && parser.getName().equals("item")) {
                    // attrs wraps the parser, so these values come from the current item element.
                    typedArray2 = AttributeReader.obtainAttributes(res, theme, attrs, GradientAttrs.gradientItem);
                    // Despite the names, index 0 is the item's color and index 1 its offset, as
                    // the error message below states.
                    boolean hasStartColor = typedArray2.hasValue(0);
                    boolean hasEndColor = typedArray2.hasValue(1);
                    // Both the color and the offset must be given on each item; one without the
                    // other is an error, not a default.
                    if (hasStartColor && hasEndColor) {
                        itemColor = typedArray2.getColor(0, 0);
                        offset = typedArray2.getFloat(1, 0.0f);
                        typedArray2.recycle();
                        arrayList2.add(Integer.valueOf(itemColor));
                        arrayList.add(Float.valueOf(offset));
                    } else {
                        throw new XmlPullParserException(parser.getPositionDescription() + ": <item> tag requires a 'color' attribute and a 'offset' attribute!");
                    }
                }
            }
            // Item colors, when any exist, take priority over start, center and end colors.
            if (arrayList2.size() <= 0) {
                gradientColors = null;
            } else {
                gradientColors = new GradientColors(arrayList2, arrayList);
            }
            if (gradientColors == null) {
                if (hasCenterColor) {
                    gradientColors = new GradientColors(startColor, centerColor, endColor);
                } else {
                    gradientColors = new GradientColors(startColor, endColor);
                }
            }
            switch (type) {
                case 1: {
                    // The radial type needs a positive radius; zero, which is also the value when
                    // the attribute is absent, is rejected.
                    if (gradientRadius <= 0) {
                        throw new XmlPullParserException("<gradient> tag requires 'gradientRadius' attribute with radial type");
                    }
                    // Tile mode values: 1 means REPEAT, 2 means MIRROR, and anything else,
                    // including a missing value, means CLAMP.
                    switch (tileMode2) {
                        case 1: {
                            tileMode = Shader.TileMode.REPEAT;
                            break;
                        }
                        case 2: {
                            tileMode = Shader.TileMode.MIRROR;
                            break;
                        }
                        default: {
                            tileMode = Shader.TileMode.CLAMP;
                            break;
                        }
                    }
                    // The color list slot is null and the default color 0, so hasStatefulColor is
                    // false for every gradient.
                    return new RequestHandler(new RadialGradient(centerX, centerY, gradientRadius, (int[]) gradientColors.colors, (float[]) gradientColors.offsets, tileMode), null, 0);
                }
                case 2: {
                    // The sweep type takes no tile mode, so tileMode2 is ignored here.
                    return new RequestHandler(new SweepGradient(centerX, centerY, (int[]) gradientColors.colors, (float[]) gradientColors.offsets), null, 0);
                }
                // Linear gradients run from (startX, startY) to (endX, endY); with none of these
                // set, both points are (0, 0).
                default: {
                    switch (tileMode2) {
                        case 1: {
                            tileMode = Shader.TileMode.REPEAT;
                            break;
                        }
                        case 2: {
                            tileMode = Shader.TileMode.MIRROR;
                            break;
                        }
                        default: {
                            tileMode = Shader.TileMode.CLAMP;
                            break;
                        }
                    }
                    return new RequestHandler(new LinearGradient(startX, startY, endX, endY, (int[]) gradientColors.colors, (float[]) gradientColors.offsets, tileMode), null, 0);
                }
            }

        }
        // Reached only for a non-gradient element; every gradient path above returns or throws.
        throw new XmlPullParserException(parser.getPositionDescription() + ": invalid gradient color tag " + name);
    }

    /**
     * Reapplies the stored tint to the current drawable using the view's current state. It does
     * nothing when there is no drawable or no tint state.
     */
    public void applyTint() {
        // target must be the ImageView from the mode-4 constructor for this cast to succeed.
        ImageView iv = (ImageView)this.target;
        // The drawable is fetched on each call, so one replaced since loading is the one that gets
        // tinted.
        Drawable drawable = iv.getDrawable();
        if (drawable != null) {
            DrawableTintHelper.fixDrawable(drawable);
        }
        if (drawable != null) {
            TintState state = (TintState)this.payload;
            if (state != null) {
                // getDrawableState supplies the view's current states, so a stateful tint resolves
                // to the color for that state.
                TintApplier.tintDrawable(drawable, state, iv.getDrawableState());
            }
        }
    }

    /**
     * True only for a selector-based color whose list changes with view state; a shader never
     * counts as stateful.
     */
    public boolean hasStatefulColor() {
        if ((Shader) this.target == null) {
            ColorStateList colors = (ColorStateList)this.payload;
            if (colors != null) {
                if (colors.isStateful()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the image-view attributes: a fallback drawable, the tint list and the tint mode. The
     * styled array is always recycled, even on failure.
     */
    public void loadImageAttributes(AttributeSet attrs, int defStyleAttr) {
        ImageView iv = (ImageView)this.target;
        ArticleAliasCallback obtain = ArticleAliasCallback.obtainStyledAttributes(iv.getContext(), attrs, StyleableIds.imageView, defStyleAttr);
        ImageLoaderHelper.saveAttributes(iv, iv.getContext(), StyleableIds.imageView, attrs, (TypedArray)obtain.array, defStyleAttr);

        try {
            Drawable d = iv.getDrawable();
            TypedArray a = (TypedArray)obtain.array;
            int definedColor;
            // A source drawable is loaded from attributes only if the view has none yet, so a
            // drawable set earlier is kept.
            if (d == null) {
                // Index 1 is a drawable resource id, with -1 as the value for an unset attribute.
                definedColor = a.getResourceId(1, -1);
                if (definedColor != -1) {
                    d = DrawableLoader.getDrawable(iv.getContext(), definedColor);
                    // If loading gives null, the view keeps no drawable and the fix step below is
                    // skipped.
                    if (d != null) {
                        iv.setImageDrawable(d);
                    }
                }
            }
            if (d != null) {
                DrawableTintHelper.fixDrawable(d);
            }
            // Tint list and mode are applied only when set, so an unset attribute leaves the
            // view's current value.
            if (a.hasValue(2)) {
                ImageViewBinder.setImageTintList(iv, obtain.getColorStateList(2));
            }
            if (a.hasValue(3)) {
                // definedColor is reused for the mode integer; -1 marks it unset, and null is
                // parseTintMode's fallback.
                definedColor = a.getInt(3, -1);
                ImageViewBinder.setImageTintMode(iv, DrawableTintHelper.parseTintMode(definedColor, null));
            }
        } finally {
            obtain.recycle();
        }
    }

}

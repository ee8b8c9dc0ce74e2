/*
 * Loads Roboto font files bundled in the app's assets as Typeface objects. It also wraps the
 * medium font in a span that applies that Typeface directly rather than resolving the span's
 * family name. Both span update methods go through applyTypeface, so measured and drawn text get
 * the same font and the same simulated styles. Each getter builds a new Typeface from assets on
 * every call and returns null for a null context.
 */
package com.zalnonia.passenger.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Simple class for typefaces
 */
public class TypefaceUtils {
    /**
     * The family name given to the superclass plays no part in rendering, because both
     * state-update methods are overridden to apply the stored typeface.
     */
    private static class CustomTypefaceSpan extends TypefaceSpan {

        private final Typeface typeface;

        /**
         * Constructor
         */
        public CustomTypefaceSpan(String family, Typeface typeface) {
            super(family);
            this.typeface = typeface;
        }

        /**
         * @see android.text.style.TypefaceSpan#updateDrawState(android.text.TextPaint)
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // Drawing and measuring apply the same changes; if they differed, the measured width
            // would not match the drawn text.
            applyTypeface(ds, typeface);
        }

        /**
         * @see android.text.style.TypefaceSpan#updateMeasureState(android.text.TextPaint)
         */
        @Override
        public void updateMeasureState(TextPaint paint) {
            applyTypeface(paint, typeface);
        }

        private static void applyTypeface (Paint p, Typeface tf) {
            if (p == null || tf == null) {
                return;
            }

            // With no typeface on the paint, the old style counts as plain (0), so no style is
            // simulated.
            int oldStyle;
            Typeface old = p.getTypeface();
            if (old == null) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }

            // styles the old typeface had but the new one lacks are simulated
            int fakeStyle = oldStyle & ~tf.getStyle();
            // For example, an old style of BOLD_ITALIC and a new ITALIC typeface leave fakeStyle
            // as BOLD, so only fake bold is switched on. These flags are only ever set here, never
            // cleared.
            if ((fakeStyle & Typeface.BOLD) != 0) {
                p.setFakeBoldText(true);
            }
            if ((fakeStyle & Typeface.ITALIC) != 0) {
                final float ratio = 0.25f;
                // A negative horizontal skew slants the glyphs to the right to imitate italics.
                p.setTextSkewX(-ratio);
            }

            p.setTypeface(tf);
        }
    }


    /**
     * Get light typeface
     */
    public static Typeface getLightTypeface(Context context) {
        if (context == null) {
            return null;
        } else {
            // A new Typeface is created from the asset on each call, so the font file must exist
            // under the assets fonts folder.
            return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        }
    }

    /**
     * Get light italic typeface
     */
    public static Typeface getLightItalicTypeface(Context context) {
        if (context == null) {
            return null;
        } else {
            return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-LightItalic.ttf");
        }
    }

    /**
     * Get medium typeface
     */
    public static Typeface getMediumTypeface(Context context) {
        if (context == null) {
            return null;
        } else {
            return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        }
    }

    /**
     * Get regular typeface
     */
    public static Typeface getRegularTypeface(Context context) {
        if (context == null) {
            return null;
        } else {
            return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        }
    }

    /**
     * Create typeface span
     */
    public static TypefaceSpan createMediumTypefaceSpan(Context context) {
        TypefaceSpan retSpan;

        if (context == null) {
            retSpan = null;
        } else {
            Typeface typeface = getMediumTypeface(context);
            // The empty family name has no effect, because the span's overridden update methods
            // apply only the stored typeface.
            retSpan = new CustomTypefaceSpan("", typeface);
        }

        return retSpan;
    }

}

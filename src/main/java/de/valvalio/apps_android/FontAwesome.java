package de.valvalio.apps_android;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn in the FontAwesome font from the assets, so its text shows as icons.
 */
public class FontAwesome extends TextView {

    /**
     * Only the constructor used when inflating from XML exists. Each instance loads the font asset
     * again, and a missing file throws.
     */
    public FontAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf"));
    }
}

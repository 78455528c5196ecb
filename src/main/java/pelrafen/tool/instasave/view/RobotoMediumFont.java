/*
 * Loads the Roboto Medium typeface from assets on first request and keeps it in a static field, so
 * later calls reuse one Typeface.
 */
package pelrafen.tool.instasave.view;

import android.content.Context;
import android.graphics.Typeface;

public class RobotoMediumFont {
    public static Typeface typeface = null;

    public static Typeface getTypeface(Context context) {
        if (typeface != null) {
            return typeface;
        }
        typeface = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Medium.ttf");
        return typeface;
    }
}

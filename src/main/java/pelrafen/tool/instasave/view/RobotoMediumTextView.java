/*
 * TextView that applies the cached Roboto Medium typeface in its XML-inflation constructor, so
 * layouts get the font without extra code.
 */
package pelrafen.tool.instasave.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoMediumTextView extends TextView {
    public RobotoMediumTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setTypeface(RobotoMediumFont.getTypeface(context));
    }
}

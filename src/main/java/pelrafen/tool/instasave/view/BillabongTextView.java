/*
 * TextView that applies the cached Billabong typeface in its XML-inflation constructor, so layouts
 * get the font without extra code.
 */
package pelrafen.tool.instasave.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BillabongTextView extends TextView {
    public BillabongTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setTypeface(BillabongFont.getTypeface(context));
    }
}

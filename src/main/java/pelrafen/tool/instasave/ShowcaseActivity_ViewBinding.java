/*
 * Fills ShowcaseActivity's three view fields from a source view and clears them again on unbind.
 * Unbind may run only once.
 */
package pelrafen.tool.instasave;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.viewpagerindicator.IconPageIndicator;

public class ShowcaseActivity_ViewBinding implements Unbinder {
    private ShowcaseActivity target;

    public ShowcaseActivity_ViewBinding(ShowcaseActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source or the view is not of the requested
        // type, and the message names the field.
        target.mPager = Utils.findRequiredViewAsType(source, R.id.showcase_viewpager, "field 'mPager'", ViewPager.class);
        target.mIndicator = Utils.findRequiredViewAsType(source, R.id.showcase_indicator, "field 'mIndicator'", IconPageIndicator.class);
        target.gotitButton = Utils.findRequiredViewAsType(source, R.id.gotit_button, "field 'gotitButton'", TextView.class);
    }

    @Override
    public void unbind() {
        ShowcaseActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a second unbind hits the check above.
        this.target = null;

        target.mPager = null;
        target.mIndicator = null;
        target.gotitButton = null;
    }
}

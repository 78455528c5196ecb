/*
 * Looks up each of MainActivity's views by id in the given root view and stores it in the matching
 * activity field, then sets all of those fields back to null on unbind. The constructor must run
 * after the layout holding these ids has been inflated. Unbind works once; a second call throws.
 */
package pelrafen.tool.instasave;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Held only so unbind can reach the activity. It is null once unbound, which is how a repeated
     * unbind is detected.
     */
    private MainActivity target;

    /**
     * Each lookup fails with an error naming the field if the id is absent from source or the view
     * is not of the given class. A layout change that drops or retypes one of these views
     * therefore breaks the activity's start rather than leaving a null field.
     */
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
        target.mainListview = Utils.findRequiredViewAsType(source, R.id.main_listview, "field 'mainListview'", RecyclerView.class);
        target.topFetchBtn = Utils.findRequiredViewAsType(source, R.id.top_fetch_btn, "field 'topFetchBtn'", TextView.class);
        // The field android10TopFetchLayout is filled from the id top_fetch_layout. The names
        // differ, so check both when renaming either.
        target.android10TopFetchLayout = Utils.findRequiredViewAsType(source, R.id.top_fetch_layout, "field 'android10TopFetchLayout'", LinearLayout.class);
        target.urlEdittext = Utils.findRequiredViewAsType(source, R.id.url_editText, "field 'urlEdittext'", EditText.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.download_progress_bar, "field 'progressBar'", ProgressBar.class);
        target.switchService = Utils.findRequiredViewAsType(source, R.id.switch_service, "field 'switchService'", SwitchCompat.class);
        target.openIGBtn = Utils.findRequiredViewAsType(source, R.id.open_instagram_btn, "field 'openIGBtn'", TextView.class);
        target.openGuidelineBtn = Utils.findRequiredViewAsType(source, R.id.open_guideline_btn, "field 'openGuidelineBtn'", TextView.class);
        target.openIGIconBtn = Utils.findRequiredViewAsType(source, R.id.open_instagram_icon_btn, "field 'openIGIconBtn'", ImageView.class);
        target.guidelineLayout = Utils.findRequiredViewAsType(source, R.id.guideline_layout, "field 'guidelineLayout'", LinearLayout.class);
        target.startServiceLayout = Utils.findRequiredViewAsType(source, R.id.switch_service_layout, "field 'startServiceLayout'", LinearLayout.class);
        target.openInstaToolbarBtn = Utils.findRequiredViewAsType(source, R.id.open_instagram_toolbar_btn, "field 'openInstaToolbarBtn'", ImageView.class);
        target.instructionBtn = Utils.findRequiredViewAsType(source, R.id.instruction_btn, "field 'instructionBtn'", ImageView.class);
        target.loveToolbarBtn = Utils.findRequiredViewAsType(source, R.id.love_toolbar_btn, "field 'loveToolbarBtn'", ImageView.class);
    }

    @Override
    public void unbind() {
        // The target is read into a local so the field can be cleared first. The null check then
        // makes a second unbind throw instead of silently doing nothing.
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping these references lets the views be collected once the activity goes away. Any
        // later use of these fields in MainActivity sees null.
        target.mAdView = null;
        target.mainListview = null;
        target.topFetchBtn = null;
        target.android10TopFetchLayout = null;
        target.urlEdittext = null;
        target.progressBar = null;
        target.switchService = null;
        target.openIGBtn = null;
        target.openGuidelineBtn = null;
        target.openIGIconBtn = null;
        target.guidelineLayout = null;
        target.startServiceLayout = null;
        target.openInstaToolbarBtn = null;
        target.instructionBtn = null;
        target.loveToolbarBtn = null;
    }
}

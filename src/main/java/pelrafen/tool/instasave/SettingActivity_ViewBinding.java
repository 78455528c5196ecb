/*
 * Connects SettingActivity's view fields to its layout: the constructor looks up each id in the
 * given root view and assigns the view to the matching field, and unbind sets every field back to
 * null. Each lookup fails with the field's name in the message when the id is missing or the view
 * has the wrong type. The activity reference is held until unbind, which may run once.
 */
package pelrafen.tool.instasave;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * ButterKnife.bind in SettingActivity.onCreate creates this class and keeps it as the Unbinder for
 * that activity.
 */
public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    /**
     * Lookups run in field order, and the first failing id stops the constructor, so the fields
     * after it stay unset.
     */
    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        target.collapsingToolbar = Utils.findRequiredViewAsType(source, R.id.setting_collapsing_toolbar, "field 'collapsingToolbar'", CollapsingToolbarLayout.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.setting_appbar, "field 'appBarLayout'", AppBarLayout.class);
        target.removeAdsTv = Utils.findRequiredViewAsType(source, R.id.setting_remove_ads, "field 'removeAdsTv'", TextView.class);
        target.guidelineTv = Utils.findRequiredViewAsType(source, R.id.setting_guideline, "field 'guidelineTv'", TextView.class);
        target.directoryTv = Utils.findRequiredViewAsType(source, R.id.setting_setup_directory, "field 'directoryTv'", TextView.class);
        target.startServiceTv = Utils.findRequiredViewAsType(source, R.id.setting_start_service, "field 'startServiceTv'", TextView.class);
        target.rateAppTv = Utils.findRequiredViewAsType(source, R.id.setting_rate_this_app, "field 'rateAppTv'", TextView.class);
        target.clearHistoryTv = Utils.findRequiredViewAsType(source, R.id.setting_delete_all, "field 'clearHistoryTv'", TextView.class);
        target.watchDemoTv = Utils.findRequiredViewAsType(source, R.id.setting_watch_demo, "field 'watchDemoTv'", TextView.class);
        // The dividers are declared as plain View, so they use findRequiredView, which does no
        // type cast.
        target.rateAppDivider = Utils.findRequiredView(source, R.id.setting_rate_this_app_divider, "field 'rateAppDivider'");
        target.switchService = Utils.findRequiredViewAsType(source, R.id.switch_service, "field 'switchService'", SwitchCompat.class);
        target.autoSaveTv = Utils.findRequiredViewAsType(source, R.id.setting_auto_save, "field 'autoSaveTv'", TextView.class);
        target.switchAutoSave = Utils.findRequiredViewAsType(source, R.id.switch_auto_save, "field 'switchAutoSave'", SwitchCompat.class);
        target.viewTermPolicy = Utils.findRequiredViewAsType(source, R.id.setting_view_policy, "field 'viewTermPolicy'", TextView.class);
        target.startServiceLayout = Utils.findRequiredViewAsType(source, R.id.setting_start_service_layout, "field 'startServiceLayout'", LinearLayout.class);
        target.autosaveDivider = Utils.findRequiredView(source, R.id.setting_autosave_divider, "field 'autosaveDivider'");
        target.startServiceDivider = Utils.findRequiredView(source, R.id.setting_start_service_divider, "field 'startServiceDivider'");
        target.autoSaveLayout = Utils.findRequiredViewAsType(source, R.id.setting_autosave_layout, "field 'autoSaveLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SettingActivity target = this.target;
        // A second call throws because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        // Clearing every field means these references no longer keep the old view hierarchy alive
        // after unbinding.
        target.collapsingToolbar = null;
        target.appBarLayout = null;
        target.removeAdsTv = null;
        target.guidelineTv = null;
        target.directoryTv = null;
        target.startServiceTv = null;
        target.rateAppTv = null;
        target.clearHistoryTv = null;
        target.watchDemoTv = null;
        target.rateAppDivider = null;
        target.switchService = null;
        target.autoSaveTv = null;
        target.switchAutoSave = null;
        target.viewTermPolicy = null;
        target.startServiceLayout = null;
        target.autosaveDivider = null;
        target.startServiceDivider = null;
        target.autoSaveLayout = null;
    }
}

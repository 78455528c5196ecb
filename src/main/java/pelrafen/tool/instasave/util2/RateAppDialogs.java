/*
 * Decides when to show the rate-app prompt, an Android Q storage notice and a brand introduction,
 * and shows them. Each is gated by flags and timestamps in SharedPrefs and, where given, by remote
 * version info. The one-off dialogs set their flag before showing, so each appears at most once
 * even if the app closes while it is open. The rate prompt records when it was shown, and tapping
 * rate stores the flag that stops further prompts. The store helpers open the Google Play listing,
 * with a web fallback.
 */
package pelrafen.tool.instasave.util2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import pelrafen.tool.instasave.R;
import pelrafen.tool.instasave.model.InstaVersion;
import pelrafen.tool.instasave.util.Analytics;
import pelrafen.tool.instasave.util.SharedPrefs;

public class RateAppDialogs {

    /**
     * Shows the prompt only when all of these hold: the remote info allows it or is missing, the
     * user has not tapped rate, at least 24 whole hours have passed since the last show, and the
     * counter is at least 6. For example, a last show 30 hours ago with a counter of 7 shows it.
     * The timestamp is saved first, so the next chance comes 24 hours later whatever the user
     * picks.
     */
    public static void maybeShowRateApp(final Context context, InstaVersion versionInfo){
        boolean disableAds = SharedPrefs.getBoolean(context, Constants.disableAdsDialogAltKey);
        long timeSinceLastShow = InstaUtils.hoursBetween(SharedPrefs.
                getLong(context, Constants.lastRateAppShowKey), System
                .currentTimeMillis());

        boolean showByDefault = true;
        if (versionInfo != null && !versionInfo.isShouldShowRateApp()){
            showByDefault = false;
        }
        if (showByDefault && !disableAds && timeSinceLastShow >= 24 &&
                SharedPrefs.getCounter(context) >= 6){
            SharedPrefs.putLong(context, Constants.lastRateAppShowKey, System.currentTimeMillis());
            showRateAppDialog(context);
        }
    }

    public static void showAndroidQDialog(final Context context, InstaVersion versionInfo) {
        // app not started for the first time
        long timeSinceFirstUse = InstaUtils.hoursBetween(SharedPrefs.getLong(
                context, Constants.firstTimeAppOpenKey), System.currentTimeMillis());

        // Shown once, and only when hoursBetween gives more than 1. Because of truncation, at
        // least two full hours must have passed since first open: 90 minutes counts as 1 and does
        // not qualify.
        if (!SharedPrefs.getBoolean(context, Constants.showAndroidQKey) &&
                timeSinceFirstUse > 1) {
            SharedPrefs.putBoolean(context, Constants.showAndroidQKey, true);
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_android_q_restriction);
            dialog.findViewById(R.id.introduce_submit_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Not cancelable: the back key and taps outside do nothing, so the button is the only
            // way out.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public static void showQuicksaveIntroDialog(final Context context, InstaVersion versionInfo) {
        // With no version info the intro is never shown.
        boolean showDialog = versionInfo!= null && versionInfo.isShowIntroduceQuicksave();
        if (showDialog && !SharedPrefs.getBoolean(context, Constants.showNewBrandKey)) {
            SharedPrefs.putBoolean(context, Constants.showNewBrandKey, true);
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_new_brand);
            dialog.findViewById(R.id.introduce_submit_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public static void openOwnAppStore(Context context){
        RateAppDialogs.openStoreUrl(context, context.getPackageName());
    }

    /**
     * Tries the market scheme first so a store app handles it. If no activity takes it, the same
     * listing opens as a web URL.
     */
    public static void openStoreUrl(Context context, String appId){
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    public static void showRateAppDialog(final Context context) {
    	final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the layout draw its own shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_rate_app);
        LinearLayout rateAppBtn = dialog.findViewById(R.id.rate_app_btn);
        rateAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openOwnAppStore(context);
                // Setting this flag makes maybeShowRateApp skip every later prompt.
                SharedPrefs.putBoolean(context, Constants.disableAdsDialogAltKey, true);
                Analytics.getInstance(context).logEvent("rate_app_positive_click");
                Toast.makeText(context, R.string.txt_thank_you, Toast.LENGTH_LONG).show();
            }
        });

        TextView negativeBtn = dialog.findViewById(R.id.rate_app_negative);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining sets no flag, so the prompt can come back once the 24-hour gap and the
                // counter allow it.
                dialog.dismiss();

                String message = context.getString(R.string.txt_main_rateapp_dialog_negative_message);
                new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(message)
                        .setPositiveButton(R.string.txt_ok, null).show();
                Analytics.getInstance(context).logEvent("rate_app_negative_click");
            }
        });

        dialog.show();
        Analytics.getInstance(context).logEvent("rate_app_dialog_show");
    }
}

/*
 * Wraps FirebaseAnalytics behind a lazily created singleton, so any screen can log app events
 * through one call. Each log method builds a Bundle of parameters, sometimes empty, and sends it
 * under a fixed event name. The only parameter keys used are url, success and media_count.
 */
package pelrafen.tool.instasave.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Analytics instance;

    private FirebaseAnalytics firebaseAnalytics;

    private Analytics(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics(context);
        }
        return instance;
    }

    /**
     * Logs the URL with a flag, so failures go under the same event name as successes.
     */
    public void logDownloadSuccess(String url, boolean success) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("success", success);
        firebaseAnalytics.logEvent("local_download_success", bundle);
    }

    public void logUpgradeClick(String url, int mediaCount) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("media_count", mediaCount);
        firebaseAnalytics.logEvent("upgrade_click", bundle);
    }

    /**
     * Events without parameters still send an empty Bundle rather than null.
     */
    public void logDownloadByService() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("download_by_service", bundle);
    }

    public void logGuidelineShowed() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("guideline_showed", bundle);
    }

    public void logInstagramToolbarClick() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("instagram_toolbar_click", bundle);
    }

    public void logOpenInstagramClick() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("open_instagram_click", bundle);
    }

    public void logPlayVideo() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("play_video", bundle);
    }

    public void logRateAppClick() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("rate_app_click", bundle);
    }

    public void logServiceStart() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("instasave_service_start", bundle);
    }

    public void logSettingClick() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("setting_click", bundle);
    }

    public void logUnlockProClick() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("unlock_pro_click", bundle);
    }


    /**
     * Uses the same url and success keys as logDownloadSuccess, under a separate event name, so
     * server fetches and local downloads can be told apart.
     */
    public void logServerDownloadRequest(String url, boolean success) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("success", success);
        firebaseAnalytics.logEvent("server_download_request", bundle);
    }

    /**
     * The media count is passed in by the caller; nothing here reads the stored counter.
     */
    public void logVideoSaved(int mediaCount) {
        Bundle bundle = new Bundle();
        bundle.putInt("media_count", mediaCount);
        firebaseAnalytics.logEvent("video_saved", bundle);
    }

    public void logDemoVideoClick() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("demo_video_click", bundle);
    }

    public void logPhotoSaved(int mediaCount) {
        Bundle bundle = new Bundle();
        bundle.putInt("media_count", mediaCount);
        firebaseAnalytics.logEvent("photo_saved", bundle);
    }

    /**
     * The download id is stored under the url key, so it shares that parameter with the URL-based
     * events.
     */
    public void logPromoDownloadClick(String downloadId, int mediaCount) {
        Bundle bundle = new Bundle();
        bundle.putString("url", downloadId);
        bundle.putInt("media_count", mediaCount);
        firebaseAnalytics.logEvent("promo_download_click", bundle);
    }

    public void logPromoDialogShowed(String downloadId, int mediaCount) {
        Bundle bundle = new Bundle();
        bundle.putString("url", downloadId);
        bundle.putInt("media_count", mediaCount);
        firebaseAnalytics.logEvent("promo_dialog_showed", bundle);
    }

    public void logClearHistory() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("clear_history", bundle);
    }

    /**
     * Logs an arbitrary event name with no parameters, passing null instead of an empty Bundle.
     */
    public void logEvent(String tag) {
        firebaseAnalytics.logEvent(tag, null);
    }

    public void setUserProperties(int mediaCount, boolean enableAdmob) {
        // User properties take strings, so values are concatenated with empty text: a count of 12
        // becomes "12" and true becomes "true".
        firebaseAnalytics.setUserProperty("media_count", mediaCount + "");
        firebaseAnalytics.setUserProperty("enable_admob", enableAdmob + "");
    }

    /**
     * Unlike logDownloadSuccess, this sends only the failing URL, without a flag.
     */
    public void logErrorDownloadFailed(String errorUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("url", errorUrl);
        firebaseAnalytics.logEvent("error_download_failed", bundle);
    }

    public void logChangeFolder() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("change_folder", bundle);
    }
}

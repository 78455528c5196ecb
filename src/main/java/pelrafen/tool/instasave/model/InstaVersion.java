/*
 * Settings record parsed from JSON by Gson. Each annotated field takes the value of the named key,
 * and message and version take keys matching their own names. Gson writes the fields directly, so
 * the getters and setters play no part in parsing, and logic added to a setter would not run on a
 * parsed object. A key missing from the JSON leaves the Java default: false for the flags, 0 for
 * the counts and version, and null for the strings.
 */
package pelrafen.tool.instasave.model;

import com.google.gson.annotations.SerializedName;

public class InstaVersion {
    /**
     * Booleans read false when absent, so every flag in this class is off unless the JSON sets it
     * to true.
     */
    @SerializedName("default_profile_pic_crawler")
    boolean defaultProfilePicCrawler;
    @SerializedName("disable_interstitial_onstart")
    boolean disableInterstitialOnStart;
    @SerializedName("force_update")
    boolean forceUpdate;
    @SerializedName("instagram_post_prefix")
    String igPostPrefix;
    /**
     * Declared as long, so values beyond the int range parse without overflow. An absent key gives
     * 0.
     */
    @SerializedName("interstitial_frequency")
    long interstitialFrequency;
    @SerializedName("interstitial_frequency_video")
    long interstitialFrequencyVideo;
    /**
     * The field keeps its is prefix, so its accessor is isPromo and its setter is setPromo rather
     * than setIsPromo.
     */
    @SerializedName("is_promo")
    boolean isPromo;
    @SerializedName("normalize_unicode_url")
    boolean normalizeUnicodeUrl;
    @SerializedName("demo_video_url")
    String demoVideoUrl;
    /**
     * Unannotated, so the JSON key is the field name itself; renaming the field changes the key it
     * reads.
     */
    String message;
    @SerializedName("new_campaign")
    boolean newCampaign;
    @SerializedName("new_package")
    String newPackage;
    /**
     * An absent key gives 0, so code reading this value has to decide what a zero limit means.
     */
    @SerializedName("photo_number_limit")
    long photoNumberLimit;
    @SerializedName("policy_url")
    String policyURL;
    @SerializedName("should_migrate")
    boolean shouldMigrate;
    @SerializedName("should_show_rate_app")
    boolean shouldShowRateApp;
    @SerializedName("show_introduce_quicksave")
    boolean showIntroduceQuicksave;
    @SerializedName("show_love_app_toolbar")
    boolean showLoveAppToolbar;
    @SerializedName("use_server_fetch")
    boolean useServerFetch;
    /**
     * Also keyed by its own name. Because it is an int, a JSON value beyond the int range fails to
     * parse instead of being truncated.
     */
    int version;

    public String getDemoVideoUrl() {
        return this.demoVideoUrl;
    }

    public String getIgPostPrefix() {
        return this.igPostPrefix;
    }

    public long getInterstitialFrequency() {
        return this.interstitialFrequency;
    }

    public long getInterstitialFrequencyVideo() {
        return this.interstitialFrequencyVideo;
    }

    public String getMessage() {
        return this.message;
    }

    public String getNewPackage() {
        return this.newPackage;
    }

    public long getPhotoNumberLimit() {
        return this.photoNumberLimit;
    }

    public String getPolicyURL() {
        return this.policyURL;
    }

    public int getVersion() {
        return this.version;
    }

    public boolean isDefaultProfilePicCrawler() {
        return this.defaultProfilePicCrawler;
    }

    public boolean isDisableInterstitialOnStart() {
        return this.disableInterstitialOnStart;
    }

    public boolean isForceUpdate() {
        return this.forceUpdate;
    }

    public boolean isNewCampaign() {
        return this.newCampaign;
    }

    public boolean isNormalizeUnicodeUrl() {
        return this.normalizeUnicodeUrl;
    }

    public boolean isPromo() {
        return this.isPromo;
    }

    public boolean isShouldMigrate() {
        return this.shouldMigrate;
    }

    public boolean isShouldShowRateApp() {
        return this.shouldShowRateApp;
    }

    public boolean isShowIntroduceQuicksave() {
        return this.showIntroduceQuicksave;
    }

    public boolean isShowLoveAppToolbar() {
        return this.showLoveAppToolbar;
    }

    public boolean isUseServerFetch() {
        return this.useServerFetch;
    }

    public void setDefaultProfilePicCrawler(boolean defaultProfilePicCrawler) {
        this.defaultProfilePicCrawler = defaultProfilePicCrawler;
    }

    public void setDemoVideoUrl(String demoVideoUrl) {
        this.demoVideoUrl = demoVideoUrl;
    }

    public void setDisableInterstitialOnStart(boolean disableInterstitialOnStart) {
        this.disableInterstitialOnStart = disableInterstitialOnStart;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setIgPostPrefix(String igPostPrefix) {
        this.igPostPrefix = igPostPrefix;
    }

    public void setInterstitialFrequency(long interstitialFrequency) {
        this.interstitialFrequency = interstitialFrequency;
    }

    public void setInterstitialFrequencyVideo(long interstitialFrequencyVideo) {
        this.interstitialFrequencyVideo = interstitialFrequencyVideo;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNewCampaign(boolean newCampaign) {
        this.newCampaign = newCampaign;
    }

    public void setNewPackage(String newPackage) {
        this.newPackage = newPackage;
    }

    public void setNormalizeUnicodeUrl(boolean normalizeUnicodeUrl) {
        this.normalizeUnicodeUrl = normalizeUnicodeUrl;
    }

    public void setPhotoNumberLimit(long photoNumberLimit) {
        this.photoNumberLimit = photoNumberLimit;
    }

    public void setPolicyURL(String policyURL) {
        this.policyURL = policyURL;
    }

    /**
     * Writes the field isPromo. Gson ignores this method because it maps fields, not setters.
     */
    public void setPromo(boolean isPromo) {
        this.isPromo = isPromo;
    }

    public void setShouldMigrate(boolean shouldMigrate) {
        this.shouldMigrate = shouldMigrate;
    }

    public void setShouldShowRateApp(boolean shouldShowRateApp) {
        this.shouldShowRateApp = shouldShowRateApp;
    }

    public void setShowIntroduceQuicksave(boolean showIntroduceQuicksave) {
        this.showIntroduceQuicksave = showIntroduceQuicksave;
    }

    public void setShowLoveAppToolbar(boolean showLoveAppToolbar) {
        this.showLoveAppToolbar = showLoveAppToolbar;
    }

    public void setUseServerFetch(boolean useServerFetch) {
        this.useServerFetch = useServerFetch;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}

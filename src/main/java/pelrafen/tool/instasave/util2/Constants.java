/*
 * Holds app-wide settings as mutable static fields: ad switches and tuning values, preference file
 * names and keys, pieces of post links, media type labels, save-folder names and share targets.
 * AdManager reads adsEnabled, adModulus, interstitialFrequency and lastTimeShowAdKey. InstaScraper
 * tags posts with imageType or videoType and saves under appFolderPath. ShareUtils sends to
 * instagramPackage.
 */
package pelrafen.tool.instasave.util2;

public class Constants {

    // ads and feature control
    public static boolean adsEnabled = true;
    public static boolean useServerFetch = true;

    //Preferences
    public static String prefsName = "instasave_preferenece";
    public static String stringPrefsName = "instasave_string";

    //Preferences keys
    public static String campaignCancelNumberKey = "instasave_campaign_cancel_number";
    public static String removeAdsPurchasedKey = "remove_ads_purchased";
    public static String showcaseShownKey = "showcase_showed";
    public static String disableDeleteDialogKey = "disable_delete_dialog";
    public static String disableCaptionDialogKey = "disable_caption_dialog";
    public static String disableAdsDialogKey = "disable_ads_dialog";
    public static String mediaCountKey = "media_count";
    public static String useServerFetchKey = "use_server_fetch";
    public static String directoryKey = "instasave_directory";
    public static String lastPromoShowKey = "last_promo_show";
    public static String firstTimeAppOpenKey = "first_time_app_open";
    public static String lastRateAppShowKey = "last_rate_app_show";
    /**
     * Holds the same string as disableAdsDialogKey, so both names read and write one stored entry.
     */
    public static String disableAdsDialogAltKey = "disable_ads_dialog";
    public static String enableAutoSaveKey = "enable_auto_save";
    public static String showNewBrandKey = "show_new_brand";
    public static String showAndroidQKey = "show_android_q";
    /**
     * Key for the epoch-millisecond time of the last shown ad, written by AdManager.showAd and
     * read by isAdExpired.
     */
    public static String lastTimeShowAdKey = "last_time_show_ad";

    //link validation
    public static String instagramHost = "instagram.com";
    public static String igMeUrl = "ig.me/";

    //links
    public static String baseUrl = "http://backend.example";
    /**
     * Built once when the class loads, so a later assignment to baseUrl does not change it.
     */
    public static String baseApiUrl = baseUrl + "/instasave/";

    /**
     * Values stored as an InstaPhoto's type; InstaScraper compares a child post's type with
     * videoType to decide whether to read a video URL.
     */
    public static String imageType = "image";
    public static String videoType = "video";

    public static String videoFolderPath = "/QuickSave Videos/";
    public static String appFolderName = "QuickSave";
    /**
     * InstaScraper.downloadImage appends this to the external storage root when no save directory
     * is stored.
     */
    public static String appFolderPath = "/" + appFolderName + "/";

    /**
     * Passed to Intent.setPackage in ShareUtils.shareToInstagram, so that share goes to this one
     * app.
     */
    public static String instagramPackage = "com.instagram.android";

    public static String instagramHttpsUrl = "https://www.instagram.com";
    public static String instagramHttpsBaseUrl = "https://instagram.com";
    public static String instagramHttpWwwUrl = "http://www.instagram.com";
    public static String instagramHttpUrl = "http://instagram.com";
    public static String instagramDomain = "instagram.com";

    public static String backupFileName = "backup.inst";

    public static String encodedDataA = "Hsnxcn1lBG5HTpBgtFcVsWzgVuznIxT+4Jp1oisVUuuV4l4GdQsyOrxQHK8p8P3Wj4PFBY/j4s7Toea3OEEbZTRdoWJheHmOVBngJ8D56mCCbTPgHjXrWLOZ";
    public static String encodedDataB = "OJpCYWA3JkyRpcPifu0rMQ+smsG2zeRo70NMIrA0V4HPQYGCpB4WvrkdSQoGjuUhcGB0FbQsIc2jmrUwi0Mvq65Z0391ey7qpwNbpTh6u52WOzQPIP4mOUJ8805fWzTg1ytaH3/U6DtrGM85";

    public static String youtubeTutorialUrl = "https://www.youtube.com/watch?v=yE1SyuLxAdE";

    // Codes
    public static int requestCode = 1989;

    // Notification Keys
    public static String notificationKey = "notification_key";
    public static String notificationIdKey = "quicksave_ntfc_id";

    // interstitial frequency
    public static long interstitialFrequency = 5;

    // ad modulus
    public static long adModulus = 3;


    public static String instagramPostUrl = "https://www.instagram.com/p/";
    public static String creditHandle = "@saver.tool";


    public static String policyUrl = "https://hosted-backend.example/service/policy";
}

/*
 * This is the main screen. It takes a post link from the clipboard, a share intent or a text
 * field, and resolves short links. It then fetches the post's media in the background, either
 * through the server API or by scraping the page. Results go into a newest-first list that is
 * shown in a RecyclerView with swipe-to-delete and saved as JSON in shared preferences. The static
 * photos list, postAdapter, pendingFetches and versionInfo are shared by the fetch tasks, the
 * callbacks and the dialogs. onCreate must load photos before setupPostList builds the adapter
 * over them. Save, share, repost, auto-save, ads, the remove-ads purchase and remote-config update
 * dialogs all hang off the same list and preferences.
 */
package pelrafen.tool.instasave;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;

import pelrafen.tool.instasave.api.ApiClient;
import pelrafen.tool.instasave.util.Analytics;
import pelrafen.tool.instasave.util.Marker;
import pelrafen.tool.instasave.util.SharedPrefs;
import pelrafen.tool.instasave.adapter.PostAdapter;
import pelrafen.tool.instasave.billing.BillingHelper;
import pelrafen.tool.instasave.billing.Inventory;
import pelrafen.tool.instasave.billing.Purchase;
import pelrafen.tool.instasave.billing.PurchaseResult;
import pelrafen.tool.instasave.util2.AdManager;
import pelrafen.tool.instasave.util2.Constants;
import pelrafen.tool.instasave.util2.InstaScraper;
import pelrafen.tool.instasave.util2.PhotoJsonParser;
import pelrafen.tool.instasave.util2.InstaUtils;
import pelrafen.tool.instasave.util2.PhotoSaver;
import pelrafen.tool.instasave.util2.RateAppDialogs;
import pelrafen.tool.instasave.util2.ShareUtils;
import pelrafen.tool.instasave.model.InstaPhoto;
import pelrafen.tool.instasave.model.InstaPhoto2;
import pelrafen.tool.instasave.model.InstaVersion;
import pelrafen.tool.instasave.model.InstatPhotoList;
import pelrafen.tool.instasave.service.InstasaveClipboardService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends Activity {
    /**
     * Adapter over photos, created in setupPostList. Every path that adds, removes or trims
     * entries in photos notifies it afterwards, either with notifyDataSetChanged or
     * notifyItemRemoved.
     */
    static PostAdapter postAdapter;
    /**
     * Number of fetches still in flight. fetchPhotoByInput increments it, and each completion
     * decrements it. The progress bar is hidden once it drops to zero or below, and it is then
     * clamped back to zero so an extra decrement cannot leave it negative.
     */
    static int pendingFetches;
    /**
     * Post list with the newest entry at index 0. loadPhotos fills it from preferences, and it is
     * the list handed to the adapter, the swipe handler and savePhotos.
     */
    public static ArrayList<InstaPhoto> photos;
    public static ClipboardManager clipboardManager;
    /**
     * Stays null until remote config or the fallback version API succeeds. Readers such as
     * savePhotos, setupButtons and maybeShowInterstitial check it for null first.
     */
    public static InstaVersion versionInfo;
    /**
     * Built on a background thread by initBilling. onDestroy disposes of it and sets it to null.
     * onActivityResult forwards purchase results to it for request code 10001.
     */
    public static BillingHelper billingHelper;

    @BindView(R.id.adView)
    AdView mAdView;

    @BindView(R.id.main_listview)
    RecyclerView mainListview;

    @BindView(R.id.top_fetch_btn)
    TextView topFetchBtn;

    @BindView(R.id.top_fetch_layout)
    LinearLayout android10TopFetchLayout;

    @BindView(R.id.url_editText)
    EditText urlEdittext;

    @BindView(R.id.download_progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.switch_service)
    SwitchCompat switchService;

    @BindView(R.id.open_instagram_btn)
    TextView openIGBtn;

    @BindView(R.id.open_guideline_btn)
    TextView openGuidelineBtn;

    @BindView(R.id.open_instagram_icon_btn)
    ImageView openIGIconBtn;

    @BindView(R.id.guideline_layout)
    LinearLayout guidelineLayout;

    @BindView(R.id.switch_service_layout)
    LinearLayout startServiceLayout;

    @BindView(R.id.open_instagram_toolbar_btn)
    ImageView openInstaToolbarBtn;

    @BindView(R.id.instruction_btn)
    ImageView instructionBtn;

    @BindView(R.id.love_toolbar_btn)
    ImageView loveToolbarBtn;

    /**
     * Price text of the remove-ads item, filled by the inventory query. While it is empty,
     * showRemoveAdsDialog hides the price line.
     */
    public static String removeAdsPrice;

    /**
     * First piece of the public key that initBilling concatenates before passing it to
     * BillingHelper.
     */
    private String licenseKey = "YOUR_LICENSE_KEY_PART";
    /**
     * Only the eight characters at indices 1 through 8 are used, reversed, as the last piece of
     * the key, so the string must be at least nine characters long.
     */
    private String keySuffix = "0BAQADIwZ0z";

    /**
     * Last clipboard text that was handled. Both the clipboard listener and checkClipboard compare
     * against it, so the same link copied once is not fetched twice. It starts empty, so the first
     * link seen always passes.
     */
    String lastClipboardText = "";
    /**
     * Kept so onDestroy can unregister it. It is only assigned below Android 10, so it stays null
     * there and the removal is skipped.
     */
    ClipboardManager.OnPrimaryClipChangedListener clipboardListener;
    Gson gson;
    Handler handler = new Handler();

    /**
     * Assigned inside the delayed runnable of fetchRemoteConfig, so it is null for roughly the
     * first second after launch.
     */
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Setup order matters here. Views are bound before anything touches them, ads are initialised
     * from the stored purchase flag, and the cached list is loaded before the adapter is built on
     * it. After that, a share intent or the clipboard may trigger a first fetch, and billing,
     * remote config and the interstitial checks start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        // Must follow setContentView; until bind runs, every @BindView field is null.
        ButterKnife.bind(this);

        // register EventBus
        EventBus.getDefault().register(this);

        // init ads here
        SharedPreferences prefs = getSharedPreferences(Constants.prefsName,
                Context.MODE_PRIVATE);
        // A missing purchase flag reads as false, so ads start enabled on a fresh install. initAds
        // reads this value on the next line, and the billing query may flip it later.
        Constants.adsEnabled = !prefs.getBoolean(Constants.removeAdsPurchasedKey, false);
        initAds();

        // The counter is static and outlives the activity, so it is reset in case an earlier
        // instance left fetches counted.
        pendingFetches = 0;
        progressBar.setVisibility(View.GONE);

        // Stored statically and read later by checkClipboard and the listener.
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        //use clipboard change listener if current SDK without Android 10
        if(!InstaUtils.isAndroidQ()) {
            // Below Android 10 every clipboard change is watched directly. On Android 10 and
            // later, only the focused app may read the clipboard, so onWindowFocusChanged calls
            // checkClipboard instead.
            clipboardManager.addPrimaryClipChangedListener(clipboardListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                public void onPrimaryClipChanged() {
                    try {
                        // Returns quietly for an empty clip, a clip without a first item, or a
                        // first item without text, such as a copied image.
                        if (clipboardManager.getPrimaryClip() == null
                                || clipboardManager.getPrimaryClip().getItemAt(0) == null
                                || clipboardManager.getPrimaryClip().getItemAt(0).getText() == null) {
                            return;
                        }

                        String clipboardText = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                        // The same text is handled at most once in a row. Copying the same link
                        // twice fetches it only the first time.
                        if (lastClipboardText.equals(clipboardText)) {
                            return;
                        }

                        // Recorded before the link test, so non-matching text also becomes the
                        // last seen value.
                        lastClipboardText = clipboardText;

                        // check if clipboard content is a supported url
                        if (InstaUtils.isInstagramUrl(clipboardText)) {
                            // resolveAndFetch accepts both short links that need a redirect lookup
                            // and full post links.
                            resolveAndFetch(clipboardText);
                        }

                    } catch (Exception e) {
                    }
                }
            });
        }

        // Create json parser
        gson = new Gson();

        // store first time app was opened
        storeFirstLaunchTime();

        // load from temporary cache
        loadPhotos();

        // Sends the saved-media counter and the current ads state as user properties. Both values
        // are read after the purchase flag above, so they match what initAds used.
        Analytics.getInstance(this).setUserProperties(SharedPrefs.getCounter(this), Constants.adsEnabled);

        //setup fetching input
        initFetchInput();

        // setup navigation buttons
        setupButtons();

        // create a LinearLayoutManager
        mainListview.setLayoutManager(new LinearLayoutManager(this));

        // If we know ahead of time that changes to the contents of the
        // adapter will not change the size/structure of the RecyclerView, we can improve
        // performance by hinting RecyclerView of this fact.
        mainListview.setHasFixedSize(true);

        // Has to run after loadPhotos, because the adapter is built from the photos list that
        // loadPhotos fills.
        setupPostList();

        // auto-show showcase guide
        setupInstructions();

        // check share intent first
        Intent intent = getIntent();
        // A share intent with text is handled only on a fresh start, not on recreation. The flag
        // stops onWindowFocusChanged from also fetching the clipboard for the same launch.
        if (savedInstanceState == null && intent != null && intent.getAction() != null
                && intent.getAction().equals(Intent.ACTION_SEND)
                && intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            //from share intent
            String sharedUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
            // Set before the fetch starts, so the focus callback skips its own clipboard read for
            // this launch.
            launchedFromShare = true;
            resolveAndFetch(sharedUrl);
        } else {
            // if no share intent, check clipboard
            checkClipboard();
        }

        // Billing setup and its inventory queries start on a separate thread, so onCreate does not
        // wait for them. Their listeners update removeAdsPrice, adsEnabled and the banner when
        // they finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initBilling();
            }
        }).start();
        // init in-app purchase details to show later

        // fetch app version if any
        fetchRemoteConfig();

        // show interstitial if started from the notification
        maybeShowInterstitial();

        // check if need to show app rating
        RateAppDialogs.maybeShowRateApp(this, versionInfo);

        // Asks AdManager to request an ad now, so it is ready before showAdIfAllowed or
        // showFirstAdIfAllowed is called.
        AdManager.getInstance(getApplicationContext()).requestAd();
    }

    /**
     * On Android 10 and later, the manual input field replaces clipboard watching: the button
     * validates and fetches the typed link, and a text watcher fetches as soon as the field holds
     * a link. The service switch layout is hidden only in that branch, while the top fetch layout
     * is set to GONE in both branches.
     */
    private void initFetchInput() {
        if(InstaUtils.isAndroidQ()) {
            //clipboard detection will be off on Android 10
            //show fetching input instead
            topFetchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field as typed, without trimming. A link with surrounding spaces
                    // can therefore fail the check here, although the text watcher below trims
                    // before testing.
                    String url = urlEdittext.getText().toString();
                    // Both the failed link test and the too-short id show the same wrong-format
                    // snackbar.
                    if(InstaUtils.isInstagramUrl(url)) {
                        String photoId = InstaUtils.extractPhotoId(url);
                        // Photo ids of length 0 or 1 are rejected as malformed, as well as input
                        // that fails isInstagramUrl.
                        if(photoId != null && photoId.length() > 1) {
                            resolveAndFetch(url);
                        } else {
                            showSnackbar(R.string.txt_wrong_format);
                        }
                    } else {
                        showSnackbar(R.string.txt_wrong_format);
                    }
                }
            });

            // hide the top fetch and service layouts
            android10TopFetchLayout.setVisibility(View.GONE);
            startServiceLayout.setVisibility(View.GONE);

            // when URL goes into the text field, auto fetch it
            urlEdittext.addTextChangedListener(new TextWatcher() {

                // Runs after every edit. Each edit that leaves an Instagram link in the field
                // starts a new fetch, so typing extra characters after a pasted link can fetch
                // again.
                public void afterTextChanged(Editable s) {
                    String inputUrl = urlEdittext.getText().toString();
                    if(!TextUtils.isEmpty(inputUrl)) {
                        String url = inputUrl.trim();
                        //now fetch it
                        if(InstaUtils.isInstagramUrl(url)) {
                            resolveAndFetch(url);
                        }
                    }

                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });
        } else {
            android10TopFetchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the remove-ads dialog at random, only once at least six media have been counted and
     * ads are still enabled.
     */
    private void maybeShowPremiumDialog() {
        int mediaCount = SharedPrefs.getCounter(this);
        if(mediaCount >= 6 && Constants.adsEnabled) {
            // nextInt can return negative values, and Java's remainder keeps the sign, but a
            // multiple of 8 still gives 0. For example, 40 and -16 both pass, while 41 gives 1 and
            // does not. That is roughly a one-in-eight chance.
            int randomCounter = new Random().nextInt();
            if(randomCounter % 8 == 0) {
                showRemoveAdsDialog();
            }
        }
    }

    /**
     * Builds the public key from four pieces: licenseKey, two constants, and a reversed slice of
     * keySuffix. The key is passed to BillingHelper before setup starts.
     */
    private void initBilling() {
        // setup In-App Purchase
        String mSuffix2 = keySuffix.substring(1, 9);
        // For an input such as "abcdefghij", substring(1, 9) gives "bcdefghi", and reversing it
        // gives "ihgfedcb".
        mSuffix2 = new StringBuilder(mSuffix2).reverse().toString();

        String base64EncodedPublicKey = licenseKey + Constants.encodedDataA
                + Constants.encodedDataB
                + mSuffix2;
        billingHelper = new BillingHelper(this,
                base64EncodedPublicKey);
        // The setup result is delivered to the listener registered just below.
        billingHelper.startSetup(true);
        billingHelper
                .setSetupListener(new BillingHelper.SetupListener() {
                    @Override
                    public void onSetupFinished(PurchaseResult result) {
                        // On a finished setup, the purchase query runs first. Its listener then
                        // queries the price of the remove-ads item, so the two queries never
                        // overlap.
                        result.checkSuccess();

                        // query Skus
                        BillingHelper.QueryListener queryRemoveAdsListener = new BillingHelper.QueryListener() {
                            @Override
                            public void onQueryFinished(PurchaseResult result, Inventory i) {
                                // On a failed price query, removeAdsPrice keeps its old value, and
                                // the dialog omits the price line while that value is empty.
                                if (result.isFailure()) {
                                    return;
                                }

                                // query the price of the remove-ads item
                                if (i.getSkuDetails("instasave_remove_ads") != null) {
                                    removeAdsPrice = i.getSkuDetails(
                                            "instasave_remove_ads").getPrice();
                                }
                            }
                        };

                        BillingHelper.QueryListener queryPurchaseListener = new BillingHelper.QueryListener() {
                            @Override
                            public void onQueryFinished(PurchaseResult result, Inventory i) {
                                // On a successful purchase query, the stored flag and the
                                // in-memory ads switch both follow the actual ownership of the
                                // remove-ads item. A refund or a fresh device therefore brings
                                // them back in line on the next launch.
                                if (!result.isFailure()) {

                                    // does the user have the premium upgrade?
                                    boolean upgradePurchased = i.hasPurchase("instasave_remove_ads");
                                    SharedPrefs.putBoolean(MainActivity.this, Constants.removeAdsPurchasedKey, upgradePurchased);
                                    Constants.adsEnabled = !upgradePurchased;

                                    // hide ads if the user purchased it
                                    if (upgradePurchased) {
                                        // Only hides the banner. A banner already loaded in
                                        // initAds stops showing at this point.
                                        mAdView.setVisibility(View.GONE);
                                    }
                                }

                                // check if need to show the premium dialog
                                maybeShowPremiumDialog();

                                // The price query starts only after the purchase check, and the
                                // premium dialog check above runs before it completes. A dialog
                                // shown in that window may therefore lack the price line.
                                List<String> skus = new ArrayList<>();
                                skus.add("instasave_remove_ads");
                                try {
                                    billingHelper.queryInventoryAsync(
                                            true, skus, null, queryRemoveAdsListener);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        };

                        // Exceptions thrown while starting either query are only printed, so a
                        // billing failure leaves ads enabled as read from preferences.
                        try {
                            billingHelper.queryInventory(queryPurchaseListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * True while a fetch started from a share intent is pending. It stops onWindowFocusChanged
     * from reading the clipboard, and it is cleared in onResume for non-share intents and when
     * FetchPostTask finishes.
     */
    boolean launchedFromShare = false;

    /**
     * Initialises the Mobile Ads SDK with the app id. The banner loads a request only while
     * adsEnabled is true and is hidden otherwise.
     */
    private void initAds() {

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));

        // Clears any listener on the banner.
        mAdView.setAdListener(null);

        if (!Constants.adsEnabled) {
            mAdView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Always starts from a fresh empty list, so a parse error still leaves a usable list. The
     * guideline layout is shown when nothing was restored, whether the stored JSON is missing,
     * empty or unreadable.
     */
    private void loadPhotos() {
        photos = new ArrayList<>();

        SharedPreferences prefs = getSharedPreferences(Constants.prefsName,
                Context.MODE_PRIVATE);
        String json = prefs.getString(Constants.stringPrefsName, "");

        try {
            InputStream stream = new ByteArrayInputStream(json.getBytes(Charset
                    .defaultCharset()));
            // A null result is treated like an empty list.
            List<InstaPhoto> temp = PhotoJsonParser.parse(stream);

            if (temp != null) {
                photos.addAll(temp);
            }

            // if photo size is 0 then display Guide message
            if (photos.size() == 0) {
                guidelineLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Any exception in reading or parsing is swallowed here, and the screen shows the
            // guide instead of restored posts.
            guidelineLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the first interstitial only when the launch intent carries the notification extra
     * equal to Constants.requestCode. getInt returns 0 for a missing key. versionInfo is usually
     * still null on a cold start, because the remote config fetch runs one second later, and a
     * null value allows the ad.
     */
    private void maybeShowInterstitial() {
        if(getIntent().getExtras() != null) {
            int startFrom = getIntent().getExtras().getInt(Constants.notificationKey);
            if(startFrom == Constants.requestCode) {
                if (versionInfo == null || !versionInfo.isDisableInterstitialOnStart()) {
                    AdManager.getInstance(getApplicationContext()).showFirstAdIfAllowed();
                }
            }
        }
    }

    /**
     * Launches the purchase flow with request code 10001, which onActivityResult hands back to
     * billingHelper. A successful purchase stores the ad-free flag, turns auto-save on and
     * disables ads in memory.
     */
    private void purchaseRemoveAds() {
        BillingHelper.PurchaseListener mPurchaseStateChangeListener =
                new BillingHelper.PurchaseListener() {
                    @Override
                    public void onPurchaseFinished(PurchaseResult result, Purchase info) {
                        // info is only read when the result is not a failure.
                        if (result.isFailure()) {
                            showSnackbar(R.string.txt_setting_remove_ads_failed);
                            return;
                        } else if (info.getSku().equals("instasave_remove_ads")) {

                            //save preferences
                            SharedPrefs.putBoolean(MainActivity.this, Constants.removeAdsPurchasedKey, true);
                            SharedPrefs.putBoolean(MainActivity.this, Constants.enableAutoSaveKey, true);
                            Constants.adsEnabled = false;
                        }
                    }
                };

        try {
            // The device's ANDROID_ID is passed as the last argument of launchPurchaseFlow.
            String androidId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            billingHelper.launchPurchaseFlow(this,
                    "instasave_remove_ads", 10001,
                    mPurchaseStateChangeListener, androidId);
        } catch (Exception e) {
            // handle error here
            e.printStackTrace();
            // Any exception while launching the flow, including a billingHelper that is still
            // null, ends with the same failure snackbar as a failed purchase.
            showSnackbar(R.string.txt_setting_remove_ads_failed);
        }
    }

    /**
     * Runs from onResume so the switch matches the real service state after the service was
     * stopped elsewhere, for example from its notification. Exceptions from the running check are
     * ignored.
     */
    private void updateServiceSwitch() {
        try {
            boolean isStarted =
                    InstaUtils.isServiceRunning(this, InstasaveClipboardService.class);
            // check if service is running, change the switch state
            switchService.setChecked(isStarted);
        } catch (Exception e) {
        }

    }

    private void setupButtons() {

        // open Instagram buttons
        openIGBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // launchApp returns false when the app cannot be started. In that case a snackbar
                // explains why and the store page for the package opens instead.
                if (!InstaUtils.launchApp(getApplicationContext(), Constants.instagramPackage)) {
                    // fallback
                    showSnackbar(R.string.txt_can_not_open_ig);
                    RateAppDialogs.openStoreUrl(MainActivity.this, Constants.instagramPackage);
                } else {
                    Analytics.getInstance(MainActivity.this).logEvent("instagram_start_click");
                }
            }
        });

        openIGIconBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reuses the text button's handler, so launching and the store fallback behave the
                // same as the text button.
                openIGBtn.performClick();
                Analytics.getInstance(MainActivity.this).logEvent("instagram_start_click");
            }
        });

        // Setting "How to Guideline" button
        openGuidelineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the showcase guide and logs that it was shown.
                Intent myIntent = new Intent(MainActivity.this,
                        ShowcaseActivity.class);
                startActivity(myIntent);
                Analytics.getInstance(MainActivity.this).logGuidelineShowed();
            }
        });

        openInstaToolbarBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toolbar button logs its click whether or not the launch succeeded.
                if (!InstaUtils.launchApp(getApplicationContext(), Constants.instagramPackage)) {
                    // fallback
                    showSnackbar(R.string.txt_can_not_open_ig);
                    RateAppDialogs.openStoreUrl(MainActivity.this, Constants.instagramPackage);
                }
                Analytics.getInstance(MainActivity.this).logInstagramToolbarClick();
            }
        });

        // The love button needs both the remote flag and at least six saved media. versionInfo is
        // usually still null at this point, so handleVersion repeats the same check once the
        // config arrives.
        if (versionInfo != null && versionInfo.isShowLoveAppToolbar() &&
                SharedPrefs.getCounter(this) >= 6) {
            loveToolbarBtn.setVisibility(View.VISIBLE);
        }

        loveToolbarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance(MainActivity.this).logEvent("rate_app_toolbar_click");
                RateAppDialogs.openOwnAppStore(MainActivity.this);
            }
        });

        // check if service is running, change the switch state
        boolean isStarted =
                InstaUtils.isServiceRunning(this, InstasaveClipboardService.class);
        switchService.setChecked(isStarted);
        // toggleClipboardService sets the switch state itself. The icon tint is chosen from that
        // new state: a filter of 0 removes the tint, and checked applies the primary colour.
        switchService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle the service
                toggleClipboardService();
                if(!switchService.isChecked()) {
                    openIGIconBtn.setColorFilter(0);
                } else {
                    openIGIconBtn.setColorFilter(ContextCompat.getColor(
                            MainActivity.this, R.color.colorPrimary));

                }
            }
        });
    }

    /**
     * Skipped when the user ticked "don't show again". The isFinishing check matters because this
     * can be reached from a billing callback after the activity has begun closing, and showing a
     * dialog then can throw.
     */
    private void showRemoveAdsDialog() {
        boolean shouldShow = !SharedPrefs.getBoolean(this, Constants.disableAdsDialogKey);
        if(shouldShow && !isFinishing()) {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the custom layout supply its own shape.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.dialog_main_remove_ads);
            TextView subText = dialog.findViewById(R.id.unlock_premium_sub_message);

            // set Sub text
            if (TextUtils.isEmpty(removeAdsPrice)) {
                subText.setVisibility(View.GONE);
            } else {
                subText.setText(getString(
                        R.string.txt_premium_dialog_button_sub_message, removeAdsPrice));
            }

            // set on click listener
            LinearLayout unlockPremiumLayout = dialog.findViewById(R.id.unlock_premium_btn);
            // Tapping the unlock area starts the purchase flow, and the dialog stays open behind
            // the purchase screen.
            unlockPremiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    purchaseRemoveAds();
                    Analytics.getInstance(MainActivity.this).logUnlockProClick();
                }
            });

            // set on don't show again
            CheckBox dontShowAgain = dialog.findViewById(R.id.checkbox);
            // Each toggle writes the preference at once, so unticking before closing the dialog
            // re-enables it.
            dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPrefs.putBoolean(MainActivity.this, Constants.disableAdsDialogKey,
                            isChecked);
                }
            });

            dialog.show();
            Analytics.getInstance(this).logEvent("premium_dialog_show");
        }
    }

    /**
     * Fetches remote config one second after the call, on the main thread's looper, and copies
     * every key into a new InstaVersion. Missing keys read as the library defaults of 0, empty
     * string or false. On success the values also go to Constants and handleVersion. A failed
     * fetch, or any exception while applying it, falls back to the version API in fetchVersion.
     */
    public void fetchRemoteConfig() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setDeveloperModeEnabled(false).build();
                remoteConfig = FirebaseRemoteConfig.getInstance();
                remoteConfig.setConfigSettings(configSettings);
                // 1800 is the cache expiry in seconds, so within 30 minutes of a successful fetch
                // the cached values are returned without a network call.
                remoteConfig.fetch(1800)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    try {
                                        // Values from the fetch become readable through the
                                        // getters only after activation, which is why it runs
                                        // before any getter.
                                        remoteConfig.activateFetched();

                                        long version = remoteConfig.getLong("version");
                                        String message = remoteConfig.getString("message");
                                        String newPackage = remoteConfig.getString("new_package");
                                        boolean forceUpdate = remoteConfig.getBoolean("force_update");
                                        boolean newCampaign = remoteConfig.getBoolean("new_campaign");
                                        boolean isPromo = remoteConfig.getBoolean("is_promo");
                                        boolean shouldMigrate = remoteConfig.getBoolean("should_migrate");
                                        boolean useServerFetch = remoteConfig.getBoolean("use_server_fetch");
                                        String demoVideoUrl = remoteConfig.getString("demo_video_url");
                                        boolean disableInterstitialOnStart = remoteConfig.getBoolean("disable_interstitial_onstart");
                                        boolean shouldShowRateApp = remoteConfig.getBoolean("should_show_rate_app");
                                        boolean showLoveAppToolbar = remoteConfig.getBoolean("show_love_app_toolbar");
                                        long interstitialFrequency = remoteConfig.getLong("interstitial_frequency");
                                        long interstitialFrequencyVideo = remoteConfig.getLong("interstitial_frequency_video");
                                        String instagramPostPrefix = remoteConfig.getString("instagram_post_prefix");
                                        boolean defaultProfilePicCrawler = remoteConfig.getBoolean("default_profile_pic_crawler");
                                        boolean showIntroduceQuicksave = remoteConfig.getBoolean("show_introduce_quicksave");
                                        long photoNumberLimit = remoteConfig.getLong("photo_number_limit");
                                        String policyUrl = remoteConfig.getString("policy_url");
                                        boolean normalizeUnicodeUrl = remoteConfig.getBoolean("normalize_unicode_url");

                                        versionInfo = new InstaVersion();
                                        versionInfo.setMessage(message);
                                        // The version key is read as a long and narrowed to int
                                        // for comparison with the installed versionCode.
                                        versionInfo.setVersion((int) version);
                                        versionInfo.setNewCampaign(newCampaign);
                                        versionInfo.setNewPackage(newPackage);
                                        versionInfo.setForceUpdate(forceUpdate);
                                        versionInfo.setPromo(isPromo);
                                        versionInfo.setShouldMigrate(shouldMigrate);
                                        versionInfo.setUseServerFetch(useServerFetch);
                                        versionInfo.setDemoVideoUrl(demoVideoUrl);
                                        versionInfo.setDisableInterstitialOnStart(disableInterstitialOnStart);
                                        versionInfo.setInterstitialFrequency(interstitialFrequency);
                                        versionInfo.setInterstitialFrequencyVideo(interstitialFrequencyVideo);
                                        versionInfo.setIgPostPrefix(instagramPostPrefix);
                                        versionInfo.setShouldShowRateApp(shouldShowRateApp);
                                        versionInfo.setShowLoveAppToolbar(showLoveAppToolbar);
                                        versionInfo.setDefaultProfilePicCrawler(defaultProfilePicCrawler);
                                        versionInfo.setShowIntroduceQuicksave(showIntroduceQuicksave);
                                        versionInfo.setPhotoNumberLimit(photoNumberLimit);
                                        versionInfo.setPolicyURL(policyUrl);
                                        versionInfo.setNormalizeUnicodeUrl(normalizeUnicodeUrl);

                                        // Copied into global constants so that code outside this
                                        // class reads the new frequencies without needing
                                        // versionInfo.
                                        Constants.interstitialFrequency = interstitialFrequency;
                                        Constants.adModulus = interstitialFrequencyVideo;
                                        // An empty prefix, which is also what a missing key
                                        // returns, keeps the default post URL. openInstagram
                                        // appends a post or album id to whichever prefix is set.
                                        if(TextUtils.isEmpty(instagramPostPrefix)) {
                                            Constants.instagramPostUrl = "https://www.instagram.com/p/";
                                        } else {
                                            Constants.instagramPostUrl = instagramPostPrefix;
                                        }

                                        // handle version info after fetching it
                                        handleVersion(versionInfo);
                                    } catch (Exception ex) {
                                        fetchVersion();
                                        ex.printStackTrace();
                                    }
                                } else {
                                    fetchVersion();
                                }
                            }
                        });
            }
        }, 1000);
    }

    /**
     * Trims the list to the remote photo limit and stores it as JSON under
     * Constants.stringPrefsName. The limit is 0 while versionInfo is null. Any exception is only
     * printed, so a failed save leaves the previous stored JSON in place.
     */
    public void savePhotos() {
        try {
            // wrap the list for serialization
            InstatPhotoList instatPhotos = new InstatPhotoList();
            // The wrapper holds a reference to the same list, so trimList removes entries from
            // photos itself. That is why the adapter is notified when it reports a change.
            instatPhotos.list = photos;

            if(photos != null) {
                //trim list to certain size
                long limit = 0;
                if(versionInfo != null) {
                    limit = versionInfo.getPhotoNumberLimit();
                }
                boolean mutated = InstaUtils.trimList(instatPhotos.list, limit);
                if(mutated) {
                    postAdapter.notifyDataSetChanged();
                }

                // save to persistent storage
                SharedPrefs.putString(this, Constants.stringPrefsName, gson.toJson(instatPhotos));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves the list before the activity goes away. It also releases the banner and the billing
     * helper and unregisters EventBus, pairing the register call in onCreate. The clipboard
     * listener is removed only if it was registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // save the list
        savePhotos();
        mAdView.destroy();

        try {
            // The helper is nulled even when dispose throws partway, so later code sees no helper
            // rather than a half-disposed one.
            if (billingHelper != null) {
                billingHelper.dispose();
            }
            billingHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // unregister EventBus
        EventBus.getDefault().unregister(this);
        if (clipboardListener != null) {
            clipboardManager.removePrimaryClipChangedListener(clipboardListener);
        }
    }

    // write the list to a backup file for migration
    public void saveMigrationList() {
        //check if we have any photo
        if(photos.size() == 0) {
            return;
        }

        InstatPhotoList instatPhotos = new InstatPhotoList();
        instatPhotos.list = photos;

        String json = gson.toJson(instatPhotos);

        //write to file
        InstaUtils.writeTextFile(Constants.backupFileName, json);
    }

    /**
     * A Marker event empties the list and shows the guide again. The stored JSON is not touched
     * here, so the cleared state is persisted on the next savePhotos, at the latest in onDestroy.
     */
    @Subscribe
    public void onEvent(Marker marker){
        photos.clear();
        if(postAdapter != null) {
            postAdapter.notifyDataSetChanged();
        }
        guidelineLayout.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onPause() {
        // The banner is paused before the activity's own pause.
        mAdView.pause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Request code 0 is the one used by requestStoragePermission. An empty result array means
        // the request was cancelled, and it is reported as declined.
        if (requestCode == 0) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showSnackbar(R.string.txt_request_permission_granted);
            } else {
                showSnackbar(R.string.txt_request_permission_declined);
            }
        }
    }


    /**
     * Resumes the banner and resyncs the service switch. launchedFromShare is cleared unless this
     * activity's intent is still a share, so later focus changes may read the clipboard again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();

        // restore toggle button status
        updateServiceSwitch();

        if (getIntent() == null || getIntent().getAction() == null
                || !getIntent().getAction().equals(Intent.ACTION_SEND)) {
            launchedFromShare = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus never triggers a read. Only gaining it does.
        if (!hasFocus) {
            return;
        }

        // check clipboard when the window gains focus
        if(InstaUtils.isAndroidQ() && !launchedFromShare) {
            checkClipboard();
        }
    }

    /**
     * Fallback source of version info when remote config fails. A successful response replaces
     * versionInfo and is handled like a config result. Failures and exceptions from handleVersion
     * are ignored.
     */
    public void fetchVersion() {
        ApiClient.getApi().getVersion(new Callback<InstaVersion>() {
            @Override
            public void success(InstaVersion instaVersion,
                                Response response) {
                try {
                    versionInfo = instaVersion;
                    handleVersion(instaVersion);
                } catch (Exception e) {
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }


    /**
     * Reads the first clip item through coerceToText, so non-text items such as URIs are turned
     * into text first. It fetches only when that text is an Instagram link that differs from
     * lastClipboardText.
     */
    public void checkClipboard() {
        // check if clipboard content is a supported url
        if (clipboardManager != null && clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClip() != null
                && clipboardManager.getPrimaryClip().getItemAt(0) != null
                && clipboardManager.getPrimaryClip().getItemAt(0).coerceToText(this) != null) {
            String clipboardText = clipboardManager.getPrimaryClip().getItemAt(0).coerceToText(this).toString();
            if (InstaUtils.isInstagramUrl(clipboardText) && !lastClipboardText.equals(clipboardText)) {
                // Recorded before fetching, so the next focus change with the same clipboard does
                // not fetch it again.
                lastClipboardText = clipboardText;
                resolveAndFetch(clipboardText);
            }
        }
    }

    /**
     * Opens the player screen with the given URL as data, plus a content_type extra of 3.
     */
    public void playVideo(String videoUrl) {
        startActivity(new Intent(this, PlayerActivity.class)
                .setData(Uri.parse(videoUrl))
                .putExtra("content_type", 3));
    }

    /**
     * Share and repost first try the first interstitial. The real action runs only when no ad was
     * shown, so that tap does nothing else.
     */
    public void onShareClicked(InstaPhoto photo, PostAdapter.ViewHolder holder) {
        boolean shown = AdManager.getInstance(getApplicationContext()).showFirstAdIfAllowed();
        if(!shown) {
            shareItem(photo, holder);
        }
    }

    /**
     * Scrapes one post off the main thread and merges the result into photos on the main thread.
     * An album adds each child as its own row, and a single post replaces any existing row for the
     * same file or id. Either way the list is saved, the guide hidden and auto-save triggered.
     */
    public class FetchPostTask extends AsyncTask<Void, Void, Void> {
        InstaPhoto fetchedPhoto;
        String postUrl;
        String albumId;
        String caption;

        public FetchPostTask(String postUrl) {
            this.postUrl = postUrl;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // now scrape photo
            fetchedPhoto = InstaScraper.scrapePhoto(postUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // decrease pending counter
            pendingFetches--;
            // The bar hides only when no other fetch is still running, so overlapping fetches keep
            // it visible until the last one ends.
            if(pendingFetches <= 0) {
                progressBar.setVisibility(View.GONE);
                pendingFetches = 0;
            }

            if (fetchedPhoto != null) {
                // check if it's an album(post with multiple photos)
                if(fetchedPhoto.getPosts() != null && fetchedPhoto.getPosts().size() > 0) {
                    // add all of them to our list
                    for(int i = fetchedPhoto.getPosts().size() - 1; i >= 0; i--) {
                        InstaPhoto photo = fetchedPhoto.getPosts().get(i);

                        // grab author and caption for the post
                        photo.setAuthorName(fetchedPhoto.getAuthorName());
                        photo.setCaption(fetchedPhoto.getCaption());
                        photo.setAlbumId(fetchedPhoto.getPhotoId());
                        photo.setProfilePhoto(fetchedPhoto.getProfilePhoto());

                        // check if we already has it inside the list
                        for (int j = photos.size() - 1; j >= 0; j--) {
                            if (InstaUtils.isSameFileName(photos.get(j).getUrl(), photo.getUrl())
                                    || photos.get(j).getPhotoId().equals(photo.getPhotoId())) {
                                photos.remove(j);
                                break;
                            }
                        }

                        // add to the top of the list
                        photos.add(0, photo);
                        // The adapter is notified and the full list saved once per child. A
                        // three-photo album therefore writes preferences three times.
                        postAdapter.notifyDataSetChanged();

                        // save into preferences
                        savePhotos();

                        // hide grid home screen and show listview
                        guidelineLayout.setVisibility(View.GONE);

                        // increase media counter
                        SharedPrefs.addCounter(MainActivity.this, 1);

                        // auto-save if enabled
                        autoSave(photo);
                    }

                    // analytics
                    Analytics.getInstance(MainActivity.this).logEvent("album_download");
                } else if (photos != null) {
                    // set photoId for later uses
                    fetchedPhoto.setPhotoId(InstaUtils.extractPhotoId(postUrl));
                    // check if we already has it inside the list
                    for (int i = photos.size() - 1; i >= 0; i--) {
                        if (InstaUtils.isSameFileName(photos.get(i).getUrl(), fetchedPhoto.getUrl())
                                || photos.get(i).getPhotoId().equals(fetchedPhoto.getPhotoId())) {
                            // try to use the exist profile photo if we can't find it
                            if(fetchedPhoto.getProfilePhoto() == null || fetchedPhoto.getProfilePhoto().isEmpty()) {
                                fetchedPhoto.setProfilePhoto(photos.get(i).getProfilePhoto());
                            }
                            photos.remove(i);
                            break;
                        }
                    }

                    // albumId and caption override the scraped values only when they are
                    // non-empty.
                    if (!TextUtils.isEmpty(albumId)) {
                        fetchedPhoto.setAlbumId(albumId);
                    }
                    if (!TextUtils.isEmpty(caption)) {
                        fetchedPhoto.setCaption(caption);
                    }

                    // add to the top of the list
                    photos.add(0, fetchedPhoto);
                    postAdapter.notifyDataSetChanged();

                    // save into preferences
                    savePhotos();


                    // hide grid home screen and show listview
                    guidelineLayout.setVisibility(View.GONE);

                    // auto-save if enabled
                    autoSave(fetchedPhoto);

                    // increase media counter; an album counts each child above
                    SharedPrefs.addCounter(MainActivity.this, 1);
                }


                // analytics
                Analytics.getInstance(MainActivity.this).logDownloadSuccess(postUrl, true);
            } else {
                // Reached when scraping returned nothing. The progress counter was still
                // decremented above, so the bar stays correct.
                showSnackbar(R.string.txt_save_photo_failed);
                Analytics.getInstance(MainActivity.this).logErrorDownloadFailed(postUrl);
            }

            //reset share states
            launchedFromShare = false;
            super.onPostExecute(result);
        }
    }

    /**
     * Normalises the input to a post URL and counts the fetch as pending. It then uses the server
     * API when the stored feature flag is on, and the page scraper otherwise. A server failure
     * hands over to FetchPostTask, which does the pending-count decrement for that fetch, so each
     * fetch decrements once.
     */
    public void fetchPhotoByInput(final String input) {
        // Returns an empty string when none of the known prefixes appears in the input.
        final String postUrl = extractPostUrl(input);
        //show progress bar
        pendingFetches++;
        progressBar.setVisibility(View.VISIBLE);

        // The flag comes from preferences, not from Constants, so the choice made in handleVersion
        // applies across restarts.
        boolean useServerFetch = SharedPrefs.getUseServerFetch(this);
        if (useServerFetch) {
            ApiClient.getApi().fetchMediaInfo(InstaUtils.extractPhotoId(postUrl), new Callback<InstaPhoto2>() {
                @Override
                public void success(InstaPhoto2 fetchedPhoto, Response response) {
                    // The server response does not supply the id used for duplicate matching, so
                    // it is taken from the URL.
                    fetchedPhoto.setPhotoId(InstaUtils.extractPhotoId(postUrl));
                    // decrease pending counter
                    pendingFetches--;
                    if(pendingFetches <= 0) {
                        progressBar.setVisibility(View.GONE);
                        pendingFetches = 0;
                    }

                    if (photos != null) {
                        // remove any entries of it already inside the list
                        for (int i = photos.size() - 1; i >= 0; i--) {
                            if (InstaUtils.isSameFileName(photos.get(i).getUrl(), fetchedPhoto.getUrl())
                                    || photos.get(i).getPhotoId().equals(fetchedPhoto.getPhotoId())) {
                                // try to use the exist profile photo if we can't find it
                                if(fetchedPhoto.getProfilePhoto() == null || fetchedPhoto.getProfilePhoto().isEmpty()) {
                                    fetchedPhoto.setProfilePhoto(photos.get(i).getProfilePhoto());
                                }
                                photos.remove(i);
                            }
                        }

                        // convert to InstaPhoto
                        InstaPhoto photo = new InstaPhoto();
                        photo.setVideoUrl(fetchedPhoto.getVideoUrl());
                        photo.setAuthorName(fetchedPhoto.getAuthorName());
                        photo.setCaption(fetchedPhoto.getCaption());
                        photo.setPhotoId(InstaUtils.extractPhotoId(postUrl));
                        photo.setType(fetchedPhoto.getType());
                        photo.setUrl(fetchedPhoto.getUrl());
                        photo.setProfilePhoto(fetchedPhoto.getProfilePhoto());

                        // add to the top of the list
                        photos.add(0, photo);
                        // The row is added at the top, and the list is saved immediately so it
                        // survives the process being killed.
                        postAdapter.notifyDataSetChanged();

                        // save into preferences
                        savePhotos();

                        // hide grid home screen and show listview
                        guidelineLayout.setVisibility(View.GONE);

                        // auto-save if enabled
                        autoSave(photo);
                    }

                    // analytics
                    Analytics.getInstance(MainActivity.this).logServerDownloadRequest(postUrl, true);
                }

                @Override
                public void failure(RetrofitError error) {
                    // fall back to scraping the post
                    new FetchPostTask(postUrl).execute();
                    // analytics
                    Analytics.getInstance(MainActivity.this).logServerDownloadRequest(postUrl, false);
                }

            });

            // increase media counter
            SharedPrefs.addCounter(this, 1);
        } else {
            // Without the server flag, the scraper handles the fetch and its own counter and
            // progress updates.
            new FetchPostTask(postUrl).execute();
        }
    }


    /**
     * Attaches the adapter over photos and enables swipe-to-delete in both directions, with
     * dragging disabled. On Android 10 and later, any scroll takes focus away from the link field.
     */
    public void setupPostList() {
        postAdapter = new PostAdapter(this, photos);
        mainListview.setAdapter(postAdapter);

        if(InstaUtils.isAndroidQ()) {
            //hide soft keyboard when scrolling list
            mainListview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Runs on every scroll callback, but only acts while the field actually has
                    // focus.
                    if(urlEdittext.hasFocus()) {
                        urlEdittext.clearFocus();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if(urlEdittext.hasFocus()) {
                        urlEdittext.clearFocus();
                    }
                }
            });
        }

        ItemTouchHelper.Callback simpleItemTouchCallback = new ItemTouchHelper.Callback() {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false refuses every move. Drag flags are also 0, so dragging never
                // starts.
                return false;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int swipeDir) {
                try {
                    // remove the swiped item, asking first unless disabled
                    synchronized (photos) {

                        final SharedPreferences prefs = getSharedPreferences(Constants.prefsName,
                                Context.MODE_PRIVATE);
                        // When the user opted out of the confirmation, the swipe deletes at once.
                        boolean shouldDisableDialog = prefs.getBoolean(Constants.disableDeleteDialogKey, false);
                        if(shouldDisableDialog) {
                            // The position is read twice. The adapter has not yet been told of the
                            // removal, so both reads return the same index.
                            photos.remove(viewHolder.getAdapterPosition());
                            postAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());

                            // save to persistent storage
                            savePhotos();

                            // When the last row is deleted, the empty list is shown as the guide.
                            if (photos.size() == 0) {
                                guidelineLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The dialog shows a "don't show again" box. Its state is written
                            // immediately, so ticking it and then cancelling still disables future
                            // confirmations.
                            View dialogLayout = View.inflate(MainActivity.this, R.layout.delete_checkbox, null);
                            CheckBox dontShowAgain = dialogLayout.findViewById(R.id.checkbox);
                            dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    SharedPrefs.putBoolean(MainActivity.this, Constants.disableDeleteDialogKey,
                                            isChecked);
                                }
                            });
                            dontShowAgain.setText(R.string.txt_delete_checkbox);

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                                    .setMessage(R.string.txt_delete_confirm_message)
                                    .setView(dialogLayout)
                                    .setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
                                        // The swiped row is already drawn off-screen, so a full
                                        // refresh brings it back.
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            // restore view
                                            postAdapter.notifyDataSetChanged();
                                        }
                                    })
                                    .setPositiveButton(R.string.txt_delete_now, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // The holder's position is read when the button is
                                                // tapped, after any changes made while the dialog
                                                // was open.
                                                photos.remove(viewHolder.getAdapterPosition());
                                                postAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());

                                                // save to persistent storage
                                                savePhotos();

                                                if (photos.size() == 0) {
                                                    guidelineLayout.setVisibility(View.VISIBLE);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                            // Not cancelable, so the swiped row is always either restored or
                            // deleted, never left hidden.
                            builder.setCancelable(false);
                            builder.show();
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder viewHolder) {
                // No drag directions are allowed. Swiping works toward both the start and the end
                // edge.
                return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mainListview);

    }

    // process version info to show update/promo dialog
    private void handleVersion(InstaVersion versionInfo) throws PackageManager.NameNotFoundException {

        // show version info dialog
        RateAppDialogs.showAndroidQDialog(this, versionInfo);

        //show quicksave intro dialog
        RateAppDialogs.showQuicksaveIntroDialog(this, versionInfo);

        // handle feature flag
        boolean useServerFetch = versionInfo.isUseServerFetch();
        // The server-fetch flag is written both to the constant and to preferences.
        // fetchPhotoByInput reads the preference, so the change applies from the next fetch on.
        Constants.useServerFetch = useServerFetch;
        SharedPrefs.setUseServerFetch(this, useServerFetch);

        // check "love app" dialog
        if(!isFinishing() && versionInfo.isShowLoveAppToolbar()) {
            // show love toolbar icon if possible
            int mediaCount = SharedPrefs.getCounter(this);
            // Shows the love button once remote config allows it and at least six media have been
            // saved, matching the check in setupButtons.
            if(mediaCount >= 6) {
                if(loveToolbarBtn != null) {
                    loveToolbarBtn.setVisibility(View.VISIBLE);
                }
            }
        }

        // see if we need to show the update app dialog
        String appName = getApplicationContext()
                .getPackageName();
        // The installed versionCode is compared with the remote version below. The lookup of this
        // app's own package is what can throw NameNotFoundException.
        int versionCode = getApplicationContext().getPackageManager()
                .getPackageInfo(appName, 0).versionCode;
        String versionName = getApplicationContext().getPackageManager()
                .getPackageInfo(appName, 0).versionName;

        // reset cancel number if it's a new campaign
        if (versionInfo.isNewCampaign()) {
            // A new campaign sets the cancel count back to 0, so its promo may be shown again up
            // to three times.
            SharedPrefs.putInt(this, Constants.campaignCancelNumberKey, 0);
        }

        // only show the promo if it's not completed
        SharedPreferences prefs = getSharedPreferences(Constants.prefsName, Context.MODE_PRIVATE);
        int campaignCancelNumber = prefs.getInt(Constants.campaignCancelNumberKey, 0);

        // Dialogs appear only when the remote version is higher than the installed one. With 40
        // installed and 41 remote they appear. A missing remote value of 0 never triggers them.
        if (versionCode < versionInfo.getVersion()) {
            // we got a newer version, prompt the user to update
            if (versionInfo.isPromo()) {
                // show promo dialog up to 3 times per campaign
                if (campaignCancelNumber < 3 || versionInfo.isForceUpdate()) {

                    String message = versionInfo.getMessage();
                    final String newPackage = versionInfo.getNewPackage();
                    String positiveText = getString(R.string.txt_download);

                    //show max 1 promo dialog per 72h
                    long lastPromoShownTime = SharedPrefs.getLong(
                            this, Constants.lastPromoShowKey);
                    long appFirstOpen = SharedPrefs.getLong(
                            this, Constants.firstTimeAppOpenKey);
                    // Elapsed hours since the last promo and since first launch feed the 72-hour
                    // and 48-hour gates below.
                    long hoursFromLastPromo = InstaUtils.hoursBetween(lastPromoShownTime,
                            System.currentTimeMillis());
                    long hoursFromFirstAppOpen = InstaUtils.hoursBetween(
                            appFirstOpen, System.currentTimeMillis());

                    //if the promo app is already installed, no log it again
                    boolean installed = InstaUtils.isPackageInstalled(newPackage, this);
                    // An installed promo target ends the method here, so the migration check at
                    // the end is also skipped.
                    if (installed) {
                        return;
                    }

                    // unless the promo is forced, make sure the app was first opened at least 48h ago
                    // and the user has more than 3 posts in the list
                    if (!versionInfo.isForceUpdate() &&
                            (photos.size() <= 3
                            || !Constants.adsEnabled
                            || hoursFromLastPromo < 72
                            || hoursFromFirstAppOpen < 48)) {
                        // This early return also skips the migration backup at the end of the
                        // method.
                        return;
                    }

                    // update lastPromoTime
                    SharedPrefs.putLong(this, Constants.lastPromoShowKey,
                            System.currentTimeMillis());

                    // Not cancelable, so the dialog closes only through its buttons, and a forced
                    // promo keeps only the download button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this)
                            .setTitle(R.string.app_name).setMessage(message)
                            .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // open store url
                                    SharedPrefs.putInt(MainActivity.this,Constants.campaignCancelNumberKey, 3);

                                    // A value starting with "http" is treated as a web link and
                                    // opened with a view intent. Anything else is treated as a
                                    // package name and opened in the store.
                                    if (!newPackage.startsWith("http")) {
                                        RateAppDialogs.openStoreUrl(MainActivity.this, newPackage);
                                    } else {
                                        Intent browseIntent = new Intent(Intent.ACTION_VIEW);
                                        browseIntent.setData(Uri.parse(newPackage));
                                        startActivity(browseIntent);
                                    }
                                    // analytics
                                    Analytics.getInstance(MainActivity.this)
                                            .logPromoDownloadClick(newPackage, SharedPrefs.getCounter(MainActivity.this));
                                }
                            }).setCancelable(false);

                    //hide cancel button if the promo is force update
                    if(!versionInfo.isForceUpdate()) {
                        // Each cancel adds one to the campaign count, which the limit of three
                        // above checks on later launches.
                        builder.setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // increase numbers of
                                // time the user got promoted for this promo
                                int counter = SharedPrefs.getInt(
                                        MainActivity.this, Constants.campaignCancelNumberKey) + 1;
                                SharedPrefs.putInt(MainActivity.this,
                                        Constants.campaignCancelNumberKey, counter);
                                dialog.dismiss();
                            }
                        });
                    }

                    builder.show();
                    // analytics
                    Analytics.getInstance(MainActivity.this).logPromoDialogShowed(newPackage, SharedPrefs.getCounter(this));
                }
            } else {
                // automatically show upgrade dialog
                String message = getString(R.string.txt_update_message,
                        versionName);
                final String newPackage = getApplicationContext()
                        .getPackageName();
                String positiveText = getString(R.string.txt_update);

                // build and show the update app dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name).setMessage(message)
                        .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // open store url
                                RateAppDialogs.openStoreUrl(MainActivity.this, newPackage);
                                // analytics
                                Analytics.getInstance(MainActivity.this)
                                        .logUpgradeClick(newPackage, SharedPrefs.getCounter(MainActivity.this));
                            }
                        }).setCancelable(false);

                //hide cancel button if the update is force update
                if(!versionInfo.isForceUpdate()) {
                    builder.setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }

                builder.show();
                // analytics
                Analytics.getInstance(MainActivity.this).logPromoDialogShowed(newPackage, SharedPrefs.getCounter(this));
            }

            // check if we need to migrate
            if (versionInfo.isShouldMigrate()) {
                // save the list now
                saveMigrationList();
            }
        }
    }

    /**
     * Builds a repost caption of prefix, author and original caption, trimmed by limitHashtags,
     * with two tags appended after the trim. It copies the caption to the clipboard for pasting,
     * then shares a watermarked image, or the video, directly to the Instagram app.
     */
    private void repostPost(InstaPhoto photo, PostAdapter.ViewHolder holder) {
        String authorName = photo.getAuthorName();

        // build caption with the repost prefix
        String caption = InstaUtils.limitHashtags(getString(R.string.txt_repost_prefix, authorName)
                + photo.getCaption());

        // append apps' hashtags
        caption += " #InstaSaveApp #QuickSaveApp";

        // copy to the Clipboard
        InstaUtils.copyToClipboard(MainActivity.this, caption);

        // Images are rebuilt from what is already on screen, with no new download. Videos go
        // through shareVideo with the Instagram target.
        if (photo.getType().equals(Constants.imageType)) {
            try {

                // The watermark is a bitmap rendered from the holder's repost layout and drawn
                // over the displayed photo. If the ImageView does not hold a BitmapDrawable, the
                // cast throws and the repost-failed snackbar appears.
                Bitmap watermark = ShareUtils.getViewBitmap(holder.repostLayout);
                Bitmap photoBitmapWithWatermark = ShareUtils.overlayWatermark(
                        ((BitmapDrawable) holder.photo.getDrawable()).getBitmap(),
                        watermark);

                //share to instagram
                ShareUtils.shareToInstagram(MainActivity.this,
                        photoBitmapWithWatermark, photo.getPhotoId() + ".png");

            } catch (Exception e) {
                showSnackbar(R.string.txt_repost_failed);
            }
            Analytics.getInstance(this).logEvent("repost_photo");
        } else {
            shareVideo(photo, true);
            Analytics.getInstance(this).logEvent("repost_video");
        }
    }

    /**
     * Downloads a video behind a cancelable progress dialog, then shares the file either to the
     * Instagram app or through the chooser.
     */
    public class DownloadAndShareVideoTask extends AsyncTask<Void, Void, Void> {

        InstaPhoto photo;
        boolean success = false;
        boolean toInstagram;
        ProgressDialog progressDialog;
        String videoUrl;
        String filePath;

        public DownloadAndShareVideoTask(InstaPhoto photo, boolean toInstagram) {
            this.photo = photo;
            this.videoUrl = photo.getVideoUrl();
            // Only the built file name is passed to the download. The share step later prefixes it
            // with getSavePath, the same full path that shareVideo checks before starting a
            // download.
            this.filePath = InstaUtils.buildFileName(photo, ".mp4");
            this.toInstagram = toInstagram;
        }

        @Override
        protected Void doInBackground(Void... params) {
            success = InstaScraper.downloadVideo(videoUrl, filePath, MainActivity.this);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // show progress view
            progressDialog = ProgressDialog.show(MainActivity.this, "",
                    getString(R.string.txt_downloading), true, true);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // hide progressbar
            progressDialog.dismiss();

            // show result message
            if (success) {
                //show interstitial if possible
                AdManager.getInstance(getApplicationContext()).showAdIfAllowed();

                // An interstitial may appear just before the share intent starts.
                String finalPath = InstaUtils.getSavePath(MainActivity.this)
                        + InstaUtils.buildFileName(photo, ".mp4");

                shareVideoFile(photo, finalPath, toInstagram);
            } else {
                showSnackbar(R.string.txt_save_video_failed);
            }
        }
    }

    /**
     * Images are shared as PNG from the bitmap already shown in the row, so nothing is downloaded.
     * Videos reuse a file that is already saved, or download it first.
     */
    public void shareItem(InstaPhoto photo, PostAdapter.ViewHolder holder) {
        // check type to decide on share behavior
        if (photo.getType().equals(Constants.imageType)) {
            // share bitmap as PNG
            Bitmap photoBitmap = ((BitmapDrawable) holder.photo.getDrawable()).getBitmap();

            // try to share with custom share dialog
            ShareUtils.shareImageChooser(MainActivity.this,
                    photoBitmap, photo.getPhotoId() + ".png");
        } else {
            // share video here
            shareVideo(photo, false);
        }

        // analytics
        Analytics.getInstance(this).logEvent("share_post");
    }

    public void showToast(int resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Downloads media in the background for auto-save. Images are fetched again from their URL
     * rather than taken from the screen. Every outcome ends with a toast of its own.
     */
    public class AutoSaveDownloadTask extends AsyncTask<Void, Void, Void> {

        String url, fileName;
        boolean success = false;
        boolean isVideo;

        public AutoSaveDownloadTask(String fileName, String url, boolean isVideo) {
            this.url = url;
            this.fileName = fileName;
            this.isVideo = isVideo;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // download photo, set result
            if (isVideo) {
                success = InstaScraper.downloadVideo(url, fileName, MainActivity.this);
            } else {
                success = InstaScraper.downloadImage(url, fileName,
                        MainActivity.this);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // display Result, set result of UI.
            String autoSavePrefix = getString(R.string.txt_auto_save_prefix) + " ";
            if (success) {
                if(isVideo) {
                    Toast.makeText(MainActivity.this,
                            autoSavePrefix + getString(R.string.txt_save_video_successful),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this,
                            autoSavePrefix + getString(R.string.txt_save_photo_successful),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                if(isVideo) {
                    Toast.makeText(MainActivity.this,
                            autoSavePrefix + getString(R.string.txt_save_video_failed),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this,
                            autoSavePrefix + getString(R.string.txt_save_photo_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Same ad-first pattern as onShareClicked, applied to repost.
     */
    public void onRepostClicked(InstaPhoto photo, PostAdapter.ViewHolder holder) {
        boolean shown = AdManager.getInstance(getApplicationContext()).showFirstAdIfAllowed();
        if(!shown) {
            repostItem(photo, holder);
        }
    }

    /**
     * Repost requires the Instagram app. Before the first repost, a dialog explains that the
     * caption is on the clipboard, and a checkbox lets the user skip that dialog next time.
     */
    public void repostItem(final InstaPhoto photo, final PostAdapter.ViewHolder holder) {
        // check if Instagram is installed
        if (InstaUtils.isAppLaunchable(this, Constants.instagramPackage)) {
            // check if disabled the dialog
            SharedPreferences prefs = getSharedPreferences(Constants.prefsName,
                    Context.MODE_PRIVATE);
            boolean shouldDisableDialog = prefs.getBoolean(Constants.disableCaptionDialogKey, false);
            if(shouldDisableDialog) {
                repostPost(photo, holder);
            } else {
                View dialogLayout = View.inflate(MainActivity.this, R.layout.paste_caption_checkbox, null);
                CheckBox dontShowAgain = dialogLayout.findViewById(R.id.caption_checkbox);
                dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SharedPrefs.putBoolean(MainActivity.this, Constants.disableCaptionDialogKey,
                                isChecked);
                    }
                });
                // The checkbox reuses the label from the delete confirmation.
                dontShowAgain.setText(R.string.txt_delete_checkbox);

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                        .setMessage(R.string.txt_repost_caption_guideline)
                        .setView(dialogLayout)
                        .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    repostPost(photo, holder);
                                }
                        });

                // The only button is OK and the dialog is not cancelable, so closing it always
                // starts the repost.
                builder.setCancelable(false);
                builder.show();
            }

        } else {
            showSnackbar(R.string.txt_can_not_open_ig);
        }
    }

    /**
     * Inputs containing the short-link host are resolved on a background thread first, since
     * network calls are not allowed on the main thread. Everything else goes straight to
     * fetchPhotoByInput. The lowercase copy is used only for the test; the original input is what
     * gets opened.
     */
    public void resolveAndFetch(final String input) {
        if (input.toLowerCase().contains(Constants.igMeUrl)) {
            // resolve the short link and then fetch it
            new Thread(new Runnable() {
                public void run() {
                    try {
                        URL url = new URL(input);
                        HttpURLConnection con = (HttpURLConnection) url.openConnection();
                        // Redirects are not followed, so the "location" header of the first
                        // response is the resolved post URL. A response without that header is a
                        // failed fetch.
                        con.setInstanceFollowRedirects(false);
                        // getHeaderField sends the request if it has not been sent yet, so this
                        // line is where the network call happens.
                        final String location = con.getHeaderField("location");
                        // run on UI thread
                        MainActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                if (location != null) {
                                    fetchPhotoByInput(location);
                                } else {
                                    showSnackbar(R.string.txt_save_photo_failed);
                                }
                            }
                        });

                        con.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        MainActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                showSnackbar(R.string.txt_save_photo_failed);
                            }
                        });
                    }
                }
            }).start();
        } else {
            fetchPhotoByInput(input);
        }
    }


    /**
     * Builds the post URL from the current prefix, using the album id when there is one so album
     * children open their parent post. It tries the Instagram app first and falls back to any app
     * that handles the URL.
     */
    public void openInstagram(InstaPhoto photo) {
        String photoId = photo.getPhotoId();
        String albumId = photo.getAlbumId();
        String url;
        // For example, with an album id of "X" the URL is the prefix plus "X". The child's own id
        // is ignored.
        if(!TextUtils.isEmpty(albumId)) {
            url = Constants.instagramPostUrl + albumId;
        } else {
            url = Constants.instagramPostUrl + photoId;
        }

        // open the post in Instagram, falling back to any viewer
        Uri uri = Uri.parse(url);
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
        instagramIntent.setPackage(Constants.instagramPackage);

        try {
            startActivity(instagramIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)));
        }

        // analytics
        Analytics.getInstance(this).logOpenInstagramClick();
    }

    /**
     * Returns true only when write access is already granted. Otherwise it requests the permission
     * with code 0 and returns false, leaving the caller to try again after
     * onRequestPermissionsResult. Only an explicit DENIED result triggers the request.
     */
    public boolean requestStoragePermission() {
        final String perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int permissionCheck = ContextCompat.checkSelfPermission(MainActivity.this, perm);
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            // do not have permission
            String[] permissions = new String[1];
            permissions[0] = perm;
            // show request
            ActivityCompat.requestPermissions(this, permissions, 0);
            return false;
        }

        return true;
    }


    /**
     * Images are written from the displayed bitmap as JPEG right away. Videos are downloaded by
     * DownloadVideoTask, which shows progress and does not play the video afterwards.
     */
    public void onSaveClicked(InstaPhoto photo, PostAdapter.ViewHolder holder) {
        // download photo or video
        String type = photo.getType();

        // The constant is on the left of equals, so a null type falls through to the video branch.
        if (Constants.imageType.equals(type)) {
            String fileName = InstaUtils.buildFileName(photo, ".jpg");
            // get bitmap and save
            Bitmap bitmap = ((BitmapDrawable)
                    holder.photo.getDrawable()).getBitmap();

            // save to storage then show ok message
            InstaUtils.saveJpegToStorage(MainActivity.this, bitmap, fileName);

            // show ads if needed
            AdManager.getInstance(getApplicationContext()).showAdIfAllowed();
            Analytics.getInstance(this).logPhotoSaved(SharedPrefs.getCounter(this));
        } else {
            // video type, handle download here,
            String videoUrl = photo.getVideoUrl();
            String fileName = InstaUtils.buildFileName(photo, ".mp4");
            new DownloadVideoTask(fileName, videoUrl, false).execute();
            Analytics.getInstance(this).logVideoSaved(SharedPrefs.getCounter(this));
        }
    }

    /**
     * Anchors the snackbar to the snackbar_position view, with a custom background colour and
     * white text.
     */
    public void showSnackbar(int resId) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbar_position),
                resId, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorSnackBar));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Reuses a video already saved under the save path, which avoids a second download for a
     * repeated share or repost. Otherwise it downloads the file and shares it afterwards.
     */
    public void shareVideo(final InstaPhoto photo, boolean toInstagram) {
        String filePath = InstaUtils.getSavePath(MainActivity.this)
                + InstaUtils.buildFileName(photo, ".mp4");
        // check if we already downloaded it
        File file = new File(filePath);
        if(file.exists()) {
            shareVideoFile(photo, filePath, toInstagram);
        } else {
            //download the video and share it afterwards
            new DownloadAndShareVideoTask(photo, toInstagram).execute();
        }
    }

    /**
     * Sends the saved MP4 through a FileProvider content URI. The authority, the package name plus
     * ".fileprovider", must match the provider declared for this app.
     */
    private void shareVideoFile(InstaPhoto photo, String filePath, boolean toInstagram) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        // The file is shared as a content URI of the app's FileProvider, readable by the receiver.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType("video/mp4");
        share.putExtra(Intent.EXTRA_SUBJECT, "Repost @" + photo.getAuthorName());
        share.putExtra(android.content.Intent.EXTRA_TEXT, "Share with " + Constants.creditHandle);
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                getPackageName() + ".fileprovider", new File(filePath)));

        // start share action
        if(toInstagram) {
            // Restricting to the Instagram package skips the chooser. If that app is missing,
            // startActivity throws, and the exception is not caught here.
            share.setPackage(Constants.instagramPackage);
            startActivity(share);
        } else {
            startActivity(Intent.createChooser(share, "Share Your Video"));
        }
    }

    /**
     * Downloads a video for a manual save under a cancelable progress dialog. On success it either
     * plays it or offers an interstitial. The dismiss is guarded in case the dialog is already
     * gone.
     */
    public class DownloadVideoTask extends AsyncTask<Void, Void, Void> {

        boolean success = false;
        ProgressDialog progressDialog;
        String videoUrl;
        String fileName;
        boolean playAfter;

        public DownloadVideoTask(String fileName, String videoUrl, boolean playAfter) {
            this.videoUrl = videoUrl;
            this.fileName = fileName;
            this.playAfter = playAfter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            success = InstaScraper.downloadVideo(videoUrl, fileName, MainActivity.this);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // show progress view
            progressDialog = ProgressDialog.show(MainActivity.this, "",
                    getString(R.string.txt_downloading), true, true);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // hide progressbar
            try {
                // Only a dialog that is still showing is dismissed, and any error from that is
                // printed and ignored.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // show result message
            if (success) {
                showToast(R.string.txt_save_video_successful);

                // play the video after downloading
                if(playAfter) {
                    // Plays from the remote URL, not from the file just saved. When playing, no
                    // interstitial is offered.
                    playVideo(videoUrl);
                } else {
                    //show interstitial if possible
                    AdManager.getInstance(getApplicationContext()).showAdIfAllowed();
                }
            } else {
                showToast(R.string.txt_save_video_failed);
            }
        }
    }

    /**
     * Finds where a post URL starts by trying five prefixes in a fixed order, the first match
     * winning. It then cuts up to the next space. For example, with a prefix at index 8 and the
     * next space at 40, the result is characters 8 to 39. With no later space, it runs to the end.
     * Input with no known prefix returns an empty string.
     */
    public String extractPostUrl(String input) {
        int postIndex = input.indexOf(Constants.instagramHttpsBaseUrl);

        if (postIndex == -1) {
            postIndex = input.indexOf(Constants.instagramHttpsUrl);
        }

        if (postIndex == -1) {
            postIndex = input.indexOf(Constants.instagramHttpWwwUrl);
        }

        if (postIndex == -1) {
            postIndex = input.indexOf(Constants.instagramHttpUrl);
        }

        if (postIndex == -1) {
            postIndex = input.indexOf(Constants.instagramDomain);
        }

        if (postIndex == -1) {
            return "";
        }

        // find the first space
        int endIndex = input.indexOf(" ", postIndex + 1);
        if (endIndex == -1) {
            endIndex = input.length();
            // there is no space inside
            return input.substring(postIndex, endIndex);
        }
        // there is space inside
        // return the range of url
        return input.substring(postIndex, endIndex);
    }

    /**
     * Only acts when auto-save is on, which a remove-ads purchase also turns on. Images are
     * downloaded from their URL as JPEG and videos from their video URL as MP4.
     */
    private void autoSave(InstaPhoto photo) {
        // check if autosave is enabled
        boolean enabled = SharedPrefs.getBoolean(
                getApplicationContext(), Constants.enableAutoSaveKey);
        if (enabled) {
            if(photo.getType().equals(Constants.imageType)) {
                String fileName = InstaUtils.buildFileName(photo, ".jpg");
                new AutoSaveDownloadTask(fileName, photo.getUrl(), false).execute();
            } else {
                // video type, handle download here,
                String fileName = InstaUtils.buildFileName(photo, ".mp4");
                new AutoSaveDownloadTask(fileName, photo.getVideoUrl(), true).execute();
            }

            // analytics event
            Analytics.getInstance(this).logEvent("download_by_autosave");
        }
    }



    /**
     * Uses the actual running state, not the switch, to decide which way to toggle. Stopping also
     * cancels the service's notification, whose id is Constants.requestCode, and may show an
     * interstitial. Starting logs the event.
     */
    public void toggleClipboardService() {
        if (InstaUtils.isServiceRunning(this, InstasaveClipboardService.class)) {
            // check if service is running, stop and change the icon
            stopService(new Intent(this, InstasaveClipboardService.class));
            switchService.setChecked(false);
            PhotoSaver.cancelNotification(this, Constants.requestCode);

            Toast.makeText(this,
                    getString(R.string.txt_setting_service_stopped_message),
                    Toast.LENGTH_SHORT).show();

            //show ads
            AdManager.getInstance(getApplicationContext()).showFirstAdIfAllowed();
        } else {
            // check if service is not running, start service and change icon
            // start service here
            if (InstaUtils.isOreoOrLater()) {
                // On Android 8 and later, a service started this way must call startForeground
                // within a few seconds.
                startForegroundService(new Intent(this,
                        InstasaveClipboardService.class));
            } else {
                startService(new Intent(this, InstasaveClipboardService.class));
            }

            switchService.setChecked(true);
            Analytics.getInstance(this).logServiceStart();
            Toast.makeText(this,
                    getString(R.string.txt_setting_service_started_main_message),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Wires the settings button. Below Android 10 it also opens the showcase guide once on first
     * run.
     */
    void setupInstructions() {
        // open the settings screen on click
        instructionBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSettings();
            }
        });

        if(!InstaUtils.isAndroidQ()) {
            // auto-show showcase guide if it's not shown already
            SharedPreferences prefs = getSharedPreferences(Constants.prefsName,
                    Context.MODE_PRIVATE);
            boolean showcaseShown = prefs.getBoolean(Constants.showcaseShownKey, false);
            if (!showcaseShown) {
                Intent intent = new Intent(this, ShowcaseActivity.class);
                startActivity(intent);
                // The flag is written right after starting the guide, so leaving the guide early
                // still counts as shown.
                SharedPrefs.putBoolean(this, Constants.showcaseShownKey, true);
            }
        }
    }

    /**
     * Opens the settings screen and logs the click.
     */
    public void openSettings() {
        startActivity(new Intent(this, SettingActivity.class));
        Analytics.getInstance(this).logSettingClick();
    }


    /**
     * Records the first launch time only while the stored value is 0. handleVersion measures the
     * 48-hour promo gate from it.
     */
    public void storeFirstLaunchTime() {
        long firstLaunch = SharedPrefs.getLong(this, Constants.firstTimeAppOpenKey);
        if (firstLaunch == 0) {
            SharedPrefs.putLong(this, Constants.firstTimeAppOpenKey,
                    System.currentTimeMillis());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10001 is the one passed to launchPurchaseFlow, so billing results go to
        // billingHelper. Request code 10003 deletes the content behind ShareUtils.lastSharedUri,
        // and any failure to delete it is ignored.
        if(requestCode == 10001) {
            // Pass on the activity result to the helper for handling
            billingHelper.handleActivityResult(requestCode,
                    resultCode, data);
        } else if(requestCode == 10003) {
            try {
                getContentResolver()
                        .delete(ShareUtils.lastSharedUri, null, null);
            } catch (Exception e) {
                //unable to delete
            }
        }
    }
}

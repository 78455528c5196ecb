/*
 * Settings screen that binds its views, shows a blurred cover picture and wires each row to an
 * action: buying ad removal, the guideline and demo screens, choosing the save folder, starting or
 * stopping the clipboard service, clearing history, auto-save and the policy page. It reads shared
 * state from static fields of MainActivity (photo list, billing helper, price, version info) and
 * from Constants.adsEnabled, which gates auto-save and folder picking behind the premium dialog.
 * Choices persist through SharedPrefs. Purchase and folder-picker results come back through
 * onActivityResult, keyed by request codes 10001 and 10002, or through the directory chooser
 * callbacks when the system picker is not used.
 */
package pelrafen.tool.instasave;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import pelrafen.tool.instasave.billing.BillingHelper;
import pelrafen.tool.instasave.billing.Purchase;
import pelrafen.tool.instasave.billing.PurchaseResult;
import pelrafen.tool.instasave.model.InstaPhoto;
import pelrafen.tool.instasave.model.InstaVersion;
import pelrafen.tool.instasave.service.InstasaveClipboardService;
import pelrafen.tool.instasave.util.Analytics;
import pelrafen.tool.instasave.util.Marker;
import pelrafen.tool.instasave.util.SharedPrefs;
import pelrafen.tool.instasave.util2.AdManager;
import pelrafen.tool.instasave.util2.Constants;
import pelrafen.tool.instasave.util2.InstaUtils;
import pelrafen.tool.instasave.util2.PhotoSaver;
import pelrafen.tool.instasave.view.BillabongFont;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import java.util.ArrayList;
import java.util.Random;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the directory chooser listener so the fallback folder dialog opened by pickDirectory
 * reports its choice or its cancellation back to this activity.
 */
public class SettingActivity extends Activity implements DirectoryChooserFragment.OnFragmentInteractionListener {
    /**
     * Every bound field is assigned by ButterKnife.bind in onCreate, so none of them may be used
     * before that call.
     */
    @BindView(R.id.setting_collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbar;

    @BindView(R.id.setting_appbar)
    AppBarLayout appBarLayout;

    @BindView(R.id.setting_remove_ads)
    TextView removeAdsTv;

    @BindView(R.id.setting_guideline)
    TextView guidelineTv;

    @BindView(R.id.setting_setup_directory)
    TextView directoryTv;

    @BindView(R.id.setting_start_service)
    TextView startServiceTv;

    @BindView(R.id.setting_rate_this_app)
    TextView rateAppTv;

    @BindView(R.id.setting_delete_all)
    TextView clearHistoryTv;

    @BindView(R.id.setting_watch_demo)
    TextView watchDemoTv;

    @BindView(R.id.setting_rate_this_app_divider)
    View rateAppDivider;

    @BindView(R.id.switch_service)
    SwitchCompat switchService;

    @BindView(R.id.setting_auto_save)
    TextView autoSaveTv;

    @BindView(R.id.switch_auto_save)
    SwitchCompat switchAutoSave;

    @BindView(R.id.setting_view_policy)
    TextView viewTermPolicy;

    @BindView(R.id.setting_start_service_layout)
    LinearLayout startServiceLayout;

    @BindView(R.id.setting_autosave_divider)
    View autosaveDivider;

    @BindView(R.id.setting_start_service_divider)
    View startServiceDivider;

    @BindView(R.id.setting_autosave_layout)
    LinearLayout autoSaveLayout;

    /**
     * Kept so onCancelChooser and onSelectDirectory can dismiss the dialog; it stays null until
     * pickDirectory shows the fallback chooser.
     */
    private DirectoryChooserFragment directoryChooser;

    /**
     * Created only by initRemoveAds, which runs when the purchase flag was not set at startup;
     * purchaseRemoveAds hands it to the billing helper.
     */
    private BillingHelper.PurchaseListener removeAdsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, and both helpers below read bound
        // fields, so this order cannot change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        // On Lollipop and later, the translucent status flag lets the backdrop image draw behind
        // the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setupCollapsingToolbar();
        initListeners();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows the greeting as the title while the bar is expanded and the app name in the custom
     * font once it is nearly collapsed. It then loads a blurred cover from a random saved image,
     * or from the bundled cover drawable when there is none.
     */
    private void setupCollapsingToolbar() {
        final String greeting = InstaUtils.getGreeting(this);
        collapsingToolbar.setCollapsedTitleGravity(Gravity.CENTER);
        collapsingToolbar.setTitle(greeting);
        Typeface typeface = BillabongFont.getTypeface(this);
        collapsingToolbar.setCollapsedTitleTypeface(typeface);
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        typeface = Typeface.createFromAsset(getAssets(), "font/Roboto-Light.ttf");
        collapsingToolbar.setExpandedTitleTypeface(typeface);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                String title = greeting;
                // The bar counts as collapsed within 10 px of the full scroll range; with a range
                // of 300 and an offset of -292, 292 >= 290, so the app name is shown.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() - 10) {
                    title = getString(R.string.app_name);
                    collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBarNormal);
                    collapsingToolbar.setCollapsedTitleTypeface(BillabongFont.getTypeface(SettingActivity.this));
                } else {
                    collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBarSmall);
                }
                collapsingToolbar.setTitle(title);

            }

        });
        BlurTransformation blurTransformation = new BlurTransformation(this, 3);
        ImageView coverImage = findViewById(R.id.setting_backdrop);
        // Counts the entries whose type equals Constants.imageType; this count bounds the random
        // pick below, and zero selects the bundled cover.
        int imageCount = 0;
        if ((MainActivity.photos != null) && !MainActivity.photos.isEmpty()) {
            for (int i = 0; i < MainActivity.photos.size(); i++) {
                InstaPhoto photo = MainActivity.photos.get(i);
                if (photo.getType().equals(Constants.imageType))
                    imageCount++;
            }
        }

        if (imageCount != 0) {
            // pick a random image from the history as the cover
            Random random = new Random();
            // nextInt(100) gives 0..99 and the modulo maps it into 0..imageCount-1; for example,
            // 57 with 4 images selects image position 1.
            int selectedIndex = random.nextInt(100) % imageCount;
            String imageUrl = "";
            // i walks the whole list while j counts only images, so selectedIndex is a position
            // among images; with types [video, image, image] and index 1, the loop stops at i = 2.
            for (int i = 0, j = 0; i < MainActivity.photos.size(); i++) {
                InstaPhoto photo = MainActivity.photos.get(i);
                if (photo.getType().equals(Constants.imageType)) {
                    if (j == selectedIndex) {
                        imageUrl = photo.getUrl();
                        break;
                    }
                    j++;
                }
            }

            // If the chosen image has an empty or null URL, the code falls back to the list entry
            // at selectedIndex, which counts entries of every type.
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = MainActivity.photos.get(selectedIndex).getUrl();
            }
            // Picasso shows the bundled cover while loading, then applies the blur with radius 3.
            RequestCreator creator = Picasso.get().load(imageUrl);
            creator.placeholder(R.drawable.setting_cover);
            creator.transform(blurTransformation);
            creator.into(coverImage);
        } else {
            RequestCreator creator = Picasso.get().load(R.drawable.setting_cover);
            creator.placeholder(R.drawable.setting_cover);
            creator.transform(blurTransformation);
            creator.into(coverImage);
        }

    }

    /**
     * Saves an empty history, posts a Marker on the default EventBus so subscribers can react,
     * logs the event, replaces the clipboard with an empty plain-text clip, and confirms with a
     * snackbar.
     */
    private void clearAllData() {
        PhotoSaver.saveHistory(this, new ArrayList<InstaPhoto>());

        Marker marker = new Marker();
        EventBus.getDefault().post(marker);
        Analytics.getInstance(this).logClearHistory();

        //reset clipboard data
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", "");
        clipboard.setPrimaryClip(clip);

        showSnackbar(R.string.txt_done);
    }


    /**
     * Starts the purchase for the ad-removal SKU with request code 10001, which onActivityResult
     * passes back to the billing helper. The device's ANDROID_ID is sent as the developer payload.
     * Any exception, including a null billing helper, ends in the failure snackbar.
     */
    private void purchaseRemoveAds() {
        try {
            String developerPayload = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            MainActivity.billingHelper.launchPurchaseFlow(this, "instasave_remove_ads", 10001, removeAdsListener, developerPayload);
        } catch (Exception e) {
            e.printStackTrace();
            showSnackbar(R.string.txt_setting_remove_ads_failed);
        }
    }

    /**
     * After a successful purchase of the ad-removal SKU, the listener stores both the purchased
     * flag and auto-save as enabled, ticks the switch and clears Constants.adsEnabled, so the
     * premium checks in toggleAutoSave and pickDirectory now pass.
     */
    private void initRemoveAds() {
        removeAdsListener = new BillingHelper.PurchaseListener() {
            @Override
            public void onPurchaseFinished(PurchaseResult purchaseResult, Purchase purchase) {
                // Failure returns early, so purchase is read only after a successful result.
                if (purchaseResult.isFailure()) {
                    showSnackbar(R.string.txt_setting_remove_ads_failed);
                    return;
                }
                if (purchase.getSku().equals("instasave_remove_ads")) {
                    SharedPrefs.putBoolean(SettingActivity.this, Constants.removeAdsPurchasedKey, true);
                    SharedPrefs.putBoolean(SettingActivity.this, Constants.enableAutoSaveKey, true);
                    // The callback can arrive after the screen has started finishing, so the
                    // switch is touched only while the activity is alive and the field is still
                    // bound.
                    if (!isFinishing() && switchAutoSave != null) {
                        switchAutoSave.setChecked(true);
                    }
                    Constants.adsEnabled = false;
                }
            }
        };

        removeAdsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPremiumDialog();
            }
        });
    }

    /**
     * Users who have not bought ad removal get the premium dialog instead of a toggle. For others,
     * the stored flag flips only when storage permission is already granted. Otherwise the
     * permission request is made and the switch is reset to the stored value, which undoes the
     * visual toggle from the click.
     */
    public void toggleAutoSave() {
        if (!Constants.adsEnabled) {
            if (checkStoragePermission()) {
                boolean enableAutoSave = SharedPrefs.getBoolean(this, Constants.enableAutoSaveKey);
                SharedPrefs.putBoolean(this, Constants.enableAutoSaveKey, !enableAutoSave);
                // The switch is set from the new value, not left to the click's own toggle, so the
                // switch and the stored flag stay equal.
                switchAutoSave.setChecked(!enableAutoSave);
                Analytics.getInstance(this).logEvent("toggle_autosave");
            } else {
                switchAutoSave.setChecked(SharedPrefs.getBoolean(this, Constants.enableAutoSaveKey));
            }
        } else {
            showPremiumDialog();
        }
    }

    /**
     * Builds a dialog with no title and a transparent background from dialog_buy_premium. The
     * price line is hidden while MainActivity.removeAdsPrice is empty.
     */
    public void showPremiumDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_buy_premium);
        TextView removeAdsButtonSubMessage = dialog.findViewById(R.id.unlock_premium_sub_message);
        if (TextUtils.isEmpty(MainActivity.removeAdsPrice)) {
            removeAdsButtonSubMessage.setVisibility(View.GONE);
        } else removeAdsButtonSubMessage.setText(getString(R.string.txt_premium_dialog_button_sub_message, MainActivity.removeAdsPrice));

        LinearLayout removeAdsButton = dialog.findViewById(R.id.unlock_premium_btn);
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseRemoveAds();
                Analytics.getInstance(SettingActivity.this).logUnlockProClick();
            }
        });
        dialog.show();

        Analytics.getInstance(this).logEvent("premium_dialog_show");
        // Cancelling while ads are still enabled unticks the auto-save switch, because a tap on
        // the switch had already ticked it before this dialog opened.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (Constants.adsEnabled) {
                    switchAutoSave.setChecked(false);
                }
            }
        });

    }

    /**
     * Reads the purchase flag straight from the prefs file named Constants.prefsName. When it is
     * set, the remove-ads row only shows a snackbar; otherwise initRemoveAds wires the row to the
     * premium dialog.
     */
    private void initListeners() {
        String removeAdsKey = Constants.removeAdsPurchasedKey;
        SharedPreferences pref = getSharedPreferences(Constants.prefsName, 0);
        boolean purchased = pref.getBoolean(removeAdsKey, false);
        if (purchased) {
            removeAdsTv.setText(R.string.txt_setting_already_remove_ads);
            removeAdsTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showSnackbar(R.string.txt_setting_already_remove_ads_message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else initRemoveAds();
        guidelineTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, ShowcaseActivity.class);
                startActivity(intent);
                Analytics.getInstance(SettingActivity.this).logGuidelineShowed();
            }
        });

        // The rate row appears only once SharedPrefs.getCounter reaches 6; below that, both the
        // row and its divider are hidden.
        if (SharedPrefs.getCounter(this) >= 6) {
            rateAppTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String appPackageName = getApplicationContext().getPackageName();
                    // Tries the store's market: URI first and falls back to the web listing when
                    // no activity can handle it.
                    try {
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                        rateIntent.setData(Uri.parse("market://details?id=" + appPackageName));
                        startActivity(rateIntent);
                    } catch (ActivityNotFoundException anfe) {
                        String link = "https://play.google.com/store/apps/details?id=" + appPackageName;
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(link));
                        startActivity(rateIntent);
                    }
                    Analytics.getInstance(SettingActivity.this).logRateAppClick();
                }
            });
        } else {
            rateAppTv.setVisibility(View.GONE);
            rateAppDivider.setVisibility(View.GONE);

        }

        watchDemoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty demo URL from MainActivity.versionInfo overrides the built-in
                // default; a null versionInfo keeps the default.
                String videoUrl = Constants.youtubeTutorialUrl;
                InstaVersion versionInfo = MainActivity.versionInfo;
                if (versionInfo != null && !TextUtils.isEmpty(versionInfo.getDemoVideoUrl()))
                    videoUrl = versionInfo.getDemoVideoUrl();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(videoUrl));
                startActivity(intent);
                Analytics.getInstance(SettingActivity.this).logDemoVideoClick();
            }
        });

        directoryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDirectory();
            }
        });

        // The switch starts from whether the service is actually running, not from a stored
        // preference.
        boolean isServiceRunning = InstaUtils.isServiceRunning(this, InstasaveClipboardService.class);
        switchService.setChecked(isServiceRunning);

        startServiceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBackgroundService();
            }
        });

        switchService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBackgroundService();
            }
        });

        clearHistoryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ad call runs before the confirmation appears. The dialog is not cancelable,
                // so only Cancel or OK closes it, and only OK clears the data.
                AdManager.getInstance(getApplicationContext()).showFirstAdIfAllowed();
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this)
                        .setMessage(R.string.txt_delete_all_confirm_message)
                        .setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                clearAllData();
                            }
                        });
                builder.setCancelable(false);
                builder.show();

            }
        });

        boolean enableAutoSave = SharedPrefs.getBoolean(this, Constants.enableAutoSaveKey);
        // When InstaUtils.isAndroidQ is true, the service row and its divider are hidden, leaving
        // no control for starting the service.
        if (InstaUtils.isAndroidQ()) {
            startServiceLayout.setVisibility(View.GONE);
            startServiceDivider.setVisibility(View.GONE);
        }
        switchAutoSave.setChecked(enableAutoSave);
        autoSaveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAutoSave();
            }
        });

        // Switch taps go through the label's listener, so both follow the same toggleAutoSave
        // path.
        switchAutoSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoSaveTv.performClick();
            }
        });

        viewTermPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPrivacyPolicy();
            }
        });
    }


    //allow _user select directory
    public void requestDirectory() {
        // When InstaUtils.isKitKat is true, an explanation is shown first, and the picker opens
        // only after OK.
        if (InstaUtils.isKitKat()) {
            new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.txt_setup_directory_message_kitkat).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    pickDirectory();
                    dialogInterface.dismiss();
                }
            }).show();
        } else pickDirectory();
    }

    /**
     * Gated like auto-save: users without the purchase see the premium dialog. Users without
     * storage permission only get the permission request and must tap again after granting it.
     */
    public void pickDirectory() {

        if (!Constants.adsEnabled) {
            if (checkStoragePermission()) {
                // system folder picker where available, otherwise the directory chooser dialog
                if (InstaUtils.isLollipop()) {
                    // The system tree picker returns with request code 10002, which
                    // onActivityResult routes to handleDirectoryResult.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    startActivityForResult(intent, 10002);
                } else {
                    String defaultDirectory = SharedPrefs.getDirectory(this);
                    // With no saved folder, the chooser starts at the external storage root plus
                    // Constants.appFolderPath.
                    if (TextUtils.isEmpty(defaultDirectory))
                        defaultDirectory = Environment.getExternalStorageDirectory().toString() + Constants.appFolderPath;
                    final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                            .newDirectoryName(Constants.appFolderName)
                            .initialDirectory(defaultDirectory)
                            .build();
                    directoryChooser = DirectoryChooserFragment.newInstance(config);
                    directoryChooser.show(getFragmentManager(), null);
                }
            }
        } else {
            showPremiumDialog();
        }
    }

    /**
     * The choice depends on the live service state, not on the switch, so the real service flips
     * even if the switch is out of sync. Stopping also cancels the notification with
     * Constants.requestCode. Starting uses startForegroundService when InstaUtils.isOreoOrLater is
     * true, because the platform restricts background starts there.
     */
    public void toggleBackgroundService() {
        Intent intent = new Intent(SettingActivity.this, InstasaveClipboardService.class);
        boolean isServiceRunning = InstaUtils.isServiceRunning(this, InstasaveClipboardService.class);
        if (isServiceRunning) {
            this.stopService(intent);
            switchService.setChecked(false);
            PhotoSaver.cancelNotification(this, Constants.requestCode);
            AdManager.getInstance(getApplicationContext()).showFirstAdIfAllowed();
            Toast.makeText(SettingActivity.this, getString(R.string.txt_setting_service_stopped_message), Toast.LENGTH_SHORT).show();
        } else {
            if (InstaUtils.isOreoOrLater()) {
                startForegroundService(intent);
            } else this.startService(intent);
            switchService.setChecked(true);
            Analytics.getInstance(this).logServiceStart();
            Toast.makeText(SettingActivity.this, getString(R.string.txt_setting_service_started_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A non-empty policy URL from MainActivity.versionInfo overrides Constants.policyUrl.
     */
    public void openPrivacyPolicy() {
        String url = Constants.policyUrl;
        InstaVersion versionInfo = MainActivity.versionInfo;
        if (versionInfo != null && !TextUtils.isEmpty(versionInfo.getPolicyURL()))
            url = versionInfo.getPolicyURL();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
        Analytics.getInstance(SettingActivity.this).logEvent("view_policy");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10001 goes to the billing helper whatever the result. Code 10002 is handled only on
        // RESULT_OK, so a cancelled folder pick changes nothing.
        if (requestCode == 10001) {
            MainActivity.billingHelper.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 10002 && resultCode == RESULT_OK) {
            Analytics.getInstance(SettingActivity.this).logChangeFolder();
            handleDirectoryResult(data);
        }
    }

    /**
     * Stores the picked tree URI string as the save directory and takes persistable read and write
     * permission, so access to that tree lasts beyond this session.
     */
    @TargetApi(19)
    public void handleDirectoryResult(Intent data) {
        Uri uri = data.getData();
        String newPath = data.getDataString();
        SharedPrefs.putString(SettingActivity.this, Constants.directoryKey, newPath);

        getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Toast.makeText(SettingActivity.this, newPath, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancelChooser() {
        if (directoryChooser != null) {
            directoryChooser.dismiss();
        }
    }

    /**
     * Stores a file-system path under Constants.directoryKey, while handleDirectoryResult stores a
     * content URI string under the same key, so readers of that key can see either form.
     */
    @Override
    public void onSelectDirectory(String path) {
        if (directoryChooser != null)
            directoryChooser.dismiss();
        Toast.makeText(SettingActivity.this, path, Toast.LENGTH_LONG).show();
        SharedPrefs.putString(this, Constants.directoryKey, path);
        Analytics.getInstance(this).logChangeFolder();
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it fires the
     * request with code 0 and returns false at once without waiting for the answer, so callers
     * stop and the user has to retry.
     */
    public boolean checkStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean granted = false;
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            granted = true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }
        return granted;
    }

    /**
     * Anchored on setting_main_content. The bar gets the app's snackbar colour, and the text view
     * found by the Material snackbar_text id is made white.
     */
    public void showSnackbar(int message) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.setting_main_content), message, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSnackBar));
        TextView text = sbView.findViewById(R.id.snackbar_text);
        text.setTextColor(Color.WHITE);
        snackbar.show();
    }
}

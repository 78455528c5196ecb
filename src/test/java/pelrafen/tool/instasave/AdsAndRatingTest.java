/*
 * Robolectric tests for the gates around the rating prompt, the love toolbar button, interstitial
 * ads and auto-save. Most tests store a download count through SharedPrefs before starting
 * MainActivity, so the count is in place when the start checks it. adGating instead drives
 * AdManager directly and changes the static Constants fields adsEnabled, interstitialFrequency and
 * adModulus to walk each branch.
 */
package pelrafen.tool.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import pelrafen.tool.instasave.util.SharedPrefs;
import pelrafen.tool.instasave.util2.AdManager;
import pelrafen.tool.instasave.util2.Constants;

@RunWith(RobolectricTestRunner.class)
public class AdsAndRatingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The same application object the started activities run in, so prefs written here are the
     * ones they read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    private void downloads(int count) {
        // Stores the count under the key the ad and rating checks read. The tests use 5 and 6 to
        // sit on either side of the threshold.
        SharedPrefs.putInt(app, Constants.mediaCountKey, count);
    }

    /** Starts MainActivity with a remote config that turns the love button on. */
    private MainActivity startWithLoveConfig() throws Exception {
        // The file lives in the rule's temporary folder and is removed after the test. Its path is
        // published through the remoteconfig.file system property before the activity starts.
        File config = tmp.newFile("config.json");
        Files.write(config.toPath(), "{\"version\": 1, \"show_love_app_toolbar\": true}".getBytes());
        System.setProperty("remoteconfig.file", config.getPath());
        MainActivity a = Host.start("");
        // Runs pending work with a count of 20 so the dialog and the toolbar state are in place
        // before the checks.
        Host.settle(20);
        return a;
    }

    private static Dialog rateDialog() {
        // Picks the rating dialog out of all shown dialogs by its rate button, so other dialogs
        // shown at start do not interfere. Returns null when no shown dialog has that button.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.rate_app_btn) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Job 18: after 6 downloads the start offers rating and the love button; both open the app's store page. */
    @Test
    public void rateAppAfterSixDownloads() throws Exception {
        downloads(6);
        MainActivity a = startWithLoveConfig();
        View love = a.findViewById(R.id.love_toolbar_btn);
        assertEquals(View.VISIBLE, love.getVisibility());
        love.performClick();
        String store = "market://details?id=" + app.getPackageName();
        // getNextStartedActivity hands out started intents in order. This first one is the love
        // button's; the next is the rate button's, and both must carry the same market URI.
        assertEquals(store, shadowOf(a).getNextStartedActivity().getDataString());
        rateDialog().findViewById(R.id.rate_app_btn).performClick();
        assertEquals(store, shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(a.getString(R.string.txt_thank_you), ShadowToast.getTextOfLatestToast());
    }

    /** Job 18 rule: with 5 downloads neither the rate dialog nor the love button shows. */
    @Test
    public void noRatingBeforeSixDownloads() throws Exception {
        downloads(5);
        MainActivity a = startWithLoveConfig();
        assertNull(rateDialog());
        assertEquals(View.GONE, a.findViewById(R.id.love_toolbar_btn).getVisibility());
    }

    /** Job 18: an interstitial is due after 6 downloads but never fills, so share still runs its action. */
    @Test
    public void unfilledInterstitialLetsActionRun() {
        downloads(6);
        MainActivity a = Host.start("http://ig.me/vd1");
        Host.settle();
        // Confirms an interstitial really is due here. Reaching the chooser below therefore shows
        // that an ad that never loaded does not block sharing.
        assertTrue(AdManager.getInstance(app).isFirstAdAllowed());
        PostActionsTest.tap(a, 0, R.id.share_btn);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
    }

    /** Job 18: with auto-save on, a fetched post is downloaded at once and the auto-save toast shown. */
    @Test
    public void autoSavesFetchedPost() {
        SharedPrefs.putBoolean(app, Constants.enableAutoSaveKey, true);
        Host.start("http://ig.me/ph1");
        Host.settle();
        // Compares the byte length of the stub media file with the file written under QuickSave in
        // external storage.
        assertEquals(new File("stubs/data/media/photo1.jpg").length(),
                new File(Environment.getExternalStorageDirectory(), "QuickSave/sample.author_SamplePhoto1.jpg").length());
        assertEquals("Auto-save: Photo saved", ShadowToast.getTextOfLatestToast());
    }

    /** AdManager rule: 6 downloads and ads on, and for first ads interstitialFrequency 0 or two hours since the last ad. */
    @Test
    public void adGating() {
        AdManager ads = AdManager.getInstance(app);
        downloads(5);
        assertFalse(ads.isFirstAdAllowed());
        assertFalse(ads.shouldShowAd());
        downloads(6);
        assertTrue(ads.isFirstAdAllowed());
        assertTrue(ads.shouldShowAd());
        // An ad is allowed but none has loaded, so showFirstAdIfAllowed returns false. The
        // last-show time stays 0.
        assertFalse(ads.showFirstAdIfAllowed());
        assertEquals(0, SharedPrefs.getLong(app, Constants.lastTimeShowAdKey));
        Constants.adsEnabled = false;
        assertFalse(ads.isFirstAdAllowed());
        assertFalse(ads.shouldShowAd());
        Constants.adsEnabled = true;
        long now = System.currentTimeMillis();
        // 119 minutes ago is inside the two-hour window: not expired, and with the current
        // frequency the first ad stays blocked. The 121 minutes used further down crosses the
        // window.
        SharedPrefs.putLong(app, Constants.lastTimeShowAdKey, now - 119 * 60000);
        assertFalse(ads.isAdExpired());
        assertFalse(ads.isFirstAdAllowed());
        // Frequency 0 drops the time condition for the first ad, and adModulus 0 lets shouldShowAd
        // pass. These are static fields, so the new values remain after this line.
        Constants.interstitialFrequency = 0;
        assertTrue(ads.isFirstAdAllowed());
        Constants.adModulus = 0;
        assertTrue(ads.shouldShowAd());
        SharedPrefs.putLong(app, Constants.lastTimeShowAdKey, now - 121 * 60000);
        assertTrue(ads.isAdExpired());
    }
}

/*
 * Drives the app's screens under Robolectric: the guide pager, the settings rows, the premium gate
 * and clearing history. A test clicks a view, takes the Intent that the click started and builds
 * the next activity from it. Results are read from started intents, toasts, dialogs, snackbars and
 * the preferences. history and idle are static and package-visible, and VersionCheckTest reuses
 * them.
 */
package pelrafen.tool.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pelrafen.tool.instasave.model.InstaPhoto;
import pelrafen.tool.instasave.model.InstaVersion;
import pelrafen.tool.instasave.model.InstatPhotoList;
import pelrafen.tool.instasave.service.InstasaveClipboardService;
import pelrafen.tool.instasave.util2.Constants;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** Stores a saved history of n image posts, as earlier fetches leave it. */
    static void history(int n) {
        // Writes n image posts, Saved0 to Saved(n-1), as Gson JSON under
        // Constants.stringPrefsName. For n = 2 the list holds Saved0 and Saved1. commit writes
        // before it returns, so an activity started afterwards can read the list.
        InstatPhotoList saved = new InstatPhotoList();
        saved.list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            InstaPhoto photo = new InstaPhoto();
            photo.setPhotoId("Saved" + i);
            photo.setAuthorName("sample.author");
            photo.setUrl("http://media.example/saved" + i + ".jpg");
            saved.list.add(photo);
        }
        Host.prefs().edit().putString(Constants.stringPrefsName, new Gson().toJson(saved)).commit();
    }

    static void idle() {
        // Runs every task queued on the main looper, such as work posted after a click or during
        // setup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity) {
        // Pops the next started Intent. Each call uses one up, so calls must follow the clicks in
        // the same order.
        return shadowOf(activity).getNextStartedActivity();
    }

    static SettingActivity openSettings(MainActivity main) {
        // Clicks the instruction button and builds SettingActivity with setup() from the Intent
        // that the click started.
        main.findViewById(R.id.instruction_btn).performClick();
        return Robolectric.buildActivity(SettingActivity.class, next(main)).setup().get();
    }

    private static void assertView(String url, Intent intent) {
        // An Intent counts as opening the link only when its action is VIEW and its data string
        // equals url exactly.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static void assertPremiumDialog() {
        // Finds the premium dialog by its unlock button and then dismisses it. A dismissed dialog
        // is no longer showing, so a second call fails unless a new dialog was shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.unlock_premium_btn));
        dialog.dismiss();
    }

    /** Job 14: the guide opens from the main screen, shows four pages with an indicator that follows the pager, and "got it" closes it. */
    @Test
    public void guideShowsFourPagesAndClosesOnGotIt() {
        MainActivity main = Host.start("");
        main.findViewById(R.id.open_guideline_btn).performClick();
        ShowcaseActivity guide = Robolectric.buildActivity(ShowcaseActivity.class, next(main)).setup().get();
        // Lets the pager and the indicator finish work posted during setup before they are read.
        idle();
        ViewGroup icons = guide.findViewById(R.id.showcase_indicator);
        assertEquals(4, guide.mPager.getAdapter().getCount());
        assertEquals(4, icons.getChildCount());
        assertTrue(icons.getChildAt(0).isSelected());
        assertEquals(guide.getString(R.string.showcase_guide_1),
                ((TextView) guide.mPager.getChildAt(0).findViewById(R.id.showcase_item_textview)).getText().toString());
        // Moving to the last page, index 3, must move the selected state from icon 0 to icon 3.
        guide.mPager.setCurrentItem(3);
        assertTrue(icons.getChildAt(3).isSelected());
        assertFalse(icons.getChildAt(0).isSelected());
        guide.findViewById(R.id.gotit_button).performClick();
        assertTrue(guide.isFinishing());
    }

    /** Job 15: settings shows greeting and cover, hides rating before 6 downloads, and its rows open the guide, demo video, policy and service. */
    @Test
    public void settingsRowsOpenTheirTargets() {
        SettingActivity settings = openSettings(Host.start(""));
        assertFalse(settings.collapsingToolbar.getTitle().toString().isEmpty());
        assertNotNull(((ImageView) settings.findViewById(R.id.setting_backdrop)).getDrawable());
        // With no download count stored, the rate row starts out GONE.
        assertEquals(View.GONE, settings.rateAppTv.getVisibility());

        settings.guidelineTv.performClick();
        assertEquals(ShowcaseActivity.class.getName(), next(settings).getComponent().getClassName());
        // With no versionInfo, the demo row opens the built-in tutorial URL. Once versionInfo
        // carries a demo URL, the same row opens that URL, so the row reads the static field when
        // it is clicked.
        settings.watchDemoTv.performClick();
        assertView(Constants.youtubeTutorialUrl, next(settings));
        MainActivity.versionInfo = new InstaVersion();
        MainActivity.versionInfo.setDemoVideoUrl("http://demo.example/v");
        settings.watchDemoTv.performClick();
        assertView("http://demo.example/v", next(settings));
        settings.viewTermPolicy.performClick();
        assertView(Constants.policyUrl, next(settings));

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clears earlier service starts, so getNextStartedService returns the start that this
        // click causes.
        app.clearStartedServices();
        settings.startServiceTv.performClick();
        assertEquals(InstasaveClipboardService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // Starting the service from settings must also turn its switch on and show the started
        // toast.
        assertTrue(settings.switchService.isChecked());
        assertEquals(settings.getString(R.string.txt_setting_service_started_message), ShadowToast.getTextOfLatestToast());
    }

    /** Job 15 rule: the rate row shows after 6 downloads and opens the app's store page. */
    @Test
    public void rateRowAfterSixDownloads() {
        // The count is stored before settings opens and set at 6, the count at which the rate row
        // is expected to show.
        Host.prefs().edit().putInt(Constants.mediaCountKey, 6).commit();
        SettingActivity settings = openSettings(Host.start(""));
        assertEquals(View.VISIBLE, settings.rateAppTv.getVisibility());
        settings.rateAppTv.performClick();
        assertView("market://details?id=pelrafen.tool.instasave", next(settings));
    }

    /** Job 15: choose folder and auto-save show the premium dialog, the purchase being refused. */
    @Test
    public void folderAndAutoSaveNeedPurchase() {
        SettingActivity settings = openSettings(Host.start(""));
        settings.autoSaveTv.performClick();
        assertPremiumDialog();
        settings.directoryTv.performClick();
        assertPremiumDialog();
        // Both refused purchases must leave auto-save off. The flag is read with false as its
        // default.
        assertFalse(Host.prefs().getBoolean(Constants.enableAutoSaveKey, false));

    }

    /** Job 15: clear history confirms, empties the saved history and clears the main list underneath. */
    @Test
    public void clearHistoryEmptiesSavedAndMainList() {
        history(2);
        // Taken before the activity starts; at the end it must contain the done message.
        List<String> snackbars = Host.snackbars();
        MainActivity main = Host.start("");
        // MainActivity.photos is static, and on start it is loaded with the two saved posts.
        assertEquals(2, MainActivity.photos.size());
        SettingActivity settings = openSettings(main);
        settings.clearHistoryTv.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.txt_delete_all_confirm_message), shadowOf(confirm).getMessage().toString());
        // Confirming runs the delete. idle lets the posted work finish before the preferences and
        // the main list are read.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        InstatPhotoList saved = new Gson().fromJson(Host.prefs().getString(Constants.stringPrefsName, ""), InstatPhotoList.class);
        assertTrue(saved.list.isEmpty());
        assertTrue(MainActivity.photos.isEmpty());
        // Once its list is empty, the main screen shows its guideline layout again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.guideline_layout).getVisibility());
        assertTrue(snackbars.contains(settings.getString(R.string.txt_done)));
    }
}

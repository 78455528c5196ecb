/*
 * Checks how MainActivity acts on version data: the update dialog from remote config, the
 * server-fetch flag, the history backup file and the rules for when a promo dialog shows. Remote
 * config is a temp JSON file named by the remoteconfig.file system property. Promo cases build an
 * InstaVersion and pass it to the private handleVersion by reflection. Each case is judged against
 * the preferences and MainActivity.photos as the earlier steps left them, with all times measured
 * from now.
 */
package pelrafen.tool.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import pelrafen.tool.instasave.model.InstaVersion;
import pelrafen.tool.instasave.model.InstatPhotoList;
import pelrafen.tool.instasave.util2.Constants;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    /**
     * One hour in milliseconds, used to offset epoch-millisecond timestamps.
     */
    private static final long HOUR = 3600_000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final SharedPreferences prefs = Host.prefs();
    /**
     * JUnit makes a new instance for each test, so now is that test's start time, and offsets such
     * as now - 49 hours are relative to it.
     */
    private final long now = System.currentTimeMillis();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** Job 17: remote config with a newer version shows the update dialog, stores the server-fetch flag and writes the migration backup. */
    @Test
    public void remoteConfigUpdateFlagAndBackup() throws Exception {
        ScreensTest.history(2);
        File config = tmp.newFile("config.json");
        // Version 2 must count as newer, so the update dialog appears, with 1.0 expected in its
        // message. The property is set before start so the activity can find the file.
        Files.writeString(config.toPath(), "{\"version\":2,\"use_server_fetch\":true,\"should_migrate\":true}");
        System.setProperty("remoteconfig.file", config.getPath());
        main = Host.start("");
        Host.settle(20);

        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.txt_update_message, "1.0"), shadowOf(update).getMessage().toString());
        assertTrue(prefs.getBoolean(Constants.useServerFetchKey, false));
        // The migration backup is expected under InstaSave on external storage and holds the two
        // saved posts in order.
        File backup = new File(Environment.getExternalStorageDirectory(), "InstaSave/" + Constants.backupFileName);
        InstatPhotoList saved = new Gson().fromJson(Files.readString(backup.toPath()), InstatPhotoList.class);
        assertEquals(2, saved.list.size());
        assertEquals("Saved0", saved.list.get(0).getPhotoId());
        // Accepting the update opens the app's own store page.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreensTest.idle();
        assertEquals("market://details?id=pelrafen.tool.instasave", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Job 17: without remote config the backend's version.json is used and kept: its server-fetch flag is stored and version 1 asks for no update. */
    @Test
    public void backendVersionWithoutRemoteConfig() {
        // Preset to true; the flag must be false after start, which shows that version.json's
        // value was written and not just left at the default.
        prefs.edit().putBoolean(Constants.useServerFetchKey, true).commit();
        Host.start("");
        Host.settle();
        assertFalse(prefs.getBoolean(Constants.useServerFetchKey, true));
        assertEquals(100, MainActivity.versionInfo.getPhotoNumberLimit());
        // The latest alert dialog stays null, so no dialog of any kind was shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private AlertDialog promo(boolean force, boolean newCampaign) throws Exception {
        // Builds a promo for another package and calls handleVersion on main. It returns the
        // dialog only when a new one appeared, comparing the latest dialog by reference before and
        // after; otherwise it returns null.
        InstaVersion version = new InstaVersion();
        version.setVersion(2);
        version.setPromo(true);
        version.setNewPackage("com.promo.app");
        version.setMessage("Try Promo");
        version.setForceUpdate(force);
        version.setNewCampaign(newCampaign);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Method handle = MainActivity.class.getDeclaredMethod("handleVersion", InstaVersion.class);
        handle.setAccessible(true);
        handle.invoke(main, version);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        return shown == before ? null : shown;
    }

    private void promoWaitOver() {
        // Puts the last promo 73 hours back, one hour past the 72-hour gap, so the next call is
        // judged only by the other rules.
        prefs.edit().putLong(Constants.lastPromoShowKey, now - 73 * HOUR).commit();
    }

    /** Job 17 rules: promos need 3+ posts, 72 h since the last and 48 h since first open; three cancels end a campaign unless forced or new; forced has no cancel. */
    @Test
    public void promoRules() throws Exception {
        ScreensTest.history(4);
        // Four saved posts and a first open 49 hours ago meet the post-count and 48-hour rules.
        prefs.edit().putLong(Constants.firstTimeAppOpenKey, now - 49 * HOUR).commit();
        main = Host.start("");
        // Each round shows the promo, cancels it and backdates the last showing. In round 0, a
        // retry before the backdate must return null because 72 hours have not passed.
        for (int i = 0; i < 3; i++) {
            AlertDialog dialog = promo(false, false);
            assertEquals("Try Promo", shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            ScreensTest.idle();
            if (i == 0) {
                assertNull(promo(false, false));
            }
            promoWaitOver();
        }
        // After three cancels the campaign shows no more ordinary promos, even with the wait over.
        assertNull(promo(false, false));
        AlertDialog forced = promo(true, false);
        // A forced promo still shows after the campaign ends, and its cancel button is hidden.
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        promoWaitOver();
        // A new campaign shows again after the wait.
        assertNotNull(promo(false, true));
        promoWaitOver();

        prefs.edit().putLong(Constants.firstTimeAppOpenKey, now - 47 * HOUR).commit();
        // 47 hours since first open is under 48, so no promo shows even with the wait over.
        assertNull(promo(false, false));
        // Puts the 48-hour rule back in force, so the last check differs only by the post removed
        // from the main list.
        prefs.edit().putLong(Constants.firstTimeAppOpenKey, now - 49 * HOUR).commit();
        MainActivity.photos.remove(0);
        assertNull(promo(false, false));
    }
}

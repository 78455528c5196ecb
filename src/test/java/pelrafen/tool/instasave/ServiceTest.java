/*
 * Checks the clipboard service three ways: through the main screen's switch, through the service's
 * own lifecycle and through the open-Instagram buttons. Starts and stops are read from the
 * application shadow. The service counts as running only when it is in the ActivityManager
 * shadow's service list, which the test fills by hand. Saves are read back from the preferences
 * string that holds the history.
 */
package pelrafen.tool.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import pelrafen.tool.instasave.service.InstasaveClipboardService;
import pelrafen.tool.instasave.util2.Constants;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured fresh in setUp for each test; it holds the text of the snackbars shown during the
     * test.
     */
    private List<String> snackbars;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        snackbars = Host.snackbars();
    }

    /** Job 12: the main screen's switch starts the clipboard service, and stops it while it runs. */
    @Test
    public void switchStartsAndStopsService() {
        MainActivity a = Host.start("");
        SwitchCompat toggle = a.findViewById(R.id.switch_service);
        toggle.performClick();
        ComponentName service = new ComponentName(app, InstasaveClipboardService.class);
        Intent start = new Intent().setComponent(service);
        // filterEquals compares action, data, type, component and categories but not extras, so
        // any start aimed at the service component matches.
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(start::filterEquals));
        assertTrue(toggle.isChecked());
        assertEquals(a.getString(R.string.txt_setting_service_started_main_message), ShadowToast.getTextOfLatestToast());
        // The shadow reports no running services until this list is set. With the service listed,
        // the next click must stop it, not start it again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = service;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        toggle.performClick();
        assertEquals(service, shadowOf(app).getNextStoppedService().getComponent());
        assertFalse(toggle.isChecked());
        assertEquals(a.getString(R.string.txt_setting_service_stopped_message), ShadowToast.getTextOfLatestToast());
    }

    /** Job 12: the running service shows its notification, ignores other text and saves a copied link's post once, however often started, until it stops. */
    @Test
    public void serviceSavesCopiedLink() {
        ServiceController<InstasaveClipboardService> controller = Robolectric.buildService(InstasaveClipboardService.class).create();
        InstasaveClipboardService service = controller.get();
        // Two start commands, with ids 1 and 2, act as repeated starts of the same instance.
        service.onStartCommand(null, 0, 1);
        service.onStartCommand(null, 0, 2);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notification_message), notification.extras.getString(Notification.EXTRA_TEXT));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "hello"));
        // "hello" is not a link, so the history must stay at "", the default returned when nothing
        // is stored.
        Host.settle(10);
        assertEquals("", history());
        clipboard.setPrimaryClip(ClipData.newPlainText("", "http://ig.me/ph1"));
        Host.settle();
        assertTrue(history().contains("SamplePhoto1"));
        assertTrue(history().contains("A plain red square #red"));
        assertEquals("Photo saved", ShadowToast.getTextOfLatestToast());
        // A single toast shows the link was saved once, although onStartCommand ran twice.
        assertEquals(1, ShadowToast.shownToastCount());
        // Snapshot of the history before destroy. A link copied after destroy must leave it
        // unchanged.
        String saved = history();
        controller.destroy();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "http://ig.me/vd1"));
        Host.settle();
        assertEquals(saved, history());
    }

    private String history() {
        // Returns the raw history JSON, or "" when nothing is stored.
        return Host.prefs().getString(Constants.stringPrefsName, "");
    }

    /** Job 13: the open-Instagram buttons fall back to a snackbar and the store page, else launch Instagram. */
    @Test
    public void openInstagramButtons() {
        MainActivity a = Host.start("");
        // Without Instagram installed, this button must show the snackbar and open the store page
        // for PostActionsTest.IG.
        a.findViewById(R.id.open_instagram_btn).performClick();
        Host.settle(2);
        assertEquals("Instagram is not installed", snackbars.get(snackbars.size() - 1));
        assertEquals("market://details?id=" + PostActionsTest.IG, shadowOf(a).getNextStartedActivity().getDataString());
        // Once Instagram is installed, the toolbar button must send a launcher intent to that
        // package; it is read from the application shadow.
        PostActionsTest.installInstagram();
        a.findViewById(R.id.open_instagram_toolbar_btn).performClick();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(PostActionsTest.IG, launch.getComponent().getPackageName());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
    }
}

package pelrafen.tool.instasave;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pelrafen.tool.instasave.util2.AdManager;
import pelrafen.tool.instasave.util2.Constants;

import stubs.BillingServiceStandIn;
import stubs.NetworkStandIn;

/**
 * The host's part of a run under Robolectric, shared by the launcher and the tests: the network
 * stand-in as the JVM's HTTP proxy, the billing stand-in behind the billing bind intent, the
 * manifest's content provider (Robolectric installs none), the storage permission, and a main
 * looper run until the work settles.
 */
public final class Host {
    /**
     * Started only once and kept for the whole JVM, so every test and the launcher share one proxy
     * and one data folder.
     */
    static NetworkStandIn network;

    /**
     * Starts the network stand-in once, puts the app's process-wide state back as a fresh process
     * has it, then registers a new billing stand-in and returns it.
     */
    public static BillingServiceStandIn setUp() throws Exception {
        if (network == null) {
            network = NetworkStandIn.start(new File("stubs/data"));
            network.useAsProxy();
        }
        // Cleared so that a remote config file named for one run does not leak into later tests;
        // Launcher reads it before this call and sets it again afterwards.
        System.clearProperty("remoteconfig.file");
        // Static fields outlive a test in the same JVM, so each one is put back here before a new
        // activity reads it.
        Constants.adsEnabled = true;
        Constants.adModulus = 3;
        Constants.interstitialFrequency = 5;
        Constants.instagramPostUrl = "https://www.instagram.com/p/";
        MainActivity.versionInfo = null;
        MainActivity.removeAdsPrice = null;
        // The AdManager singleton is cleared by reflection, so no test sees one built in an
        // earlier test.
        Field adManager = AdManager.class.getDeclaredField("instance");
        adManager.setAccessible(true);
        adManager.set(null, null);
        // the FileProvider's roots, read from the external storage folder, which is new each run
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The authority must match the manifest's, the application id followed by the Picasso
        // suffix, or Picasso finds no context.
        Robolectric.setupContentProvider(PicassoProvider.class, "pelrafen.tool.instasave.com.squareup.picasso");
        Application app = RuntimeEnvironment.getApplication();
        BillingServiceStandIn billing = new BillingServiceStandIn();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                billing);
        // Granted so that saves go straight through; a test that needs the denied path revokes it
        // after this call.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return billing;
    }

    /** The app's preferences file, where its history, counters and flags are stored. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.prefsName, Context.MODE_PRIVATE);
    }

    /** Starts MainActivity as a user does: from the launcher, or with a link shared to it. */
    public static MainActivity start(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (!link.isEmpty()) {
            intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Runs the main looper, moving its clock on, while background threads (fetches, downloads,
     * billing) finish and post their results back.
     */
    public static void settle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            // Each round moves the looper clock 100 ms so delayed posts fire, then sleeps 20 ms of
            // real time for background threads. The default 60 rounds give 6 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends settling early, leaving the remaining rounds unrun.
                return;
            }
        }
    }

    public static void settle() {
        settle(60);
    }

    /**
     * Collects the text of each snackbar that activities started from now on show, caught as it
     * is added, before it times out.
     */
    public static List<String> snackbars() {
        final List<String> texts = new ArrayList<>();
        final ViewGroup.OnHierarchyChangeListener collector = new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View group, View child) {
                // The snackbar's layout is added as one child, so its text view is looked up
                // inside it.
                TextView text = child.findViewById(R.id.snackbar_text);
                if (text != null) {
                    texts.add(text.getText().toString());
                }
            }

            @Override
            public void onChildViewRemoved(View group, View child) {
            }
        };
        // Each call adds one more callback that stays for the application's life; only activities
        // created after the call are watched.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle state) {
                // Post-created runs after onCreate, so the content view exists. A ViewGroup keeps
                // one hierarchy listener, so the latest registered collector wins, and only direct
                // children of these two containers are seen.
                for (int id : new int[] {R.id.snackbar_position, R.id.setting_main_content}) {
                    if (activity.findViewById(id) != null) {
                        ((ViewGroup) activity.findViewById(id)).setOnHierarchyChangeListener(collector);
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        return texts;
    }
}

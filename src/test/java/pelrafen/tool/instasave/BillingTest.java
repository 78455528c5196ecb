/*
 * Robolectric tests of the remove-ads purchase made through BillingHelper. They check three
 * things. After the start's inventory query, the purchase flag is stored as false and ads stay on.
 * A failed buy from either premium dialog yields the failure snackbar. Owned or returned purchases
 * whose signatures do not verify are refused, using a local billing service object registered for
 * the store's bind intent.
 */
package pelrafen.tool.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.List;

import pelrafen.tool.instasave.util2.Constants;

import stubs.BillingServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String SKU = "instasave_remove_ads";

    /**
     * Snackbar texts in the order shown, so a test can count the failures reported.
     */
    private List<String> snackbars;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        snackbars = Host.snackbars();
    }

    private void assertNotPurchased(MainActivity main) {
        // Both checks are needed. contains proves the start wrote the flag, and reading it with a
        // default of true makes a missing or true value fail.
        assertTrue(Host.prefs().contains(Constants.removeAdsPurchasedKey));
        assertFalse(Host.prefs().getBoolean(Constants.removeAdsPurchasedKey, true));
        assertTrue(Constants.adsEnabled);
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
    }

    private static void unlock() {
        // Taps unlock on the most recent dialog, then settles so the billing callbacks posted to
        // the main looper and the snackbar can run.
        ShadowDialog.getLatestDialog().findViewById(R.id.unlock_premium_btn).performClick();
        Host.settle(5);
    }

    /** Job 16: after the inventory query nothing is owned; buying from the main and the settings premium dialogs fails with a snackbar. */
    @Test
    public void removeAdsPurchaseFailsFromBothDialogs() throws Exception {
        MainActivity main = Host.start("");
        Host.settle();
        assertNotPurchased(main);

        // showRemoveAdsDialog is private, so reflection opens the main screen's premium dialog
        // directly.
        Method dialog = MainActivity.class.getDeclaredMethod("showRemoveAdsDialog");
        dialog.setAccessible(true);
        dialog.invoke(main);
        unlock();
        String failed = main.getString(R.string.txt_setting_remove_ads_failed);
        // The purchase fails before any buy screen appears, giving exactly one failure snackbar.
        assertEquals(List.of(failed), snackbars);

        SettingActivity settings = ScreensTest.openSettings(main);
        settings.removeAdsTv.performClick();
        unlock();
        assertEquals(List.of(failed, failed), snackbars);
        assertTrue(Constants.adsEnabled);
    }

    /** Job 16 rule: purchases whose signature does not verify are refused, both when restored on start and when returned by the buy screen. */
    @Test
    public void unverifiedPurchaseIsRefused() {
        // Overrides only the buy call so it returns a real PendingIntent under BUY_INTENT, letting
        // launchPurchaseFlow get as far as starting the buy screen. With no RESPONSE_CODE in the
        // reply, getResponseCode treats it as OK.
        BillingServiceStandIn buyable = new BillingServiceStandIn() {
            @Override
            public Bundle queryBundleWithFourStrings(int api, String pkg, String sku, String type, String payload) {
                Bundle reply = new Bundle();
                reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(),
                        0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                return reply;
            }
        };
        // Registered for the exact intent BillingHelper binds with, action and package both, so
        // the bind reaches this object.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                buyable);
        // The SKU is owned before start, yet the check after start still expects no purchase,
        // because its signature must not verify.
        buyable.markOwned(SKU);
        MainActivity main = Host.start("");
        Host.settle();
        assertNotPurchased(main);

        SettingActivity settings = ScreensTest.openSettings(main);
        settings.removeAdsTv.performClick();
        unlock();
        // No snackbar yet: the buy screen was started and the flow is waiting for the activity
        // result.
        assertTrue(snackbars.isEmpty());
        // Purchase data for the right SKU, paired with a signature that does not verify against
        // the app's public key.
        Intent forged = new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + SKU + "\",\"purchaseState\":0}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // 10001 must equal the request code the settings screen passed to launchPurchaseFlow.
        // Otherwise handleActivityResult ignores the result and no snackbar would appear.
        settings.onActivityResult(10001, Activity.RESULT_OK, forged);
        Host.settle(5);
        assertEquals(List.of(settings.getString(R.string.txt_setting_remove_ads_failed)), snackbars);
        assertTrue(Constants.adsEnabled);
        assertFalse(Host.prefs().getBoolean(Constants.removeAdsPurchasedKey, true));
    }
}

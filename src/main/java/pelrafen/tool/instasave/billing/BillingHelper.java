package pelrafen.tool.instasave.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import billing.InAppBillingInterface;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * In-app billing v3 client for "inapp" items over InAppBillingInterface. Every listener is called
 * on the main looper.
 */
public class BillingHelper {
    public interface SetupListener {
        void onSetupFinished(PurchaseResult result);
    }

    public interface QueryListener {
        void onQueryFinished(PurchaseResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(PurchaseResult result, Purchase purchase);
    }

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE = "inapp";
    /**
     * Response code for failures on this side: no service, a remote error or a bad reply.
     */
    private static final int FAILED = -1;

    private final Context context;
    private final String publicKey;
    /**
     * Every listener is posted here, so it runs on the main thread whichever thread did the work.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * This is null until the connection reports in, and again after a disconnect or dispose. Calls
     * made then hit a null service and fail through their catch.
     */
    private InAppBillingInterface service;
    private ServiceConnection connection;
    private PurchaseResult setupResult;
    private SetupListener setupListener;
    private PurchaseListener purchaseListener;
    /**
     * Only a result carrying this code reaches purchaseListener. One purchase can be pending at a
     * time, and a new launch replaces the listener.
     */
    private int purchaseRequestCode;

    public BillingHelper(Context context, String base64PublicKey) {
        // The application context is kept, so the helper holds no activity and the binding is not
        // tied to one.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    /**
     * Binds to the billing service and checks that "inapp" billing is supported. The flag is
     * accepted for the caller and has no effect. A failed bind or a null binder fails the setup.
     */
    public void startSetup(boolean debug) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = InAppBillingInterface.InAppBillingStub.asInterface(binder);
                // The response starts as FAILED, so an exception from the query leaves setup
                // failed. A reply of 0 means "inapp" billing is supported.
                int response = FAILED;
                try {
                    response = service.queryInt(API_VERSION, context.getPackageName(), ITEM_TYPE);
                } catch (Exception e) {
                    // a null service or a remote error leaves the setup failed
                }
                finishSetup(new PurchaseResult(response));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Calls made after this fail until the service connects again.
                service = null;
            }
        };
        // Setting the package makes the intent explicit. Binding a service with an implicit intent
        // is refused on Android 5.0 and later.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // The connection is cleared because nothing was bound, so dispose skips unbindService.
            connection = null;
            finishSetup(new PurchaseResult(FAILED));
        }
    }

    /**
     * May be set after setup has finished; the stored result is then handed over at once.
     */
    public synchronized void setSetupListener(SetupListener listener) {
        // Both this and finishSetup are synchronized. Whichever of the listener and the result
        // arrives second triggers the notification.
        setupListener = listener;
        notifySetup();
    }

    private synchronized void finishSetup(PurchaseResult result) {
        setupResult = result;
        notifySetup();
    }

    /**
     * Posts the setup result once both the result and a listener are present.
     */
    private void notifySetup() {
        // This is only reached under the lock held by setSetupListener or finishSetup.
        final SetupListener listener = setupListener;
        final PurchaseResult result = setupResult;
        if (listener == null || result == null) {
            return;
        }
        // The listener is cleared so it hears the result at most once. The result itself is kept,
        // so a listener set later receives it at once.
        setupListener = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * Queries owned items on the calling thread.
     */
    public void queryInventory(QueryListener listener) {
        // This blocks the caller for the remote calls. The listener is still posted, so it runs
        // after this method returns.
        deliverInventory(listener, false, null);
    }

    /**
     * Queries owned items, and with querySkuDetails the details of moreItemSkus, on a background
     * thread. Subscriptions are not supported, so moreSubsSkus is ignored.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    List<String> moreSubsSkus, final QueryListener listener) {
        // Each call gets its own thread and its own Inventory, so concurrent queries do not share
        // results.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliverInventory(listener, querySkuDetails, moreItemSkus);
            }
        }).start();
    }

    private void deliverInventory(final QueryListener listener, boolean querySkuDetails,
                                  List<String> moreItemSkus) {
        // On a failure partway through, the listener gets the failure together with whatever was
        // added before it.
        final Inventory inventory = new Inventory();
        final PurchaseResult result = loadInventory(inventory, querySkuDetails, moreItemSkus);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryFinished(result, inventory);
            }
        });
    }

    /**
     * Owned items whose signature does not verify are left out. Without a service, or on any
     * remote or parse error, the result is a failure.
     */
    private PurchaseResult loadInventory(Inventory inventory, boolean querySkuDetails,
                                         List<String> moreItemSkus) {
        try {
            String packageName = context.getPackageName();
            String continuationToken = null;
            // Pages are read until the continuation token is null or empty. Each page adds its
            // verified items.
            do {
                Bundle owned = service.queryBundleWithString(API_VERSION, packageName, ITEM_TYPE,
                        continuationToken);
                int response = getResponseCode(owned);
                if (response != 0) {
                    return new PurchaseResult(response);
                }
                ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Data and signatures are paired by index. A missing list, or a signature list
                // shorter than the data list, throws and fails the whole query.
                for (int i = 0; i < dataList.size(); i++) {
                    if (verify(dataList.get(i), signatureList.get(i))) {
                        // Only productId is kept. A verified entry without it throws, failing the
                        // query.
                        inventory.purchases.add(new JSONObject(dataList.get(i)).getString("productId"));
                    }
                }
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continuationToken));

            // The details are fetched in one call. A null or empty SKU list skips the query.
            if (querySkuDetails && moreItemSkus != null && !moreItemSkus.isEmpty()) {
                Bundle query = new Bundle();
                // The list is copied because Bundle accepts only an ArrayList here.
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(moreItemSkus));
                Bundle details = service.queryBundleWithBundle(API_VERSION, packageName, ITEM_TYPE, query);
                int response = getResponseCode(details);
                if (response != 0) {
                    return new PurchaseResult(response);
                }
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    JSONObject item = new JSONObject(json);
                    inventory.skuDetails.put(item.getString("productId"),
                            new SkuDetails(item.getString("price")));
                }
            }
            return new PurchaseResult(0);
        } catch (Exception e) {
            return new PurchaseResult(FAILED);
        }
    }

    /**
     * Starts the store's buy screen; its result comes back through handleActivityResult with the
     * same request code. Without a service, or on a failure response, the listener gets a failure.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseListener listener, String developerPayload) {
        try {
            Bundle buyIntentBundle = service.queryBundleWithFourStrings(API_VERSION,
                    context.getPackageName(), sku, ITEM_TYPE, developerPayload);
            int response = getResponseCode(buyIntentBundle);
            if (response != 0) {
                deliverPurchase(listener, new PurchaseResult(response), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The request code and listener are stored only once the buy intent is in hand, so a
            // failure response leaves no purchase pending.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            // The blank fill-in intent and the zero flags pass the pending intent on unchanged.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // The listener is cleared so a late result for this request is ignored. The failure is
            // delivered once, just below.
            purchaseListener = null;
            deliverPurchase(listener, new PurchaseResult(FAILED), null);
        }
    }

    /**
     * Finishes a purchase started by launchPurchaseFlow. Only an OK result whose purchase data
     * verifies against the public key counts as a success.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        PurchaseListener listener = purchaseListener;
        // Results with another request code are ignored. So is a repeat result once the pending
        // listener has been used.
        if (requestCode != purchaseRequestCode || listener == null) {
            return;
        }
        // The listener is cleared before the checks, so it gets exactly one answer whichever
        // branch runs.
        purchaseListener = null;
        try {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // A missing RESPONSE_CODE counts as OK, so the signature check is what separates
            // success from failure. A null intent or RESULT_CANCELED ends in failure.
            if (resultCode == Activity.RESULT_OK && getResponseCode(data.getExtras()) == 0
                    && verify(purchaseData, signature)) {
                String sku = new JSONObject(purchaseData).getString("productId");
                deliverPurchase(listener, new PurchaseResult(0), new Purchase(sku));
                return;
            }
        } catch (Exception e) {
            // a missing intent or bad purchase data is a failure
        }
        deliverPurchase(listener, new PurchaseResult(FAILED), null);
    }

    private void deliverPurchase(final PurchaseListener listener, final PurchaseResult result,
                                 final Purchase purchase) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(result, purchase);
            }
        });
    }

    /**
     * Unbinds from the billing service; the helper cannot be used afterwards.
     */
    public void dispose() {
        // A second dispose unbinds nothing. Later calls fail through the null service.
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * A missing code counts as OK, as in the billing protocol; the remote may send an int or a
     * long.
     */
    private static int getResponseCode(Bundle bundle) {
        Object code = bundle.get("RESPONSE_CODE");
        // For example, Long 0L gives 0. A value that is not a Number throws ClassCastException,
        // and every caller's catch turns that into a failure.
        return code == null ? 0 : ((Number) code).intValue();
    }

    /**
     * SHA1withRSA over the purchase data with the Base64 X.509 public key. Any error in the key,
     * the signature or the check means not verified.
     */
    private boolean verify(String signedData, String signature) {
        try {
            // The key is parsed on every check. Bad Base64 throws IllegalArgumentException, which
            // the catch turns into false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The check runs over the UTF-8 bytes of the purchase JSON exactly as received. Any
            // re-serialization would break it.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}

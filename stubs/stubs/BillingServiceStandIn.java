// Stand-in for the store's in-app billing v3 service, answered in process: billing works but
// nothing can be bought, and only a test's markOwned makes an item owned.
package stubs;

import android.os.Bundle;
import android.os.IBinder;

import billing.InAppBillingInterface;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BillingServiceStandIn extends InAppBillingInterface.InAppBillingStub {

    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ERROR = 6;

    /** sku to purchase data JSON, in the order marked. */
    private final Map<String, String> owned = new LinkedHashMap<>();
    /** Throwaway key made here; no app can hold its public half, so its signatures never verify. */
    private KeyPair signingKey;

    public BillingServiceStandIn() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** Makes an in-app item owned, as if it had been bought on another device. */
    public synchronized void markOwned(String sku) {
        try {
            // Unlike the store's purchase data, this carries no packageName field.
            JSONObject data = new JSONObject()
                    .put("orderId", "STANDIN." + UUID.randomUUID())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("developerPayload", "");
            owned.put(sku, data.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** isBillingSupported: v3 and later are. */
    @Override
    public int queryInt(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /** getSkuDetails: the store knows no products, so the list is empty. */
    @Override
    public Bundle queryBundleWithBundle(int apiVersion, String packageName, String type, Bundle skus) {
        Bundle reply = reply(RESULT_OK);
        reply.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return reply;
    }

    /** getBuyIntent: a purchase never goes through. */
    @Override
    public Bundle queryBundleWithFourStrings(int apiVersion, String packageName, String sku,
                                             String type, String developerPayload) {
        return reply(RESULT_ERROR);
    }

    /** getPurchases: the in-app items marked owned, each with purchase data and a signature. */
    @Override
    public synchronized Bundle queryBundleWithString(int apiVersion, String packageName, String type,
                                                     String continuationToken) {
        // continuationToken is ignored and none is returned, so every owned item comes in one
        // reply; the store pages long lists.
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if ("inapp".equals(type)) {
            for (Map.Entry<String, String> entry : owned.entrySet()) {
                items.add(entry.getKey());
                data.add(entry.getValue());
                signatures.add(sign(entry.getValue()));
            }
        }
        Bundle reply = reply(RESULT_OK);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }

    /** getBuyIntentToReplaceSkus: fails like any purchase. */
    @Override
    public Bundle queryBundleWithList(int apiVersion, String packageName, List<String> oldSkus,
                                      String newSku, String type, String developerPayload) {
        return reply(RESULT_ERROR);
    }

    private static Bundle reply(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    /** SHA1withRSA over the purchase data, Base64, as the store signs, but with the throwaway key. */
    private String sign(String purchaseData) {
        try {
            if (signingKey == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                signingKey = generator.generateKeyPair();
            }
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(signingKey.getPrivate());
            signature.update(purchaseData.getBytes("UTF-8"));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

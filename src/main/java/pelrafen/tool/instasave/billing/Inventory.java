package pelrafen.tool.instasave.billing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Owned items (only those whose signature verified) and queried store details, keyed by SKU.
 */
public class Inventory {
    /**
     * These are package-private so only BillingHelper fills them; callers read through the
     * getters.
     */
    final Set<String> purchases = new HashSet<>();
    final Map<String, SkuDetails> skuDetails = new HashMap<>();

    /**
     * Unknown SKUs and owned items that failed verification both give false.
     */
    public boolean hasPurchase(String sku) {
        return purchases.contains(sku);
    }

    /**
     * Null when the SKU was not part of the details query.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}

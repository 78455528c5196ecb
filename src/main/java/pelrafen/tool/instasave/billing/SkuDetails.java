package pelrafen.tool.instasave.billing;

/**
 * Store listing of one item; only the formatted price is kept.
 */
public class SkuDetails {
    private final String price;

    /**
     * Only BillingHelper creates this, from the store's "price" field.
     */
    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}

package pelrafen.tool.instasave.billing;

/**
 * A bought item whose signature has been verified.
 */
public class Purchase {
    private final String sku;

    /**
     * Only BillingHelper creates this, and only after the signature has verified.
     */
    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}

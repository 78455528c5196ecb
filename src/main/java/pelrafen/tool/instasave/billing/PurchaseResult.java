package pelrafen.tool.instasave.billing;

/**
 * Outcome of a billing call: response code 0 is success, anything else a failure.
 */
public class PurchaseResult {
    private final int response;

    PurchaseResult(int response) {
        this.response = response;
    }

    /**
     * Only 0 succeeds; FAILED (-1) and every store error code are failures.
     */
    public boolean checkSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !checkSuccess();
    }
}

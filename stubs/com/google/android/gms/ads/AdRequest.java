// Stand-in for the Google Mobile Ads request; it carries nothing because no ad is ever served.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    /** The SDK's error code for a request that got no ad. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Every load ends without an ad: the listener, if any, hears no-fill on the main looper. */
    static void reportNoFill(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public static class Builder {
        /**
         * Unlike the SDK builder, it takes no request options.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for the Google Mobile Ads SDK entry point: there is no ad network here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Nothing to set up, since no ad is ever served. */
    public static void initialize(Context context, String appId) {
    }
}

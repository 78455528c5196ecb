/*
 * Decides when to show a full-screen interstitial ad and keeps one ad object ready for it. A
 * single shared instance builds the ad and its listener. requestAd loads the ad, and the listener
 * loads the next one after a click or a close and records load failures in adFailed.
 * showAdIfAllowed and showFirstAdIfAllowed check Constants.adsEnabled, a stored counter of at
 * least 6 and the time since the last ad before calling showAd, which saves that time in shared
 * preferences.
 */
package pelrafen.tool.instasave.util2;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import pelrafen.tool.instasave.R;
import pelrafen.tool.instasave.util.SharedPrefs;

import java.util.Random;

public class AdManager {

    /**
     * Created on the first getInstance call, which supplies the Context the instance keeps for its
     * whole life; later calls get this instance and their Context is ignored.
     */
    private static AdManager instance;
    InterstitialAd interstitial;
    boolean adFailed = false;
    Context context;

    private AdManager(Context context){
        this.context = context;
        createAd();
    }

    public static AdManager getInstance(Context context){
        if(instance == null){
            instance = new AdManager(context);
        }
        return instance;
    }

    public void showAdIfAllowed(){
        if(shouldShowAd()){
            showAd();
        }
    }

    public void requestAd(){
        if (Constants.adsEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    /**
     * Builds the ad and its listener but loads nothing; requestAd has to run before showAd can
     * find a loaded ad.
     */
    public void createAd() {
        // Create the interstitial.
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(R.string.ad_unit_iters_id));

        // Set the AdListener.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                requestAd();
            }

            @Override
            public void onAdClosed() {
                requestAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Read by showAd, which only asks for a new ad after a failure.
                adFailed = true;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adFailed = false;
            }
        });


    }

    /**
     * Requires interstitialFrequency to be 0 or the two-hour gap to have passed, plus a counter of
     * at least 6.
     */
    public boolean isFirstAdAllowed(){
        return (Constants.interstitialFrequency == 0 || isAdExpired())
                && SharedPrefs.getCounter(context) >= 6 && Constants.adsEnabled;

    }

    public boolean shouldShowAd(){
        Random rand = new Random();
        int n = rand.nextInt(100);

        // With adModulus 3, n from 0 to 99 passes the modulus test for 34 values (0, 3, ..., 99),
        // so about a third of calls qualify, and every call qualifies once two hours have passed;
        // adModulus 0 drops both tests.
        return (   Constants.adModulus == 0
                || ((n % Constants.adModulus == 0)
                    || isAdExpired()))
                && SharedPrefs.getCounter(context) >= 6 && Constants.adsEnabled;

    }

    // true when more than two hours have passed since the last shown ad
    public boolean isAdExpired(){
        // 1000*60*120 is 7,200,000 ms, measured from the time showAd stored.
        return System.currentTimeMillis() - SharedPrefs.getLong(context, Constants.lastTimeShowAdKey) > 1000*60*120;
    }

    public boolean showAd(){
        if(Constants.adsEnabled) {
            if (interstitial.isLoaded()) {
                interstitial.show();
                SharedPrefs.putLong(context, Constants.lastTimeShowAdKey, System.currentTimeMillis());

                return true;
            } else if(adFailed){
                requestAd();
            }
        }

        return false;

    }

    public boolean showFirstAdIfAllowed(){
        boolean isFirstAllowed = isFirstAdAllowed();

        return isFirstAllowed ? showAd() : isFirstAllowed;
    }

}

/*
 * The screen's ads: a banner in its layout and a full-screen ad shown when one is ready.
 */
package droid.photokeypad.myphotokeyboard.sparkling;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdHelper {

	InterstitialAd interstitialAd;

	public void setupBanner(AdView adView) {
		adView.loadAd(new AdRequest.Builder().build());
	}

	public void setup(Context context) {
		interstitialAd = new InterstitialAd(context);
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	public void showAd() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
}

/*
 * Stand-in for the ad SDK's full-screen ad, which no registry here serves. Ad services are not
 * rebuilt: it never has an ad loaded, so there is never one to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}

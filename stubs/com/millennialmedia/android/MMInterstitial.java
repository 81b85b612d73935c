// Stand-in for the ad SDK: an interstitial that is never fetched nor shown.
package com.millennialmedia.android;

import android.content.Context;

public class MMInterstitial {
	public MMInterstitial(Context context) {
	}

	public void setMMRequest(MMRequest request) {
	}

	public void setApid(String apid) {
	}

	public void fetch() {
	}

	public void setListener(RequestListener listener) {
	}

	public boolean display() {
		return false;
	}
}

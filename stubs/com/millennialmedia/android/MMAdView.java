// Stand-in for the ad SDK: the banner is an empty View that a layout can hold; it shows no ad.
package com.millennialmedia.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MMAdView extends View {
	public MMAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMMRequest(MMRequest request) {
	}

	public void getAd() {
	}
}

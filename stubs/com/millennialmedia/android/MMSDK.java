// Stand-in for the ad SDK: no ad service is reached; initialize only lets the app's code run.
package com.millennialmedia.android;

import android.content.Context;

public final class MMSDK {
	public static void initialize(Context context) {
	}
}

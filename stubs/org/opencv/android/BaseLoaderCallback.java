// Stand-in for OpenCV written for this project: the default callback ignores every status.
package org.opencv.android;

import android.content.Context;

public class BaseLoaderCallback implements LoaderCallbackInterface {
	protected Context mAppContext;

	public BaseLoaderCallback(Context appContext) {
		mAppContext = appContext;
	}

	public void onManagerConnected(int status) {
	}
}

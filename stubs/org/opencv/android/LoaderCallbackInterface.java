// Stand-in for OpenCV written for this project: the library loading callback.
package org.opencv.android;

public interface LoaderCallbackInterface {
	int SUCCESS = 0;

	void onManagerConnected(int status);
}

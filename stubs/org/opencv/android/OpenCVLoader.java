// Stand-in for OpenCV written for this project: there is no native library to load.
package org.opencv.android;

public class OpenCVLoader {
	public static boolean initDebug() {
		return true;
	}
}

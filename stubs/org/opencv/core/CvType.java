// Stand-in for OpenCV written for this project: the type codes (depth + (channels - 1) * 8).
package org.opencv.core;

public final class CvType {
	public static final int CV_8U = 0, CV_32F = 5;
	public static final int CV_8UC1 = 0, CV_8UC3 = 16, CV_8UC4 = 24, CV_32FC3 = 21;

	public static int channels(int type) {
		return (type >> 3) + 1;
	}

	public static int depth(int type) {
		return type & 7;
	}
}

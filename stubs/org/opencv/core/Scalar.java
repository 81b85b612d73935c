// Stand-in for OpenCV written for this project: up to four channel values; missing ones are 0.
package org.opencv.core;

public class Scalar {
	public double[] val;

	public Scalar(double v0, double v1, double v2, double v3) {
		val = new double[] { v0, v1, v2, v3 };
	}

	public Scalar(double v0, double v1, double v2) {
		this(v0, v1, v2, 0);
	}
}

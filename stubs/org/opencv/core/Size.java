// Stand-in for OpenCV written for this project: a width and height.
package org.opencv.core;

public class Size {
	public double width, height;

	public Size(double width, double height) {
		this.width = width;
		this.height = height;
	}
}

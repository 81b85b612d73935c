// Stand-in for OpenCV written for this project: a 2-D point.
package org.opencv.core;

public class Point {
	public double x, y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}
}

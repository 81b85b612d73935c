// Stand-in for OpenCV written for this project: drawing of circles, lines and text into 8-bit
// Mats. Text is rasterised with java.awt in headless mode.
package org.opencv.core;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Core {
	private static void dot(Mat img, int x, int y, Scalar color) {
		if (x >= 0 && y >= 0 && x < img.cols() && y < img.rows())
			img.put(y, x, java.util.Arrays.copyOf(color.val, img.channels()));
	}

	/** A ring thickness px wide centred on radius; a negative thickness fills the disc. */
	public static void circle(Mat img, Point center, int radius, Scalar color, int thickness) {
		double cx = Math.round(center.x), cy = Math.round(center.y);
		double lo = thickness < 0 ? -1 : radius - Math.max(thickness, 1) / 2.0;
		double hi = thickness < 0 ? radius + 0.5 : radius + Math.max(thickness, 1) / 2.0;
		int e = (int) Math.ceil(hi);
		for (int y = -e; y <= e; y++)
			for (int x = -e; x <= e; x++) {
				double r = Math.sqrt(x * x + y * y);
				if (r >= lo && r < hi)
					dot(img, (int) cx + x, (int) cy + y, color);
			}
	}

	/** A one pixel wide, 8-connected line. */
	public static void line(Mat img, Point pt1, Point pt2, Scalar color) {
		int x = (int) Math.round(pt1.x), y = (int) Math.round(pt1.y);
		int x2 = (int) Math.round(pt2.x), y2 = (int) Math.round(pt2.y);
		int dx = Math.abs(x2 - x), dy = -Math.abs(y2 - y), sx = x < x2 ? 1 : -1, sy = y < y2 ? 1 : -1;
		for (int err = dx + dy;;) {
			dot(img, x, y, color);
			if (x == x2 && y == y2)
				return;
			int e2 = 2 * err;
			if (e2 >= dy) { err += dy; x += sx; }
			if (e2 <= dx) { err += dx; y += sy; }
		}
	}

	/** Draws text with its baseline starting at org; fontScale 1 gives capitals about 21 px high. */
	public static void putText(Mat img, String text, Point org, int fontFace, double fontScale, Scalar color) {
		int size = (int) Math.max(1, Math.round(30 * fontScale)), x0 = (int) Math.round(org.x);
		try {
			Font font = new Font(Font.SANS_SERIF, Font.PLAIN, size);
			Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY).createGraphics();
			FontMetrics fm = g.getFontMetrics(font);
			g.dispose();
			int w = Math.max(1, fm.stringWidth(text)), h = fm.getAscent() + fm.getDescent();
			BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
			g = im.createGraphics();
			g.setFont(font);
			g.drawString(text, 0, fm.getAscent());
			g.dispose();
			int y0 = (int) Math.round(org.y) - fm.getAscent();
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					if (im.getRaster().getSample(x, y, 0) > 127)
						dot(img, x0 + x, y0 + y, color);
		} catch (Throwable e) {
			// Without usable fonts the text becomes a bar of its rough size.
			for (int k = 0; k < size * 7 / 10; k++)
				line(img, new Point(x0, org.y - k), new Point(x0 + text.length() * size / 2, org.y - k), color);
		}
	}
}

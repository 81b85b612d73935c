// Stand-in for OpenCV written for this project: resizing, Gaussian blur, RGBA to BGR conversion
// and gradient Hough circle detection on 8-bit Mats, in plain Java.
package org.opencv.imgproc;

import java.util.Arrays;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public class Imgproc {
	public static final int CV_HOUGH_GRADIENT = 3;
	public static final int COLOR_RGBA2BGR = 3;

	private static byte[] bytes(Mat m) {
		byte[] a = new byte[m.rows() * m.cols() * m.channels()];
		m.get(0, 0, a);
		return a;
	}

	private static void store(Mat dst, int rows, int cols, int type, byte[] data) {
		dst.create(rows, cols, type);
		dst.put(0, 0, data);
	}

	/** Bilinear resampling with pixel centres aligned; dst may be src. */
	public static void resize(Mat src, Mat dst, Size dsize) {
		int sw = src.cols(), sh = src.rows(), cn = src.channels();
		int w = (int) Math.round(dsize.width), h = (int) Math.round(dsize.height);
		byte[] s = bytes(src), o = new byte[w * h * cn];
		for (int y = 0; y < h; y++) {
			double fy = Math.max(0, Math.min(sh - 1, (y + 0.5) * sh / h - 0.5));
			int y0 = (int) fy, y1 = Math.min(y0 + 1, sh - 1);
			double ay = fy - y0;
			for (int x = 0; x < w; x++) {
				double fx = Math.max(0, Math.min(sw - 1, (x + 0.5) * sw / w - 0.5));
				int x0 = (int) fx, x1 = Math.min(x0 + 1, sw - 1);
				double ax = fx - x0;
				for (int c = 0; c < cn; c++) {
					double top = (s[(y0 * sw + x0) * cn + c] & 255) * (1 - ax) + (s[(y0 * sw + x1) * cn + c] & 255) * ax;
					double bot = (s[(y1 * sw + x0) * cn + c] & 255) * (1 - ax) + (s[(y1 * sw + x1) * cn + c] & 255) * ax;
					o[(y * w + x) * cn + c] = (byte) Math.round(top * (1 - ay) + bot * ay);
				}
			}
		}
		store(dst, h, w, src.type(), o);
	}

	private static double[] kernel(int n, double sigma) {
		if (sigma <= 0)
			sigma = 0.3 * ((n - 1) * 0.5 - 1) + 0.8;
		if (n <= 0)
			n = 2 * (int) Math.ceil(3 * sigma) + 1;
		double[] k = new double[n];
		double sum = 0;
		for (int i = 0; i < n; i++)
			sum += k[i] = Math.exp(-(i - (n - 1) / 2.0) * (i - (n - 1) / 2.0) / (2 * sigma * sigma));
		for (int i = 0; i < n; i++)
			k[i] /= sum;
		return k;
	}

	/** Border index mirrored without repeating the edge element (gfedcb|abcdefgh|gfedcba). */
	private static int mirror(int i, int n) {
		while (n > 1 && (i < 0 || i >= n))
			i = i < 0 ? -i : 2 * n - 2 - i;
		return n > 1 ? i : 0;
	}

	/** Separable Gaussian filter; sigmaY 0 means sigmaX. dst may be src. */
	public static void GaussianBlur(Mat src, Mat dst, Size ksize, double sigmaX, double sigmaY) {
		int w = src.cols(), h = src.rows(), cn = src.channels();
		double[] kx = kernel((int) ksize.width, sigmaX), ky = kernel((int) ksize.height, sigmaY > 0 ? sigmaY : sigmaX);
		byte[] s = bytes(src), o = new byte[s.length];
		double[] t = new double[s.length];
		for (int i = 0; i < s.length; i++)
			t[i] = s[i] & 255;
		t = pass(pass(t, kx, w, h, cn, true), ky, w, h, cn, false);
		for (int i = 0; i < s.length; i++)
			o[i] = (byte) Math.min(255, Math.round(t[i]));
		store(dst, h, w, src.type(), o);
	}

	private static double[] pass(double[] s, double[] k, int w, int h, int cn, boolean alongX) {
		double[] t = new double[s.length];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				for (int c = 0; c < cn; c++)
					for (int j = 0; j < k.length; j++)
						t[(y * w + x) * cn + c] += k[j] * s[(alongX ? y * w + mirror(x + j - k.length / 2, w)
								: mirror(y + j - k.length / 2, h) * w + x) * cn + c];
		return t;
	}

	/** Only COLOR_RGBA2BGR: drops alpha and swaps red and blue. dst may be src. */
	public static void cvtColor(Mat src, Mat dst, int code, int dstCn) {
		if (code != COLOR_RGBA2BGR || src.channels() != 4 || src.empty())
			throw new IllegalArgumentException("unsupported");
		byte[] s = bytes(src), o = new byte[s.length / 4 * 3];
		for (int i = 0, j = 0; i < s.length; i += 4, j += 3) {
			o[j] = s[i + 2];
			o[j + 1] = s[i + 1];
			o[j + 2] = s[i];
		}
		store(dst, src.rows(), src.cols(), CvType.CV_8UC3, o);
	}

	/**
	 * Canny-like edges (3x3 Sobel, thresholds param1 and param1 / 2) vote along their gradient
	 * for centres minRadius..maxRadius away, on a grid dp times coarser than the image. Local
	 * maxima over param2 votes, strongest first, become circles when enough edges pointing at
	 * them lie on one radius in range and no found centre is within minDist. circles: 1 x N.
	 */
	public static void HoughCircles(Mat image, Mat circles, int method, double dp, double minDist,
			double param1, double param2, int minRadius, int maxRadius) {
		int w = image.cols(), h = image.rows();
		if (method != CV_HOUGH_GRADIENT || image.channels() != 1)
			throw new IllegalArgumentException("unsupported");
		byte[] p = bytes(image);
		int[] gx = new int[w * h], gy = new int[w * h], mag = new int[w * h];
		for (int y = 1; y < h - 1; y++)
			for (int x = 1; x < w - 1; x++) {
				int i = y * w + x;
				int a = p[i - w - 1] & 255, b = p[i - w] & 255, c = p[i - w + 1] & 255, d = p[i - 1] & 255;
				int f = p[i + 1] & 255, g = p[i + w - 1] & 255, k = p[i + w] & 255, l = p[i + w + 1] & 255;
				gx[i] = c + 2 * f + l - a - 2 * d - g;
				gy[i] = g + 2 * k + l - a - 2 * b - c;
				mag[i] = Math.abs(gx[i]) + Math.abs(gy[i]);
			}
		// Thin edges to gradient maxima (1 weak, 2 strong), then grow strong ones through weak ones.
		byte[] st = new byte[w * h];
		int[] step = new int[w * h], stack = new int[w * h];
		int sp = 0, n = 0;
		for (int y = 1; y < h - 1; y++)
			for (int x = 1; x < w - 1; x++) {
				int i = y * w + x, m = mag[i], ax = Math.abs(gx[i]), ay = Math.abs(gy[i]);
				if (m <= Math.max(1, param1 / 2))
					continue;
				int s = ay * 1000 < ax * 414 ? 1 : ax * 1000 < ay * 414 ? w : (gx[i] ^ gy[i]) < 0 ? w - 1 : w + 1;
				if (m > mag[i - s] && m >= mag[i + s]) {
					step[i] = s;
					st[i] = 1;
					if (m > param1) {
						st[i] = 2;
						stack[sp++] = i;
					}
				}
			}
		while (sp > 0) {
			int i = stack[--sp];
			for (int dy = -w; dy <= w; dy += w)
				for (int dx = -1; dx <= 1; dx++)
					if (st[i + dy + dx] == 1) {
						st[i + dy + dx] = 2;
						stack[sp++] = i + dy + dx;
					}
		}
		for (int i = 0; i < w * h; i++)
			if (st[i] == 2)
				n++;
		// Edge list in row order, each point moved to its sub-pixel maximum along the gradient.
		Edges e = new Edges(n, h);
		n = 0;
		for (int y = 0; y < h; y++) {
			e.rowStart[y] = n;
			for (int x = 0; x < w; x++) {
				int i = y * w + x, s = step[i];
				if (st[i] != 2)
					continue;
				double m0 = mag[i - s], m2 = mag[i + s], den = m0 - 2 * mag[i] + m2;
				double t = den < 0 ? Math.max(-0.5, Math.min(0.5, 0.5 * (m0 - m2) / den)) : 0;
				double g = Math.hypot(gx[i], gy[i]);
				e.x[n] = x + t * (s == w ? 0 : s == w - 1 ? -1 : 1);
				e.y[n] = y + t * (s == 1 ? 0 : 1);
				e.ux[n] = gx[i] / g;
				e.uy[n++] = gy[i] / g;
			}
		}
		e.rowStart[h] = n;
		dp = Math.max(dp, 1);
		int aw = (int) Math.ceil(w / dp) + 1, ah = (int) Math.ceil(h / dp) + 1, rmin = Math.max(minRadius, 1);
		int rmax = maxRadius > 0 ? maxRadius : Math.max(w, h);
		int[] acc = new int[aw * ah];
		for (int k = 0; k < n; k++)
			for (int sgn = -1; sgn <= 1; sgn += 2)
				for (int r = rmin, last = -1; r <= rmax; r++) {
					int cx = (int) Math.round((e.x[k] + sgn * r * e.ux[k]) / dp);
					int cy = (int) Math.round((e.y[k] + sgn * r * e.uy[k]) / dp);
					if (cx < 0 || cy < 0 || cx >= aw || cy >= ah)
						break;
					if (cy * aw + cx != last)
						acc[last = cy * aw + cx]++;
				}
		long[] cand = new long[aw * ah];
		int nc = 0;
		for (int y = 1; y < ah - 1; y++)
			for (int x = 1; x < aw - 1; x++) {
				int i = y * aw + x, v = acc[i];
				if (v > param2 && v > acc[i - 1] && v >= acc[i + 1] && v > acc[i - aw] && v >= acc[i + aw])
					cand[nc++] = ((long) v << 32) | (0xffffffffL - i);
			}
		Arrays.sort(cand, 0, nc);
		double[] out = new double[30];
		int found = 0;
		for (int k = nc - 1; k >= 0; k--) {
			int i = (int) (0xffffffffL - (cand[k] & 0xffffffffL));
			double[] c = new double[] { i % aw * dp, i / aw * dp };
			if (near(out, found, c, minDist) || (c = e.circle(c[0], c[1], rmin, rmax)) == null
					|| near(out, found, c, minDist))
				continue;
			if (3 * found + 3 > out.length)
				out = Arrays.copyOf(out, out.length * 2);
			System.arraycopy(c, 0, out, 3 * found++, 3);
		}
		circles.create(1, found, CvType.CV_32FC3);
		circles.put(0, 0, Arrays.copyOf(out, 3 * found));
	}

	private static boolean near(double[] found, int n, double[] c, double minDist) {
		for (int k = 0; k < n; k++)
			if (Math.hypot(found[3 * k] - c[0], found[3 * k + 1] - c[1]) < minDist)
				return true;
		return false;
	}

	private static final class Edges {
		final double[] x, y, ux, uy;
		final int[] rowStart;

		Edges(int n, int h) {
			x = new double[n];
			y = new double[n];
			ux = new double[n];
			uy = new double[n];
			rowStart = new int[h + 1];
		}

		/**
		 * Over edges whose gradient points at (cx, cy) (within about 23 degrees) and whose
		 * distance d is within tol of r: with hist, counts round(d); without, returns the sums
		 * for a least-squares circle fit about (cx, cy), the first being the count.
		 */
		double[] scan(double cx, double cy, double r, double tol, int[] hist) {
			double[] s = new double[9];
			int y0 = Math.max(0, (int) (cy - r - tol - 1)), y1 = Math.min(rowStart.length - 2, (int) (cy + r + tol + 1));
			for (int e = y0 <= y1 ? rowStart[y0] : 0; y0 <= y1 && e < rowStart[y1 + 1]; e++) {
				double u = x[e] - cx, v = y[e] - cy, z = u * u + v * v, d = Math.sqrt(z);
				if (d < 0.5 || Math.abs(d - r) > tol || Math.abs(u * ux[e] + v * uy[e]) < 0.92 * d)
					continue;
				if (hist != null) {
					hist[(int) Math.round(d)]++;
					continue;
				}
				double[] add = { 1, u, v, u * u, u * v, v * v, u * z, v * z, z };
				for (int j = 0; j < 9; j++)
					s[j] += add[j];
			}
			return s;
		}

		/** {x, y, r} of the best supported circle about a voted centre, or null. */
		double[] circle(double cx, double cy, int rmin, int rmax) {
			int[] hist = new int[rmax + 3];
			scan(cx, cy, (rmin + rmax) / 2.0, (rmax - rmin) / 2.0 + 1.5, hist);
			double r = 0, best = 0;
			for (int k = rmin; k <= rmax; k++) {
				double score = (hist[k - 1] + hist[k] + hist[k + 1]) / (double) k;
				if (score > best) {
					best = score;
					r = k;
				}
			}
			for (double tol : new double[] { 2.5, 1.5, 1, 1 }) {
				if (r == 0)
					return null;
				// Fit x^2 + y^2 + D x + E y + F = 0 to the supporting edges (Cramer's rule).
				double[] s = scan(cx, cy, r, tol, null);
				double a = s[3], b = s[4], c = s[1], d = s[5], e = s[2], f = s[0], p = -s[6], q = -s[7], t = -s[8];
				double det = a * (d * f - e * e) - b * (b * f - e * c) + c * (b * e - d * c);
				if (s[0] < 5 || Math.abs(det) < 1e-9)
					return null;
				double dd = (p * (d * f - e * e) - b * (q * f - e * t) + c * (q * e - d * t)) / det;
				double de = (a * (q * f - e * t) - p * (b * f - e * c) + c * (b * t - q * c)) / det;
				double df = (a * (d * t - q * e) - b * (b * t - q * c) + p * (b * e - d * c)) / det;
				cx -= dd / 2;
				cy -= de / 2;
				r = Math.sqrt(Math.max(0, (dd * dd + de * de) / 4 - df));
			}
			if (r < rmin - 0.5 || r > rmax + 0.5 || scan(cx, cy, r, 1.5, null)[0] < 0.25 * 2 * Math.PI * r)
				return null;
			return new double[] { cx, cy, r };
		}
	}
}

// Stand-in for OpenCV written for this project: a rows x cols matrix of interleaved channel
// values, kept as bytes for 8-bit types and as doubles otherwise.
package org.opencv.core;

public class Mat {
	private int rows, cols, type;
	private byte[] b = new byte[0];
	private double[] d;

	public Mat() {
	}

	public Mat(int rows, int cols, int type) {
		create(rows, cols, type);
	}

	/** (Re)allocates zeroed storage unless the Mat already has this size and type. */
	public void create(int rows, int cols, int type) {
		if (rows == this.rows && cols == this.cols && type == this.type && !empty())
			return;
		this.rows = rows;
		this.cols = cols;
		this.type = type;
		int n = rows * cols * channels();
		b = CvType.depth(type) == CvType.CV_8U ? new byte[n] : null;
		d = b == null ? new double[n] : null;
	}

	public int rows() { return rows; }
	public int cols() { return cols; }
	public int height() { return rows; }
	public int type() { return type; }
	public int channels() { return CvType.channels(type); }
	public boolean empty() { return rows * cols == 0; }

	/** The channel values of one element, or null outside the Mat. */
	public double[] get(int row, int col) {
		if (row < 0 || col < 0 || row >= rows || col >= cols)
			return null;
		int cn = channels(), i = (row * cols + col) * cn;
		double[] v = new double[cn];
		for (int c = 0; c < cn; c++)
			v[c] = b != null ? b[i + c] & 255 : d[i + c];
		return v;
	}

	/** Copies values from element (row, col) on, in row order; returns the count copied. */
	public int get(int row, int col, byte[] data) {
		int i = (row * cols + col) * channels(), n = Math.min(data.length, b.length - i);
		System.arraycopy(b, i, data, 0, n);
		return n;
	}

	public int put(int row, int col, byte[] data) {
		int i = (row * cols + col) * channels(), n = Math.min(data.length, b.length - i);
		System.arraycopy(data, 0, b, i, n);
		return n;
	}

	public int put(int row, int col, double... data) {
		int i = (row * cols + col) * channels(), n = Math.min(data.length, (rows * cols * channels()) - i);
		for (int k = 0; k < n; k++)
			if (b != null)
				b[i + k] = (byte) Math.max(0, Math.min(255, Math.round(data[k])));
			else
				d[i + k] = CvType.depth(type) == CvType.CV_32F ? (float) data[k] : data[k];
		return n;
	}

	public Mat clone() {
		Mat m = new Mat(rows, cols, type);
		if (b != null)
			System.arraycopy(b, 0, m.b, 0, b.length);
		else
			System.arraycopy(d, 0, m.d, 0, d.length);
		return m;
	}

	/** Elementwise product with m (same size and type) times scale, saturated. */
	public Mat mul(Mat m, double scale) {
		Mat r = new Mat(rows, cols, type);
		int n = rows * cols * channels();
		for (int i = 0; i < n; i++)
			if (b != null)
				r.b[i] = (byte) Math.max(0, Math.min(255, Math.round((b[i] & 255) * (m.b[i] & 255) * scale)));
			else
				r.d[i] = d[i] * m.d[i] * scale;
		return r;
	}

	public void release() {
		rows = cols = 0;
		b = new byte[0];
		d = null;
	}
}

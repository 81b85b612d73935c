// Stand-in for OpenCV written for this project: a plain View that plays a still scene as the
// camera. The scene is the picture named by the system property camera.image (a grey 640x480
// scene without it); once enabled, a frame goes to the listener about every 100 ms on the main
// looper, and the Mat it returns (RGBA, 8-bit) is drawn opaque from the view's top-left corner,
// one frame pixel per view pixel, cut at the view's edges.
package org.opencv.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class CameraBridgeViewBase extends View {
	public interface CvCameraViewFrame {
		Mat rgba();

		Mat gray();
	}

	public interface CvCameraViewListener2 {
		void onCameraViewStarted(int width, int height);

		void onCameraViewStopped();

		Mat onCameraFrame(CvCameraViewFrame inputFrame);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private CvCameraViewListener2 listener;
	private boolean started;
	private int width, height;
	private byte[] rgba, gray;
	private Bitmap shown;

	private final CvCameraViewFrame frame = new CvCameraViewFrame() {
		public Mat rgba() {
			Mat m = new Mat(height, width, CvType.CV_8UC4);
			m.put(0, 0, rgba);
			return m;
		}

		public Mat gray() {
			Mat m = new Mat(height, width, CvType.CV_8UC1);
			m.put(0, 0, gray);
			return m;
		}
	};

	private final Runnable tick = new Runnable() {
		public void run() {
			if (!started)
				return;
			if (listener != null)
				show(listener.onCameraFrame(frame));
			handler.postDelayed(this, 100);
		}
	};

	public CameraBridgeViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCvCameraViewListener(CvCameraViewListener2 listener) {
		this.listener = listener;
	}

	public void enableView() {
		if (started)
			return;
		loadScene();
		started = true;
		if (listener != null)
			listener.onCameraViewStarted(width, height);
		handler.postDelayed(tick, 100);
	}

	public void disableView() {
		handler.removeCallbacks(tick);
		if (!started)
			return;
		started = false;
		if (listener != null)
			listener.onCameraViewStopped();
	}

	private void show(Mat m) {
		int w = m.cols(), h = m.rows();
		byte[] px = new byte[w * h * 4];
		m.get(0, 0, px);
		int[] argb = new int[w * h];
		for (int i = 0; i < argb.length; i++)
			argb[i] = 0xff000000 | (px[4 * i] & 255) << 16 | (px[4 * i + 1] & 255) << 8 | px[4 * i + 2] & 255;
		if (shown == null || shown.getWidth() != w || shown.getHeight() != h)
			shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		shown.setPixels(argb, 0, w, 0, 0, w, h);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (shown != null)
			canvas.drawBitmap(shown, 0, 0, null);
	}

	private void loadScene() {
		BufferedImage img = null;
		String path = System.getProperty("camera.image");
		try {
			if (path != null)
				img = ImageIO.read(new File(path));
		} catch (Exception e) {
			img = null;
		}
		width = img != null ? img.getWidth() : 640;
		height = img != null ? img.getHeight() : 480;
		rgba = new byte[width * height * 4];
		gray = new byte[width * height];
		for (int i = 0; i < width * height; i++) {
			int c = img != null ? img.getRGB(i % width, i / width) : 0x808080;
			int r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
			rgba[4 * i] = (byte) r;
			rgba[4 * i + 1] = (byte) g;
			rgba[4 * i + 2] = (byte) b;
			rgba[4 * i + 3] = (byte) 255;
			gray[i] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
		}
	}
}

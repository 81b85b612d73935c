/*
 * Robolectric tests for the camera screen that use a drawn scene instead of a live camera. open()
 * paints two dark discs on grey into a PNG, points the "camera.image" system property at it,
 * stores coin 3 and starts CameraPreview. frame() advances the main looper and draws the camera
 * view into a bitmap, so the tests can count pixels of exact colours. findCoin checks the loading
 * frame, the red rings, the overlays and the release of Mats. tapCoin checks that tapping a
 * detected disc stores its circle and the tilt, writes the picture and starts Ruler for a result.
 */
package com.belneza.cameraruler;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.view.MotionEvent;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSensor;

/** A 640x480 screen, so that the 640x480 camera scene shows whole. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h480dp")
public class CameraPreviewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Each disc is {centre x, centre y, radius} in scene pixels; disc A is centred at 200,240 with
	 * radius 70.
	 */
	static final int[] A = { 200, 240, 70 }, B = { 460, 200, 50 };
	CameraPreview a;
	CameraBridgeViewBase v;

	@After
	public void clear() {
		// Clearing the property after each test stops a later test from seeing a path whose file
		// the TemporaryFolder rule has already deleted.
		System.clearProperty("camera.image");
	}

	// Two dark blue discs A and B on light grey; CameraPreview opened as ChooseCoin opens it.
	private void open() throws Exception {
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(200, 200, 200));
		g.fillRect(0, 0, 640, 480);
		g.setColor(new Color(0, 0, 100));
		// fillOval takes the bounding box, so disc A fills the box from 130,170, 140 pixels
		// across.
		for (int[] c : new int[][] { A, B })
			g.fillOval(c[0] - c[2], c[1] - c[2], 2 * c[2], 2 * c[2]);
		File f = tmp.newFile("scene.png");
		ImageIO.write(img, "png", f);
		System.setProperty("camera.image", f.getPath());
		Intent i = new Intent(getApplication(), CameraPreview.class);
		// The coin index is stored before the activity is built, so it is already there when the
		// activity is created.
		prefs().edit().putInt("coin", 3).commit();
		a = Robolectric.buildActivity(CameraPreview.class, i).setup().get();
		v = a.findViewById(R.id.view_camera_preview);
	}

	private SharedPreferences prefs() {
		return getApplication().getSharedPreferences("com.belneza.cameraruler", Context.MODE_PRIVATE);
	}

	// What the camera view shows after the next frame.
	private Bitmap frame() {
		// Moving the looper's clock forward 100 ms runs any work posted for the next frame before
		// the view is drawn.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	private void tap(int x, int y) {
		// Only a down is sent, at time 0 and with no up.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	// Pixels of colour r,g,b in the w x w square at x,y.
	private static int n(Bitmap m, int x, int y, int w, int r, int g, int b) {
		int k = 0;
		for (int j = y; j < y + w; j++)
			for (int i = x; i < x + w; i++)
				if (m.getPixel(i, j) == (0xff000000 | r << 16 | g << 8 | b))
					k++;
		return k;
	}

	private static void ring(Bitmap m, int[] c, int r, int g) {
		// Looks at the four points one radius right, left, below and above the centre, each in a
		// 5x5 square centred on that point; for A the right square spans x 268..272 and y
		// 238..242. g=0 checks for red rings and g=255 for green.
		for (int[] d : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } })
			assertTrue(n(m, c[0] + d[0] * c[2] - 2, c[1] + d[1] * c[2] - 2, 5, r, g, 0) > 0);
	}

	// Black "Loading..." frame, then red circles, hint text and the level dot.
	@Test
	public void findCoin() throws Exception {
		open();
		Bitmap m = frame();
		// The top-left 480x480 square holds 230,400 pixels, and more than 220,000 of them must be
		// black.
		assertTrue(n(m, 0, 0, 480, 0, 0, 0) > 220000);
		assertTrue(n(m, 180, 140, 60, 255, 255, 255) > 20);
		m = frame();
		ring(m, A, 255, 0);
		ring(m, B, 255, 0);
		assertTrue(n(m, 20, 10, 100, 255, 255, 255) > 100);
		// All 25 pixels of the 5x5 square must have that exact colour.
		assertEquals(25, n(m, 583, 418, 5, 100, 255, 55));
		// Each detection frame releases the Mats that the one before it made.
		Mat[] old = mats();
		frame();
		for (Mat o : old)
			assertTrue(o.empty());
	}

	/**
	 * The private fields are read by reflection, so renaming circles, mIntermediateMat or mGray
	 * breaks this test.
	 */
	private Mat[] mats() throws Exception {
		Mat[] m = new Mat[3];
		String[] f = { "circles", "mIntermediateMat", "mGray" };
		for (int i = 0; i < 3; i++) {
			Field d = CameraPreview.class.getDeclaredField(f[i]);
			d.setAccessible(true);
			m[i] = (Mat) d.get(a);
		}
		return m;
	}

	// Taps before a circle do nothing; then the tapped circle is saved, picture written, Ruler opened.
	// Ruler's RESULT_OK closes the camera with RESULT_OK; another result leaves it open.
	@Test
	public void tapCoin() throws Exception {
		open();
		File pic = new File(a.getFilesDir(), "temppic.jpg");
		// This first frame is still the loading frame, so no circle has been found when A is
		// tapped.
		frame();
		tap(A[0], A[1]);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertFalse(pic.exists());
		// The tilt is sent as values {0, 5, -7}; the second and third values come back below as
		// OrientX and OrientY.
		a.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION), new float[] { 0, 5, -7 }).build());
		frame();
		IntentForResult r = null;
		for (int[] c : new int[][] { B, A }) {
			// The tap lands 10 pixels right of and 5 pixels above each centre, well inside the
			// radius.
			tap(c[0] + 10, c[1] - 5);
			r = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(Ruler.class.getName(), r.intent.getComponent().getClassName());
			assertEquals(1, r.requestCode);
			Bitmap bm = BitmapFactory.decodeFile(pic.getPath());
			assertEquals(640, bm.getWidth());
			assertEquals(480, bm.getHeight());
			int p = bm.getPixel(c[0], c[1]);
			// In the saved picture the disc centre is dark blue (blue above 60, red below 40), and
			// the green at the on-screen level dot is below 230, so the picture holds no level-dot
			// overlay.
			assertTrue((p & 255) > 60 && (p >> 16 & 255) < 40 && (bm.getPixel(585, 420) >> 8 & 255) < 230);
			ring(frame(), c, 0, 255);
			assertEquals(c[0], prefs().getFloat("circleX", 0), 1.5);
			assertEquals(c[1], prefs().getFloat("circleY", 0), 1.5);
			// Centre coordinates may be off by 1.5 pixels and the radius by 3.
			assertEquals(c[2], prefs().getFloat("circleR", 0), 3);
			assertEquals(5, prefs().getFloat("OrientX", 0), 0);
			assertEquals(-7, prefs().getFloat("OrientY", 0), 0);
		}
		// r holds the last Ruler intent, the one started for A.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		assertFalse(a.isFinishing());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}

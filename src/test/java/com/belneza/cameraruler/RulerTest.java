/*
 * Robolectric tests for the Ruler screen. `open` optionally writes a blank 1280x720 JPEG as
 * temppic.jpg, stores the coin and circleR preferences, and starts Ruler. The tests then drive the
 * first child of linearLayout1 with synthetic touch events. Each check renders that view onto a
 * 320x470 canvas and reads back the shadow canvas: the distance labels, plus the position and
 * scale at which the photo was drawn.
 */
package com.belneza.cameraruler;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

/** Ruler on Robolectric's 320x470 display; a 1280x720 photo gives ScaleFactor 4. */
@RunWith(RobolectricTestRunner.class)
public class RulerTest {
	private Ruler a;
	private View v;
	/**
	 * Event clock in milliseconds. Each touch advances it, so gesture detectors see increasing
	 * times, and tests can push it past the double-tap timeout.
	 */
	private long t = 1000;

	private void open(boolean photo) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		if (photo)
			try (FileOutputStream o = new FileOutputStream(new File(c.getFilesDir(), "temppic.jpg"))) {
				Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
			}
		c.getSharedPreferences("com.belneza.cameraruler", Context.MODE_PRIVATE).edit().putInt("coin", 0).putFloat("circleR", 200).commit();
		a = Robolectric.buildActivity(Ruler.class, new Intent(c, Ruler.class)).setup().get();
		v = ((ViewGroup) a.findViewById(R.id.linearLayout1)).getChildAt(0);
	}

	/** The distance texts drawn, then where and how big the photo is drawn. */
	private String shown() {
		Canvas c = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		v.draw(c);
		ShadowCanvas s = shadowOf(c);
		String r = "";
		for (int i = 0; i < s.getTextHistoryCount(); i++)
			if (s.getDrawnTextEvent(i).text.matches("[\\d.]+ \\D+"))
				r += s.getDrawnTextEvent(i).text + " ";
		// Keeps only labels shaped like "1.12 cm", then the rest of the description line after
		// temppic.jpg, which holds the photo's draw offset and scale.
		return r + s.getDescription().replaceAll("(?s).*temppic.jpg([^\n]*).*", "$1");
	}

	private static float cm(String shown) {
		// The first matched label comes first, so the first token is the metric reading.
		return Float.parseFloat(shown.split(" ")[0]);
	}

	private void touch(int action, float... p) {
		// Coordinates come as x, y pairs; pair i becomes pointer id i.
		int n = p.length / 2;
		PointerProperties[] pp = new PointerProperties[n];
		PointerCoords[] pc = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new PointerProperties();
			pp[i].id = i;
			pc[i] = new PointerCoords();
			pc[i].x = p[2 * i];
			pc[i].y = p[2 * i + 1];
		}
		t += 10;
		// Down time equals event time, and precision 1 keeps raw coordinates unscaled.
		v.dispatchTouchEvent(obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void drag(float x, float y, float x1, float y1) {
		touch(ACTION_DOWN, x, y);
		touch(ACTION_MOVE, x1, y1);
		touch(ACTION_UP, x1, y1);
	}

	private boolean barAfterTaps(int n) {
		for (int i = 0; i < n; i++)
			drag(160, 235, 160, 235);
		// Runs the pending gesture callbacks so the action bar state is settled before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportActionBar().isShowing();
	}

	// Lines grabbed 30 px off and dragged onto the coin's edges (235 -+ 200/4) read 19.05 mm.
	@Test
	public void measuresCoin() throws Exception {
		open(true);
		drag(160, 470 / 4f + 30, 160, 215);
		drag(160, 470 * 3 / 4f - 30, 160, 255);
		String s = shown();
		// 0.75 inch is 1.905 cm, so both labels must agree.
		assertEquals(1.905, cm(s), 0.1);
		assertTrue(s, s.contains(" 0.75 inch "));
	}

	// Photo drag, pinch and double tap through RulerView's controller.
	@Test
	public void movesZoomsAndToggles() throws Exception {
		open(true);
		String s = shown();
		drag(160, 235, 200, 250);
		// The drag moves by (40, 15), so the photo origin goes from (-480, -125) to (-440, -110).
		assertEquals(s.replace("(-480,-125)", "(-440,-110)"), shown());
		touch(ACTION_DOWN, 135, 235);
		// The second finger's pointer index 1 is packed into the action bits; the span between
		// fingers then grows from 50 to 100 px.
		touch(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 135, 235, 185, 235);
		touch(ACTION_MOVE, 110, 235, 210, 235);
		touch(ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, 110, 235, 210, 235);
		touch(ACTION_UP, 110, 235);
		String z = shown();
		// Doubling the zoom halves the reading between the unmoved lines.
		assertEquals(cm(s) / 2, cm(z), 0.01);
		assertTrue(z, z.contains("scaled by (0.5,0.5)"));
		assertTrue(barAfterTaps(2));
		assertFalse(barAfterTaps(2));
		barAfterTaps(1);
		// Waiting past the timeout makes the next tap a fresh single tap, so the bar is not
		// toggled.
		t += ViewConfiguration.getDoubleTapTimeout();
		assertFalse(barAfterTaps(1));
	}

	// Without temppic.jpg (CameraPreview opens Ruler even if saving fails; decodeFile gives null as on a device).
	@Test
	public void opensWithoutPhoto() throws Exception {
		// Makes decoding a missing file yield null rather than a placeholder bitmap.
		setAllowInvalidImageData(false);
		open(false);
		String s = shown();
		assertTrue(s, s.startsWith("1.12 cm "));
	}

	// Back sets RESULT_OK and closes the screen.
	@Test
	public void backReturnsOk() throws Exception {
		open(true);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}
}

/*
 * Robolectric tests for MainActivity's launch step: launch() runs MainActivity and returns the
 * intent it started. The first test checks that the storage state decides "usingSD", where the
 * QLSoftwareFile folder goes and the warning toast, and that "stopintro" picks the first screen.
 * The second test checks that the tip's check box decides whether the next launch shows the tip
 * again.
 */
package com.belneza.cameraruler;

import static android.os.Environment.MEDIA_MOUNTED;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.CheckBox;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static SharedPreferences prefs() {
		return getApplication().getSharedPreferences("com.belneza.cameraruler", Context.MODE_PRIVATE);
	}

	private static Intent launch() {
		return shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedActivity();
	}

	private static String next() {
		return launch().getComponent().getClassName();
	}

	// usingSD, folder and toast by storage state; first screen by "stopintro"
	@Test
	public void launchChecksStorageAndPicksScreen() {
		File ext = new File(Environment.getExternalStorageDirectory(), "QLSoftwareFile");
		File in = new File(getApplication().getFilesDir(), "QLSoftwareFile");
		// Before any state is set, external storage counts as unavailable: usingSD is false, the
		// folder is made in the internal files dir, and a warning toast shows.
		assertEquals(FirstTimeTip.class.getName(), next());
		// The default passed is true, so the check only passes if false was actually written.
		assertFalse(prefs().getBoolean("usingSD", true));
		assertTrue(in.isDirectory());
		assertFalse(ext.exists());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot access external storage"));
		// Clearing toasts here means the null check below sees only toasts from the mounted
		// launch.
		ShadowToast.reset();
		ShadowEnvironment.setExternalStorageState(MEDIA_MOUNTED);
		// stopintro set to false, and not just absent, must still show the tip.
		prefs().edit().putBoolean("stopintro", false).commit();
		assertEquals(FirstTimeTip.class.getName(), next());
		assertTrue(prefs().getBoolean("usingSD", false));
		assertTrue(ext.isDirectory());
		assertNull(ShadowToast.getLatestToast());
		prefs().edit().putBoolean("stopintro", true).commit();
		assertEquals(ChooseCoin.class.getName(), next());
	}

	// The tip's box decides whether the next launch shows it again
	@Test
	public void tipSavesStopIntro() {
		// Runs unchecked first, then checked, so each pass overwrites the value the pass before
		// stored.
		for (boolean stop : new boolean[] {false, true}) {
			FirstTimeTip tip = Robolectric.buildActivity(FirstTimeTip.class, launch()).setup().get();
			CheckBox box = tip.findViewById(R.id.checkBox1);
			assertTrue(box.isShown());
			box.setChecked(stop);
			tip.findViewById(R.id.button1).performClick();
			assertEquals(ChooseCoin.class.getName(), shadowOf(tip).getNextStartedActivity().getComponent().getClassName());
			assertTrue(tip.isFinishing());
			// The default is the opposite of the expected value, so a missing key fails the check.
			assertEquals(stop, prefs().getBoolean("stopintro", !stop));
			assertEquals((stop ? ChooseCoin.class : FirstTimeTip.class).getName(), next());
		}
	}
}

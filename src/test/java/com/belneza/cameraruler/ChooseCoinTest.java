/*
 * Robolectric tests for coin selection and the rate prompt. open() sets "stopintro" so that
 * MainActivity starts ChooseCoin, then builds ChooseCoin from that intent. ratePrompt treats each
 * open() as one launch counted in the "apprater" preferences, and reads any dialog that launch
 * showed.
 */
package com.belneza.cameraruler;

import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChooseCoinTest {
	private static SharedPreferences prefs(String name) {
		return getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static ChooseCoin open() {
		// Without this flag MainActivity would start the tip screen instead of ChooseCoin.
		prefs("com.belneza.cameraruler").edit().putBoolean("stopintro", true).commit();
		Intent i = shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedActivity();
		return Robolectric.buildActivity(ChooseCoin.class, i).setup().get();
	}

	private static AlertDialog rater(Integer button) {
		// The reset makes getLatestAlertDialog return null unless this very launch showed a
		// dialog.
		ShadowAlertDialog.reset();
		open();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (button != null) {
			d.getButton(button).performClick();
			// Runs the work the click posted on the main looper before the caller checks the
			// results.
			shadowOf(getMainLooper()).idle();
		}
		return d;
	}

	private static void seed(SharedPreferences p, long after) {
		// Moves the first-launch stamp back to 3 days minus "after" ms: 60000 is one minute short
		// of the threshold, and 0 meets it, because the check runs a moment later and uses >=.
		p.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3 * 86400000L + after).commit();
	}

	// Coins in Diam order, Confirm saves and opens CameraPreview, choice restored, RESULT_OK closes
	@Test
	public void chooseCoinAndConfirm() {
		ChooseCoin a = open();
		RadioGroup g = (RadioGroup) a.findViewById(R.id.radioGroup1);
		// Labels are compared with each Diam value printed to two decimals in Locale.US, so a
		// comma locale cannot change the text.
		float[] diam = new Ruler().Diam;
		assertEquals(15, g.getChildCount());
		for (int i = 0; i < 15; i++)
			assertTrue(((RadioButton) g.getChildAt(i)).getText().toString().contains(String.format(Locale.US, "%.2f", diam[i])));
		// The tenth button is index 9, which must be stored as "coin".
		View b = g.getChildAt(9);
		b.performClick();
		a.findViewById(R.id.button1).performClick();
		SharedPreferences p = prefs("com.belneza.cameraruler");
		assertEquals(9, p.getInt("coin", -1));
		// Both the coin index and the button's view id are saved; the id is used to restore the
		// check below.
		assertEquals(b.getId(), p.getInt("CheckCoinID", 0));
		assertEquals(View.VISIBLE, a.findViewById(R.id.loadingPanel).getVisibility());
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, r.requestCode);
		assertEquals(CameraPreview.class.getName(), r.intent.getComponent().getClassName());
		// A fresh ChooseCoin must come back with the same button checked.
		assertEquals(b.getId(), ((RadioGroup) open().findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
		shadowOf(a).receiveResult(r.intent, RESULT_OK, null);
		assertTrue(a.isFinishing());
		assertEquals(RESULT_OK, shadowOf(a).getResultCode());
	}

	// Asks from the 7th launch 3 days after the first; Later asks again, No thanks and Rate stop it
	@Test
	public void ratePrompt() {
		SharedPreferences p = prefs("apprater");
		// Seven quick launches bring the count to 7, but the time stamp is brand new, so the days
		// threshold stops the prompt.
		for (int i = 0; i < 7; i++)
			assertNull(rater(null));
		// The 8th launch is one minute short of 3 days, so it still gets no prompt.
		seed(p, 60000);
		assertNull(rater(null));
		seed(p, 0);
		// The 9th launch meets both thresholds; Later stores nothing.
		rater(BUTTON_NEUTRAL);
		// The 10th launch asks again, and No thanks sets the stop flag.
		rater(BUTTON_NEGATIVE);
		assertNull(rater(null));
		// With the flag cleared and the count at 5, the next launch makes it 6, still under 7.
		p.edit().putBoolean("dontshowagain", false).putLong("launch_count", 5).commit();
		assertNull(rater(null));
		// This launch makes the count 7 with the stamp still older than 3 days, so the dialog
		// shows and Rate is pressed.
		AlertDialog d = rater(BUTTON_POSITIVE);
		assertFalse(d.isShowing());
		assertTrue(p.getBoolean("dontshowagain", false));
		// The store page was started through the application context, so the application records
		// it.
		Intent m = shadowOf(getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, m.getAction());
		assertEquals("market://details?id=com.belneza.cameraruler", m.getDataString());
		assertNull(rater(null));
	}
}

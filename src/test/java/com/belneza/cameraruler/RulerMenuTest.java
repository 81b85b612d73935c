/*
 * Robolectric tests for Ruler's options menu: save, share, annotate, location, view and about.
 * ruler() mounts external storage, runs MainActivity so that "usingSD" becomes true, writes a
 * 64x48 JPEG as temppic.jpg, stores coin 0 and a circle radius of 50, and then starts Ruler.
 * click() picks a menu item by id and drains the main looper so that dialogs, toasts and intents
 * are ready. Geo replaces Geocoder's lookup with an empty result, and Scan answers calls to the
 * "media" provider.
 */
package com.belneza.cameraruler;

import static android.content.Intent.*;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static org.robolectric.shadows.ShadowToast.showedToast;

import android.app.Dialog;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.android.internal.os.BackgroundThread;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RulerMenuTest {
	Ruler r;

	@Test
	public void save() throws Exception {
		ruler();
		click(R.id.manuitem1);
		// The folder is taken as empty before this save, so the first entry is the new picture.
		File f = dir().listFiles()[0];
		// After "Measure_" come 19 characters that are only digits, dashes or underscores.
		assertTrue(f.getName().matches("Measure_[-_0-9]{19}\\.jpg"));
		assertEquals("Image saved to " + f.getPath(), getTextOfLatestToast());
		byte[] j = Files.readAllBytes(f.toPath());
		// A JPEG file starts with the bytes FF D8.
		assertEquals(0xFFD8, (j[0] & 255) << 8 | j[1] & 255);
		Bitmap b = BitmapFactory.decodeFile(f.getPath());
		View v = ((ViewGroup) r.findViewById(R.id.linearLayout1)).getChildAt(0);
		// Width and height are swapped against the view, so the picture is saved a quarter turn
		// from how the view lies.
		assertEquals(v.getHeight(), b.getWidth());
		assertEquals(v.getWidth(), b.getHeight());
		// Running MainActivity again after unmounting rewrites usingSD to false.
		unmount();
		click(R.id.manuitem1);
		assertEquals("Using internal storage. Cannot save picture.", getTextOfLatestToast());
		// The refused save leaves the folder with its single file.
		assertEquals(1, dir().list().length);
	}

	@Test
	public void share() throws Exception {
		ruler();
		click(R.id.manuitem2);
		Intent c = shadowOf(r).getNextStartedActivity();
		// The send intent arrives wrapped in a chooser, stored under EXTRA_INTENT.
		assertEquals(ACTION_CHOOSER, c.getAction());
		Intent s = c.getParcelableExtra(EXTRA_INTENT);
		// The shared copy is written as ToShare.jpg in the same folder, and it must decode as an
		// image.
		File f = new File(dir(), "ToShare.jpg");
		assertNotNull(BitmapFactory.decodeFile(f.getPath()));
		assertEquals(ACTION_SEND, s.getAction());
		assertEquals("image/jpeg", s.getType());
		assertEquals(Uri.fromFile(f), s.getParcelableExtra(EXTRA_STREAM));
		unmount();
		click(R.id.manuitem2);
		assertEquals("Using internal storage. Cannot share picture.", getTextOfLatestToast());
	}

	@Test
	public void annotate() {
		ruler();
		Dialog d = annotateDialog();
		// The name field stays disabled until its check box is ticked.
		assertFalse(d.findViewById(R.id.editText1).isEnabled());
		tick(d, R.id.checkBox1, true);
		tick(d, R.id.checkBox3, true);
		// button2 closes the dialog without writing addname or locationtype, even with boxes
		// ticked.
		d.findViewById(R.id.button2).performClick();
		assertFalse(d.isShowing() || prefs().contains("addname") || prefs().contains("locationtype"));
		d = annotateDialog();
		tick(d, R.id.checkBox1, true);
		tick(d, R.id.checkBox2, true);
		((EditText) d.findViewById(R.id.editText1)).setText("Bob");
		tick(d, R.id.checkBox3, true);
		// With the location box ticked only radio0 is enabled; unticking it disables all three
		// radios.
		assertRadios(d, true);
		tick(d, R.id.checkBox3, false);
		assertRadios(d, false);
		tick(d, R.id.checkBox3, true);
		// button1 stores the three flags, the name and the location choice.
		d.findViewById(R.id.button1).performClick();
		SharedPreferences p = prefs();
		assertTrue(p.getBoolean("addname", false) && p.getBoolean("addtime", false) && p.getBoolean("addlocation", false));
		assertEquals("Bob", p.getString("namestring", null));
		// The default -2 makes a missing key fail the check; radio0 is stored as type 0 and as its
		// view id.
		assertEquals(0, p.getInt("locationtype", -2));
		assertEquals(R.id.radio0, p.getInt("locationtypeID", 0));
		// Reopening the dialog must restore every box, the enabled name with its text, and the
		// checked radio.
		d = annotateDialog();
		for (int id : new int[] {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3})
			assertTrue(((CheckBox) d.findViewById(id)).isChecked());
		EditText t = d.findViewById(R.id.editText1);
		assertTrue(t.isEnabled());
		assertEquals("Bob", t.getText().toString());
		assertEquals(R.id.radio0, ((RadioGroup) d.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
		assertRadios(d, true);
		// button3 opens the store page of the pro app.
		d.findViewById(R.id.button3).performClick();
		market("com.belneza.camerarulerpro");
	}

	@Test
	@Config(shadows = Geo.class)
	public void location() throws Exception {
		ruler();
		prefs().edit().putBoolean("addlocation", true).commit();
		click(R.id.manuitem1);
		// With no enabled provider the toast shows, and the picture is still saved, as the file
		// count shows.
		assertTrue(showedToast("GPS is not available."));
		assertEquals(1, dir().list().length);
		LocationManager lm = r.getSystemService(LocationManager.class);
		// The GPS provider is enabled with a last known fix at 48.85, 2.35.
		shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
		Location l = new Location(GPS_PROVIDER);
		l.setLatitude(48.85);
		l.setLongitude(2.35);
		shadowOf(lm).setLastKnownLocation(GPS_PROVIDER, l);
		ShadowToast.reset();
		click(R.id.manuitem1);
		// Geo records the coordinates as lat + "," + lon, so the values must reach the geocoder
		// unchanged.
		assertEquals("48.85,2.35", Geo.asked);
		// The empty address list leads to the latitude-and-longitude fallback, and the save still
		// finishes.
		assertTrue(showedToast("Cannot find current address. Recording latitude and longitude instead."));
		assertFalse(showedToast("GPS is not available."));
		assertTrue(getTextOfLatestToast().startsWith("Image saved to "));
	}

	@Test
	public void view() throws Exception {
		ruler();
		click(R.id.manuitem4);
		// Before any save the folder holds no picture.
		assertEquals("No saved picture found.", getTextOfLatestToast());
		// Registers Scan under the "media" authority before the pictures are made.
		Robolectric.buildContentProvider(Scan.class).create("media");
		click(R.id.manuitem1);
		click(R.id.manuitem2);
		// Takes the share chooser off the started-activity list so the next read returns the view
		// intent.
		shadowOf(r).getNextStartedActivity();
		File[] fs = dir().listFiles();
		click(R.id.manuitem4);
		// Runs the work the view item queued on the shared background thread, after which the view
		// intent has been started.
		shadowOf(BackgroundThread.getHandler().getLooper()).idle();
		Intent v = shadowOf(r).getNextStartedActivity();
		assertEquals(ACTION_VIEW, v.getAction());
		// The file opened is the last entry of listFiles, given as a Uri of its canonical path.
		assertEquals(Uri.fromFile(fs[fs.length - 1].getCanonicalFile()), v.getData());
	}

	@Test
	public void about() {
		ruler();
		click(R.id.manuitem5);
		Dialog d = ShadowDialog.getLatestDialog();
		// The version shown is the version string followed by " (Free)".
		assertEquals(r.getString(R.string.version) + " (Free)", ((TextView) d.findViewById(R.id.textView3)).getText().toString());
		// button1 also sets the rate prompt's stop flag in the "apprater" preferences.
		d.findViewById(R.id.button1).performClick();
		assertTrue(getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).getBoolean("dontshowagain", false));
		market("com.belneza.cameraruler");
		click(R.id.manuitem5);
		// button2 in the About dialog opens the pro listing.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		market("com.belneza.camerarulerpro");
	}

	// A geocoder with no address, which records the place asked for.
	@Implements(Geocoder.class)
	public static class Geo {
		/**
		 * A static field, so it keeps its value from one test to the next within the same run.
		 */
		static String asked;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int n) {
			// Records the coordinates asked for and returns no addresses.
			asked = lat + "," + lon;
			return new ArrayList<Address>();
		}
	}

	// The device's media provider: a scan answers with the file's Uri.
	public static class Scan extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		public Bundle call(String m, String a, Bundle e) {
			Bundle b = new Bundle();
			// Returns the file Uri of the path passed as the argument, under EXTRA_STREAM.
			b.putParcelable(EXTRA_STREAM, Uri.fromFile(new File(a)));
			return b;
		}
	}

	private void ruler() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(MainActivity.class).setup();
		Context c = getApplication();
		try (FileOutputStream o = new FileOutputStream(new File(c.getFilesDir(), "temppic.jpg"))) {
			// A 64x48 picture compressed at quality 90 is enough for Ruler to open.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Coin index 0 and a circle radius of 50 are the values Ruler reads when it starts.
		prefs().edit().putInt("coin", 0).putFloat("circleR", 50).commit();
		r = Robolectric.buildActivity(Ruler.class, new Intent(c, Ruler.class)).setup().get();
		// Drains the main looper so that work Ruler posted while starting has run before the menu
		// is used.
		shadowOf(getMainLooper()).idle();
	}

	private void unmount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Running MainActivity again makes it check the storage state and write usingSD anew.
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	private void click(int id) {
		shadowOf(r).clickMenuItem(id);
		shadowOf(getMainLooper()).idle();
	}

	private Dialog annotateDialog() {
		click(R.id.manuitem3);
		return ShadowDialog.getLatestDialog();
	}

	private void tick(Dialog d, int id, boolean on) {
		((CheckBox) d.findViewById(id)).setChecked(on);
	}

	private void assertRadios(Dialog d, boolean first) {
		assertEquals(first, d.findViewById(R.id.radio0).isEnabled());
		// radio1 and radio2 stay disabled in every case.
		assertFalse(d.findViewById(R.id.radio1).isEnabled() || d.findViewById(R.id.radio2).isEnabled());
	}

	private void market(String id) {
		Intent i = shadowOf(r).getNextStartedActivity();
		assertEquals(ACTION_VIEW, i.getAction());
		// The store page must be opened with a market: link to the given package id.
		assertEquals(Uri.parse("market://details?id=" + id), i.getData());
	}

	private static File dir() {
		// The same folder MainActivity creates on mounted external storage.
		return new File(Environment.getExternalStorageDirectory(), "QLSoftwareFile");
	}

	private static SharedPreferences prefs() {
		return getApplication().getSharedPreferences("com.belneza.cameraruler", Context.MODE_PRIVATE);
	}
}

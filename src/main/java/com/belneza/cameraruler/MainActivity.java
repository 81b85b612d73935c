/*
 * Acts as the launch router. It records in shared preferences, as usingSD, whether external
 * storage is writable. It creates the QLSoftwareFile folder on external storage, or under internal
 * files when external storage is not writable. It then closes itself and opens ChooseCoin if
 * stopintro is stored as true, or FirstTimeTip otherwise.
 */
package com.belneza.cameraruler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public class MainActivity extends Activity {
	public static final String FILE_PATH = "/QLSoftwareFile";
	private File myFilePath;
	/**
	 * Evaluated when the activity object is constructed, before onCreate runs.
	 */
	private final String SD_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath();

	boolean mExternalStorageAvailable = false;
	boolean mExternalStorageWriteable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Check if can read/write external storage
		String state = Environment.getExternalStorageState();

		// A read-only mount counts as available but not writable, so usingSD is false and the
		// internal folder is used.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageWriteable = true;
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageWriteable = false;
			mExternalStorageAvailable = false;
		}
		// usingSD records whether external storage is writable
		SharedPreferences prefs = this.getSharedPreferences(
				"com.belneza.cameraruler", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("usingSD", mExternalStorageWriteable).commit();

		// Create the main folder to store pictures, etc.
		if (mExternalStorageWriteable) {
			myFilePath = new File(SD_PATH + FILE_PATH);
			// mkdirs also creates any missing parent folders.
			if (!myFilePath.exists())
				myFilePath.mkdirs();
		} else {
			Toast.makeText(
					getBaseContext(),
					"Cannot access external storage. Using internal storage instead. Save and share functions disabled."
					, Toast.LENGTH_LONG).show();
            File LocalPath = getFilesDir();
            myFilePath = new File(LocalPath+FILE_PATH);
            if (!myFilePath.exists())
				myFilePath.mkdirs();
		}
		boolean stoptip = true;
		// The default of true matters only when the key exists; with no stored stopintro, as on
		// first launch, FirstTimeTip is always shown.
		if(prefs.contains("stopintro")){
			stoptip = prefs.getBoolean("stopintro", stoptip);
			if(stoptip){
				Intent i = new Intent(MainActivity.this, ChooseCoin.class);
				// finish only marks this activity as finishing, so the start still goes ahead and
				// the router is not left on the back stack.
				finish();
				startActivity(i);
				}
			else{
				Intent i = new Intent(MainActivity.this, FirstTimeTip.class);
				finish();
				startActivity(i);
			}
		}else{
			Intent i = new Intent(MainActivity.this, FirstTimeTip.class);
			finish();
			startActivity(i);
		}

	}

}

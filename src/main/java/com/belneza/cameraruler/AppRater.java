/*
 * Counts app launches and remembers when the first one happened, in the "apprater" preferences,
 * and once both thresholds are met it shows a three-button dialog asking the user to rate the app.
 * app_launched is meant to run once per launch: it bumps the counter and stamps the first-launch
 * time before deciding whether to prompt. The Rate and No thanks buttons in showRateDialog set
 * "dontshowagain", and after that every later app_launched returns at once.
 */
package com.belneza.cameraruler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

public class AppRater {
	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context mContext) {
		// Ruler's About dialog also sets "dontshowagain" in this file when the user rates from there.
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false))
			return;

		SharedPreferences.Editor editor = prefs.edit();

		// The counter is incremented before the check, so the 7th call is the first one that can
		// prompt.
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means no stamp has been written yet, so only the first launch records its
		// time.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		// commit writes synchronously, so the new count and stamp are stored before any dialog
		// appears.
		editor.commit();

		// Both thresholds must be met. "Later" changes nothing, so every launch after that asks again.
		if (launch_count >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(mContext, prefs);
		}
	}

	private static void showRateDialog(final Context mContext, final SharedPreferences prefs) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Rate this app");
		builder.setMessage("If you enjoy using this app, please take a moment to rate it. Thanks for your support!");
		// Back or a touch outside the dialog dismisses it like Later, without storing anything.
		builder.setCancelable(true);

		builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The flag is stored before the store page is opened, so the prompt stops even
				// when no activity can open the link.
				prefs.edit().putBoolean("dontshowagain", true).commit();
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.belneza.cameraruler")));
				} catch (Exception e) {
					// Startup fails here when no installed activity handles the market: link, and
					// a long toast shows instead.
					Toast.makeText(mContext, "Please install Android Market to rate the app.", Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		});
		builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean("dontshowagain", true).commit();
				dialog.dismiss();
			}
		});
		builder.show();
	}
}

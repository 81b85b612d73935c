/*
 * Shows the first-run tip screen, whose Continue button saves the "don't show again" check box and
 * then replaces this screen with coin selection.
 */
package com.belneza.cameraruler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class FirstTimeTip extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_time_tip);

		final CheckBox StopBox = (CheckBox) findViewById(R.id.checkBox1);

		// Continue stores the check box as "stopintro", which MainActivity reads on the next
		// launch, then moves on to coin selection.
		Button ContinueButton = (Button) findViewById(R.id.button1);
		ContinueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences prefs = FirstTimeTip.this.getSharedPreferences("com.belneza.cameraruler", Context.MODE_PRIVATE);
				// commit writes synchronously, so the value is on disk before the next screen
				// starts.
				prefs.edit().putBoolean("stopintro", StopBox.isChecked()).commit();

				Intent i = new Intent(FirstTimeTip.this, ChooseCoin.class);
				startActivity(i);
				// finish removes the tip, so Back from coin selection does not return to it.
				finish();
			}
		});
	}
}

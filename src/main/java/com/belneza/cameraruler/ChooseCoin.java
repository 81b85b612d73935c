/*
 * Lets the user pick a coin from a radio group and starts CameraPreview for a result. Before that
 * it stores both the checked button's view id and its position among the group's children in
 * shared preferences. On creation it restores the last checked button if that id is still in the
 * group. An OK result from the camera screen is passed up and closes this screen as well.
 */
package com.belneza.cameraruler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockActivity;

public class ChooseCoin extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove status bar at top
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_choose_coin);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.abs__ab_transparent_light_holo));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		setTitle("Select a coin");
		
		final RadioGroup rGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		SharedPreferences prefs = this.getSharedPreferences("com.belneza.cameraruler", Context.MODE_PRIVATE);
		
		// Rate the app
		AppRater.app_launched(this);
		
		// The stored value is a view id, so it is re-checked only when the group still contains
		// that view.
		if(prefs.contains("CheckCoinID")){
			int initCoin = prefs.getInt("CheckCoinID", 0);
			if(rGroup.findViewById(initCoin)!=null)
			rGroup.check(initCoin);
		}
		
		Button ConfirmButton = (Button) findViewById(R.id.button1);
		ConfirmButton.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  	SharedPreferences prefs = ChooseCoin.this.getSharedPreferences("com.belneza.cameraruler", Context.MODE_PRIVATE);
				  	
				  	// With nothing checked the id is -1 (View.NO_ID). coin stores the child
				  	// position, so reordering the layout changes what each stored number means.
				  	int radioButtonID = rGroup.getCheckedRadioButtonId();
				  	View radioButton = rGroup.findViewById(radioButtonID);
				  	int cointype = rGroup.indexOfChild(radioButton);
				  	prefs.edit().putInt("coin", cointype).commit();
				  	prefs.edit().putInt("CheckCoinID", radioButtonID).commit();
				  	
				  	// Stays visible until onResume hides it on return.
				  	findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
				  	Intent i = new Intent(ChooseCoin.this, CameraPreview.class);
				  	startActivityForResult(i,1);
			  }
		});
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
	}
	
	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
         if(resultCode == Activity.RESULT_OK && requestCode == 1){
             setResult(Activity.RESULT_OK);//Must call finish() so the calling activity gets its onActivityResult() method called
             finish();
         }
     }
}

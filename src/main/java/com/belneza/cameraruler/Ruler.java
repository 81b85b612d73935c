/*
 * Turns a photo kept in the app's private files folder into an on-screen ruler. A RulerView draws
 * the photo as a movable, zoomable entity with two draggable horizontal lines, a
 * millimetre/centimetre scale on the left edge, an eighth-inch scale on the right edge and the
 * distance between the lines in both units. The millimetres-per-pixel factor comes from a coin
 * diameter table indexed by the saved "coin" preference and the saved "circleR" radius, both read
 * once in onCreate before the view is built. Menu items capture the view's drawing cache, turn it
 * a quarter turn, stamp optional name, time and location text chosen in an annotation dialog, and
 * write it to external storage to keep or to share; other items open a saved file through a media
 * scan or show an about dialog, and several actions also request ads.
 */
package com.belneza.cameraruler;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

import org.lorlatix.multitouch.controller.ImageEntity;
import org.lorlatix.multitouch.controller.LineEntity;
import org.lorlatix.multitouch.controller.MultiTouchController;
import org.lorlatix.multitouch.controller.MultiTouchController.MultiTouchObjectCanvas;
import org.lorlatix.multitouch.controller.MultiTouchController.PointInfo;
import org.lorlatix.multitouch.controller.MultiTouchController.PositionAndScale;
import org.lorlatix.multitouch.controller.MultiTouchEntity;

public class Ruler extends SherlockActivity{

	float calibT = 0.0f;
	float tempf = 0.0f;
	/**
	 * Gates the free-edition extras: while it is below 7, onCreate decodes both watermark bitmaps,
	 * onDraw paints them with a credit line, and the about dialog adds "(Free)". These tests must
	 * agree, because onDraw draws bitmaps that only the onCreate branch decodes.
	 */
	int calibremain = 0;
	boolean ProV = false;
	/**
	 * Folder under the external storage root that receives saved and shared pictures and that the
	 * open-picture item lists. It starts with a slash because it is appended directly to SD_PATH.
	 */
	public static final String FILE_PATH = "/QLSoftwareFile";
	/**
	 * Captured once when the activity object is constructed, so every path built in the menu
	 * handlers shares this root.
	 */
	private String SD_PATH = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Name of the background photo looked up in getFilesDir(). If the file is missing or cannot be
	 * decoded, decodeFile yields null, and that null is what the image entity receives.
	 */
	private final String INPUT_FILENAME = "temppic.jpg";
	File[] allFiles;
	/**
	 * Reset at the start of each save or share. The save path reads it both for the file name and
	 * for the "Time:" stamp, so the two show the same moment.
	 */
	Time now;
	private RulerView mView;
	/**
	 * Decoded in onCreate before RulerView is constructed, because RulerView.init hands it
	 * straight to the ImageEntity. Decoding it after the view is created would give the entity
	 * null.
	 */
	Bitmap myBitmap;
	/**
	 * White, shadowed 18-pixel paint used only for the credit line under the watermarks.
	 * Align.CENTER makes the x passed to drawText the middle of the text.
	 */
	Paint labpaint; 
    @SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {  	
    	// Window features must be requested before any content is set. The overlay feature lets
    	// the action bar float over the ruler instead of shrinking it when a double tap shows the
    	// bar.
    	requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    	super.onCreate(savedInstanceState);
    	// Initialises the ad SDK before the banner in the layout asks for its first ad below.
    	MMSDK.initialize(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ruler);
 	    getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_bg_black));
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
 	    // The bar starts hidden; RulerView.onTouchEvent toggles it on double taps.
 	    getSupportActionBar().hide();

        // Every handler in this class uses the same preference file name, so what the annotation
        // dialog writes is exactly what the save and share paths read.
        SharedPreferences prefs = getSharedPreferences("com.belneza.cameraruler", Context.MODE_PRIVATE);
 	    
	    File LocalPath = this.getFilesDir();
	    String Local_PATH = LocalPath.getAbsolutePath();
	    myBitmap = null;
	    
	    // Same test as the one in onDraw. The watermark bitmaps exist only when this branch runs,
	    // so the two conditions have to change together.
	    if (calibremain < 7) {
	       	mwatermap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_qlsoft);
	    	mwatermap2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_camerarulertxt);
	    } 	
	    // The banner declared in activity_ruler gets a fresh default request and starts loading
	    // right away.
	    final MMAdView adViewFromXml = (MMAdView) findViewById(R.id.adView);
        MMRequest request = new MMRequest();

        adViewFromXml.setMMRequest(request);
        adViewFromXml.getAd();	    
	    
	    //SHOWING BACKGROUND
	    BitmapFactory.Options options=new BitmapFactory.Options();
 	    // ARGB_8888 keeps full colour and alpha for the background photo.
 	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
 	    myBitmap = BitmapFactory.decodeFile(Local_PATH+"/"+INPUT_FILENAME, options);
 	    labpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
 	    labpaint.setTextAlign(Paint.Align.CENTER);
 	    labpaint.setColor(Color.WHITE);
 	    labpaint.setTextSize(18);
 	    labpaint.setShadowLayer(6, 0, 0, Color.rgb(0, 0, 0));
 	    
 	    //    READING CIRCLE SCALE INFO
	    if (prefs.contains("coin")) {
     	    cointype = prefs.getInt("coin", 0);
        }
 	    
        // crossR keeps its initial 5.0 if "circleR" was never stored. A stored 0 would make the
        // division below yield Infinity, since float division does not throw.
        if (prefs.contains("circleR")) {    	   
     	   crossR = prefs.getFloat("circleR",0.0f);	
        }
        // Half the diameter is the coin radius in millimetres; dividing by crossR, taken as that
        // radius in pixels, gives millimetres per pixel. Example: cointype 0 is 19.05 mm, and a
        // radius of 95.25 px gives 9.525 / 95.25 = 0.1. cointype must lie in 0..14, the indices of
        // Diam, or the lookup throws ArrayIndexOutOfBoundsException.
        RESOLUTION = Diam[cointype]/2.0f/crossR;
   	   
	    LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout1);
	    mView = new RulerView(this);  
	    // Index 0 places the ruler before any children linearLayout1 already holds.
	    layout.addView(mView, 0);
    
	    Toast.makeText(getBaseContext(), "Double Tap to show or hide the option menu.", Toast.LENGTH_LONG).show();	    
	    Toast.makeText(getBaseContext(), "Double Tap to show or hide the option menu.", Toast.LENGTH_LONG).show(); 
  		
    }
    
    //Actionbar menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
 	   getSupportMenuInflater().inflate(R.menu.ruler, menu);
        return true;
    }
    
    /**
     * Logo bitmap that onDraw tiles three times. It is decoded only in the free-edition branch of
     * onCreate.
     */
    private Bitmap mwatermap;
    /**
     * Text bitmap that onDraw draws four times down the middle of the view.
     */
    private Bitmap mwatermap2;
    //Action selection
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// Read once here and shared by every branch below. The confirm button's listener fetches
    	// its own copy before writing.
    	SharedPreferences prefs = getSharedPreferences("com.belneza.cameraruler", Context.MODE_PRIVATE);
    	// Defaults to true when the key was never written, so saving and sharing are attempted
    	// unless something stored false.
    	Boolean usingSD = true;
        if (prefs.contains("usingSD")) {
        	usingSD = prefs.getBoolean("usingSD", false);
        }
 		
                // Save item: renders the view, rotates it, stamps the chosen annotations and
                // writes a timestamped JPEG to the external folder.
                if (item.getItemId() == (R.id.manuitem1)) {
                	
                	if (usingSD){
                		
                		FileOutputStream  fos = null;
                		try {                    
                        	// Enabling the cache makes getDrawingCache below render the current
                        	// frame, including the photo, scales, lines and watermarks. The cache
                        	// is switched off again on both the success and failure paths, so the
                        	// next capture renders afresh.
                        	mView.setDrawingCacheEnabled(true);
                        	mView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);  
                        	now = new Time();
                        	now.setToNow();
                        	// Gives a suffix in the form _YYYY-MM-DD_HH_MM_SS. Captures in
                        	// different seconds get distinct names; two in the same second write
                        	// to the same file.
                        	String currentDateandTime = now.format("_%Y-%m-%d_%H_%M_%S");
                        	// The folder is not created here. If it does not exist, the
                        	// FileOutputStream constructor throws and the catch reports a storage
                        	// error.
                        	File f = new File(SD_PATH + FILE_PATH + "/" + "Measure" +currentDateandTime + ".jpg");
                        	fos = new FileOutputStream (f);
                        	Bitmap b = mView.getDrawingCache(true);
                        	
                        	//SAVING ROTATED DRAWING
                        	Matrix matrix = new Matrix();
                        	// The rotation direction follows the coin index: indices above 3 turn
                        	// the capture 90 degrees clockwise, lower ones 90 degrees
                        	// counter-clockwise.
                        	if (cointype > 3) {
                        		matrix.postRotate(90);
                        	} else {
                        		matrix.postRotate(-90);
                        	}
                        	// A quarter-turn matrix swaps width and height, so the stamps below
                        	// are placed relative to the bottom of the rotated image, not of the
                        	// view.
                        	Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), 
                        			matrix, true);                         	
                        	Canvas canvas = new Canvas(rotated);
                    	    // Green 30-pixel text with a dark shadow, so the stamps stand out on
                    	    // light or dark photos.
                    	    Paint txtpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    	    txtpaint.setColor(Color.rgb(0, 255, 0));
                    	    txtpaint.setTextSize(30); 
                    	    txtpaint.setShadowLayer(6, 0, 0, Color.rgb(0, 0, 0));
                    	    Rect txtbounds = new Rect();

                    	    boolean addname = false;
                    	    int txtx = 70;              //Text x location
                    	    int ystep = 80;             //Offset in y location, for text
                    	    int txty;					//Text y location
                    	    
                    	    if (prefs.contains("addname")) {
                	    		addname = prefs.getBoolean("addname", false);
                	    	}
                    	    
                    	    // Stamps stack from the bottom up. The first stamp drawn sits at
                    	    // height - 80, and ystep drops by 35 for each later one. With a
                    	    // 720-pixel-high image and all three stamps on, name, time and
                    	    // location land at y 640, 675 and 710; with the name off, time and
                    	    // location use 640 and 675.
                    	    if (addname){
                    	    	// The name stamp needs both the flag and a stored namestring. With
                    	    	// the flag set but no string stored, nothing is drawn and ystep is
                    	    	// not reduced, so the next stamp takes the lowest free slot above.
                    	    	if (prefs.contains("namestring")) {
                        	    	String Text1 = prefs.getString("namestring", "");                       	    		
               	                    txtpaint.getTextBounds(Text1, 0, Text1.length(), txtbounds);
        	                        txty = rotated.getHeight() - ystep;
        	                        ystep = ystep - 35;
           	            	    	canvas.drawText(Text1, txtx, txty, txtpaint);
                    	    	}
                    	    }
                    	    
                    	    boolean addtime = false;
                    	    if (prefs.contains("addtime")) {
                	    		addtime = prefs.getBoolean("addtime", false);
                	    	}
                    	    
                    	    if (addtime){
                    	    	// %y is the two-digit year, so the literal 20 before it prints a
                    	    	// four-digit year. The result is month-day-year followed by "at"
                    	    	// and hour:minute in 24-hour form.
                    	    	String currentDateandTimeFormat = now.format("%m-%d-20%y at %H:%M");
           	                    String Text1 = "Time: "+ currentDateandTimeFormat;                 	    		
           	                    txtpaint.getTextBounds(Text1, 0, Text1.length(), txtbounds);
    	                        txty = rotated.getHeight() - ystep;
    	                        ystep = ystep - 35;
       	            	    	canvas.drawText(Text1, txtx, txty, txtpaint);
                    	    }

                    	    boolean addlocation = false;
                    	    if (prefs.contains("addlocation")) {
                	    		addlocation = prefs.getBoolean("addlocation", false);
                	    	}
                    	    
                    	    if (addlocation){
                    	    	GPSTracker mGPS;
                    	    	double mLat;
                    	    	double mLong;
        	            	    // Only the tracker's canGetLocation flag and its latitude and
        	            	    // longitude getters are used here.
        	            	    mGPS = new GPSTracker(Ruler.this);	            		          		
        	            		String Text1;
        	            		String Text2;
        	            		String Text3;
        	            		if(mGPS.canGetLocation){	            			 	            			
        	            			mLat = mGPS.getLatitude();
        	            			mLong = mGPS.getLongitude();
        	            			
        	            			Geocoder geocoder;
        	            			List<Address> addresses;
        	                        geocoder = new Geocoder(this, Locale.getDefault());       	                        
        	                        try{
            	                        // Asks for at most one address. Any exception in this
            	                        // block, including get(0) failing on an empty result list,
            	                        // sends all three variants to the coordinate form.
            	                        addresses = geocoder.getFromLocation(mLat, mLong, 1);
            	                        String address = addresses.get(0).getAddressLine(0); 
            	                        String city = addresses.get(0).getAddressLine(1);
            	                        String country = addresses.get(0).getAddressLine(2);
               	            			Text1 = "Location: "+address+", "+city+", "+country;
            	            			Text2 = "Location: "+city+", "+country;
            	            			Text3 = "Location: "+"Latitude="+Double.toString(mLat)+", and Longitude="+Double.toString(mLong);
        	                        } catch (Exception e) {
        	                        	Toast.makeText(getBaseContext(), "Cannot find current address. Recording latitude and longitude instead.", 
        	                        			Toast.LENGTH_LONG).show(); 
        	                        	Text1 = "Location: "+"Latitude="+Double.toString(mLat)+", and Longitude="+Double.toString(mLong);
        	            			    Text2 = "Location: "+"Latitude="+Double.toString(mLat)+", and Longitude="+Double.toString(mLong);
        	            			    Text3 = "Location: "+"Latitude="+Double.toString(mLat)+", and Longitude="+Double.toString(mLong);
        	                        }
        	            				    
        	            		} else {
        	            			    Toast.makeText(getBaseContext(), "GPS is not available.", 
        	                        			Toast.LENGTH_LONG).show(); 
        	            			    Text1 = "Location: Not Available";
        	            			    Text2 = "Location: Not Available";
        	            			    Text3 = "Location: Not Available";
        	            		}
        	            		
               	            	// locationtype is the radio index stored by the dialog's confirm
               	            	// button. 0 selects the full address, 1 selects city and country,
               	            	// and any other value, including -1 when no radio was checked,
               	            	// selects the coordinates.
               	            	int locationtype = 0;
               	            	if (prefs.contains("locationtype")) {
               	            		locationtype = prefs.getInt("locationtype", 0);
               	            	}
               	            	
        	            		String Text;
                      	    	if (locationtype == 0) {
                    	    		Text = Text1; 
                      	    	} else if (locationtype == 1) {
                      	    		Text = Text2;
                      	    	} else {
                      	    		Text = Text3;
                      	    	}
                	    	    txtpaint.getTextBounds(Text, 0, Text.length(), txtbounds);
        	                    txty = rotated.getHeight() - ystep;	                    
           	            	    canvas.drawText(Text, txtx, txty, txtpaint);
                    	    } 
                    	    
                    	   // An interstitial ad is requested alongside the save. display() is
                    	   // called from the request-completed callback, so the ad appears only
                    	   // after it has loaded.
                    	   final MMInterstitial interstitial = new MMInterstitial(this);
                           MMRequest request = new MMRequest();

                           interstitial.setMMRequest(request);
                           interstitial.setApid("YOUR_MM_APID");
                           interstitial.fetch();

                           // When the overlay is available for display, display it
                           interstitial.setListener(new RequestListener.RequestListenerImpl() {
                               public void requestCompleted(MMAd mmAd){
                                   interstitial.display();
                               }
                           });   
                    	    
                    	    // Quality 100 is used for kept pictures, while the share path uses 95.
                    	    // A failure in compress or close lands in the catch, and the success
                    	    // toast is skipped.
                    	    rotated.compress(Bitmap.CompressFormat.JPEG, 100, fos); 
                    	    fos.close();
                        	Toast.makeText(getBaseContext(), "Image saved to "+SD_PATH + FILE_PATH + "/" + "Measure" +currentDateandTime + ".jpg", 
                        			Toast.LENGTH_LONG).show();   
                        	mView.setDrawingCacheEnabled(false);
                		} catch (Exception e) { 
                        	mView.setDrawingCacheEnabled(false);
                        	// Closes the stream if it was opened. A failure while closing is
                        	// ignored so that the error toast still shows.
                        	try { if (fos != null) fos.close(); } catch (Exception e2) { }
                			Toast.makeText(getBaseContext(), "Error reading external storage. Cannot save picture.", 
                					Toast.LENGTH_LONG).show();   
                		}
    	    
                	} else {
                		// Reached when the stored usingSD flag is false; nothing is written.
                		Toast.makeText(getBaseContext(), "Using internal storage. Cannot save picture.", 
        					Toast.LENGTH_LONG).show();   
                	} 	      
                	
                    return true;
                }
                
                // Share item: same capture, rotation and stamping as the save item, then the
                // result is offered to other apps.
                if (item.getItemId() == (R.id.manuitem2)) {
                	if (usingSD){
                		FileOutputStream  fos = null;
                		try {
                			mView.setDrawingCacheEnabled(true);
                			mView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);  
                		    now = new Time();
                			now.setToNow();
                            // Fixed file name, so each share overwrites the previous ToShare.jpg.
                            File f = new File(SD_PATH + FILE_PATH + "/" + "ToShare.jpg");
                			fos = new FileOutputStream (f);                       	
                			Bitmap b = mView.getDrawingCache(true);                       	
                			
                			//SAVING ROTATED DRAWING
                        	Matrix matrix = new Matrix();
                        	if (cointype > 3) {
                        		matrix.postRotate(90);
                        	} else {
                        		matrix.postRotate(-90);
                        	}
                        	Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), 
                        			matrix, true);                         	
                        	Canvas canvas = new Canvas(rotated);
                    	    Paint txtpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    	    txtpaint.setColor(Color.rgb(0, 255, 0));
                    	    txtpaint.setTextSize(30); 
                    	    txtpaint.setShadowLayer(6, 0, 0, Color.rgb(0, 0, 0));
                    	    
                    	    Rect txtbounds = new Rect();
                    	    // The name, time and location stamping below follows the same rules
                    	    // and y stacking as the save path. A change to one copy has to be
                    	    // repeated in the other for the outputs to match.
                    	    boolean addname = false;
                    	    int txtx = 70;
                    	    int ystep = 80;
                    	    int txty;
                    	    if (prefs.contains("addname")) {
                	    		addname = prefs.getBoolean("addname", false);
                	    	}
                    	    
                    	    if (addname){
                    	    	if (prefs.contains("namestring")) {
                        	    	String Text1 = prefs.getString("namestring", "");                       	    		
               	                    txtpaint.getTextBounds(Text1, 0, Text1.length(), txtbounds);
        	                        txty = rotated.getHeight() - ystep;
        	                        ystep = ystep - 35;
           	            	    	canvas.drawText(Text1, txtx, txty, txtpaint);
                    	    	}
                    	    }
                    	    
                    	    boolean addtime = false;
                    	    if (prefs.contains("addtime")) {
                	    		addtime = prefs.getBoolean("addtime", false);
                	    	}
                    	    
                    	    if (addtime){
                    	    	String currentDateandTimeFormat = now.format("%m-%d-20%y at %H:%M");
           	                    String Text1 = "Time: "+ currentDateandTimeFormat;                 	    		
           	                    txtpaint.getTextBounds(Text1, 0, Text1.length(), txtbounds);
    	                        txty = rotated.getHeight() - ystep;
    	                        ystep = ystep - 35;
       	            	    	canvas.drawText(Text1, txtx, txty, txtpaint);
                    	    }

                    	    boolean addlocation = false;
                    	    if (prefs.contains("addlocation")) {
                	    		addlocation = prefs.getBoolean("addlocation", false);
                	    	}
                    	    
                    	    if (addlocation){
                    	    	GPSTracker mGPS;
                    	    	double mLat;
                    	    	double mLong;               			        
        	            	    mGPS = new GPSTracker(Ruler.this);	 
        	            		
        	            		String Text1;
        	            		String Text2;
        	            		String Text3;
        	            		if(mGPS.canGetLocation){
        	            			 	            			
        	            			mLat = mGPS.getLatitude();
        	            			mLong = mGPS.getLongitude();
        	            			
        	            			Geocoder geocoder;
        	            			List<Address> addresses;
        	                        geocoder = new Geocoder(this, Locale.getDefault());
        	                        
        	                        try{
            	                        addresses = geocoder.getFromLocation(mLat, mLong, 1);
            	                        String address = addresses.get(0).getAddressLine(0); 
            	                        String city = addresses.get(0).getAddressLine(1);
            	                        String country = addresses.get(0).getAddressLine(2);
               	            			Text1 = "Location: "+address+", "+city+", "+country;
            	            			Text2 = "Location: "+city+", "+country;
            	            			Text3 = "Location: "+"Latitude="+Double.toString(mLat)+", and Longitude="+Double.toString(mLong);
        	                        } catch (Exception e) {
        	                        	Toast.makeText(getBaseContext(), 
        	                        			"Cannot find current address. Recording latitude and longitude instead.", 
             					Toast.LENGTH_LONG).show(); 
        	                        	Text1 = "Location: "+"Latitude="+Double.toString(mLat)+", and Longitude="+Double.toString(mLong);
        	            			    Text2 = "Location: "+"Latitude="+Double.toString(mLat)+", and Longitude="+Double.toString(mLong);
        	            			    Text3 = "Location: "+"Latitude="+Double.toString(mLat)+", and Longitude="+Double.toString(mLong);
        	                        }
        	            				    
        	            		} else {
        	            			    Toast.makeText(getBaseContext(), "GPS is not available.", 
        	                        			Toast.LENGTH_LONG).show(); 
        	            			    Text1 = "Location: Not Available";
        	            			    Text2 = "Location: Not Available";
        	            			    Text3 = "Location: Not Available";
        	            		}

               	            	int locationtype = 0;
               	            	if (prefs.contains("locationtype")) {
               	            		locationtype = prefs.getInt("locationtype", 0);
               	            	}
               	            	
        	            		String Text;
                      	    	if (locationtype == 0) {
                    	    		Text = Text1; 
                      	    	} else if (locationtype == 1) {
                      	    		Text = Text2;
                      	    	} else {
                      	    		Text = Text3;
                      	    	}
                	    	    txtpaint.getTextBounds(Text, 0, Text.length(), txtbounds);
        	                    txty = rotated.getHeight() - ystep;	                    
           	            	    canvas.drawText(Text, txtx, txty, txtpaint);
                    	    } 
        	            		        	    
                    	    // The file is closed before the send intent goes out, so the receiving
                    	    // app sees the complete JPEG.
                    	    rotated.compress(Bitmap.CompressFormat.JPEG, 95, fos); 
                    	    fos.close();
                        	// ACTION_SEND with a file Uri hands the JPEG's location to the chosen
                        	// app. The chooser lists the apps that accept image/jpeg.
                        	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        	sharingIntent.setType("image/jpeg");
                        	sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                        	startActivity(Intent.createChooser(sharingIntent, "Share Image using"));	
                        	
                        	mView.setDrawingCacheEnabled(false);  
                        	
                        	final MMInterstitial interstitial = new MMInterstitial(this);
                            MMRequest request = new MMRequest();

                            interstitial.setMMRequest(request);
                            interstitial.setApid("YOUR_MM_APID");
                            interstitial.fetch();

                            // When the overlay is available for display, display it
                            interstitial.setListener(new RequestListener.RequestListenerImpl() {
                                public void requestCompleted(MMAd mmAd){
                                    interstitial.display();
                                }
                            });  

                		} catch (Exception e) {
                        	mView.setDrawingCacheEnabled(false);
                        	try { if (fos != null) fos.close(); } catch (Exception e2) { }
                			Toast.makeText(getBaseContext(), "Error reading external storage. Cannot share picture.", 
                					Toast.LENGTH_LONG).show();   
                		}
    	    
                	} else {
                		Toast.makeText(getBaseContext(), "Using internal storage. Cannot share picture.", 
        					Toast.LENGTH_LONG).show();   
                	} 
                	return true; 
                }
           
                // Annotation dialog: loads the stored flags, name and location choice into its
                // widgets and writes them back only when Confirm is pressed.
                if(item.getItemId() == (R.id.manuitem3)) {
                	
                	final Dialog dialog = new Dialog(this);
                	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
           		 	dialog.setContentView(R.layout.menu_annotate);
           		 	dialog.setCancelable(true);
                	dialog.show();
                	
            	    final RadioGroup rGroup = (RadioGroup)dialog.findViewById(R.id.radioGroup1);               
            	    // The checked radio is restored by its stored view ID. The ID is checked
            	    // against the group first, so an ID that is not in this layout is ignored.
            	    if (prefs.contains("locationtypeID")) {
              	    	int locationtypeID = prefs.getInt("locationtypeID", 0);
              	    	if (rGroup.findViewById(locationtypeID) != null) {
                	       rGroup.check(locationtypeID);
              	    	}
              	  	}           	    	
            	    
                	boolean addname = false;
                	final CheckBox CBaddname;
                	CBaddname = (CheckBox)dialog.findViewById(R.id.checkBox1);  
        	    	// Each check box keeps its layout default when its key was never written.
        	    	if (prefs.contains("addname")) {
        	    		addname = prefs.getBoolean("addname", false);
        	    		CBaddname.setChecked(addname);
        	    	} 
        	    	
        	    	final EditText EXname = (EditText)dialog.findViewById(R.id.editText1);
        	    	if (prefs.contains("namestring")) {
        	    		String namestring = prefs.getString("namestring", "");
           	    		EXname.setText(namestring, TextView.BufferType.EDITABLE);
        	    	} 
        	    	// The name field is editable only while the name box is ticked; the listener
        	    	// below keeps the two in step afterwards.
        	    	EXname.setEnabled(addname);
        	    	
        	    	CBaddname.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {              
                	    @Override
                	    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {                      
                  		   EXname.setEnabled(isChecked);
                  		   
                	    }
                    });
                	
                	final CheckBox CBaddtime;
                	CBaddtime = (CheckBox)dialog.findViewById(R.id.checkBox2);  
                	boolean addtime = false;
        	    	if (prefs.contains("addtime")) {
        	    		addtime = prefs.getBoolean("addtime", false);
        	    		CBaddtime.setChecked(addtime);
        	    	} 
        	    	
        	    	final CheckBox CBaddlocation;
                	CBaddlocation = (CheckBox)dialog.findViewById(R.id.checkBox3);  
                	boolean addlocation = false;
        	    	if (prefs.contains("addlocation")) {
        	    		addlocation = prefs.getBoolean("addlocation", false);
        	    		CBaddlocation.setChecked(addlocation);
        	    	} 
        	    	
        		    // Only the first location option is ever enabled, and only while location
        		    // stamping is on. Every later radio button is disabled here and again in the
        		    // listener, so those options cannot be picked in this dialog, though one
        		    // restored from locationtypeID still shows as checked.
        		    RadioButton rb00 = (RadioButton) rGroup.getChildAt(0);  
        		    rb00.setEnabled(addlocation);
        		    
        		    for (int i = 1; i < rGroup.getChildCount(); i++) 
           		    {  
             		    RadioButton rb = (RadioButton) rGroup.getChildAt(i);  
               		    rb.setEnabled(false);  
           		    } 
        		    
        	    	CBaddlocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {              
                	    @Override
                	    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {                      
                  		   RadioButton rb00 = (RadioButton) rGroup.getChildAt(0);  
                  		   rb00.setEnabled(isChecked);
                  		   
                  		   for (int i = 1; i < rGroup.getChildCount(); i++) 
                  		   {  
                    		    RadioButton rb = (RadioButton) rGroup.getChildAt(i);  
                      		    rb.setEnabled(false);  
                  		   }                 		   
                	    }
                    });
        	    	
        	    	//PRO publicity
        	    	Button ProButton = (Button) dialog.findViewById(R.id.button3);
          		  	ProButton.setOnClickListener(new Button.OnClickListener() {
                	      @Override
                	      public void onClick(View v) {
                	    	  dialog.dismiss();
                	    	  Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                	    	  String PROname = "com.belneza.camerarulerpro";
                	    	  try {
                	    	      marketLaunch.setData(Uri.parse("market://details?id="+PROname));
                	    	      startActivity(marketLaunch);
                	    	  } catch (Exception e) {
                	    		  Toast.makeText(getBaseContext(), "Please install Android Market to access the PRO version.", Toast.LENGTH_LONG).show();  
                	    	  }
                	      }
                	});
          		  	
          		  	//Confirm button
                    Button ConfirmButton = (Button) dialog.findViewById(R.id.button1);
              	    ConfirmButton.setOnClickListener(new Button.OnClickListener() {
              	    @Override
              	    public void onClick(View v) {
                	      
                	      SharedPreferences prefs = Ruler.this.getSharedPreferences("com.belneza.cameraruler", Context.MODE_PRIVATE);
                	      
                	      // With no radio checked, getCheckedRadioButtonId returns -1,
                	      // findViewById(-1) returns null and indexOfChild(null) returns -1. So -1
                	      // is stored, and the save and share paths then stamp coordinates.
                	      int radioButtonID = rGroup.getCheckedRadioButtonId();
                	      View radioButton = rGroup.findViewById(radioButtonID);
                	      int locationtype = rGroup.indexOfChild(radioButton);
                	      // Both values are stored: the child index decides which location text
                	      // the save path uses, and the view ID restores the checked button when
                	      // the dialog reopens.
                	      prefs.edit().putInt("locationtype", locationtype).commit();
                	      prefs.edit().putInt("locationtypeID", radioButtonID).commit();
                	  
                	      // The name text is stored even when its box is unticked, so it reappears
                	      // if the box is ticked later. Each value is committed through its own
                	      // editor.
                	      Boolean addName = CBaddname.isChecked();
                	      Boolean addTime = CBaddtime.isChecked();
                	      Boolean addLocation = CBaddlocation.isChecked();
                	      String nameString = EXname.getText().toString();
                	  
                	      prefs.edit().putBoolean("addname", addName).commit();  
                	      prefs.edit().putBoolean("addtime", addTime).commit();  
                	      prefs.edit().putBoolean("addlocation", addLocation).commit();  
                	      prefs.edit().putString("namestring", nameString).commit();
                  		   	
                  		  dialog.dismiss();
                	      }
                	});
              	    
              	  //Cancel button
                    Button CancelButton=(Button) dialog.findViewById(R.id.button2);
              	    CancelButton.setOnClickListener(new Button.OnClickListener() {
              	    @Override
              	    public void onClick(View v) {
                		  dialog.dismiss();
                	      }
                	});
                   	
                	return true; 
                }
                
                // Open-picture item: scans one file from the external folder and opens it in a
                // viewer.
                if(item.getItemId() == (R.id.manuitem4)) {
                		// listFiles returns null when the folder is missing or unreadable. The
                		// check below treats that the same as an empty folder.
                		allFiles = new File(SD_PATH+FILE_PATH).listFiles();
                		if (allFiles == null || allFiles.length < 1) {
                			Toast.makeText(getBaseContext(), "No saved picture found.", Toast.LENGTH_LONG).show();                    		
                		} else {
			                // Passes the last entry in listFiles order to the scanner.
			                // File.listFiles does not define that order.
			                new SingleMediaScanner(Ruler.this, allFiles[allFiles.length - 1]);
	            	    }	                	
                	return true;           	
                }
                
                if(item.getItemId() == (R.id.manuitem5)) {
                	final Dialog dialog = new Dialog(this);
            		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            		 dialog.setContentView(R.layout.manu_about);
            		 dialog.setCancelable(true);
            	    	
            	    	// Same free-edition test as onCreate and onDraw; it appends "(Free)" to
            	    	// the version text.
            	    	if (calibremain < 7) {
            	      		TextView textview = (TextView) dialog.findViewById(R.id.textView3);
            	    		textview.setText(getResources().getString(R.string.version)+" (Free)");
            	    	}	
            	    	        	    	
            		 	dialog.show();
                    
        		  	Button RateButton = (Button) dialog.findViewById(R.id.button1);
          		  	RateButton.setOnClickListener(new Button.OnClickListener() {
                	      @Override
                	      public void onClick(View v) {
                	    	  
                	    	  // Marks the rating prompt as done in the separate "apprater"
                	    	  // preference file before going to the store. The flag is set whether
                	    	  // or not the store opens.
                	    	  SharedPreferences prefs = getBaseContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);
                	    	  SharedPreferences.Editor editor = prefs.edit();
                	    	    if (editor != null) {
                	    	      editor.putBoolean("dontshowagain", true);
                	    	      editor.commit();
                	    	    }
                	    	  try {
                	    	      startActivity(new Intent(Intent.ACTION_VIEW, 
                	    	    		  Uri.parse("market://details?id=com.belneza.cameraruler")));
                	    	  } catch (Exception e) {
                	    		  Toast.makeText(getBaseContext(), "Please install Android Market to rate the app.", Toast.LENGTH_LONG).show(); 
                	    	  }	
                	    	  dialog.dismiss();
                	      }
                	});
          		  	
          		  	Button PROButton = (Button) dialog.findViewById(R.id.button2);
          		  	PROButton.setOnClickListener(new Button.OnClickListener() {
                	      @Override
                	      public void onClick(View v) {
                	    	  try {
                	    	      startActivity(new Intent(Intent.ACTION_VIEW, 
                	    	    		  Uri.parse("market://details?id=com.belneza.camerarulerpro")));
                	    	  } catch (Exception e) {
                	    		  Toast.makeText(getBaseContext(), "Please install Android Market to access the PRO version.", Toast.LENGTH_LONG).show();  
                	    	  }	
                	    	  dialog.dismiss();
                	      }
                	});
          		  	return true;
                }
			// Items not handled above return false, so the framework can process them.
			return false;
    }
                
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data); 

        // Only request code 1 with an OK result closes this screen, passing OK back to the
        // activity that started it.
        if (resultCode == RESULT_OK && requestCode == 1)
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
  	    // Back sets RESULT_OK, then the default handling runs and finishes the activity, so the
  	    // caller receives OK when the user leaves this way.
  	    if (keyCode == KeyEvent.KEYCODE_BACK) {
  	    	setResult(RESULT_OK);
  	    }
  	 	return super.onKeyDown(keyCode, event);
    }

    //Load the images's bitmap stuff
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the entity bitmaps each time the activity returns to the foreground. onPause
        // releases only the photo, so those two calls bracket the image's bitmap.
        mView.loadImages(this);
    }

    // Release any resources being used by the entities' images
    @Override
    protected void onPause() {
        super.onPause();
        mView.unloadImages();
    }

    public void onDestroy() {
        super.onDestroy();
    }
    
    ///	SETTING 

    float[] Diam = new float[] {19.05f,21.21f,17.91f,24.26f,16.25f,18.75f,21.25f,19.75f,
    		22.25f,24.25f,19.05f,21.20f,18.03f,23.88f,27.13f};
    /**
     * Fallback circle radius used when "circleR" was never stored; with cointype 0 it gives 9.525
     * / 5 = 1.905 mm per pixel. Field initialisers run when the object is constructed, so these
     * values exist before onCreate even though they are declared below it.
     */
    float crossR = 5.0f; 
    /**
     * Overwritten in onCreate. onDraw divides it by the photo's x scale, so this is the value at
     * scale 1.
     */
    float RESOLUTION = 0.1f;       //millimetres per pixel
    /**
     * Index into Diam, valid from 0 to 14. It also picks the rotation direction when saving or
     * sharing: above 3 versus not.
     */
    int cointype = 0;

    /**
     * Reused by every onDraw pass, which sets them first for the logo tiles and then overwrites
     * them for the text tiles. The order of the set and drawBitmap calls there matters.
     */
    Rect rect1 = new Rect(0, 0, 1, 1); 
    Rect rect2 = new Rect(0, 0, 1, 1); 
    Rect rect3 = new Rect(0, 0, 1, 1);
    		
    //Drawing View
    public class RulerView extends View implements MultiTouchObjectCanvas<MultiTouchEntity>
    {
        // ================================================
        // DATA
        // ================================================

        // ==============
    	// Global
        // ==============
        private static final int UI_MODE_ROTATE = 1;
        /**
         * Bit flags tested with & in getPositionAndScale. mUIMode holds UI_MODE_ROTATE alone, so
         * rotation is on and scaling stays uniform.
         */
        private static final int UI_MODE_ANISOTROPIC_SCALE = 2;
        
        /**
         * Reused by onDraw to read the window's current pixel size each frame.
         */
        DisplayMetrics dm = new DisplayMetrics();

        // ==============
        // Entities
        // ==============
        private MultiTouchEntity mLine1;
        /**
         * mLine1 and mLine2 are the two measuring lines and mImage is the photo.
         * getDraggableObjectAtPoint decides which of the three a touch moves.
         */
        private MultiTouchEntity mLine2;
        private MultiTouchEntity mImage;

        // ==============
        // Multitouch
        // ==============
        private MultiTouchController<MultiTouchEntity> multiTouchController = new MultiTouchController<MultiTouchEntity>(this);
        /**
         * Holds the latest touch point the controller reported in selectObject or
         * setPositionAndScale.
         */
        private PointInfo currTouchPoint = new PointInfo();
        private int mUIMode = UI_MODE_ROTATE;
        private Paint mLinePaintTouchPointCircle = new Paint();
        /**
         * mPaint draws ticks, numbers and results; rectpaint draws the translucent side bands and
         * the result bar; crossPaint draws the red band between the lines and the watermark
         * bitmaps. onDraw resets their colour and alpha every frame.
         */
        private Paint mPaint = new Paint();
        private Paint rectpaint = new Paint();
        private Paint crossPaint = new Paint();

        // ==============
        // Dimension
        // ==============
        private int displayWidth;
        /**
         * Worked out in init from the configured orientation rather than from the view's size: in
         * landscape the width is the larger metric, in portrait the smaller.
         */
        private int displayHeight;

        // ================================================
        // Constructors
        // ================================================
        public RulerView(Context context)
        {
            super(context);
            init(context);
        }

        public RulerView(Context context, AttributeSet attrs)
        {
            // Delegates to the three-argument constructor, which already calls init. The paints
            // are then replaced and init runs a second time, building the entities again.
            this(context, attrs, 0);
            mPaint = new Paint();
            rectpaint = new Paint();
            crossPaint = new Paint();
            init(context);
        }

        public RulerView(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
            init(context);
        }


        // ================================================
        // Private Method
        // ================================================
        private void init(Context context)
        {
            Resources res = context.getResources();
            
            // Wraps the already decoded background, so myBitmap must be set before this view is
            // created.
            mImage = new ImageEntity(myBitmap,res);
         
            mLinePaintTouchPointCircle.setColor(Color.YELLOW);
            mLinePaintTouchPointCircle.setStrokeWidth(5);
            mLinePaintTouchPointCircle.setStyle(Paint.Style.STROKE);
            mLinePaintTouchPointCircle.setAntiAlias(true);

            setBackgroundColor(Color.BLACK);

            // Setup entities
            DisplayMetrics metrics = res.getDisplayMetrics();

            // Example: metrics of 720 x 1280 give displayWidth 720 and displayHeight 1280 in
            // portrait, and 1280 and 720 in landscape.
            displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
            displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);

            // The lines start at 25 % and 75 % of the height, which is 320 and 960 px on a
            // 1280-pixel-high portrait screen.
            mLine1 = new LineEntity(displayHeight * 0.25f, res);
       	    mLine2 = new LineEntity(displayHeight * 0.75f, res);
  
   
  
        }

        // Call through to each entity
        public void loadImages(Context context)
        {        	
            // Gives each entity's load its position: the screen centre for the photo, and x 0 at a
            // quarter and three quarters of the height for the lines.
            mImage.load(context, displayWidth / 2, displayHeight / 2);
            mLine1.load(context, 0, displayHeight * 0.25f);
            mLine2.load(context, 0, displayHeight * 0.75f);   
        }

        // Release the image entity's bitmap
        public void unloadImages()
        {
            mImage.unload();
        }

        
        public boolean onTouchEvent(MotionEvent event)
        {
            // The controller handles the gesture first, and its result is returned unchanged.
            boolean rt = multiTouchController.onTouchEvent(event);
            
            // When the controller reports double mode, the activity's action bar flips: shown if
            // hidden, hidden if shown. The inner class reaches the bar through the enclosing
            // Ruler.
            if (multiTouchController.getDoubleMode() && !getSupportActionBar().isShowing()) {
            	getSupportActionBar().show();
            } else if (multiTouchController.getDoubleMode() && getSupportActionBar().isShowing()) {
            	getSupportActionBar().hide();
            }
           	
            return rt;
        }

        // ================================================
        // CUSTOM Method
        // ================================================
        public MultiTouchEntity getDraggableObjectAtPoint(PointInfo pt)
        {
           	// Only vertical distance counts. A touch within 40 pixels of either line grabs the
           	// closer line, and an exact tie goes to mLine2; anywhere else grabs the photo.
           	// Example: y 100 with lines at 90 and 130 gives distances 10 and 30, so mLine1 moves.
           	float y,y1,y2;
        	
        	y = pt.getY();
        
        	y1 = mLine1.getCenterY();
        	y2 = mLine2.getCenterY();
        	
        	MultiTouchEntity entity;
        	
        	if (Math.abs(y-y1)<40 | Math.abs(y-y2)<40){
        		if (Math.abs(y-y1)<Math.abs(y-y2)) {
        			entity = mLine1;
        		} else {
        			entity = mLine2;
        		}
        		
        	} else {
        		entity = mImage;
        	}
            return entity;
        }

        public void selectObject(MultiTouchEntity img, PointInfo touchPoint)
        {
            currTouchPoint.set(touchPoint);

            invalidate();
        }

        public void getPositionAndScale(MultiTouchEntity img, PositionAndScale objPosAndScaleOut)
        {
            // With mUIMode 1 the anisotropic bit (2) is clear. The controller therefore gets
            // uniform scaling from the mean of scaleX and scaleY, no separate x and y scales, and
            // rotation from the entity's angle.
            objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(),  (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
                    (img.getScaleX() + img.getScaleY()) / 2, (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, img.getScaleX(), img.getScaleY(),
                    (mUIMode & UI_MODE_ROTATE) != 0, img.getAngle());
        }

        public boolean setPositionAndScale(MultiTouchEntity img, PositionAndScale newImgPosAndScale, PointInfo touchPoint)
        {
            currTouchPoint.set(touchPoint);

            // The view redraws only when the entity accepts the new position and scale. A refusal
            // leaves the view unchanged and is passed back to the controller.
            boolean ok = img.setPos(newImgPosAndScale);

            if (ok)
            {
                invalidate();
            }

            return ok;
        }
        
        public boolean pointInObjectGrabArea(PointInfo pt, MultiTouchEntity img)
        {
        	return false;
        }

        //========================
      //CUSTOM DRAW
        //========================
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);    
            
            // All scale geometry uses the window's display metrics, not this view's own width and
            // height.
            Ruler.this.getWindowManager().getDefaultDisplay()
            .getMetrics(dm);
    
            int Scheight = dm.heightPixels;
            int Scwidth = dm.widthPixels;
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.BLACK);
            mPaint.setStrokeWidth(1);
            rectpaint.setAntiAlias(true);
            rectpaint.setColor(Color.WHITE);
            rectpaint.setStrokeWidth(0);
            rectpaint.setAlpha(120);
            crossPaint.setAntiAlias(true);
            crossPaint.setColor(Color.RED);
            crossPaint.setAlpha(30);          
      
            // The logo tiles are 322 x 116 pixels, centred at (W/3, H/4), (2W/3, H/2) and (W/3,
            // 3H/4). Integer division truncates each coordinate.
            rect1.set(Scwidth/3-161,Scheight/4-58, Scwidth/3+161,Scheight/4+58);
            rect2.set(Scwidth/3*2-161,Scheight/2-58, Scwidth/3*2+161,Scheight/2+58);
            rect3.set(Scwidth/3-161,Scheight/4*3-58, Scwidth/3+161,Scheight/4*3+58);
             
           
            // An exception while drawing any entity is swallowed, so the scales below still
            // render.
            try {
              mImage.draw(canvas);       
              mLine1.draw(canvas);
              mLine2.draw(canvas);
            } catch (Exception e) {     	
            }
                  
            // Millimetres per screen pixel at the current zoom: RESOLUTION divided by the photo's
            // x scale, times its ScaleFactor(). Doubling the scale halves this value, so the ticks
            // spread apart and keep matching the enlarged photo.
            float resolution = RESOLUTION/mImage.getScaleX()*mImage.ScaleFactor();
            // Millimetres covered by the full display height. Example: 1280 px at 0.1 mm per pixel
            // gives 128 mm.
            float screenlength = Scheight*resolution;
            
            // Translucent white bands, one eighth of the width, behind each scale.
            canvas.drawRect(0, 0, Scwidth/8, Scheight, rectpaint);
            canvas.drawRect(Scwidth/8*7, 0, Scwidth, Scheight, rectpaint);
             	
            // Holds four floats per tick (x0, y0, x1, y1), one tick per whole millimetre.
            // Math.round(x - 0.5) rounds down for positive x, so 128.7 mm gives 128 ticks and 512
            // floats.
            float[] mPoints = new float[(int) Math.round(screenlength-0.5)*4];
            
        	float y1 = mLine1.getCenterY();
        	float y2 = mLine2.getCenterY();
          	// Faint red bands on both edges mark the span between the two lines.
          	canvas.drawRect(0, y1, Scwidth/8, y2, crossPaint);
          	canvas.drawRect(Scwidth, y1, Scwidth-Scwidth/8, y2, crossPaint);
          	
          	
        	int nextIndex=0;      
        	float textsize;
        	// If a centimetre (10 / resolution px) is wider than the left band, the text size is
        	// 4/10 of the band width in integer steps; for width 720 that is 720/8 = 90, 90/10 =
        	// 9, 9*4 = 36 px. Otherwise the size equals the pixel length of 4 mm.
        	if (10/resolution > Scwidth/8) {
        		textsize = Scwidth/8/10*4;
        	} else {
        		textsize = 4/resolution;
        	}
        	
        	mPaint.setTextSize(textsize);
          	mPaint.setTextAlign(Paint.Align.LEFT);
          	// Tick j sits j millimetres down, at y = j / resolution. Every tenth tick reaches
          	// Scwidth/9 and carries the centimetre number j/10; every fifth reaches three quarters
          	// of that, and the rest reach half.
          	for (int j=1; j<=Math.round(screenlength-0.5); j++){
                mPoints[nextIndex] = 0;
                nextIndex+=1;
                mPoints[nextIndex] = j/resolution;
                nextIndex+=1;
                // j/10.0f equals its rounded value only when j is a multiple of 10, and that
                // comparison is exact here.
                if (j/10.0f == Math.round(j/10.0f)) {
                	mPoints[nextIndex] = Scwidth/9;
                	// The canvas turns -90 degrees around the tick's end so the number runs along
                	// the edge, then turns back +90 before the next tick. Without the turn back,
                	// everything drawn afterwards would be rotated.
                	canvas.rotate(-90, Scwidth/9, j/resolution);
                	canvas.drawText(Integer.toString(j/10), Scwidth/9+0.5f/resolution, j/resolution, mPaint);
                	canvas.rotate(90, Scwidth/9, j/resolution);
                } else {
                	if (j/5.0f == Math.round(j/5.0f)) {
                    	mPoints[nextIndex] = Scwidth/9*0.75f;
                	} else {
                		mPoints[nextIndex] = Scwidth/9/2;                	
                	}                	
                }
                nextIndex+=1;
                mPoints[nextIndex] = j/resolution;
                nextIndex+=1;
          	}
          	// All millimetre ticks go out in one drawLines call from the filled array.
          	canvas.drawLines(mPoints, mPaint);
          	mPaint.setTextAlign(Paint.Align.RIGHT);
          	// The same rotate, draw, restore pattern writes the unit label at the 2 mm position.
          	canvas.rotate(-90, Scwidth/9, 2/resolution);
          	canvas.drawText("cm", Scwidth/9+0.5f/resolution, 2/resolution, mPaint);
          	canvas.rotate(90, Scwidth/9, 2/resolution);
            	
          	// 3.175 mm is one eighth of an inch (25.4 / 8), so this counts eighth-inch ticks.
          	// Example: 128 mm gives 40.3, hence 40 ticks.
          	float screenlength_inch = screenlength/3.175f;
          	float[] mPoints_inch = new float[(int) Math.round(screenlength_inch-0.5)*4];
           
        	nextIndex=0;        	
          	// Inch numbers are drawn 1.19 times the size of the centimetre numbers.
          	mPaint.setTextSize(1.19f*textsize);
          	mPaint.setTextAlign(Paint.Align.RIGHT);
           	// Ticks run from the right edge inward. Every eighth tick (a whole inch) reaches
           	// Scwidth/9 in and is numbered j/8; every fourth (a half inch) reaches three quarters
           	// of that, and the rest reach half.
           	for (int j=1; j<=Math.round(screenlength_inch-0.5); j++){
                mPoints_inch[nextIndex] = Scwidth;
                nextIndex+=1;
                mPoints_inch[nextIndex] = j/(resolution)*3.175f;
                nextIndex+=1;
                if (j/8.0f == Math.round(j/8.0f)) {
                	mPoints_inch[nextIndex] = Scwidth-Scwidth/9;
                	// Rotated +90 here, the opposite of the centimetre side, so the text faces the
                	// right edge; the -90 afterwards restores the canvas.
                	canvas.rotate(90, Scwidth-Scwidth/9, j/(resolution)*3.175f);
                	canvas.drawText(Integer.toString(j/8), Scwidth-Scwidth/9-0.5f/resolution, j/(resolution)*3.175f, mPaint);
                	canvas.rotate(-90, Scwidth-Scwidth/9, j/(resolution)*3.175f);
                } else {
                	if (j/4.0f == Math.round(j/4.0f)) {
                		mPoints_inch[nextIndex] = Scwidth-Scwidth/9*0.75f;
                	} else {
                		mPoints_inch[nextIndex] = Scwidth-Scwidth/9/2;                		
                	}
                	                	
                }
                nextIndex+=1;
                mPoints_inch[nextIndex] = j/(resolution)*3.175f;
                nextIndex+=1; 
           	}
           	canvas.drawLines(mPoints_inch, mPaint);
           	
           	// Translucent bar just below the lower line, Scwidth/17 high, spanning the gap between
           	// the side bands; the results are written on it.
           	canvas.drawRect(Scwidth/8, Math.max(y1,y2), Scwidth/8*7-1, Math.max(y1,y2)+Scwidth/17f, rectpaint);	
          	mPaint.setTextAlign(Paint.Align.LEFT);
          	canvas.rotate(90, Scwidth-Scwidth/9, 2/resolution);
          	canvas.drawText("Inch", Scwidth-Scwidth/9-0.5f/resolution, 2/resolution, mPaint);
          	canvas.rotate(-90, Scwidth-Scwidth/9, 2/resolution);
       
          	mPaint.setTextSize(Scwidth/21);
          	// Distance between the lines in centimetres to two decimals: pixels times mm per pixel
          	// gives mm, and times 10, rounded, then divided by 100 gives cm. Example: 456.7 px at
          	// 0.1 mm/px is 45.67 mm; 456.7 rounds to 457, shown as 4.57 cm.
          	canvas.drawText(Float.toString(Math.round(Math.abs(y1-y2)*resolution*10.f)/100.f).concat(" cm"), (float) (Scwidth/7.5), Math.max(y1,y2)+Scwidth/21.f, mPaint);
        	mPaint.setTextAlign(Paint.Align.RIGHT);
          	// Inches use the same rounding on mm / 2.54 * 10 / 100, which is mm / 25.4; 50.8 mm
          	// shows 2.0 inches. Values above 1 get the plural; exactly 1 or less reads "inch".
          	if (Math.round(Math.abs(y1-y2)*resolution/2.54*10.0)/100.f > 1) {
    			canvas.drawText(Float.toString(Math.round(Math.abs(y1-y2)*resolution/2.54*10.0)/100.f).concat(" inches"), (float) (Scwidth-Scwidth/7.5), Math.max(y1,y2)+Scwidth/21.f, mPaint);
        	} else {
    			canvas.drawText(Float.toString(Math.round(Math.abs(y1-y2)*resolution/2.54*10.0)/100.f).concat(" inch"), (float) (Scwidth-Scwidth/7.5), Math.max(y1,y2)+Scwidth/21.f, mPaint);
        	}
           
          	// Same calibremain test as onCreate, the only place mwatermap and mwatermap2 are
          	// decoded.
          	if (calibremain < 7) {
           		crossPaint.setAlpha(25);
           		canvas.drawBitmap(mwatermap, null, rect1, crossPaint); 
           		canvas.drawBitmap(mwatermap, null, rect2, crossPaint); 
           		canvas.drawBitmap(mwatermap, null, rect3, crossPaint);
           		// Credit line centred 15 px above the bottom through labpaint's centre alignment.
           		canvas.drawText("Measured by Camera Ruler, Acme Apps.", Scwidth/2, Scheight-15, labpaint);
           		
           		// rect1 to rect3 are reused for the text tiles: 260 x 60 pixels centred on x = W/2
           		// at H/8, 3H/8 and 5H/8. rect3 is then set once more for 7H/8, giving four tiles.
           		rect1.set(Scwidth/2-130,Scheight/8-30, Scwidth/2+130,Scheight/8+30);
                rect2.set(Scwidth/2-130,Scheight/8*3-30, Scwidth/2+130,Scheight/8*3+30);
                rect3.set(Scwidth/2-130,Scheight/8*5-30, Scwidth/2+130,Scheight/8*5+30);
                crossPaint.setAlpha(25);
                canvas.drawBitmap(mwatermap2, null, rect1, crossPaint); 
                canvas.drawBitmap(mwatermap2, null, rect2, crossPaint); 
                canvas.drawBitmap(mwatermap2, null, rect3, crossPaint);    
                rect3.set(Scwidth/2-130,Scheight/8*7-30, Scwidth/2+130,Scheight/8*7+30);
                canvas.drawBitmap(mwatermap2, null, rect3, crossPaint);  
           	} 
       }
    }
    
    //FILE SCAN

    public class SingleMediaScanner implements MediaScannerConnectionClient {

    private MediaScannerConnection mMs;
    private File mFile;

    /**
     * The connection is asynchronous: scanning starts in onMediaScannerConnected once the service
     * is bound, so the file must already be complete when this object is built.
     */
    public SingleMediaScanner(Context context, File f) {
        mFile = f;
        mMs = new MediaScannerConnection(context, this);
        mMs.connect();
    }

    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        mMs.scanFile(mFile.getAbsolutePath(), null);
    }

    /**
     * Opens the scanned item's Uri in whatever app handles ACTION_VIEW, then releases the scanner
     * connection, since this object serves one file only.
     */
    public void onScanCompleted(String path, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
        mMs.disconnect();
    }

    }
}

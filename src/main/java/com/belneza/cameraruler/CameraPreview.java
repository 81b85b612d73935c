/*
 * Shows the live OpenCV camera feed, looks for circles in each frame, and draws them over the
 * color image together with a level indicator driven by the orientation sensor. The first frame
 * after start is blanked with a loading message, and detection runs on the frames after it. A
 * touch is accepted only once a circle has been drawn (radius > 0). It stores the touch point,
 * writes the latest unmarked color frame as a JPEG in internal storage and starts Ruler. Frames
 * processed after a touch pick the circle nearest that point and save its position, radius and the
 * current tilt to shared preferences. The camera thread and the UI thread share mIntermediateMat
 * under a lock on the activity.
 */
package com.belneza.cameraruler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewListener2;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

@SuppressWarnings("deprecation")
public class CameraPreview extends Activity
	implements CvCameraViewListener2, OnTouchListener, SensorEventListener{
	
	//Visual and OpenCV related
	private CameraBridgeViewBase   mOpenCvCameraView;
	/**
	 * Frame returned for display and drawn on; it is replaced by each frame's rgba().
	 */
	private Mat mRgba;
	/**
	 * Grayscale copy scaled to half size, so every detected coordinate must be doubled to match
	 * mRgba.
	 */
	private Mat mGray;
	/**
	 * Unmarked clone of the latest color frame; onTouch saves it to disk.
	 */
	private Mat mIntermediateMat;
	/**
	 * HoughCircles output: one row holding an (x, y, r) triple per circle, in half-scale pixels.
	 */
	private Mat circles;
	private Paint mpaint;
	private SensorManager sensorManager;
	
	/**
	 * Set in onCreate to the app's internal files directory, where the touch handler writes
	 * INPUT_FILENAME.
	 */
	private String SD_PATH;
	private final String INPUT_FILENAME = "temppic.jpg";

	//OpenCV Loader
	private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
		// Called directly with SUCCESS from onCreate and onResume once the libraries are loaded,
		// so this enables the camera view and attaches touch handling.
		@Override
		public void onManagerConnected(int status) {
			switch (status) {
			case LoaderCallbackInterface.SUCCESS:
			{
				mOpenCvCameraView.enableView();
				mOpenCvCameraView.setOnTouchListener(CameraPreview.this);
			} break;
			default:
			{
				super.onManagerConnected(status);
			} break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mpaint = new Paint();
        mpaint.setTextSize(30);
        mpaint.setTextAlign(Align.CENTER);
        // isfirst 0 makes the next frame the loading frame, and radius 0 blocks touches until a
        // circle has been drawn.
        isfirst = 0;
        radius = 0;
        File LocalPath = getFilesDir();
        SD_PATH = LocalPath.getAbsolutePath();
        
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before setContentView below, or the platform rejects the feature request.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        
		setContentView(R.layout.activity_camera_preview);
		mOpenCvCameraView = (CameraBridgeViewBase) findViewById(R.id.view_camera_preview);
		mOpenCvCameraView.setCvCameraViewListener(this);
	      // If the bundled OpenCV libraries fail to load, the screen closes at once; otherwise the
	      // view is enabled through the callback.
	      if (!OpenCVLoader.initDebug()) {
      		Toast.makeText(getBaseContext(),
				    "Error: Cannot open camera.",
				    Toast.LENGTH_LONG).show();
	    	finish();
	    	} else {
	    		mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);   
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mOpenCvCameraView != null)
			mOpenCvCameraView.disableView();
		sensorManager.unregisterListener(this);	
	}
	
	public void onResume()
	{
		super.onResume();
		// Returning here, for example from Ruler, resets to browsing mode with a fresh loading
		// frame and hides the panel that onTouch showed.
		touchx = -1;
		touchy = -1;
		isfirst = 0;
		radius = 0;
		mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
		findViewById(R.id.loadingPanel).setVisibility(View.GONE);
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		// Without an orientation sensor, orientX and orientY keep their last values (0 at start),
		// so the level dot stays centred.
		if (sensors.size() > 0) {
		    sensorManager.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
		}

	}
	
	public void onDestroy() {
		super.onDestroy();
		if (mOpenCvCameraView != null)
			mOpenCvCameraView.disableView();
		sensorManager.unregisterListener(this);	
	}
	
	private int isfirst;
	private int radius;
	private float orientX = 0;
	private float orientY = 0;
	
	/**
	 * For TYPE_ORIENTATION, values[1] is pitch and values[2] is roll, in degrees.
	 */
	public void onSensorChanged(SensorEvent event) {
		  orientX = event.values[1];
		  orientY = event.values[2];
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Initial buffers at view size; mGray and mIntermediateMat are replaced on each detection
	 * frame.
	 */
	public void onCameraViewStarted(int width, int height) {
		mRgba = new Mat(height, width, CvType.CV_8UC4);
		mIntermediateMat = new Mat(height, width, CvType.CV_8UC4);
		mGray = new Mat(height, width, CvType.CV_8UC1); 
		}

	public void onCameraViewStopped() {
		touchx = -1;
		touchy = -1;
		mRgba.release();
		mGray.release();
		mIntermediateMat.release();
	}

	/**
	 * -1 means no circle has been chosen yet; onTouch sets these on the UI thread and the camera
	 * thread reads them.
	 */
	int touchx = -1, touchy = -1;
	public Mat onCameraFrame(CvCameraViewFrame inputFrame) {
		
		mRgba = inputFrame.rgba();
		if(isfirst > 0){
		      // The previous frame's Mats are released before this frame makes new ones.
		      if (circles != null)
		    	  circles.release();
		      circles = new Mat();
		      // Shares this lock with onTouch so the frame being written is not released
		      // mid-write.
		      synchronized (this) {
		    	  mIntermediateMat.release();
		    	  mIntermediateMat = mRgba.clone();
		      }
		      mGray.release();
		      mGray = inputFrame.gray();
		      // Half size cuts Hough work. For a 1280x720 frame: 640x360 gray, minimum centre
		      // spacing 360/5 = 72, maximum radius round(360/3) = 120, which is 240 px at full
		      // scale.
		      Size rsize = new Size(mGray.cols()/2, mGray.rows()/2);
		      Imgproc.resize(mGray, mGray, rsize);
			  Size  csize = new Size(9, 9);
		      Imgproc.GaussianBlur( mGray, mGray,csize, 2, 2 );
		      // Arguments: accumulator resolution 1, minimum centre distance, Canny upper
		      // threshold 60, accumulator threshold 30, and minimum and maximum radius.
		      Imgproc.HoughCircles(mGray, circles, 
		    			Imgproc.CV_HOUGH_GRADIENT, 1.0,
		    			mGray.height() / 5.0,	// change this value to detect circles with different distances to each other
		    			60.0, 30.0, 5, (int) Math.round(mGray.height() / 3.0));	// change the last two parameters
		      	if (circles.cols() > 0) {
		      		// No touch yet: up to the first three circles are drawn in red, and radius
		      		// ends as the last one drawn, which enables touches.
		      		if(touchx < 0)
					for (int x = 0; x < 3; x++) {
						double vCircle[] = circles.get(0,x);
						if (vCircle == null)
							break;
						Point pt = new Point(Math.round(vCircle[0]*2), Math.round(vCircle[1]*2));
						radius = (int) Math.round(vCircle[2]*2);
						// draw the found circle
						Core.circle(mRgba, pt, radius, new Scalar(255, 0, 0), 2);
					}
		      		else{
		      			// Picks the circle whose centre, doubled to full scale, has the smallest
		      			// squared distance to the touch. Touch (400,300) and centre (190,160) give
		      			// (380,320), so the distance is 400+400 = 800. If every distance is at
		      			// least 1e8, index 0 is kept.
		      			double[] dist = new double[circles.cols()];
		      			double mindis = 100000000;
		      			int minidx = 0;
		      			for (int x = 0; x < circles.cols(); x++) {
							double vCircle[] = circles.get(0,x);
							if (vCircle == null)
								break;
							dist[x] = ( (vCircle[0]*2 - touchx)*(vCircle[0]*2 - touchx)+(vCircle[1]*2 - touchy)*(vCircle[1]*2 - touchy) );
							if (dist[x] < mindis){
								mindis = dist[x];
								minidx = x;
							}
		      			}
		      			double vCircle[] = circles.get(0,minidx);
		      			// Saves the chosen circle in full-frame pixels plus the current tilt, each
		      			// value committed separately, and draws it in green.
		      			SharedPreferences prefs = this.getSharedPreferences("com.belneza.cameraruler", Context.MODE_PRIVATE);
		      			prefs.edit().putFloat("circleX", (float) vCircle[0]*2).commit();
						prefs.edit().putFloat("circleY", (float) vCircle[1]*2).commit();
						prefs.edit().putFloat("circleR", (float) vCircle[2]*2).commit();
						prefs.edit().putFloat("OrientX", orientX).commit();
						prefs.edit().putFloat("OrientY", orientY).commit();
						Point pt = new Point(Math.round(vCircle[0]*2), Math.round(vCircle[1]*2));
						radius = (int) Math.round(vCircle[2]*2);
						Core.circle(mRgba, pt, radius, new Scalar(0, 255, 0), 2);
		      		}

		      	}
		      // mGray is half size, so mGray.cols() is half the frame width: the hint starts 300
		      // px left of centre, and the *2 forms below give full-frame corner positions.
		      Point pt = new Point(mGray.cols()-300, 45);	// change touch button position 
		      Core.putText(mRgba, "Tap on the detected coin", pt, 2, 1.5, new Scalar(255, 255, 255));
			  // A 100 px cross centred 60 px in from the bottom-right corner.
			  Point pt1 = new Point(mGray.cols()*2-110, mGray.rows()*2-60);		// change the cross position
			  Point pt2 = new Point(mGray.cols()*2-10, mGray.rows()*2-60);		// change the cross position
			  Core.line(mRgba, pt1, pt2, new Scalar(55, 55, 255));
			  Point pt11 = new Point(mGray.cols()*2-60, mGray.rows()*2-10);		// change the cross position
			  Point pt21 = new Point(mGray.cols()*2-60, mGray.rows()*2-110);	// change the cross position
			  Core.line(mRgba, pt11, pt21, new Scalar(55, 55, 255));
			  // Pulse rings: the radius 50 - (framecnt%8)*7 steps 50, 43, ... 1. At framecnt%8 = 3
			  // it is 29, coloured (187, 168, 55), and an inner ring 14 px smaller is added while
			  // the outer ring exceeds 15.
			  framecnt ++;
			  Point pt3 = new Point(mGray.cols()*2-60, mGray.rows()*2-60);		// change the animation position
			  Core.circle(mRgba, pt3, 50 - (framecnt%8) * 7, new Scalar(100 +(50 - (framecnt%8) * 7) * 3, 
					  255 - (50 - (framecnt%8) * 7) * 3, 55), 1);
			  if((50 - (framecnt%8) * 7) > 15 )
				  Core.circle(mRgba, pt3, 50 - (framecnt%8) * 7 - 14, new Scalar(100 +(50 - (framecnt%8) * 7 - 14) * 3, 
						  255 - (50 - (framecnt%8) * 7 - 14) * 3, 55), 1);
			  // Both tilts under 65 degrees: the dot moves from the cross centre by |angle|^0.8 *
			  // 3. At orientX = 10 that is about 19 px left. Its colour shifts from green to red
			  // as sqrt(|x|^1.2 + |y|^1.2), capped at 5 and times 31, grows to 155.
			  if(Math.abs(orientX) < 65 & Math.abs(orientY) < 65){
				  // in the plane
				  Point pt4 = new Point(mGray.cols()*2-60 -  Math.pow(Math.abs(orientX),0.8) * Math.signum(orientX)*3, mGray.rows()*2-60 +  Math.pow(Math.abs(orientY),0.8) * Math.signum(orientY)*3);
				  double Dist = Math.sqrt( Math.pow(Math.abs(orientX),1.2) + Math.pow(Math.abs(orientY),1.2) );
				  Dist = Math.min(Dist,5);
				  Dist = Dist*31;
				  Core.circle(mRgba, pt4, 5, new Scalar(100 + Dist, 255-Dist, 55), 7);
			  }else if( Math.abs(90-Math.abs(orientY))<45 ){
				  // next up to the plane
				  Point pt4 = new Point(mGray.cols()*2-60, mGray.rows()*2-60 + Math.pow(Math.abs(90-Math.abs(orientY)), 1.2)*Math.signum(Math.abs(orientY)-90)*1.2);
				  double Dist = Math.pow(Math.abs(90-Math.abs(orientY)), 0.6);
				  Dist = Math.min(Dist,5);
				  Dist = Dist*31;
				  Core.circle(mRgba, pt4, 5, new Scalar(100 + Dist, 255-Dist, 55), 7);
			  }else{
				  // next down in the plane
				  Point pt4 = new Point(mGray.cols()*2-60 + Math.pow(Math.abs(90-Math.abs(orientX)), 1.2)*Math.signum(Math.abs(orientX)-90)*1.2, mGray.rows()*2-60);
				  double Dist = Math.pow(Math.abs(90-Math.abs(orientX)), 0.6);
				  Dist = Math.min(Dist,5);
				  Dist = Dist*31;
				  Core.circle(mRgba, pt4, 5, new Scalar(100 + Dist, 255-Dist, 55), 7);
			  }
			  
		}else{
			// First frame: multiplying by scale 0 yields an all-black frame for the loading text.
			isfirst = 1;
			mRgba = mRgba.mul(mRgba,0);
			Point pt = new Point(mRgba.cols()/2-120, mRgba.rows()/2-50);
			Core.putText(mRgba, "Loading...", pt, 2, 1.5, new Scalar(255, 255, 255));
		}		
		return mRgba;
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

	      // Only after a circle is shown. Raw view coordinates are stored and the frame loop
	      // compares them with full-frame circle centres.
	      if(radius > 0){
	    	  touchx = (int) event.getX();
	    	  touchy = (int) event.getY();
	    	  findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
	    	  Intent i = new Intent(this, Ruler.class);
	    	  // Save image done in camera preview
	    	  try {
	  	            File outfile = new File(SD_PATH + "/" + INPUT_FILENAME);
	  	            String filename = outfile.toString();
	  	            // imwrite expects BGR order. The conversion is in place, so mIntermediateMat
	  	            // is 3-channel afterwards.
	  	            // Locked so that the camera thread cannot replace the frame while it is written.
	  	            synchronized (this) {
	  	            Imgproc.cvtColor(mIntermediateMat, mIntermediateMat, Imgproc.COLOR_RGBA2BGR,3);
	  	            Highgui.imwrite(filename, mIntermediateMat);
	  	            }
	  	        } catch (Exception e) {
	  	            e.printStackTrace();                
	  	        }
	    	  // Ruler is started even when writing the image threw, since the exception is only
	    	  // printed.
	    	  startActivityForResult(i,1);
	      }		
		// Returning false leaves the event unconsumed.
		return false;
	}
	
	/**
	 * Counts detection frames and drives the pulse animation.
	 */
	int framecnt = 0;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ruler's OK result for request 1 closes this screen too and passes RESULT_OK up to
		// ChooseCoin.
		if (resultCode == RESULT_OK && requestCode == 1) {
			setResult(RESULT_OK);
			finish();
		}
	}

}

/*
 * A horizontal red line entity whose only position is a y value, clamped to zero or more on draw
 * and on load.
 */
package org.lorlatix.multitouch.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * This class describes a drawable entity.
 */
public class LineEntity extends MultiTouchEntity {
	
	public LineEntity(float StartPosition, Resources res) {
		mCenterY = StartPosition;		
	}

	public LineEntity(LineEntity other, Resources res) {
		mCenterY = other.mCenterY;
	}

	public float ScaleFactor() {
		return 0;
	}

	public void draw(Canvas canvas) {
		Paint crosspaint = new Paint(); 		
		crosspaint.setAntiAlias ( true );
		crosspaint.setColor ( Color.RED );
		crosspaint.setStrokeWidth(1);
		
		// Negative y is clamped and written back, so a line dragged above the top edge is kept and
		// drawn at y 0.
		if (mCenterY<0)
			mCenterY=0;

		// Spans the full canvas width, e.g. y 120 on a 480-wide canvas runs from (0,120) to
		// (480,120).
		canvas.drawLine ( 0 , mCenterY, canvas.getWidth(),mCenterY, crosspaint );
	}
	
	public void unload(){
	}

	public void load(Context context, float dropTargetCenterX, float dropTargetCenterY) {
		final Resources res = context.getResources();

		getMetrics(res);
		float startY;
		// The first load uses the drop target's y; later loads keep the y left when unloaded.
		if (mFirstLoad) {
			startY = dropTargetCenterY;
			mFirstLoad = false;
		} else {
			startY = mCenterY; // keep same y as it was unloaded with
		}

		if (startY<0) 
			startY=0;
		
		setPos(0, startY, 0, 0, 0);
	}

}

package org.lorlatix.multitouch.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import org.lorlatix.multitouch.controller.MultiTouchController.PositionAndScale;

/**
 * A drawable entity that the MultiTouchController moves, scales and turns.
 */
public abstract class MultiTouchEntity {

	/** True until the first load; later loads keep the entity where it was. */
	protected boolean mFirstLoad = true;

	/** Centre in screen pixels. */
	protected float mCenterX, mCenterY;

	/** Scale along X and Y. */
	protected float mScaleX = 1, mScaleY = 1;

	/** Rotation in radians. */
	protected float mAngle;

	/** Display size in pixels, set by getMetrics. */
	protected int mDisplayWidth, mDisplayHeight;

	public MultiTouchEntity() {
	}

	/** Reads the display's width and height. */
	protected void getMetrics(Resources res) {
		DisplayMetrics dm = res.getDisplayMetrics();
		mDisplayWidth = dm.widthPixels;
		mDisplayHeight = dm.heightPixels;
	}

	/** Takes a new centre, scale and angle; returns whether they were taken. */
	public boolean setPos(float x, float y, float scaleX, float scaleY, float angle) {
		mCenterX = x;
		mCenterY = y;
		mScaleX = scaleX;
		mScaleY = scaleY;
		mAngle = angle;
		return true;
	}

	/** Takes the controller's values; without the XY flag both scales take the uniform scale. */
	public boolean setPos(PositionAndScale ps) {
		boolean xy = ps.updateScaleXY;
		return setPos(ps.getXOff(), ps.getYOff(), xy ? ps.getScaleX() : ps.getScale(),
				xy ? ps.getScaleY() : ps.getScale(), ps.getAngle());
	}

	public float getCenterX() {
		return mCenterX;
	}

	public float getCenterY() {
		return mCenterY;
	}

	public float getScaleX() {
		return mScaleX;
	}

	public float getScaleY() {
		return mScaleY;
	}

	public float getAngle() {
		return mAngle;
	}

	public abstract void draw(Canvas canvas);

	/** Places the entity, centred at the given point on its first load. */
	public abstract void load(Context context, float dropTargetCenterX, float dropTargetCenterY);

	public abstract void unload();

	/** Source pixels per screen pixel at scale 1. */
	public abstract float ScaleFactor();
}

package org.lorlatix.multitouch.controller;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns touch events into drags, pinches and turns of the objects of a MultiTouchObjectCanvas,
 * and spots double taps.
 */
public class MultiTouchController<T> {

	/** A finger moving further than this many pixels from its down point makes no tap. */
	private static final float TAP_SLOP = 20;
	/** A double tap's second down must land within this many pixels of the first tap. */
	private static final float DOUBLE_TAP_SLOP = 100;
	/** Two fingers closer than this many pixels when anchored neither scale nor turn. */
	private static final float MIN_SPREAD = 10;

	private final MultiTouchObjectCanvas<T> mCanvas;
	/** The object being moved, or null. */
	private T mObj;
	/** Midpoint of the current fingers. */
	private final PointInfo mPt = new PointInfo();
	/** The object's place when the fingers were last anchored, and the new place. */
	private final PositionAndScale mStart = new PositionAndScale(), mNew = new PositionAndScale();

	/** Current fingers: count (at most 2 used) and coordinates. */
	private int mN;
	private final float[] mX = new float[2], mY = new float[2];
	/** Fingers at the last anchor: count, midpoint and spread. */
	private int mStartN;
	private float mStartX, mStartY, mStartDx, mStartDy;

	/** Double tap state. */
	private boolean mTap, mHaveTap, mDouble;
	private float mDownX, mDownY, mTapX, mTapY;
	private long mTapTime;

	public MultiTouchController(MultiTouchObjectCanvas<T> canvas) {
		mCanvas = canvas;
	}

	/** True right after the event that completes a double tap. */
	public boolean getDoubleMode() {
		return mDouble;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		long t = event.getEventTime();
		mDouble = false;
		read(event, action);
		if (action != MotionEvent.ACTION_DOWN && Math.hypot(mPt.x - mDownX, mPt.y - mDownY) > TAP_SLOP)
			mTap = false;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A down soon after a tap's up and near it completes a double tap, which starts no
			// new one.
			mDouble = mHaveTap && t - mTapTime >= 0 && t - mTapTime <= ViewConfiguration.getDoubleTapTimeout()
					&& Math.hypot(mPt.x - mTapX, mPt.y - mTapY) <= DOUBLE_TAP_SLOP;
			mTap = !mDouble;
			mHaveTap = false;
			mDownX = mPt.x;
			mDownY = mPt.y;
			mObj = mCanvas.getDraggableObjectAtPoint(mPt);
			if (mObj != null)
				mCanvas.selectObject(mObj, mPt);
			anchor();
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// Re-anchor on the fingers left, so the object does not jump.
			mTap = false;
			anchor();
			return true;
		case MotionEvent.ACTION_UP:
			mHaveTap = mTap;
			mTapTime = t;
			mTapX = mPt.x;
			mTapY = mPt.y;
			move();
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mCanvas.selectObject(null, mPt);
			mObj = null;
			return true;
		case MotionEvent.ACTION_MOVE:
			move();
			return true;
		}
		return false;
	}

	/** Reads up to two fingers, leaving out the one going up on ACTION_POINTER_UP. */
	private void read(MotionEvent e, int action) {
		int skip = action == MotionEvent.ACTION_POINTER_UP ? e.getActionIndex() : -1;
		mN = 0;
		for (int i = 0; i < e.getPointerCount() && mN < 2; i++) {
			if (i != skip) {
				mX[mN] = e.getX(i);
				mY[mN++] = e.getY(i);
			}
		}
		mPt.x = mN > 1 ? (mX[0] + mX[1]) / 2 : mX[0];
		mPt.y = mN > 1 ? (mY[0] + mY[1]) / 2 : mY[0];
	}

	/** Takes the object's place and the fingers as the start of the next moves. */
	private void anchor() {
		if (mObj == null)
			return;
		mCanvas.getPositionAndScale(mObj, mStart);
		mStartN = mN;
		mStartX = mPt.x;
		mStartY = mPt.y;
		mStartDx = mX[1] - mX[0];
		mStartDy = mY[1] - mY[0];
	}

	/**
	 * Moves the object by the midpoint's movement since the anchor; with two fingers it also
	 * scales by the change of their spread and turns by the change of their angle.
	 */
	private void move() {
		if (mObj == null)
			return;
		if (mN != mStartN)
			anchor();
		PositionAndScale s = mStart;
		float scale = s.scale, sx = s.scaleX, sy = s.scaleY, angle = s.angle;
		if (mN > 1) {
			float dx = mX[1] - mX[0], dy = mY[1] - mY[0];
			double d0 = Math.hypot(mStartDx, mStartDy);
			if (d0 >= MIN_SPREAD) {
				if (s.updateScale)
					scale *= (float) (Math.hypot(dx, dy) / d0);
				if (s.updateAngle)
					angle += (float) (Math.atan2(dy, dx) - Math.atan2(mStartDy, mStartDx));
			}
			if (s.updateScaleXY && Math.abs(mStartDx) >= MIN_SPREAD)
				sx *= Math.abs(dx / mStartDx);
			if (s.updateScaleXY && Math.abs(mStartDy) >= MIN_SPREAD)
				sy *= Math.abs(dy / mStartDy);
		}
		mNew.set(s.xOff + mPt.x - mStartX, s.yOff + mPt.y - mStartY, s.updateScale, scale,
				s.updateScaleXY, sx, sy, s.updateAngle, angle);
		mCanvas.setPositionAndScale(mObj, mNew, mPt);
	}

	/** What the controller needs from the view that holds the objects. */
	public static interface MultiTouchObjectCanvas<T> {

		/** The object under the point, or null. */
		T getDraggableObjectAtPoint(PointInfo pt);

		/** Fills objPosAndScaleOut with the object's place and which values may change. */
		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		/** Moves the object; returns whether it took the new values. */
		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

		/** Told of the picked object on a down, and of null on the release. */
		void selectObject(T obj, PointInfo touchPoint);
	}

	/** A touch point: the midpoint of the fingers down. */
	public static class PointInfo {
		float x, y;

		public void set(PointInfo other) {
			x = other.x;
			y = other.y;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}

	/** An object's centre, scales and angle (radians), with flags for what may change. */
	public static class PositionAndScale {
		float xOff, yOff, scale = 1, scaleX = 1, scaleY = 1, angle;
		boolean updateScale, updateScaleXY, updateAngle;

		public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
				float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}
	}
}

package org.lorlatix.multitouch.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The photo. At scale 1 it is fitted inside the display keeping its aspect ratio.
 */
public class ImageEntity extends MultiTouchEntity {

	/** Pinches stop at these scales, so the ruler's tick count stays sane. */
	private static final float MIN_SCALE = 0.1f, MAX_SCALE = 50;

	/** The photo; null when there is none, and then nothing is drawn. */
	private final Bitmap mBitmap;

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public ImageEntity(Bitmap bitmap, Resources res) {
		mBitmap = bitmap;
		getMetrics(res);
	}

	/**
	 * Photo pixels per screen pixel at scale 1, e.g. 4 for a 1280x720 photo on a 320x470
	 * display. It is 1 when there is no photo.
	 */
	public float ScaleFactor() {
		if (mBitmap == null || mDisplayWidth <= 0 || mDisplayHeight <= 0)
			return 1;
		return Math.max((float) mBitmap.getWidth() / mDisplayWidth,
				(float) mBitmap.getHeight() / mDisplayHeight);
	}

	public boolean setPos(float x, float y, float scaleX, float scaleY, float angle) {
		if (Math.min(scaleX, scaleY) < MIN_SCALE || Math.max(scaleX, scaleY) > MAX_SCALE)
			return false;
		return super.setPos(x, y, scaleX, scaleY, angle);
	}

	public void draw(Canvas canvas) {
		if (mBitmap == null)
			return;
		float f = ScaleFactor();
		canvas.save();
		canvas.translate(mCenterX, mCenterY);
		canvas.rotate((float) Math.toDegrees(mAngle));
		canvas.scale(mScaleX / f, mScaleY / f);
		canvas.drawBitmap(mBitmap, -mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f, mPaint);
		canvas.restore();
	}

	/** Keeps the photo: the activity unloads on every pause and loads again on resume. */
	public void unload() {
	}

	public void load(Context context, float dropTargetCenterX, float dropTargetCenterY) {
		getMetrics(context.getResources());
		// The first load centres the photo at scale 1; later loads keep its place and scale.
		if (mFirstLoad) {
			mFirstLoad = false;
			setPos(dropTargetCenterX, dropTargetCenterY, 1, 1, 0);
		}
	}

}

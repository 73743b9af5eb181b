/*
 * Shows a picture scaled to fit 640 wide or 720 tall, with a square frame over it. The user drags
 * the frame to move it, or drags from its bottom-right corner to resize it. The frame's position
 * is kept in left and top and its size in width and height, in this view's coordinates.
 * moveCropImage and resizeCropImage write these into the frame's margins and size, clamped to the
 * photo's bounds. When a gesture ends, the listener receives getCroppedBitmap, which maps the
 * frame back to source pixels; setImageBitmap must run first, since both placement and cropping
 * read src.
 */
package com.fennerel.diary.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlavan.views.FreeLayout;
import com.fennerel.diary.R;

public class CropView extends FreeLayout {
	private ImageView photoImage;
	private ImageView cropImage;	

	/**
	 * The full-resolution source: the crop is cut from this, not from the scaled display.
	 */
	private Bitmap src;

	private int left = 0;
	private int top = 0;
	private int width = 0;
	private int height = 0;

	private OnCropListener mOnCropListener;
	
	public CropView(Context context) {
		super(context);

		photoImage = addFreeView(new ImageView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{CENTER_IN_PARENT});

		cropImage = addFreeView(new ImageView(context), 240, 240);
		cropImage.setImageResource(R.drawable.photo_crop_frame);
		cropImage.setVisibility(View.INVISIBLE);

		setListener();
	}

	private void setListener() {
		cropImage.setOnTouchListener(new OnTouchListener() {
			// Gesture state lives in the listener so it lasts from ACTION_DOWN through the moves
			// to ACTION_UP.
			boolean isMove;
			int offsetX;
			int offsetY;
			int originalX;
			int originalY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					originalX = (int) event.getRawX();
					originalY = (int) event.getRawY();
					offsetX = 0;
					offsetY = 0;
					// touching the bottom-right corner resizes, anywhere else moves
					if (event.getX() <= cropImage.getWidth()*8/10 || event.getY() <= cropImage.getHeight()*8/10) {
						// Example: on a 240-wide frame, resizing needs both x and y above 192, so
						// a touch at (200, 100) still moves the frame.
						isMove = true;
					} else {
						isMove = false;
					}
				} else {
					if (isMove) {
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							int x = (int) event.getRawX();
							int y = (int) event.getRawY();
							// Offsets are measured from the raw screen point of ACTION_DOWN, so
							// they hold the whole drag so far; the stored left and top stay
							// unchanged until ACTION_UP.
							offsetX = x - originalX;
							offsetY = y - originalY;
							moveCropImage(left + offsetX, top + offsetY);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							// Commit with the same clamping moveCropImage applies, because
							// getCroppedBitmap reads these fields and needs the clamped position,
							// not the raw drag.
							left = left + offsetX;
							top = top + offsetY;

							if (left <= photoImage.getLeft()) left = photoImage.getLeft();
							if (left >= photoImage.getRight() - cropImage.getWidth()) left = photoImage.getRight() - cropImage.getWidth();
							if (top <= photoImage.getTop()) top = photoImage.getTop();
							if (top >= photoImage.getBottom() - cropImage.getHeight()) top = photoImage.getBottom() - cropImage.getHeight();

							moveCropImage(left, top);

							offsetX = 0;
							offsetY = 0;

							if (mOnCropListener != null) {
								mOnCropListener.onCrop(getCroppedBitmap());
							}
						}
					} else {
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							int x = (int) event.getRawX();
							int y = (int) event.getRawY();
							offsetX = x - originalX;
							offsetY = y - originalY;
							resizeCropImage(width + offsetX, height + offsetY);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							// Cap the size to the room before the photo's right and bottom edges,
							// then square it with the smaller side; for example, 300 by 260 with
							// enough room becomes a 260 square.
							width = width + offsetX;
							height = height + offsetY;
							width = Math.min(photoImage.getRight() - cropImage.getLeft(), width);
							height = Math.min(photoImage.getBottom() - cropImage.getTop(), height);
							int size = Math.min(width, height);

							resizeCropImage(size, size);

							offsetX = 0;
							offsetY = 0;

							if (mOnCropListener != null) {
								mOnCropListener.onCrop(getCroppedBitmap());
							}
						}
					}
				}
				return true;
			}
		});
	}

	public void setImageBitmap(Bitmap src) {
		this.src = src;

		cropImage.setVisibility(View.INVISIBLE);

		// The long side decides the fit, and a square goes to the width branch. Example: 1280x960
		// shows at 640x480, and 600x900 at 480x720.
		int max = src.getWidth() > src.getHeight() ? src.getWidth() : src.getHeight();
		photoImage.setImageBitmap(src);
		if (max == src.getWidth()) {
			setFreeView(photoImage, 640, src.getHeight()*640/src.getWidth(), new int[]{CENTER_IN_PARENT});
		} else {
			setFreeView(photoImage, src.getWidth()*720/src.getHeight(), 720, new int[]{CENTER_IN_PARENT});
		}

		// The 500 ms delay lets layout apply the new size so getLeft and getWidth report the
		// scaled photo. The frame then starts at the photo's top-left, as large as its shorter
		// side.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				left = photoImage.getLeft();
				top = photoImage.getTop();

				cropImage.setVisibility(View.VISIBLE);

				int size = photoImage.getWidth() > photoImage.getHeight() ? photoImage.getHeight() : photoImage.getWidth();
				width = size;
				height = size;

				resizeCropImage(size, size);
				moveCropImage(left, top);
			}
		}, 500);
	}

	/**
	 * Scales view offsets by the source-to-display ratio. Example: a 1280-wide source shown at 640
	 * gives a factor of 2, so a frame 100 in from the photo's left and 240 wide becomes x 200,
	 * width 480.
	 */
	public Bitmap getCroppedBitmap() {
		int x = (left - photoImage.getLeft())*src.getWidth()/photoImage.getWidth();
		int y = (top - photoImage.getTop())*src.getHeight()/photoImage.getHeight();
		int w = cropImage.getWidth()*src.getWidth()/photoImage.getWidth();
		int h = cropImage.getHeight()*src.getHeight()/photoImage.getHeight();
		return Bitmap.createBitmap(src, x, y, w, h);
	}

	/**
	 * Caps the size to the room up to the photo's right and bottom edges, then forces a square of
	 * at least one pixel.
	 */
	private void resizeCropImage(int width, int height) {
		RelativeLayout.LayoutParams params = (LayoutParams) cropImage.getLayoutParams();
		width = Math.min(photoImage.getRight() - cropImage.getLeft(), width);
		height = Math.min(photoImage.getBottom() - cropImage.getTop(), height);
		width = Math.max(Math.min(width, height), 1);
		height = width;
		params.width = width;
		params.height = height;
		cropImage.requestLayout();

	}

	/**
	 * Keeps the frame fully on the photo: the left edge stays between the photo's left and its
	 * right minus the frame's current width, and the same holds for the top.
	 */
	private void moveCropImage(int x, int y) {
		RelativeLayout.LayoutParams params = (LayoutParams) cropImage.getLayoutParams();
		if (x <= photoImage.getLeft()) x = photoImage.getLeft();
		if (x >= photoImage.getRight() - cropImage.getWidth()) x = photoImage.getRight() - cropImage.getWidth();
		if (y <= photoImage.getTop()) y = photoImage.getTop();
		if (y >= photoImage.getBottom() - cropImage.getHeight()) y = photoImage.getBottom() - cropImage.getHeight();
		params.leftMargin = x;
		params.topMargin = y;
		cropImage.requestLayout();
	}

	public void setOnCropListener(OnCropListener l) {
		mOnCropListener = l;
	}

	public static interface OnCropListener {
		public void onCrop(Bitmap bitmap);
	}
}

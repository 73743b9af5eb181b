/*
 * Shows a live camera preview in a SurfaceView and captures stills from it. The surface callbacks
 * drive the single Camera field: surfaceCreated opens it and starts the preview, and
 * surfaceDestroyed stops and releases it. takePicture reuses the same camera, opening it first if
 * needed. Each captured JPEG is decoded at the current sample size, the preview restarts, and then
 * the listener gets the bitmap.
 */
package com.evlavan.easycamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** Camera preview; the camera opens when the surface is created (the view is shown) and is released when it goes. */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	public static interface OnPictureTakenListener {
		void onPictureTaken(Bitmap bitmap);
	}

	private Camera camera;
	/**
	 * Passed as inSampleSize when decoding. For example 2 gives half the width and height, which
	 * is a quarter of the pixels, and 1 keeps the full size.
	 */
	private int sampleSize = 1;

	public CameraView(Context context) {
		super(context);
		// Registering here lets the surface callbacks below open and release the camera.
		getHolder().addCallback(this);
	}

	public void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}

	/** The listener is called on the thread that opened the camera (the UI thread) with the decoded JPEG. */
	public void takePicture(final OnPictureTakenListener listener) {
		if (camera == null) {
			startPreview();
		}
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera c) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = sampleSize;
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				// A capture stops the preview, so it is restarted before the listener runs.
				c.startPreview();
				listener.onPictureTaken(bitmap);
			}
		});
	}

	private void startPreview() {
		if (camera == null) {
			camera = Camera.open();
		}
		try {
			camera.setPreviewDisplay(getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}

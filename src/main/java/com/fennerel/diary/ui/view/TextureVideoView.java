/*
 * Plays a video through a MediaPlayer tied to this view's texture callbacks. setDataSource and
 * onSurfaceTextureAvailable both lead to open, so the url and the surface may arrive in either
 * order. play is remembered in a flag that onPrepared honours, and a later surface reopens the
 * stored url from the start.
 */
package com.fennerel.diary.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video URL with a MediaPlayer drawing into this view's SurfaceTexture. The player is
 * opened once both the URL and the surface are there, and released with the surface.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {

	public enum ScaleType {
		FIT_CENTER, CENTER_CROP
	}

	private ScaleType scaleType = ScaleType.FIT_CENTER;
	private MediaPlayer mediaPlayer;
	private Surface surface;
	private String url;
	/**
	 * False from release until onPrepared runs. play and the size-change handling use the player
	 * only while it is true.
	 */
	private boolean prepared;
	/**
	 * Never reset, so after one play call every later prepared player starts by itself.
	 */
	private boolean playWhenPrepared;

	public TextureVideoView(Context context) {
		super(context);
		setSurfaceTextureListener(this);
	}

	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	public void setDataSource(String url) {
		this.url = url;
		open();
	}

	public void play() {
		playWhenPrepared = true;
		if (prepared) mediaPlayer.start();
	}

	private void open() {
		if (url == null || surface == null) return;
		// Drops any earlier player, so a second setDataSource starts over with the new url.
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setSurface(surface);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			// An unreadable url is only logged; prepared stays false, so play only sets its flag.
			e.printStackTrace();
		}
	}

	private void release() {
		prepared = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (playWhenPrepared) mp.start();
	}

	/**
	 * The texture stretches the video over the whole view; this scales it back to the video's own
	 * aspect ratio, fitted inside (FIT_CENTER) or covering the view (CENTER_CROP), centred.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int videoWidth, int videoHeight) {
		// Zero sizes give no usable scale, so the transform is left unchanged.
		if (videoWidth == 0 || videoHeight == 0 || getWidth() == 0 || getHeight() == 0) return;
		float sx = (float) getWidth() / videoWidth;
		float sy = (float) getHeight() / videoHeight;
		// Take a 1080x1920 view and a 1920x1080 video: sx is 0.5625 and sy about 1.778. FIT_CENTER
		// takes 0.5625, giving a matrix scale of 1 by about 0.316, a full-width band about 607
		// high. CENTER_CROP takes 1.778, giving about 3.16 by 1.
		float scale = scaleType == ScaleType.FIT_CENTER ? Math.min(sx, sy) : Math.max(sx, sy);
		Matrix matrix = new Matrix();
		matrix.setScale(scale / sx, scale / sy, getWidth() / 2f, getHeight() / 2f);
		setTransform(matrix);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		surface = new Surface(surfaceTexture);
		open();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
		// Refits the video to the new view size once a player is prepared.
		if (prepared) onVideoSizeChanged(mediaPlayer, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		release();
		// Releases the Surface wrapper made in onSurfaceTextureAvailable; returning true lets the
		// TextureView release the SurfaceTexture.
		surface.release();
		surface = null;
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}
}

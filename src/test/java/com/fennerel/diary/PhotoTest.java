/*
 * Runs NbPhotoActivity's album and camera flows against two device parts: the Media provider,
 * which answers MediaStore queries from rows the tests insert, and the DeviceCamera shadow, which
 * returns a chosen JPEG. Each test grants permissions, writes files with file and jpeg, and
 * registers them with media. It then clicks through the picker and reads the chosen paths from the
 * result intent with pickedPaths. Longer tests go on to save a baby photo through the server and
 * check the result with me, or open a diary's gallery and play its video through
 * ShadowMediaPlayer. A fresh provider is made before each test, so rows never carry across tests.
 */
package com.fennerel.diary;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.local.PhotoData;
import com.fennerel.diary.ui.layout.NbInitBabyLayout;
import com.fennerel.diary.ui.layout.NbPhotoLayout;
import com.fennerel.diary.ui.layout.NbSettingBabyDetailLayout;
import com.fennerel.diary.ui.view.CropView;
import com.fennerel.diary.ui.view.PhotoVideoView;
import com.fennerel.diary.ui.view.TextureVideoView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoTest extends TestSupport {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced before each test. Tests reach its opened cursors and its hold latch directly.
	 */
	private Media media;

	@Before
	public void deviceMediaStore() {
		// Created under MediaStore.AUTHORITY so that content-resolver calls on MediaStore URIs
		// reach this provider.
		media = Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY).get();
	}

	@Test
	public void albumPickIsScaledAndBecomesTheFirstBabysPhoto() throws Exception {
		// With both permissions granted up front, the picker skips its permission request and
		// loads at once.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		String big = file("big.jpg", jpeg(1600, 1200)), small = file("small.jpg", jpeg(200, 100));
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, big, "1000");
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, small, "2000");
		// The album leaves this GIF row out, so the grid below holds only the two JPEGs.
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file("anim.gif", new byte[10]), "3000");
		Activity init = login(newEmail(), "secret1", NbInitBabyActivity.class);
		click(views(init, NbInitBabyLayout.class).get(0).babyPhotoImage);
		click(text(init, "相簿"));
		NbPhotoActivity album = next(init, NbPhotoActivity.class);
		GridView grid = views(album, GridView.class).get(0);
		waitFor(() -> grid.getAdapter() != null);
		// Media.query returns rows in insert order. So small coming before big shows that the
		// album sorts by date itself, newest first.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(small, ((PhotoData) grid.getAdapter().getItem(0)).path);
		grid.performItemClick(null, 1, 1);

		String picked = pickedPaths(album).get(0);
		// Picking big scales it to fit 1024: 1600x1200 times 1024/1600 gives 1024x768, keeping the
		// ratio.
		assertEquals("1024x768", size(picked));
		// Robolectric does not deliver the picker's result on its own, so it is handed to init
		// here.
		shadowOf(init).receiveResult(album.getIntent(), Activity.RESULT_OK, shadowOf(album).getResultIntent());
		click(text(init, "儲存"));
		next(init, NbHomeDiaryActivity.class);
		// The saved baby's avatar_b becomes a server path containing /files/ once the upload is
		// done.
		waitFor(() -> me(init).getJSONArray("babylist").getJSONObject(0).optString("avatar_b").contains("/files/"));
	}

	@Test
	public void theCropFrameMovesFromItsEdgeAndSurvivesAResizeDownToItsCorner() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file("wide.jpg", jpeg(1600, 1200)), "1000");
		NbPhotoActivity album = start(NbPhotoActivity.class, NbPhotoActivity.createIntent(app, 4097, true));
		GridView grid = views(album, GridView.class).get(0);
		waitFor(() -> grid.getAdapter() != null);
		grid.performItemClick(null, 0, 0);
		// pass(600) lets the crop view lay out before the frame's position is read.
		pass(600);
		ImageView frame = all(views(album, CropView.class).get(0), ImageView.class).get(1);
		int left = frame.getLeft(), size = frame.getWidth();

		// a drag from the right edge, above the resizing corner, moves the frame
		drag(album, frame, size * 9 / 10, size * 3 / 4, 30, 0);
		assertEquals(left + 30, frame.getLeft());
		assertEquals(size, frame.getWidth());

		// the corner dragged onto the frame's top-left leaves a frame that can still be chosen
		drag(album, frame, size - 1, size - 1, -size, -size);
		click(text(album, "選擇"));
		assertEquals(1, pickedPaths(album).size());
	}

	/** Touches the frame at (x, y) inside it and drags by (dx, dy), as a finger on the screen. */
	private static void drag(Activity activity, View frame, int x, int y, int dx, int dy) {
		// getLocationInWindow gives the frame's place in the decor view's coordinates, which is
		// where the events are dispatched.
		int[] at = new int[2];
		frame.getLocationInWindow(at);
		View root = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Events enter through the decor view, so the view tree routes them as it would a real
		// touch. The 50 ms and 150 ms times make a short, ordinary drag.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[0] + x + dx, at[1] + y + dy, 0));
		// Passing time between the move and the up lets anything the move posted run before the
		// finger lifts.
		pass(100);
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, at[0] + x + dx, at[1] + y + dy, 0));
		pass(100);
	}

	@Test
	@Config(shadows = DeviceCamera.class)
	public void cameraShotIsScaledAndBecomesTheNewBabysPhoto() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// This shot is scaled to 1024 wide: 2400*1024/3600 = 682.67, rounded to 683 as the assert
		// below expects.
		DeviceCamera.picture = jpeg(3600, 2400);
		Activity init = login(newEmail(), "secret1", NbInitBabyActivity.class);
		// Passing null opens the detail screen for a new baby, so the save below makes the
		// account's first baby.
		NbSettingBabyDetailActivity detail = start(NbSettingBabyDetailActivity.class, NbSettingBabyDetailActivity.createIntent(init, null));
		click(views(detail, NbSettingBabyDetailLayout.class).get(0).babyPhotoImage);
		click(text(detail, "拍照"));
		NbPhotoActivity camera = next(detail, NbPhotoActivity.class);
		click(views(camera, NbPhotoLayout.class).get(0).takePhotoButton);

		assertEquals("1024x683", size(pickedPaths(camera).get(0)));
		shadowOf(detail).receiveResult(camera.getIntent(), Activity.RESULT_OK, shadowOf(camera).getResultIntent());
		click(text(detail, "儲存"));
		// The wait needs both the single new baby and its uploaded avatar.
		waitFor(() -> me(init).getJSONArray("babylist").length() == 1
				&& me(init).getJSONArray("babylist").getJSONObject(0).optString("avatar_b").contains("/files/"));
	}

	@Test
	@Config(shadows = DeviceCamera.class)
	public void cancellingTheCropOfACameraShotGoesBackToTheCameraWithoutTheTopBar() {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		DeviceCamera.picture = jpeg(300, 200);
		NbPhotoActivity camera = start(NbPhotoActivity.class, NbPhotoActivity.createIntent(app, NbPhotoActivity.ACTION_CAMERA));
		NbPhotoLayout layout = views(camera, NbPhotoLayout.class).get(0);
		click(layout.takePhotoButton);
		assertTrue(layout.cropLayout.isShown());
		// Cancel returns to the camera view, and the top bar stays hidden on that return.
		click(layout.cancelButton);
		assertTrue(layout.cameraLayout.isShown());
		assertFalse(camera.getTopLayout().isShown());
	}

	@Test
	public void multiChoiceRefusesFilesOver150MbAndStopsAtTheCallersCount() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		String old = file("old.jpg", jpeg(40, 40)), recent = file("recent.png", jpeg(40, 40)), thumb = file("thumb.jpg", jpeg(40, 40));
		String video = file("clip.mp4", new byte[100]), huge = file("huge.mp4", new byte[0]);
		// setLength makes a 151 MiB file (151 << 20 = 158,334,976 bytes) without writing its
		// bytes, just over the 150 MB limit.
		try (RandomAccessFile f = new RandomAccessFile(huge, "rw")) { f.setLength(151L << 20); }
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, old, "1000");
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, recent, "3000");
		media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, "2000");
		media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, huge, "4000");
		// The thumbnail row points at the clip, because the first row of the video table gets _ID
		// 1 from Media.insert.
		ContentValues t = new ContentValues();
		t.put(MediaStore.Video.Thumbnails.DATA, thumb);
		t.put(MediaStore.Video.Thumbnails.VIDEO_ID, "1");
		app.getContentResolver().insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, t);

		// The last argument caps the picks at 2.
		NbPhotoActivity album = start(NbPhotoActivity.class, NbPhotoActivity.createIntent(app, 4097, false, true, true, 2));
		GridView grid = views(album, GridView.class).get(0);
		waitFor(() -> grid.getAdapter() != null);
		// By DATE_TAKEN, newest first, the grid holds huge (4000), recent (3000), clip (2000) and
		// old (1000). Position 0 is refused for its size.
		grid.performItemClick(null, 0, 0);
		assertEquals("此檔案已超過150 MB", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 2, 2);
		// A third pick over the cap of 2 brings up the limit alert instead of a selection.
		grid.performItemClick(null, 3, 3);
		assertTrue(shows(album, "照片最多只可上傳30張"));
		click(text(album, "確定")); // the alert's button
		// Tapping recent again unselects it and leaves room for old, so the picks are clip, then
		// old.
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 3, 3);
		click(text(album, "確定"));

		ArrayList<PhotoData> picked = shadowOf(album).getResultIntent().getParcelableArrayListExtra(NbPhotoActivity.DATA_PATH_ARRAYLIST);
		assertEquals(2, picked.size());
		// A video pick gives its thumbnail as path and the video file as videoPath.
		assertEquals(thumb, picked.get(0).path);
		assertEquals(video, picked.get(0).videoPath);
		assertEquals("1000", picked.get(1).date);
		assertEquals(old, picked.get(1).path);
		// Every cursor the picker opened must be closed by the time it finishes.
		for (Cursor cursor : media.opened) assertTrue(cursor.isClosed());
	}

	@Test
	public void confirmBeforeTheAlbumHasLoadedGivesNoPhotos() {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The held latch blocks Media.query, so the album is still loading when the confirm button
		// is pressed.
		media.hold = new CountDownLatch(1);
		NbPhotoActivity album = start(NbPhotoActivity.class, NbPhotoActivity.createIntent(app, NbPhotoActivity.ACTION_ALBUM, false, true, true, 30));
		GridView grid = views(album, GridView.class).get(0);
		try {
			click(text(album, "確定"));
		} finally {
			// Released in the finally so the loader never stays blocked if the click throws.
			media.hold.countDown();
		}
		waitFor(() -> grid.getAdapter() != null);
		// Confirming before the load still finishes with RESULT_OK, but with an empty list.
		assertTrue(pickedPaths(album).isEmpty());
	}

	@Test
	public void thePermissionAnswerOpensTheAlbumOrClosesTheCamera() {
		NbPhotoActivity album = start(NbPhotoActivity.class, NbPhotoActivity.createIntent(app, 4097, false, false));
		// Without grants, the picker asks for two permissions at start.
		assertEquals(2, shadowOf(album).getLastRequestedPermission().requestedPermissions.length);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Storage granted with camera denied is enough to load the album and keep the picker open.
		album.onRequestPermissionsResult(4097, new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED });
		GridView grid = views(album, GridView.class).get(0);
		waitFor(() -> grid.getAdapter() != null);
		assertFalse(album.isFinishing());

		NbPhotoActivity camera = start(NbPhotoActivity.class, NbPhotoActivity.createIntent(app, 4098, false));
		// A denied camera finishes the camera picker.
		camera.onRequestPermissionsResult(4097, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(camera.isFinishing());
	}

	@Test
	public void galleryOpensAtTheTappedVideoAndPlaysIt() throws Exception {
		Activity init = login(newEmail(), "secret1", NbInitBabyActivity.class);
		NbApiUtils api = new NbApiUtils(init);
		JSONObject made = call(l -> api.postDiaryUpdate("0", null, "看影片", "2024/01/02", 1, "", null, null, l));
		String id = made.getString("diary_id"), code = made.getString("code");
		String photo = file("p.jpg", jpeg(300, 200)), video = file("v.mp4", new byte[64]);
		call(l -> api.postUploadDoupload(photo, id, "", 1, 10, "", l));
		call(l -> api.postUploadDoupload(video, id, "", 2, 10, "", l));
		// picurl_o of photolist entry 1 is the address the video player must be given for the
		// tapped item.
		String url = call(l -> api.postDiaryData(id, code, l)).getJSONArray("diary").getJSONObject(0)
				.getJSONArray("photolist").getJSONObject(1).getString("picurl_o");

		NbDiaryViewActivity view = start(NbDiaryViewActivity.class, NbDiaryViewActivity.createIntent(init, id, code, new ArrayList<>(), null));
		waitFor(() -> views(view, PhotoVideoView.class).size() == 2);
		click(views(view, PhotoVideoView.class).get(1));
		NbGalleryActivity gallery = next(view, NbGalleryActivity.class);
		Gallery pager = views(gallery, Gallery.class).get(0);
		assertEquals(2, pager.getCount());
		// The gallery opens at the tapped item, position 1.
		assertEquals(1, pager.getSelectedItemPosition());

		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Registering the url lets the shadow player accept it, with a 5000 ms length and a 100 ms
		// prepare delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 100));
		pager.performItemClick(pager.getSelectedView(), 1, 1);
		assertEquals(R.anim.alpha_in, shadowOf(gallery).getPendingTransitionEnterAnimationResourceId());
		NbVideoPlayActivity player = next(gallery, NbVideoPlayActivity.class);
		TextureVideoView screen = views(player, TextureVideoView.class).get(0);
		// Robolectric never makes a real surface, so the surface's arrival is signalled by hand to
		// let playback start.
		screen.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 1280);
		// 300 ms covers the 100 ms prepare delay, so the player has reached STARTED.
		pass(300);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertEquals(DataSource.toDataSource(url), shadowOf(players.get(0)).getDataSource());
	}

	// --- the device: media store, camera, files

	/** The device's media store: rows kept per table, queried by column, "column=?" selections only. */
	public static class Media extends ContentProvider {
		/**
		 * Rows are keyed by the URI's path, so the image, video and thumbnail tables stay apart.
		 */
		private final Map<String, List<ContentValues>> tables = new HashMap<>();
		/**
		 * Every cursor handed out is kept so a test can check each was closed. The list is
		 * copy-on-write because queries may run off the test thread.
		 */
		final List<Cursor> opened = new CopyOnWriteArrayList<>();
		/**
		 * When set, query waits on this latch, holding a load back for as long as a test needs. It
		 * is volatile because the query thread reads it.
		 */
		volatile CountDownLatch hold;
		@Override public boolean onCreate() { return true; }
		@Override public Uri insert(Uri uri, ContentValues values) {
			List<ContentValues> rows = tables.computeIfAbsent(uri.getPath(), k -> new ArrayList<>());
			// _ID counts from 1 in each table, and the returned URI ends in that same number.
			values.put(MediaStore.MediaColumns._ID, rows.size() + 1);
			rows.add(values);
			return Uri.withAppendedPath(uri, "" + rows.size());
		}
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			try { if (hold != null) hold.await(); } catch (InterruptedException e) { throw new IllegalStateException(e); }
			MatrixCursor cursor = new MatrixCursor(projection);
			opened.add(cursor);
			// The sort order is ignored, so rows come back in insert order.
			for (ContentValues row : tables.getOrDefault(uri.getPath(), new ArrayList<>())) {
				// The selection's column name is its text without "=?". A row whose value, as a
				// string, differs from args[0] is skipped.
				if (selection != null && !args[0].equals(row.getAsString(selection.replace("=?", "")))) continue;
				Object[] values = new Object[projection.length];
				// A column the row lacks comes back as null.
				for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
				cursor.addRow(values);
			}
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The camera device: the shot's JPEG reaches the jpeg callback through the camera's looper. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * Set by each camera test before the shot. It is static because Robolectric makes the
		 * shadow, not the test.
		 */
		static byte[] picture;
		@RealObject private Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Posting to the main looper delivers the shot after takePicture returns, when the
			// looper next runs. The shutter and raw callbacks are never called.
			new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(picture, camera));
		}
	}

	/**
	 * Adds a row to the given table with the file's path and DATE_TAKEN. The date is the string
	 * the tests sort and compare by.
	 */
	private void media(Uri table, String path, String date) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.DATA, path);
		v.put(MediaStore.MediaColumns.DATE_TAKEN, date);
		app.getContentResolver().insert(table, v);
	}

	/**
	 * A blank ARGB bitmap of w by h, saved as a JPEG at quality 90, so that decoders read back
	 * those exact sizes.
	 */
	private static byte[] jpeg(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * Writes under the app's external files directory and returns the path that media stores as
	 * DATA.
	 */
	private String file(String name, byte[] data) throws Exception {
		File f = new File(app.getExternalFilesDir(null), name);
		try (FileOutputStream out = new FileOutputStream(f)) { out.write(data); }
		return f.getPath();
	}

	/**
	 * inJustDecodeBounds reads only the image header, giving "WxH" without decoding any pixels.
	 */
	private static String size(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		return o.outWidth + "x" + o.outHeight;
	}

	/**
	 * Valid only once the picker has finished with RESULT_OK, which it asserts first. It then
	 * lists each PhotoData's path.
	 */
	private static List<String> pickedPaths(Activity picker) {
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		List<String> paths = new ArrayList<>();
		for (Object p : shadowOf(picker).getResultIntent().getParcelableArrayListExtra(NbPhotoActivity.DATA_PATH_ARRAYLIST)) paths.add(((PhotoData) p).path);
		return paths;
	}

	/**
	 * Fetches the logged-in member's answer, which the tests use to see the babies and their
	 * avatars.
	 */
	private static JSONObject me(Activity activity) throws Exception {
		return call(l -> new NbApiUtils(activity).postMemberMe(l));
	}
}

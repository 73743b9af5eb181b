/*
 * Lets a caller pick photos, and optionally videos, from the device's media store, or take a photo
 * with the camera, and returns the chosen file paths as a list of PhotoData in the result intent.
 * The extras written by createIntent set the mode: album or camera, single or multiple choice,
 * with or without a crop step, with or without videos, and a selection cap. In album mode a
 * background task queries MediaStore, sorts the items newest first and gives them to a
 * PhotoAdapter on the grid. Camera shots and single album picks go through getPhotoCrop, which
 * either shows the crop panel or saves a JPEG and finishes. The grid, camera and crop panels are
 * sibling layouts whose visibility is switched, and finish is overridden so that leaving the crop
 * panel goes back to the previous panel instead of closing.
 */
package com.fennerel.diary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlavan.easycamera.CameraView;
import com.evlavan.easyclass.ImageManager;
import com.evlavan.utils.LogUtils;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.fennerel.diary.model.local.PhotoData;
import com.fennerel.diary.ui.adapter.PhotoAdapter;
import com.fennerel.diary.ui.dialog.NbAlertDialog;
import com.fennerel.diary.ui.layout.NbPhotoLayout;
import com.fennerel.diary.ui.view.CropView;
import com.fennerel.diary.utils.ImageHelper;
import com.fennerel.diary.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NbPhotoActivity extends NbBaseActivity implements View.OnClickListener {
 /**
  * The two values for EXTRAS_ACTION; getAction treats a missing extra as ACTION_ALBUM.
  */
 public static final int ACTION_ALBUM = 0x1001;
 public static final int ACTION_CAMERA = 0x1002;

 public static final String EXTRAS_ACTION = "action";
 public static final String EXTRAS_NEED_CROP = "need_crop";
 public static final String EXTRAS_NEED_MULTI_CHOICE = "need_multi_choice";
 public static final String EXTRAS_CONTAINS_VIDEOS = "contains_videos";
 /**
  * Key of the result extra, a parcelable ArrayList of PhotoData. The save button returns one entry
  * per checked item, while the camera and crop paths return a single entry holding only the saved
  * file path.
  */
 public static final String DATA_PATH_ARRAYLIST = "data_path_arraylist";

 private NbPhotoLayout photoLayout;
 private FreeTextButton navCancelButton;
 private FreeTextButton navSaveButton;

 private FreeLayout gridLayout;
 private GridView photoGrid;

 private FreeLayout cameraLayout;
 private CameraView cameraView;
 private Button takePhotoButton;

 private FreeLayout cropLayout;
 private FreeTextButton cancelButton;
 private FreeTextButton chooseButton;
 private CropView cropView;

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  // The order matters: setLayout creates photoLayout, findView copies its children into fields,
  // and setView and setListener use those fields.
  setLayout();
  findView();
  setView();
  setListener();
 }

 private void setLayout() {
  setTitle(getAction() == ACTION_ALBUM ? "相簿" : "相機");
  setTitleColor(Color.WHITE);

  // The top bar with its cancel and save buttons is shown only in album mode; in camera mode a
  // shot leaves through getPhotoCrop instead.
  getTopLayout().setVisibility(getAction() == ACTION_ALBUM ? View.VISIBLE : View.GONE);
  getTopLayout().setBackgroundColor(0xFF4A4A4A);
  getMainTabView().setVisibility(View.GONE);

  navCancelButton = getTopLayout().addFreeView(new FreeTextButton(this), RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new int[] { RelativeLayout.CENTER_VERTICAL });
  navCancelButton.setBackgroundColor(Color.TRANSPARENT);
  navCancelButton.setTextColor(Color.WHITE);
  navCancelButton.setTextSizeFitResolution(40);
  navCancelButton.setText("取消");
  getTopLayout().setMargin(navCancelButton, 30, 0, 0, 0);

  navSaveButton = getTopLayout().addFreeView(new FreeTextButton(this), RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new int[] { RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT });
  navSaveButton.setBackgroundColor(Color.TRANSPARENT);
  navSaveButton.setTextColor(Color.WHITE);
  navSaveButton.setTextSizeFitResolution(40);
  navSaveButton.setText("確定");
  getTopLayout().setMargin(navSaveButton, 0, 0, 30, 0);

  photoLayout = new NbPhotoLayout(this);
  setContentView(photoLayout);
 }

 private void findView() {
  gridLayout = photoLayout.gridLayout;
  photoGrid = photoLayout.photoGrid;

  cameraLayout = photoLayout.cameraLayout;
  cameraView = photoLayout.cameraView;
  takePhotoButton = photoLayout.takePhotoButton;

  cropLayout = photoLayout.cropLayout;
  cancelButton = photoLayout.cancelButton;
  chooseButton = photoLayout.chooseButton;
  cropView = photoLayout.cropView;
 }

 private void setView() {
  // Camera and storage are requested together under code 4097. The Runnable then checks only the
  // permission the current mode needs, and finishes the activity if that one is missing.
  checkAndRequestPermission(new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 4097, new Runnable() {
   @Override
   public void run() {
    if (getAction() == ACTION_ALBUM) {
     if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      showAlbum();
      loadAllPhotosAndVideos();
     } else {
      finish();
     }
    } else {
     if (checkPermission(Manifest.permission.CAMERA)) {
      showCamera();
     } else {
      finish();
     }
    }
   }
  });
 }

 private void setListener() {
  photoGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
    PhotoAdapter adapter = (PhotoAdapter) photoGrid.getAdapter();
    // Thumbnail loading is paused while the grid scrolls and resumed once it settles to idle.
    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
     adapter.startLoading();
    } else {
     adapter.stopLoading();
    }
   }

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
   }
  });
  photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    PhotoAdapter adapter = (PhotoAdapter) photoGrid.getAdapter();
    // Videos are measured by their video file and photos by their image path, in whole megabytes
    // through integer division. For example 157,286,400 bytes gives 150, which is not over 150, so
    // it is accepted; anything under 151 MB truncates to at most 150 and passes.
    long fileSizeInMB = Utils.getFileSize(adapter.getItem(position).isVideo() ? adapter.getItem(position).videoPath : adapter.getItem(position).path) / 1024 / 1024;
    if (fileSizeInMB > 150) {
     Toast.makeText(activity, "此檔案已超過150 MB", Toast.LENGTH_SHORT).show();
    } else {
     if (isMultiChoice()) {
      // Unchecking is always allowed. Checking is refused once the checked count reaches the cap,
      // for example 30 of 30.
      if (!adapter.getItem(position).isChecked && getPhotoCount() >= getMaxPhotoCount()) {
       NbAlertDialog.showSlef(activity, "照片最多只可上傳30張");
      } else {
       adapter.getItem(position).isChecked = !adapter.getItem(position).isChecked;
       adapter.notifyDataSetChanged();
      }
     } else {
      // In single choice, the tapped item's bitmap goes straight to the crop or save path.
      getPhotoCrop(adapter.getBitmap(position));
     }
    }
   }
  });

  navCancelButton.setOnClickListener(this);
  navSaveButton.setOnClickListener(this);

  takePhotoButton.setOnClickListener(this);

  cancelButton.setOnClickListener(this);
  chooseButton.setOnClickListener(this);
 }

 @Override
 public void onClick(View v) {
  if (v.equals(navCancelButton)) {
   // This is the overridden finish, so it closes the activity only when the crop panel is not
   // shown.
   finish();
   overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
  } else if (v.equals(navSaveButton)) {
   PhotoAdapter adapter = (PhotoAdapter) photoGrid.getAdapter();
   ArrayList<PhotoData> selectedPhotoData = new ArrayList<PhotoData>();
   // Before the album has loaded there is no adapter and nothing can be checked yet.
   for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
    if (adapter.getItem(i).isChecked)
     selectedPhotoData.add(new PhotoData(adapter.getItem(i).date, adapter.getItem(i).path, adapter.getItem(i).videoPath));
   }
   Intent intent = new Intent();
   intent.putParcelableArrayListExtra(DATA_PATH_ARRAYLIST, selectedPhotoData);
   setResult(Activity.RESULT_OK, intent);
   // super.finish skips the override, so the activity closes whichever panel is visible.
   super.finish();
   overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
  } else if (v.equals(takePhotoButton)) {
   // The sample size is set before each shot, and the resulting bitmap goes to getPhotoCrop like
   // an album pick.
   cameraView.setSampleSize(3);
   cameraView.takePicture(new CameraView.OnPictureTakenListener() {
    @Override
    public void onPictureTaken(Bitmap bitmap) {
     getPhotoCrop(bitmap);
    }
   });
  } else if (v.equals(cancelButton)) {
   // The overridden finish runs here, so with the crop panel shown this returns to the grid or
   // camera panel rather than leaving.
   finish();
  } else if (v.equals(chooseButton)) {
   // The cropped bitmap is written as a JPEG. The result carries only the file path, with null
   // date and video path.
   ImageHelper.saveBitmap(ImageHelper.getPhotoFilePath(this), cropView.getCroppedBitmap(), Bitmap.CompressFormat.JPEG);
   ArrayList<PhotoData> selectedPhotoData = new ArrayList<PhotoData>();
   selectedPhotoData.add(new PhotoData(null, ImageHelper.getPhotoFilePath(this), null));
   Intent intent = new Intent();
   intent.putParcelableArrayListExtra(DATA_PATH_ARRAYLIST, selectedPhotoData);
   setResult(Activity.RESULT_OK, intent);
   super.finish();
   overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
  }
 }

 private void showAlbum() {
  gridLayout.setVisibility(View.VISIBLE);
  cameraLayout.setVisibility(View.GONE);
 }

 private void showCamera() {
  gridLayout.setVisibility(View.GONE);
  cameraLayout.setVisibility(View.VISIBLE);
 }

 private void loadAllPhotosAndVideos() {
  // The MediaStore queries run in doInBackground off the main thread, and onPostExecute sets the
  // adapter on the UI thread. Until then the grid has no adapter.
  new AsyncTask<Void, Void, ArrayList<PhotoData>>() {
   @Override
   protected ArrayList<PhotoData> doInBackground(Void... params) {
    ArrayList<PhotoData> result = new ArrayList<PhotoData>();

    Uri photoUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    String[] projectionPhotos = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA };
    Cursor photoCursor = getContentResolver().query(photoUri, projectionPhotos, null, null, null);
    LogUtils.i("ActivityBase", "[loadAllPhotosAndVideos] photo query count=" + photoCursor.getCount());
    // A photo is kept only if its path ends in .jpg, .jpeg or .png, compared in lower case. Others
    // are only logged.
    if (photoCursor.moveToFirst()) {
     int bucketColumn = photoCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
     int dateColumn = photoCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
     // The path column is required, so its lookup throws if it is absent; bucket and date use the
     // non-throwing lookup.
     int dataColumn = photoCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
     do {
      String bucket = photoCursor.getString(bucketColumn);
      String date_taken = photoCursor.getString(dateColumn);
      String _data = photoCursor.getString(dataColumn);
      if (!TextUtils.isEmpty(_data) && (_data.toLowerCase().endsWith(".jpg") || _data.toLowerCase().endsWith(".jpeg") || _data.toLowerCase().endsWith(".png")))
       result.add(new PhotoData(date_taken, _data));
      LogUtils.i("ActivityBase", "[loadAllPhotosAndVideos] photo path: " + _data);
      LogUtils.i("ActivityBase", "[loadAllPhotosAndVideos] photo bucket=" + bucket + "  date_taken=" + date_taken);
     } while (photoCursor.moveToNext());
    }
    photoCursor.close();

    // Videos are queried only when the caller set EXTRAS_CONTAINS_VIDEOS.
    if (isContainsVideos()) {
     Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
     String[] projectionVideos = { MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA };
     Cursor videoCursor = getContentResolver().query(videoUri, projectionVideos, null, null, null);
     LogUtils.i("ActivityBase", "[loadAllPhotosAndVideos] video query count=" + videoCursor.getCount());
     if (videoCursor.moveToFirst()) {
      int bucketColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
      int dateColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
      int dataColumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
      do {
       String bucket = videoCursor.getString(bucketColumn);
       String date_taken = videoCursor.getString(dateColumn);
       String _data = videoCursor.getString(dataColumn);

       String videoId = String.valueOf(videoCursor.getInt(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
       // For each video, a second query looks up its thumbnail by VIDEO_ID. If no thumbnail row
       // exists, the video is still added, only without a thumbnail path.
       Cursor cursor = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID }, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[] { videoId }, null);
       String thumbnail = "";
       if (cursor.moveToFirst()) {
        thumbnail = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
       }
       cursor.close();

       if (!TextUtils.isEmpty(_data) && (_data.toLowerCase().endsWith(".mp4") || _data.toLowerCase().endsWith(".3gp") || _data.toLowerCase().endsWith(".mov") || _data.toLowerCase().endsWith(".mpg") || _data.toLowerCase().endsWith(".mpeg")))
        result.add(new PhotoData(date_taken, thumbnail, _data));
       LogUtils.v("ActivityBase", "[loadAllPhotosAndVideos] video thumbPath: " + thumbnail);
       LogUtils.i("ActivityBase", "[loadAllPhotosAndVideos] video videoPath: " + _data);
       LogUtils.i("ActivityBase", "[loadAllPhotosAndVideos] video bucket=" + bucket + "  date_taken=" + date_taken);
      } while (videoCursor.moveToNext());
     }
     videoCursor.close();
    }

    try {
     // newest first; entries with an unparsable date keep their order
     Collections.sort(result, new Comparator<PhotoData>() {
      @Override
      public int compare(PhotoData lhs, PhotoData rhs) {
       long date1, date2;
       try {
        date1 = Long.parseLong(lhs.date);
        date2 = Long.parseLong(rhs.date);
       } catch (Exception e) {
        return 0;
       }
       if (date1 > date2)
        return -1;
       if (date1 < date2)
        return 1;
       return 0;
      }
     });
    } catch (Exception e) {
     e.printStackTrace();
    }

    return result;
   }

   @Override
   protected void onPostExecute(ArrayList<PhotoData> result) {
    super.onPostExecute(result);
    // Each load builds a new adapter, which replaces any earlier one on the grid.
    PhotoAdapter adapter = new PhotoAdapter(NbPhotoActivity.this, result);
    photoGrid.setAdapter(adapter);
   }
  }.execute();
 }

 private void getPhotoCrop(Bitmap bitmap) {
  // With cropping on, the top bar, grid and camera are hidden and the bitmap goes into the crop
  // view. The result is sent later from chooseButton.
  if (isNeedCrop()) {
   getTopLayout().setVisibility(View.GONE);
   gridLayout.setVisibility(View.GONE);
   cameraLayout.setVisibility(View.GONE);
   cropLayout.setVisibility(View.VISIBLE);
   cropView.setImageBitmap(bitmap);
  } else {
   // wh is the longer side. If it is over 1024, the bitmap is resized by 1024/wh before saving;
   // for example, 4000x3000 gives a factor of 0.256. Otherwise it is saved as it is.
   int wh = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
   if (wh > 1024) {
    ImageHelper.saveBitmap(ImageHelper.getPhotoFilePath(this), ImageManager.resize(bitmap, 1024.0f / wh), Bitmap.CompressFormat.JPEG);
   } else {
    ImageHelper.saveBitmap(ImageHelper.getPhotoFilePath(this), bitmap, Bitmap.CompressFormat.JPEG);
   }
   ArrayList<PhotoData> selectedPhotoData = new ArrayList<PhotoData>();
   selectedPhotoData.add(new PhotoData(null, ImageHelper.getPhotoFilePath(this), null));
   Intent intent = new Intent();
   intent.putParcelableArrayListExtra(DATA_PATH_ARRAYLIST, selectedPhotoData);
   setResult(Activity.RESULT_OK, intent);
   super.finish();
   overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
  }
 }

 private int getPhotoCount() {
  // Counts the checked items in the current adapter. It needs the adapter, which exists only after
  // loadAllPhotosAndVideos has finished.
  PhotoAdapter adapter = (PhotoAdapter) photoGrid.getAdapter();
  ArrayList<PhotoData> selectedPhotoData = new ArrayList<PhotoData>();
  for (int i = 0; i < adapter.getCount(); i++) {
   if (adapter.getItem(i).isChecked)
    selectedPhotoData.add(new PhotoData(adapter.getItem(i).date, adapter.getItem(i).path, adapter.getItem(i).videoPath));
  }
  return selectedPhotoData.size();
 }

 @SuppressWarnings({ "unused" })
 private String getBucketId(String filePath) {
  return String.valueOf(filePath.toLowerCase().hashCode());
 }

 /**
  * These getters read the launching intent on every call. Their defaults when an extra is absent
  * are album mode, no crop, single choice, no videos and a cap of 30.
  */
 private int getAction() {
  return getIntent().getIntExtra(EXTRAS_ACTION, ACTION_ALBUM);
 }

 private boolean isNeedCrop() {
  return getIntent().getBooleanExtra(EXTRAS_NEED_CROP, false);
 }

 private boolean isMultiChoice() {
  return getIntent().getBooleanExtra(EXTRAS_NEED_MULTI_CHOICE, false);
 }

 private boolean isContainsVideos() {
  return getIntent().getBooleanExtra(EXTRAS_CONTAINS_VIDEOS, false);
 }

 private int getMaxPhotoCount() {
  return getIntent().getIntExtra("maxPhotoCount", 30);
 }

 /**
  * The shorter overloads fill in the rest with crop on, single choice, no videos and a cap of 30.
  * Their crop default is true, while a missing crop extra reads as false.
  */
 public static Intent createIntent(Context context, int action) {
  return createIntent(context, action, true);
 }

 public static Intent createIntent(Context context, int action, boolean isCrop) {
  return createIntent(context, action, isCrop, false);
 }

 public static Intent createIntent(Context context, int action, boolean isCrop, boolean isMultiChoice) {
  return createIntent(context, action, isCrop, isMultiChoice, false);
 }

 public static Intent createIntent(Context context, int action, boolean isCrop, boolean isMultiChoice, boolean containsVideos) {
  return createIntent(context, action, isCrop, isMultiChoice, containsVideos, 30);
 }

 public static Intent createIntent(Context context, int action, boolean isCrop, boolean isMultiChoice, boolean containsVideos, int maxPhotoCount) {
  Intent intent = new Intent(context, NbPhotoActivity.class);
  intent.putExtra(EXTRAS_ACTION, action);
  intent.putExtra(EXTRAS_NEED_CROP, isCrop);
  intent.putExtra(EXTRAS_NEED_MULTI_CHOICE, isMultiChoice);
  intent.putExtra(EXTRAS_CONTAINS_VIDEOS, containsVideos);
  intent.putExtra("maxPhotoCount", maxPhotoCount);
  return intent;
 }


 // while cropping, closing returns to the album or camera view instead of leaving
 @Override
 public void finish() {
  // isShown is true only when the crop panel and its parents are visible. The top bar is restored
  // by mode, and the panel for the current action is shown again.
  if (cropLayout.isShown()) {
   getTopLayout().setVisibility(getAction() == ACTION_ALBUM ? View.VISIBLE : View.GONE);
   if (getAction() == ACTION_ALBUM) {
    cropLayout.setVisibility(View.GONE);
    gridLayout.setVisibility(View.VISIBLE);
   } else if (getAction() == ACTION_CAMERA) {
    cropLayout.setVisibility(View.GONE);
    cameraLayout.setVisibility(View.VISIBLE);
   }
  } else {
   super.finish();
  }
 }
}

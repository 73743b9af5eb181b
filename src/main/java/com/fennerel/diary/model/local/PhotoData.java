/*
 * Describes one picked media item by a date string and a file path, plus an optional video path
 * and a selection flag, and can travel between Android components as a Parcel.
 */
package com.fennerel.diary.model.local;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PhotoData implements Parcelable {
    public String date;
    public String path;
    public String videoPath;
    /**
     * Neither constructor sets this, so new items start unchecked; the Parcel keeps it as one
     * byte.
     */
    public boolean isChecked = false;

    public PhotoData(String date, String path) {
        this.date = date;
        this.path = path;
    }

    public PhotoData(String date, String path, String videoPath) {
        this.date = date;
        this.path = path;
        this.videoPath = videoPath;
    }

    protected PhotoData(Parcel in) {
        date = in.readString();
        path = in.readString();
        videoPath = in.readString();
        isChecked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(path);
        dest.writeString(videoPath);
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoData> CREATOR = new Creator<PhotoData>() {
        @Override
        public PhotoData createFromParcel(Parcel in) {
            return new PhotoData(in);
        }

        @Override
        public PhotoData[] newArray(int size) {
            return new PhotoData[size];
        }
    };

    /**
     * True only when videoPath is non-null and non-empty, so items made with the two-argument
     * constructor report false until videoPath is assigned.
     */
    public boolean isVideo() {
        return !TextUtils.isEmpty(videoPath);
    }
}

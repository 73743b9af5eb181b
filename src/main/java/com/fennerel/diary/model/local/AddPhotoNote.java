/*
 * Pairs a Photo with local file paths and a note so the set can move between Android components as
 * a Parcel. The nested Photo is written with writeParcelable and read back with Photo's class
 * loader.
 */
package com.fennerel.diary.model.local;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennerel.diary.model.api.entity.sub.Photo;

public class AddPhotoNote implements Parcelable {
    public Photo photo;
    public String path;
    public String videoPath;
    public String note;
    /**
     * Starts false for every new instance and travels through the Parcel as a single byte, 1 for
     * true and 0 for false.
     */
    public boolean local_is_uploaded = false;

    public AddPhotoNote(Photo photo, String path, String videoPath, String note) {
        this.photo = photo;
        this.path = path;
        this.videoPath = videoPath;
        this.note = note;
        this.local_is_uploaded = false;
    }

    /**
     * Field order must match writeToParcel. photo comes back null if null was written.
     */
    protected AddPhotoNote(Parcel in) {
        photo = in.readParcelable(Photo.class.getClassLoader());
        path = in.readString();
        videoPath = in.readString();
        note = in.readString();
        local_is_uploaded = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(photo, flags);
        dest.writeString(path);
        dest.writeString(videoPath);
        dest.writeString(note);
        dest.writeByte((byte) (local_is_uploaded ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AddPhotoNote> CREATOR = new Creator<AddPhotoNote>() {
        @Override
        public AddPhotoNote createFromParcel(Parcel in) {
            return new AddPhotoNote(in);
        }

        @Override
        public AddPhotoNote[] newArray(int size) {
            return new AddPhotoNote[size];
        }
    };
}

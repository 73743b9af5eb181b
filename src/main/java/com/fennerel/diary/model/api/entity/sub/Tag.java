/*
 * A single tag string that can be parceled, or filled from JSON by field name.
 */
package com.fennerel.diary.model.api.entity.sub;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A hashtag, stored without the leading '#'.
 */
public class Tag implements Parcelable {
    public String tag;

    public Tag() {

    }

    public Tag(String tag) {
        this.tag = tag;
    }

    /**
     * Reads back the one string that writeToParcel writes.
     */
    protected Tag(Parcel in) {
        tag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}

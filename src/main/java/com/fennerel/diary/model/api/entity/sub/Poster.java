/*
 * Holds a poster's ids, names and image addresses as public strings and passes them between
 * components as a Parcelable. The fields are public and non-final, and there is a no-argument
 * constructor, which is what EasyResponseObjectParser needs to fill them from JSON keys of the
 * same names.
 */
package com.fennerel.diary.model.api.entity.sub;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The author of a diary on a wall (posterlist). header_url is "0".."5" for a bundled cover or an
 * image URL.
 */
public class Poster implements Parcelable {
    public String uid;
    public String account;
    public String nickname;
    public String avatar_b;
    public String header_url;

    public Poster() {

    }

    /**
     * Parcel data carries no names, so these reads must stay in the same order as the writes in
     * writeToParcel.
     */
    protected Poster(Parcel in) {
        uid = in.readString();
        account = in.readString();
        nickname = in.readString();
        avatar_b = in.readString();
        header_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(account);
        dest.writeString(nickname);
        dest.writeString(avatar_b);
        dest.writeString(header_url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild posters and poster arrays from a parcel.
     */
    public static final Creator<Poster> CREATOR = new Creator<Poster>() {
        @Override
        public Poster createFromParcel(Parcel in) {
            return new Poster(in);
        }

        @Override
        public Poster[] newArray(int size) {
            return new Poster[size];
        }
    };
}

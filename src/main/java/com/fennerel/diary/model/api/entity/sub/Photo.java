/*
 * Carries one photo or video entry as a set of string fields and lets Android pass it between
 * components as a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them.
 */
package com.fennerel.diary.model.api.entity.sub;

import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable {
    public String fid;
    public String picurl_d;
    public String picurl_o;
    public String width;
    public String height;
    public String note;
    public String isvideo;
    public String videosec;
    public String photoidx;
    public String fcode;

    public Photo() {
    }

    /**
     * Reads the ten strings back in the order writeToParcel wrote them. Adding, removing or
     * reordering a field must change both methods together, or values land in the wrong fields.
     */
    protected Photo(Parcel in) {
        fid = in.readString();
        picurl_d = in.readString();
        picurl_o = in.readString();
        width = in.readString();
        height = in.readString();
        note = in.readString();
        isvideo = in.readString();
        videosec = in.readString();
        photoidx = in.readString();
        fcode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fid);
        dest.writeString(picurl_d);
        dest.writeString(picurl_o);
        dest.writeString(width);
        dest.writeString(height);
        dest.writeString(note);
        dest.writeString(isvideo);
        dest.writeString(videosec);
        dest.writeString(photoidx);
        dest.writeString(fcode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform uses this to rebuild Photo instances, and arrays of them, from a Parcel.
     */
    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}

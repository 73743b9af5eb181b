/*
 * Holds one tooth record as string fields, passes it between Android components as a Parcel, and
 * turns the slash-separated dates in ymd1 and ymd2 into Date objects. getBornDate and
 * getDroppedDate parse on first use and cache the result in fields that are not parcelled, so a
 * copy rebuilt from a Parcel parses again. The age-string methods pass those dates, together with
 * the Baby's date, to DateUtils.
 */
package com.fennerel.diary.model.api.entity.sub;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fennerel.diary.utils.DateUtils;

import java.util.Date;

public class Tooth implements Parcelable {
    public String id;
    public String tcode;
    public String tooth_id;
    public String ymd1;
    public String ymd2;
    public String privacy;
    public String fid11;
    public String fid12;
    public String fid21;
    public String fid22;
    public String picurl11;
    public String picurl12;
    public String picurl21;
    public String picurl22;
    public String note1;
    public String note2;

    /**
     * Set from ymd1 on the first getBornDate call that parses a real date. It is not refreshed if
     * ymd1 changes later, and it is not written to the Parcel.
     */
    private Date bornDate;
    private Date droppedDate;


    public Tooth() {
    }

    /**
     * Reads the sixteen strings in the order writeToParcel writes them; the two cached dates start
     * out null here.
     */
    protected Tooth(Parcel in) {
        id = in.readString();
        tcode = in.readString();
        tooth_id = in.readString();
        ymd1 = in.readString();
        ymd2 = in.readString();
        privacy = in.readString();
        fid11 = in.readString();
        fid12 = in.readString();
        fid21 = in.readString();
        fid22 = in.readString();
        picurl11 = in.readString();
        picurl12 = in.readString();
        picurl21 = in.readString();
        picurl22 = in.readString();
        note1 = in.readString();
        note2 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(tcode);
        dest.writeString(tooth_id);
        dest.writeString(ymd1);
        dest.writeString(ymd2);
        dest.writeString(privacy);
        dest.writeString(fid11);
        dest.writeString(fid12);
        dest.writeString(fid21);
        dest.writeString(fid22);
        dest.writeString(picurl11);
        dest.writeString(picurl12);
        dest.writeString(picurl21);
        dest.writeString(picurl22);
        dest.writeString(note1);
        dest.writeString(note2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Tooth> CREATOR = new Creator<Tooth>() {
        @Override
        public Tooth createFromParcel(Parcel in) {
            return new Tooth(in);
        }

        @Override
        public Tooth[] newArray(int size) {
            return new Tooth[size];
        }
    };

    /**
     * Returns null for a null or empty ymd1, and the current time for "0000/00/00"; neither result
     * is cached. Otherwise it splits "yyyy/MM/dd". For example, "2019/03/15" gives year 119, month
     * 2 and day 15 for the deprecated Date constructor, which uses the local time zone and a time
     * of 01:01:01. Input with fewer than three parts, or with parts that are not numbers, throws
     * an exception.
     */
    public Date getBornDate() {
        if (bornDate != null) return bornDate;

        if (TextUtils.isEmpty(ymd1)) return null;
        if (TextUtils.equals(ymd1, "0000/00/00")) return new Date();
        int year = Integer.parseInt(ymd1.split("/")[0]);
        int month = Integer.parseInt(ymd1.split("/")[1]);
        int day = Integer.parseInt(ymd1.split("/")[2]);
        bornDate = new Date(year - 1900, month - 1, day, 1, 1, 1);
        return bornDate;
    }

    /**
     * Baby must be non-null. A null getBornDate result is passed straight through to DateUtils.
     */
    public String getBornAgeString(Baby baby) {
        return DateUtils.getAgeString(getBornDate(), baby.getDate());
    }

    /**
     * Same parsing and caching rules as getBornDate, applied to ymd2.
     */
    public Date getDroppedDate() {
        if (droppedDate != null) return droppedDate;

        if (TextUtils.isEmpty(ymd2)) return null;
        if (TextUtils.equals(ymd2, "0000/00/00")) return new Date();
        int year = Integer.parseInt(ymd2.split("/")[0]);
        int month = Integer.parseInt(ymd2.split("/")[1]);
        int day = Integer.parseInt(ymd2.split("/")[2]);
        droppedDate = new Date(year - 1900, month - 1, day, 1, 1, 1);
        return droppedDate;
    }

    /**
     * Measures the age at getDroppedDate against baby.getDate() through DateUtils; baby must not
     * be null.
     */
    public String getDroppedAgeString(Baby baby) {
        return DateUtils.getAgeString(getDroppedDate(), baby.getDate());
    }

}

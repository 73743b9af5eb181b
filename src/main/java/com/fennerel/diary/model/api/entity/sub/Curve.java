/*
 * Holds one growth record, with date, height, weight and head size as strings, and converts them
 * for charting. getDate parses ymd once and caches it, and the age and month helpers pair that
 * date with a Baby's birth date through DateUtils.
 */
package com.fennerel.diary.model.api.entity.sub;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fennerel.diary.utils.DateUtils;

import java.util.Date;

public class Curve implements Parcelable {
    public String id; // 成長曲線編號
    public String diary_id; // 日記編號
    public String code; // 分享序號
    public String uid; // user ID
    public String ymd; // yyyy/mm/dd
    public String height;
    public String weight;
    public String head; // 頭圍
    public String privacy; // 隱私等級

    /**
     * Cache of the parsed ymd, not parcelled, so a rebuilt copy parses again and later edits to
     * ymd are not seen.
     */
    private Date date;

    public Curve() {

    }

    public Date getDate() {
        if (this.date != null) {
            return this.date;
        }

        // Empty or null ymd gives null, so callers such as getAgeString pass null on to DateUtils.
        if (TextUtils.isEmpty(this.ymd)) {
            return null;
        }
        int year = Integer.parseInt(this.ymd.split("/")[0]);
        int month = Integer.parseInt(this.ymd.split("/")[1]);
        int date = Integer.parseInt(this.ymd.split("/")[2]);
        // A month part of 8 becomes 7, since Date counts months from zero. The time is fixed at
        // 01:01:01 local time.
        this.date = new Date(year-1900, month-1, date, 1, 1, 1);
        return this.date;
    }

    public String getAgeString(Baby baby) {
        Date day = this.getDate();
        // Baby.getDate returns the current time when the baby has no birthday, so the age is then
        // measured against the present.
        Date birth = baby.getDate();
        return DateUtils.getAgeString(day, birth);
    }

    public int getTotalMonth(Baby baby) {
        Date day = this.getDate();
        Date birth = baby.getDate();
        return DateUtils.getTotalMonth(day, birth);
    }

    /**
     * Float.parseFloat throws NumberFormatException on non-numeric text and NullPointerException
     * on null, and none of these getters catch either.
     */
    public float getFloatHeight() {
        return Float.parseFloat(this.height);
    }

    public float getFloatWeight() {
        return Float.parseFloat(this.weight);
    }

    public float getFloatHead() {
        return Float.parseFloat(this.head);
    }

    // Parcelable 實作
    protected Curve(Parcel in) {
        id = in.readString();
        diary_id = in.readString();
        code = in.readString();
        uid = in.readString();
        ymd = in.readString();
        height = in.readString();
        weight = in.readString();
        head = in.readString();
        privacy = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(diary_id);
        dest.writeString(code);
        dest.writeString(uid);
        dest.writeString(ymd);
        dest.writeString(height);
        dest.writeString(weight);
        dest.writeString(head);
        dest.writeString(privacy);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Curve> CREATOR = new Creator<Curve>() {
        @Override
        public Curve createFromParcel(Parcel in) {
            return new Curve(in);
        }

        @Override
        public Curve[] newArray(int size) {
            return new Curve[size];
        }
    };
}

/*
 * Holds one diary entry from the API with its author, text, permissions and typed lists of related
 * babies, photos and comments. getDate combines ymd and time into a Date and caches it. The whole
 * entry, nested lists included, moves through a Parcel, and the read order must mirror the write
 * order.
 */
package com.fennerel.diary.model.api.entity.sub;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

public class Diary implements Parcelable {
    public String id; // 編號
    public String uid; // Uer ID
    public String author; // 日記作者的名稱
    public String author_avatar; // 日記作者的頭像
    public String ymd; // 日記日期
    public String time; // 日記時間
    public String diarytype; // 日記類型
    public String note; // 日記內容
    public String code; // 分享ID
    public String privacy; // 日記隱私權
    public String commentcount; // 留言數目
    public String photocount; // 日記內照片數量
    public String url; // 日記內容分享網址
    public String diary_url; // 日記內頁分享網址
    public String p_edit; // Y:有編輯權限
    public String p_delete; // Y:有刪除權限
    public ArrayList<Baby> babylist; // 相關寶寶
    public ArrayList<Photo> photolist;
    public ArrayList<Comment> commentlist;

    /**
     * Cache of the parsed ymd and time. It is not parcelled, and it is not refreshed if either
     * string changes after the first parse.
     */
    private Date date;

    public Diary() {

    }

    /**
     * 回傳日記時間 日期格式
     * @return
     */
    public Date getDate() {
        if (date != null) {
            return date;
        }

        // Empty ymd yields null rather than a date, unlike the zero-date case below, which yields
        // the current time. Neither result is cached.
        if (TextUtils.isEmpty(ymd)) {
            return null;
        }

        // 0000/00/00 無法解析，回傳目前時間
        if ("0000/00/00".equalsIgnoreCase(ymd)) {
            return new Date();
        }

        int year = Integer.parseInt(ymd.split("/")[0]);
        int month = Integer.parseInt(ymd.split("/")[1]);
        int day = Integer.parseInt(ymd.split("/")[2]);

        // Without a time, the date falls at local midnight. With one, time must have three
        // colon-separated parts such as 09:05:30, or parsing throws.
        if (TextUtils.isEmpty(time)) {
            date = new Date(year - 1900, month -1, day);
        } else {
            int hour = Integer.parseInt(time.split(":")[0]);
            int minute = Integer.parseInt(time.split(":")[1]);
            int second = Integer.parseInt(time.split(":")[2]);
            date = new Date(year-1900, month-1, day, hour, minute, second);
        }
        return date;
    }

    /**
     * Fields, then the three typed lists, are read in the order writeToParcel writes them. A list
     * written as null comes back null.
     */
    protected Diary(Parcel in) {
        id = in.readString();
        uid = in.readString();
        author = in.readString();
        author_avatar = in.readString();
        ymd = in.readString();
        time = in.readString();
        diarytype = in.readString();
        note = in.readString();
        code = in.readString();
        privacy = in.readString();
        commentcount = in.readString();
        photocount = in.readString();
        url = in.readString();
        diary_url = in.readString();
        p_edit = in.readString();
        p_delete = in.readString();
        // Each list uses its element type's CREATOR. Swapping two of these lines would decode
        // babies as photos.
        babylist = in.createTypedArrayList(Baby.CREATOR);
        photolist = in.createTypedArrayList(Photo.CREATOR);
        commentlist = in.createTypedArrayList(Comment.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(author);
        dest.writeString(author_avatar);
        dest.writeString(ymd);
        dest.writeString(time);
        dest.writeString(diarytype);
        dest.writeString(note);
        dest.writeString(code);
        dest.writeString(privacy);
        dest.writeString(commentcount);
        dest.writeString(photocount);
        dest.writeString(url);
        dest.writeString(diary_url);
        dest.writeString(p_edit);
        dest.writeString(p_delete);
        dest.writeTypedList(babylist);
        dest.writeTypedList(photolist);
        dest.writeTypedList(commentlist);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android reads this field to rebuild a Diary from a Parcel.
     */
    public static final Parcelable.Creator<Diary> CREATOR = new Parcelable.Creator<Diary>() {
        @Override
        public Diary createFromParcel(Parcel in) {
            return new Diary(in);
        }

        @Override
        public Diary[] newArray(int size) {
            return new Diary[size];
        }
    };

}

/*
 * Holds the detailed view of one diary entry, with the same string fields as Diary but a different
 * list order and babyinfolist for the related babies. getDate merges ymd and time into a cached
 * Date. Parcelling writes the strings first, then photos, comments and babies, and the constructor
 * must read them back in that sequence.
 */
package com.fennerel.diary.model.api.entity.sub;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

public class DiaryView implements Parcelable {
    public String id; // 日記ID
    public String uid; // Uer ID
    public String author; // 作者名稱
    public String author_avatar; // 作者頭像
    public String ymd;
    public String time;
    public String diarytype;
    public String note;
    public String code;
    public String privacy; // 日記隱私權
    public String commentcount;
    public String photocount;
    public String url; // 日記內文分享網址
    public String diary_url; // 日記內頁分享網址
    public String p_edit; // Y時表示有編輯權限
    public String p_delete; // Y時表示有刪除權限
    public ArrayList<Photo> photolist;
    public ArrayList<Comment> commentlist;
    public ArrayList<Baby> babyinfolist;

    /**
     * Cache of the parsed date, filled on first successful getDate, not parcelled, and never
     * cleared when ymd or time change.
     */
    private Date date;

    public DiaryView() {

    }


    protected DiaryView(Parcel in) {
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
        // List order here is photos, comments, babies, unlike Diary. A parcel written by one class
        // cannot be read by the other.
        photolist = in.createTypedArrayList(Photo.CREATOR);
        commentlist = in.createTypedArrayList(Comment.CREATOR);
        babyinfolist = in.createTypedArrayList(Baby.CREATOR);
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
        dest.writeTypedList(photolist);
        dest.writeTypedList(commentlist);
        dest.writeTypedList(babyinfolist);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiaryView> CREATOR = new Creator<DiaryView>() {
        @Override
        public DiaryView createFromParcel(Parcel in) {
            return new DiaryView(in);
        }

        @Override
        public DiaryView[] newArray(int size) {
            return new DiaryView[size];
        }
    };

    /**
     * 回傳日記時間 日期格式
     * @return
     */
    public Date getDate() {
        if (date != null) {
            return date;
        }

        // Null or empty ymd returns null and is not cached, so a later value set on ymd is parsed
        // on the next call.
        if (TextUtils.isEmpty(this.ymd)) {
            return null;
        }

        // 0000/00/00 無法解析，回傳目前時間
        if ("0000/00/00".equalsIgnoreCase(this.ymd)) {
            return new Date();
        }
        // ymd must split into three numeric parts on /. A month part of 12 becomes 11 for the
        // zero-based Date constructor.
        int year = Integer.parseInt(this.ymd.split("/")[0]);
        int month = Integer.parseInt(this.ymd.split("/")[1]);
        int day = Integer.parseInt(this.ymd.split("/")[2]);

        // An empty time gives local midnight. Otherwise time needs hour, minute and second
        // separated by colons, and a missing part throws out of getDate.
        if (TextUtils.isEmpty(this.time)) {
            date = new Date(year - 1900, month -1, day);
        } else {
            int hour = Integer.parseInt(this.time.split(":")[0]);
            int minute = Integer.parseInt(this.time.split(":")[1]);
            int second = Integer.parseInt(this.time.split(":")[2]);
            date = new Date(year-1900, month-1, day, hour, minute, second);
        }
        return date;
    }

}

/*
 * Carries one comment on a shared item together with the author's reply, all as plain strings, and
 * moves it between components as a Parcelable. The Parcel constructor and writeToParcel must list
 * the thirteen fields in the same order, or every later field is read into the wrong slot.
 */
package com.fennerel.diary.model.api.entity.sub;

import android.os.Parcel;
import android.os.Parcelable;

public class Comment implements Parcelable {
    public String cid;
    public String uid; // 留言者id
    public String avatar;
    public String name; // 留言者名
    public String note;
    public String ccode; // 留言分享者serial code
    public String datetime; // 留言時間  "2017/08/05"
    public String datetime2; // 留言時間刻度 "17:50"
    public String reply_avatar; // 作者的回覆的頭像
    public String reply_name; // 作者的回覆的名字
    public String reply; // 作者的回覆
    public String replydate; // 作者的回覆時間日期
    public String replydate2; // 作者的回覆的時間刻度

    public Comment() {

    }

    /**
     * Reads strings in the same order writeToParcel writes them. Null fields round-trip as null.
     */
    protected Comment(Parcel in) {
        cid = in.readString();
        uid = in.readString();
        avatar = in.readString();
        name = in.readString();
        note = in.readString();
        ccode = in.readString();
        datetime = in.readString();
        datetime2 = in.readString();
        reply_avatar = in.readString();
        reply_name = in.readString();
        reply = in.readString();
        replydate = in.readString();
        replydate2 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(uid);
        dest.writeString(avatar);
        dest.writeString(name);
        dest.writeString(note);
        dest.writeString(ccode);
        dest.writeString(datetime);
        dest.writeString(datetime2);
        dest.writeString(reply_avatar);
        dest.writeString(reply_name);
        dest.writeString(reply);
        dest.writeString(replydate);
        dest.writeString(replydate2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild Comment objects, including the commentlist entries inside Diary
     * and DiaryView.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };


}

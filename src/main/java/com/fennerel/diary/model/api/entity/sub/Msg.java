/*
 * Holds one notification message, with read flag, type, thumbnail, text, link and creation time as
 * strings, and moves it between components as a Parcelable. The Parcel constructor and
 * writeToParcel must list the eleven fields in the same order.
 */
package com.fennerel.diary.model.api.entity.sub;

import android.os.Parcel;
import android.os.Parcelable;

public class Msg implements Parcelable {
    public String msgid;
    public String linkid; // 連結
    public String linkid_code;
    public String readed; // Y: 已讀
    public String msgtype;
    public String thumb; // 微縮圖
    public String prompt; // 提示詞
    public String title; // 通知訊息標題
    public String mcode;
    public String url; // 連結URL
    public String initdate; // 產生時間

    public Msg() {

    }

    /**
     * Reads the strings in the same order writeToParcel writes them, and null values round-trip as
     * null.
     */
    protected Msg(Parcel in) {
        msgid = in.readString();
        linkid = in.readString();
        linkid_code = in.readString();
        readed = in.readString();
        msgtype = in.readString();
        thumb = in.readString();
        prompt = in.readString();
        title = in.readString();
        mcode = in.readString();
        url = in.readString();
        initdate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgid);
        dest.writeString(linkid);
        dest.writeString(linkid_code);
        dest.writeString(readed);
        dest.writeString(msgtype);
        dest.writeString(thumb);
        dest.writeString(prompt);
        dest.writeString(title);
        dest.writeString(mcode);
        dest.writeString(url);
        dest.writeString(initdate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android reads this field to rebuild Msg objects and arrays from a Parcel.
     */
    public static final Creator<Msg> CREATOR = new Creator<Msg>() {
        @Override
        public Msg createFromParcel(Parcel in) {
            return new Msg(in);
        }

        @Override
        public Msg[] newArray(int size) {
            return new Msg[size];
        }
    };
}

/*
 * Holds one family member linked to the account, with id, nickname, avatars and a relation code,
 * and moves it between components as a Parcelable. getRelName turns the relation code into a
 * display label. The Parcel constructor reads the eight fields in the order writeToParcel writes
 * them.
 */
package com.fennerel.diary.model.api.entity.sub;

import android.os.Parcel;
import android.os.Parcelable;

public class Family implements Parcelable {
    public String uid;
    public String fcode;
    public String nickname;
    public String account;
    public String avatar;
    public String rel;
    public String avatar_l;
    public String avatar_b;

    public Family() {

    }

    /**
     * Codes 1 to 18 map to fixed names. Unlike Baby.getRelName, there is no case for 0, so 0, null
     * and any unknown code all return 其他家人. Comparison is exact text, so 01 does not match 1.
     */
    public String getRelName() {
        if ("1".equalsIgnoreCase(rel)) { // 爸爸
            return "爸爸";
        } else if ("2".equalsIgnoreCase(rel)) { // 媽媽
            return "媽媽";
        } else if ("3".equalsIgnoreCase(rel)) { // 爺爺
            return "爺爺";
        } else if ("4".equalsIgnoreCase(rel)) { // 奶奶
            return "奶奶";
        } else if ("5".equalsIgnoreCase(rel)) { // 外公
            return "外公";
        } else if ("6".equalsIgnoreCase(rel)) { // 外婆
            return "外婆";
        } else if ("7".equalsIgnoreCase(rel)) { // 叔叔
            return "叔叔";
        } else if ("8".equalsIgnoreCase(rel)) { // 嬸嬸
            return "嬸嬸";
        } else if ("9".equalsIgnoreCase(rel)) { // 姑姑
            return "姑姑";
        } else if ("10".equalsIgnoreCase(rel)) { // 姑丈
            return "姑丈";
        } else if ("11".equalsIgnoreCase(rel)) { // 伯父
            return "伯父";
        } else if ("12".equalsIgnoreCase(rel)) { // 伯母
            return "伯母";
        } else if ("13".equalsIgnoreCase(rel)) { // 姨媽
            return "姨媽";
        } else if ("14".equalsIgnoreCase(rel)) { // 姨丈
            return "姨丈";
        } else if ("15".equalsIgnoreCase(rel)) { // 舅舅
            return "舅舅";
        } else if ("16".equalsIgnoreCase(rel)) { // 舅媽
            return "舅媽";
        } else if ("17".equalsIgnoreCase(rel)) { // 哥哥
            return "哥哥";
        } else if ("18".equalsIgnoreCase(rel)) { // 姊姊
            return "姊姊";
        }

        // 其他家人
        return "其他家人";
    }


    /**
     * Reads the eight strings in the same order writeToParcel writes them. Changing one side alone
     * shifts every following field.
     */
    protected Family(Parcel in) {
        uid = in.readString();
        fcode = in.readString();
        nickname = in.readString();
        account = in.readString();
        avatar = in.readString();
        rel = in.readString();
        avatar_l = in.readString();
        avatar_b = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(fcode);
        dest.writeString(nickname);
        dest.writeString(account);
        dest.writeString(avatar);
        dest.writeString(rel);
        dest.writeString(avatar_l);
        dest.writeString(avatar_b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android reads this public static field to rebuild Family objects from a Parcel.
     */
    public static final Creator<Family> CREATOR = new Creator<Family>() {
        @Override
        public Family createFromParcel(Parcel in) {
            return new Family(in);
        }

        @Override
        public Family[] newArray(int size) {
            return new Family[size];
        }
    };
}

/*
 * Holds one baby's profile from the API, all as strings, and derives display values from it:
 * parsed birth and due dates, an age or pregnancy-week label, gender and relation labels, and
 * whether the logged-in user created the record. getAgeString reads both dates through getDate and
 * getPDate, which parse once and cache, then picks the pregnant or born branch. The object moves
 * between components as a Parcelable, and the Parcel constructor reads fields in the order
 * writeToParcel writes them.
 */
package com.fennerel.diary.model.api.entity.sub;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fennerel.diary.NbApplication;
import com.fennerel.diary.R;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.utils.DateUtils;

import java.util.Date;

public class Baby implements Parcelable {
    public String bcode;
    public String bbid;
    public String rel;
    public String relinfo;
    public String bbname;
    public String birthday;
    public String pbirthday;
    public String mf;
    public String avatar;
    public String avatar_l;
    public String avatar_b;
    public String uid_init;
    public String selected;


    /**
     * Carried through the Parcel as one byte. local_avator is not written, so it comes back null
     * after unparcelling.
     */
    public boolean local_checked = false;
    public String local_avator = null;

    /**
     * Parse caches filled by the first successful getDate or getPDate call and returned
     * afterwards, so later edits to birthday or pbirthday are not seen. They are not parcelled, so
     * a rebuilt copy parses again.
     */
    private Date date; // 出生日
    private Date pDate; // 預計出生日

    public Baby() {

    }


    /**
     * 回傳寶寶生日 日期格式
     * @return
     */
    public Date getDate() {
        if (date != null) {
            return date;
        }

        // An empty or null birthday yields the current moment, uncached, so each call returns a
        // fresh time.
        if (TextUtils.isEmpty(birthday)) {
            return new Date();
        }
        // Expects year/month/day. A year part of 2016 becomes 116 and a month part of 3 becomes 2
        // for the Date constructor, at 01:01:01 local time. Fewer than three parts or non-digit
        // text throws out of this method.
        int year = Integer.parseInt(birthday.split("/")[0]);
        int month = Integer.parseInt(birthday.split("/")[1]);
        int date = Integer.parseInt(birthday.split("/")[2]);
        this.date = new Date(year-1900, month-1, date, 1, 1, 1);
        return this.date;
    }

    /**
     * 回傳預產日 日期格式
     * @return
     */
    public Date getPDate() {
        if (pDate != null) {
            return pDate;
        }

        if (TextUtils.isEmpty(pbirthday)) {
            return new Date();
        }

        // Accepts either - or / as separator, chosen by whether any - appears at all.
        boolean hasDateSplit = pbirthday.contains("-");
        int year = Integer.parseInt(this.pbirthday.split(hasDateSplit ? "-" : "/")[0]);
        int month = Integer.parseInt(this.pbirthday.split(hasDateSplit ? "-" : "/")[1]);
        int date = Integer.parseInt(this.pbirthday.split(hasDateSplit ? "-" : "/")[2]);
        pDate = new Date(year-1900, month-1, date, 1, 1, 1);
        return pDate;
    }


    // 到目前為止的年齡
    public String getAgeString() {
        return getAgeString(new Date());
    }

    public String getAgeString(Date targetDate) {
        // 生日為0000/00/00時回傳空字串
        if (TextUtils.equals("0000/00/00", birthday)) {
            return "";
        }

        Date birth = this.getDate(); // 小孩出生
        Date pdate = this.getPDate(); // 媽媽預產期

        // Counts as pregnant when the due date is on or before birth and after targetDate, or when
        // birth is not before targetDate and the due date is not before it. An empty birthday
        // gives the current time, which is not before the target getAgeString() takes.
        if ((pdate.getTime() <= birth.getTime() && pdate.getTime() > targetDate.getTime())
                || (birth.getTime() >= targetDate.getTime() && pdate.getTime() >= targetDate.getTime())
                ) {
            // 媽媽懷孕中
            // 預產期(pdate)減去目標日的天數，推算有幾週
            // 週數計算，斷點為7日，也就是4捨5入概念
            int weeks = 0;
            int daycount = 280;

            // Whole days from targetDate to the due date, truncated toward zero, are subtracted
            // from 280. A due date 70 days ahead gives 210.
            int leftday = daycount - (int)((pdate.getTime()-targetDate.getTime()) / 1000 / 60 / 60 / 24);
            // A due date 280 or more days ahead gives zero or less, and both that and the equal
            // case return 出生.
            if (leftday < 0) {
                return "出生";
            } else if (leftday == 0) {
                return "出生";
            } else {
                // Rounds to the nearest week: 210 gives 30, 10 gives 1, and 11 gives 2. Values 1
                // to 3 give 0, which returns the bare 懷孕 label.
                weeks = Math.round(leftday / 7f);
                if (weeks <= 0) {
                    return "懷孕";
                } else {
                    return "懷孕" + weeks + "週";
                }
            }


        } else {
            // 寶寶已出生
            String age = DateUtils.getAgeString(targetDate, birth);
            // DateUtils labels containing 歲 or 月 pass through unchanged. Any other label gets 出生
            // prepended.
            if (age.contains("歲") || age.contains("月")) {
                return age;
            }
            return "出生" + age;
        }
    }

    public String getMFName() {
        // Null or any code besides 0 and 1 falls to 不確定, since equalsIgnoreCase with a null
        // argument returns false.
        if ("0".equalsIgnoreCase(mf)) { // 女
            return "女生";
        } else if ("1".equalsIgnoreCase(mf)) { // 男
            return "男生";
        } else {
            return "不確定";
        }
    }

    public int getMFImageResourceId() {
        if ("0".equalsIgnoreCase(mf)) { // 女
            return R.drawable.baby_girl;
        } else if ("1".equalsIgnoreCase(mf)) { // 男
            return R.drawable.baby_boy;
        } else {
            return R.drawable.placeholder_circle;
        }
    }

    public String getRelName() {

        // Code 0 gives an empty label. Any value outside 0 to 18, null included, reaches the 其他家人
        // fallback.
        if ("0".equalsIgnoreCase(rel)) { // 自定義
            return "";
        } else if ("1".equalsIgnoreCase(rel)) { // 爸爸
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
     * 判斷自己是否就是此小孩的媽媽或爸爸
     * @return
     */
    public boolean amIParent() {
        // Only codes 1 and 2 count. Every other value, null included, gives false.
        if ("1".equalsIgnoreCase(rel)) { // 1爸爸
            return true;
        } else if ("2".equalsIgnoreCase(rel)) { // 2媽媽
            return true;
        }
        return false;
    }

    /**
     * 判斷我是否是小孩資訊的建立者
     * @return
     */
    public boolean amICreator() {
        // TextUtils.equals treats two nulls as equal. Any exception, including a
        // NullPointerException if the login object is null, is printed and turns into false.
        try {
            return TextUtils.equals(this.uid_init, NbModel.getLoginAuthObj(NbApplication.getGlobalContext()).user.uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Must read in exactly the order writeToParcel writes. A field added or moved on one side only
     * shifts every later value.
     */
    protected Baby(Parcel in) {
        bcode = in.readString();
        bbid = in.readString();
        rel = in.readString();
        relinfo = in.readString();
        bbname = in.readString();
        birthday = in.readString();
        pbirthday = in.readString();
        mf = in.readString();
        avatar = in.readString();
        avatar_l = in.readString();
        avatar_b = in.readString();
        uid_init = in.readString();
        selected = in.readString();
        local_checked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bcode);
        dest.writeString(bbid);
        dest.writeString(rel);
        dest.writeString(relinfo);
        dest.writeString(bbname);
        dest.writeString(birthday);
        dest.writeString(pbirthday);
        dest.writeString(mf);
        dest.writeString(avatar);
        dest.writeString(avatar_l);
        dest.writeString(avatar_b);
        dest.writeString(uid_init);
        dest.writeString(selected);
        dest.writeByte((byte) (local_checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android reads this public static field to rebuild Baby objects, including those inside the
     * typed lists of Diary and DiaryView.
     */
    public static final Creator<Baby> CREATOR = new Creator<Baby>() {
        @Override
        public Baby createFromParcel(Parcel in) {
            return new Baby(in);
        }

        @Override
        public Baby[] newArray(int size) {
            return new Baby[size];
        }
    };
}

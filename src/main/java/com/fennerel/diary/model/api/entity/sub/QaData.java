/*
 * Holds one record as five public string fields, with no behaviour of its own.
 */
package com.fennerel.diary.model.api.entity.sub;

public class QaData {
    public String id;
    public String rdate;
    public String pic;
    public String replyflag;
    public String note;
}

/*
 * Plain holder of five public string fields describing one listed entry; it has no methods.
 */
package com.fennerel.diary.model.api.entity.sub;

public class QaList {
    public String sid;
    public String subject;
    public String initdate;
    public String readed;
    public String replyed;
}

/*
 * Holds errno, errmsg, a subject string and a qalist of QaData entries.
 */
package com.fennerel.diary.model.api.entity;

import com.fennerel.diary.model.api.entity.sub.QaData;

import java.util.ArrayList;

public class QaDataObj {
	
	public String errno;
	
	public String errmsg;
	
	public String subject;//	問題
	
	public ArrayList<QaData> qalist;

}

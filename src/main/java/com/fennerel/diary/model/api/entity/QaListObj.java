/*
 * Holds errno, errmsg and a qalist of QaList entries, unlike QaDataObj's QaData list.
 */
package com.fennerel.diary.model.api.entity;

import com.fennerel.diary.model.api.entity.sub.QaList;

import java.util.ArrayList;

public class QaListObj {
	
	public String errno;
	
	public String errmsg;
	
	public ArrayList<QaList> qalist;
	

}

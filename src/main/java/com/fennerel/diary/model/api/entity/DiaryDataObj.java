/*
 * Holds errno, errmsg and a diary list of DiaryView entries, not Diary.
 */
package com.fennerel.diary.model.api.entity;

import com.fennerel.diary.model.api.entity.sub.DiaryView;

import java.util.ArrayList;

public class DiaryDataObj {
	
	public String errno;
	
	public String errmsg;
	
	public ArrayList<DiaryView> diary;

}

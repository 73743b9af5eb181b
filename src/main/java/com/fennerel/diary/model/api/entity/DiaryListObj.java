/*
 * Public fields for a diary listing: errno, errmsg, page, string fields such as tabout, and lists
 * of posters, babies, reload strings and diaries. It carries every WallListObj field plus reload
 * but does not extend that class.
 */
package com.fennerel.diary.model.api.entity;

import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.model.api.entity.sub.Poster;

import java.util.ArrayList;

public class DiaryListObj {
	
	public String errno;
	
	public String errmsg;
	
	public String page;
	
	public String tabout;
	public String cmsg;
	public String tmsg;
	public String thome;
	public String a_mbuild;
	public String twall;
	public String i_mbuild;
	public String cflag;
	
	public ArrayList<Poster> posterlist;	//json array
	
	public ArrayList<Baby> babylist;	//json array
	
	public ArrayList<String> reload;	//json array
	
	public ArrayList<Diary> diarylist;	//json array

}

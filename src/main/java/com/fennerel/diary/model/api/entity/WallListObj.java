/*
 * Public fields for a wall listing: errno, errmsg, page, string fields such as tabout and cflag,
 * and lists of Poster, Baby and Diary entries. UserWallListObj and SubscribeWallListObj extend it,
 * each adding one field.
 */
package com.fennerel.diary.model.api.entity;

import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.model.api.entity.sub.Poster;

import java.util.ArrayList;

public class WallListObj {
	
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
	
	public ArrayList<Poster> posterlist;
	
	public ArrayList<Baby> babylist;
	
	public ArrayList<Diary> diarylist;

}

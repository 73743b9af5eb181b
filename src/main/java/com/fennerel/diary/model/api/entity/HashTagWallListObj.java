/*
 * Same status and string fields as WallListObj, with posterlist, babylist and diarylist, plus
 * mytaglist of Tag entries. It is a separate class, not a subclass, so code typed to take a
 * WallListObj cannot accept it.
 */
package com.fennerel.diary.model.api.entity;

import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.model.api.entity.sub.Poster;
import com.fennerel.diary.model.api.entity.sub.Tag;

import java.util.ArrayList;

public class HashTagWallListObj {
	
	public String errno;
	
	public String errmsg;
	
	public String page;
	
	public ArrayList<Baby> babylist;
	
	public ArrayList<Poster> posterlist;//	所有列出的Diary的發文者
	
	public ArrayList<Diary> diarylist;
	
	public ArrayList<Tag> mytaglist;//	可用的標籤
	
	public String tabout;
	
	public String cmsg;
	public String tmsg;
	public String thome;
	public String a_mbuild;
	public String twall;
	public String i_mbuild;
	public String cflag;

}

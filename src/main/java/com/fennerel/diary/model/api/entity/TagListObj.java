/*
 * Holds errno, errmsg and two separate Tag lists, taglist and firsttime_taglist, each a public
 * ArrayList field.
 */
package com.fennerel.diary.model.api.entity;

import com.fennerel.diary.model.api.entity.sub.Tag;

import java.util.ArrayList;

public class TagListObj {
	
	public String errno;
	
	public String errmsg;
	
	public ArrayList<Tag> taglist;
	
	/**用戶首次使用Tag功能時回傳的推薦資料*/
	public ArrayList<Tag> firsttime_taglist;

}

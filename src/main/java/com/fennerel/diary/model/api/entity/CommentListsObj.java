/*
 * Holds the errno and errmsg status fields with a list of Comment entries in commentlist.
 */
package com.fennerel.diary.model.api.entity;

import com.fennerel.diary.model.api.entity.sub.Comment;

import java.util.ArrayList;

public class CommentListsObj {
	
	public String errno;
	
	public String errmsg;
	
	public ArrayList<Comment> commentlist;

}

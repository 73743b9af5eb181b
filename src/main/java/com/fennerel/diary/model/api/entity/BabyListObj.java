/*
 * Public fields for errno, errmsg and a list of Baby entries.
 */
package com.fennerel.diary.model.api.entity;

import com.fennerel.diary.model.api.entity.sub.Baby;

import java.util.ArrayList;

public class BabyListObj {
	
	public String errno;
	public String errmsg;
	public ArrayList<Baby> babylist;

}

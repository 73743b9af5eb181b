/*
 * Holds errno, errmsg and a list of Msg entries in msglist.
 */
package com.fennerel.diary.model.api.entity;

import com.fennerel.diary.model.api.entity.sub.Msg;

import java.util.ArrayList;

public class MsgListObj {
	
	public String errno;
	
	public String errmsg;
	
	public ArrayList<Msg> msglist;

}

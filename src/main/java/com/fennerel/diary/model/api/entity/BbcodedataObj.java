/*
 * Inviter's uid, nickname and avatar, with the Baby list, beside the errno and errmsg status
 * fields.
 */
package com.fennerel.diary.model.api.entity;

import com.fennerel.diary.model.api.entity.sub.Baby;

import java.util.ArrayList;

public class BbcodedataObj {
	
	public String errno;
	
	public String errmsg;
	
	public String f_uid;//	發出邀請者ID
	
	public String f_nickname;//	邀請者暱稱
	
	public String f_avatar;//	邀請者頭像
	
	public ArrayList<Baby> babylist;//	被加罐的baby
	

}

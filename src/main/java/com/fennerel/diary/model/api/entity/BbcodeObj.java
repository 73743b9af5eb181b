/*
 * Status fields plus bbcode and bbcoded, both kept as strings.
 */
package com.fennerel.diary.model.api.entity;

public class BbcodeObj {
	
	public String errno;
	
	public String errmsg;
	
	public String bbcode;		//邀請碼
	
	public String bbcoded;		//帶入此邀請碼會得到的屋主UID

}

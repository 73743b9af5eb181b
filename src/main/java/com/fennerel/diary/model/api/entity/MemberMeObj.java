/*
 * Member profile fields: status, account, nickname, avatars, a Baby list and settings, all strings
 * except babylist. NbModel keeps the raw JSON under MemberMeObjJSON and parses a new instance on
 * each getMemberMeObj call, with no in-memory cache, returning null if none is stored.
 */
package com.fennerel.diary.model.api.entity;

import com.fennerel.diary.model.api.entity.sub.Baby;

import java.util.ArrayList;

public class MemberMeObj {
	
	public String errno;
	
	public String errmsg;
	
	public String account;
	
	public String nickname;	//	暱稱
	
	public String avatar_l;	//	會員大頭貼網址
	
	public String avatar_b;	//	會員小頭貼網址
	
	public String header_url;	//	圖片上傳時的網址
	
	public String tabout;
	public String tmsg;
	public String thome;
	public String twall;
	
	public ArrayList<Baby> babylist;
	
	public String fb_uid;	//	如果有綁定Facebook則多這個uid
	
	public String vip;	//	VIP等級
	
	public String blog_privates;
	
	public String app_privacy;	//	App隱私權設定值
	
	public String updatetoken;	//	是否須要重新Claim Facebook Token
	
	public String vip_info;	//	VIP會員狀態
	
	public String enableblog;	//	是否開啟BLOG管理功能
	
	public String app_mb_used;	//	APP版型
	
	public String app_gb;
	
	public String email;
	

}

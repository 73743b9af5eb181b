/*
 * Login result with errno, errmsg and a nested User; NbModel writes it back to JSON under these
 * same key names.
 */
package com.fennerel.diary.model.api.entity;

public class LoginAuthObj {
		
	public static class User {
		public String is_newaccount;
		public String token;
		public String account;
		public String uid;
		public String fb_uid;
		public String nickname;
		public String avatar_l;	//用戶大頭貼網址
		public String avatar_b;	//用戶小頭貼網址
	}
	
	public String errno;
	public String errmsg;
	public User user;
	
}

/*
 * Extends WallListObj with issubscribed, held here as a string.
 */
package com.fennerel.diary.model.api.entity;

public class UserWallListObj extends WallListObj {
	
	public String issubscribed;	//訂閱者狀態flag

}

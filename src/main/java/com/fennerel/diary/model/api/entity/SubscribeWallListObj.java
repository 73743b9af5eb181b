/*
 * Extends WallListObj with one more field, subs_num, kept as a string.
 */
package com.fennerel.diary.model.api.entity;

public class SubscribeWallListObj extends WallListObj {

	public String subs_num;//	訂閱人數
	
}

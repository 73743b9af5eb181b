/*
 * Adds issubscribed to ResponseObj as an int, unlike UserWallListObj's string field.
 */
package com.fennerel.diary.model.api.entity;

public class ResponseSubscribeObj extends ResponseObj {
	
	public int issubscribed;//	加罐狀態
	
}

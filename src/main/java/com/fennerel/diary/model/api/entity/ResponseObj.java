/*
 * Base status shape of errno and errmsg; ResponseSubscribeObj extends it.
 */
package com.fennerel.diary.model.api.entity;

public class ResponseObj {
	
	public String errno;
	
	public String errmsg;
	
}

/*
 * Carries just errno and errmsg, the same shape as ResponseObj.
 */
package com.fennerel.diary.model.api.entity;

public class BbcodeCheckObj {
	
	public String errno;
	public String errmsg;

}

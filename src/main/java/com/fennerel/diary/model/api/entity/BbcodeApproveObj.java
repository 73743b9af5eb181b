/*
 * Public errno and errmsg fields only, with no list or payload.
 */
package com.fennerel.diary.model.api.entity;

public class BbcodeApproveObj {
	
	public String errno;
	
	public String errmsg;

}

/*
 * Holds errno and errmsg plus the tabout, tmsg, thome and twall strings.
 */
package com.fennerel.diary.model.api.entity;

public class InfoStatusObject {
	
	public String errno;
	public String errmsg;
	public String tabout;
	public String tmsg;
	public String thome;
	public String twall;

}

/*
 * Holds errno, errmsg and a list of Tooth entries in tooth.
 */
package com.fennerel.diary.model.api.entity;

import com.fennerel.diary.model.api.entity.sub.Tooth;

import java.util.ArrayList;

public class ToothListObject {

	public String errno;
	public String errmsg;
	public ArrayList<Tooth> tooth;
	
}

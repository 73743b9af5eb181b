package com.fennerel.diary.model.api.entity;

import com.fennerel.diary.model.api.entity.sub.Family;

import java.util.ArrayList;

/**
 * Response carrying the family list as Family entries.
 */
public class FamilyListObj {
	
	public String errno;
	
	public String errmsg;
	
	public ArrayList<Family> familylist;

}

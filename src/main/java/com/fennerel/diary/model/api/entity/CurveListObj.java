/*
 * Holds errno, errmsg and a list of Curve entries in curve.
 */
package com.fennerel.diary.model.api.entity;

import com.fennerel.diary.model.api.entity.sub.Curve;

import java.util.ArrayList;

public class CurveListObj {

	public String errno;
	public String errmsg;
	public ArrayList<Curve> curve;
	
}

/*
 * Plots a list of (month, value) points as dots joined by a line inside a chart area, using one of
 * three scales chosen by type. All lengths are given for a reference width of 770, and scale turns
 * them into pixels in proportion to the view's width. setDataList copies the points and computes
 * the area and step sizes. onDraw then maps each point to a position and skips any that fall
 * outside.
 */
package com.fennerel.diary.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;
import android.view.View;

import java.util.ArrayList;

public class CurveView extends View {

	public static final int TYPE_HEIGHT = 1;
	public static final int TYPE_WEIGHT = 2;
	public static final int TYPE_HEAD = 3;

	private int type = TYPE_HEIGHT;
	private int gender = 0;

	private float areaWidth = 660;
	private float areaHeight = 423;
	private float areaLeft = 44;
	private float areaTop = 33;
	private float dW = 11;
	private float dH = 5.328f;

	private Paint paint = new Paint();
	public CurveView(Context context) {
		super(context);
		paint = new Paint();
	}

	private ArrayList<Pair<Integer, Float> > dataList = new ArrayList<Pair<Integer, Float>>();

	private Path path = new Path();
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.reset();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(scale(1));
		path.reset();
		for (int i = 0; i < dataList.size(); i++) {

			float x;
			float y;

			int month = dataList.get(i).first;
			float value = dataList.get(i).second;

			//画坐标
			if (type == TYPE_HEIGHT) {
				// x steps dW per month from areaLeft, and y rises from the area's bottom by dH for
				// each unit above the type's base value.
				x = month*dW+areaLeft;
				y = areaTop + areaHeight - (value-43)*dH;
			} else if (type == TYPE_WEIGHT) {
				x = month*dW+areaLeft;
				y = areaTop + areaHeight - (value-1)*dH;
			} else {
				x = month*dW+areaLeft;
				y = areaTop + areaHeight - (value-(gender == 0 ? 31 : 32))*dH;
			}

			// Points left of or above the area, or past the view, are neither drawn nor joined, so
			// the line runs from the last kept point to the next visible one.
			if (x >= areaLeft && x < getWidth() && y >= areaTop && y < getHeight()) {
				if (path.isEmpty()) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
				canvas.drawCircle(x, y, scale(4), paint);
			}
		} 
		canvas.drawPath(path, paint);
	}

	/**
	 * genderType goes through Integer.parseInt, so a non-numeric string throws; 0 picks one set of
	 * head constants and any other number the other. Sizes use getWidth at the time of the call,
	 * so they come out as 0 before the view has been laid out.
	 */
	public void setDataList(ArrayList<Pair<Integer, Float> > l, String genderType, int type) {
		this.type = type;
		gender = Integer.parseInt(genderType);

		dataList.clear();
		dataList.addAll(l);

		areaWidth = scale(660);
		areaHeight = scale(423);
		areaLeft = scale(44);
		areaTop = scale(33);

		if (type == TYPE_HEIGHT) {
			dW = scale(11);
			dH = scale(5.32857f);
		} else if (type == TYPE_WEIGHT) {
			dW = scale(10.933f);
			dH = scale(17.500f);
		} else if (type == TYPE_HEAD) {
			dW = gender == 0 ? scale(10.992f) : scale(10.934f);
			dH = scale(19.528f);
		}

		postInvalidate();
	}

	/**
	 * Example: with width 770, scale(1) is 1; with width 1540, it is 2.
	 */
	private float scale(float length) {
		return length * 2 / 1540 * getWidth();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Redraws shortly after a size change, using the sizes computed in setDataList.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				postInvalidate();
			}
		}, 100);
	}
}

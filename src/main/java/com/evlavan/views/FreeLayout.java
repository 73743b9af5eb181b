/*
 * Positions child views in a RelativeLayout, with sizes taken from a design of fixed width (750
 * units unless setPicSize changes it) and scaled to the screen width by MonitorUtils. The addFree
 * and setFree methods build layout params from scaled sizes and relative rules, and give views ids
 * when rules need them. Margins and padding are scaled the same way. Sizes are computed when a
 * view is set, so setPicSize must come first.
 */
package com.evlavan.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.evlavan.utils.MonitorUtils;

public class FreeLayout extends RelativeLayout {

	public static final int MATCH_PARENT = LayoutParams.MATCH_PARENT;
	public static final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;

	protected Context mContext;
	/**
	 * Design width in units; for example, a size of 375 on a 1080 px screen gives 540 px.
	 */
	private int picSize = 750;

	public FreeLayout(Context context) {
		super(context);
		this.mContext = context;
	}

	public void setPicSize(int picSize) {
		this.picSize = picSize;
	}

	public <T extends View> T addFreeView(T view, int width, int height) {
		return addFreeView(view, width, height, null, null, null, null, null);
	}

	public <T extends View> T addFreeView(T view, int width, int height, int[] rules) {
		return addFreeView(view, width, height, rules, null, null, null, null);
	}

	public <T extends View> T addFreeView(T view, int width, int height, View anchor, int[] anchorRules) {
		return addFreeView(view, width, height, null, anchor, anchorRules, null, null);
	}

	public <T extends View> T addFreeView(T view, int width, int height, int[] rules, View anchor, int[] anchorRules) {
		return addFreeView(view, width, height, rules, anchor, anchorRules, null, null);
	}

	public <T extends View> T addFreeView(T view, int width, int height, View anchor1, int[] anchorRules1, View anchor2, int[] anchorRules2) {
		return addFreeView(view, width, height, null, anchor1, anchorRules1, anchor2, anchorRules2);
	}

	/**
	 * The params are set before addView, so the view joins with its rules already in place.
	 */
	public <T extends View> T addFreeView(T view, int width, int height, int[] rules, View anchor1, int[] anchorRules1, View anchor2, int[] anchorRules2) {
		setFreeView(view, width, height, rules, anchor1, anchorRules1, anchor2, anchorRules2);
		addView(view);
		return view;
	}

	public <T extends View> T addFreeLinearView(LinearLayout parent, T view, int width, int height) {
		// Linear children get scaled sizes and an optional weight, but no rules and no generated
		// id.
		parent.addView(view, new LinearLayout.LayoutParams(size(width), size(height)));
		return view;
	}

	public <T extends View> T addFreeLinearView(LinearLayout parent, T view, int width, int height, float weight) {
		parent.addView(view, new LinearLayout.LayoutParams(size(width), size(height), weight));
		return view;
	}

	public FreeLayout addFreeScrollView(FreeLayout content, int width, int height) {
		ScrollView scrollView = addFreeView(new ScrollView(mContext), width, height);
		// The content keeps the scroll view's width and wraps its height, so it scrolls
		// vertically. The method returns the content, not the scroll view.
		scrollView.addView(content, new FrameLayout.LayoutParams(size(width), WRAP_CONTENT));
		return content;
	}

	public FreeLayout addFreeHorizontalScrollView(FreeLayout content, int width, int height) {
		HorizontalScrollView scrollView = addFreeView(new HorizontalScrollView(mContext), width, height);
		// Here the height is fixed and the width wraps, so the content scrolls sideways.
		scrollView.addView(content, new FrameLayout.LayoutParams(WRAP_CONTENT, size(height)));
		return content;
	}

	public void setFreeView(View view, int width, int height) {
		setFreeView(view, width, height, null, null, null, null, null);
	}

	public void setFreeView(View view, int width, int height, int[] rules) {
		setFreeView(view, width, height, rules, null, null, null, null);
	}

	public void setFreeView(View view, int width, int height, int[] rules, View anchor, int[] anchorRules) {
		setFreeView(view, width, height, rules, anchor, anchorRules, null, null);
	}

	private void setFreeView(View view, int width, int height, int[] rules, View anchor1, int[] anchorRules1, View anchor2, int[] anchorRules2) {
		// Plain rules such as aligning to the parent are added first, then each anchor's rules. A
		// rule set twice keeps the last value.
		LayoutParams params = new LayoutParams(size(width), size(height));
		if (rules != null) {
			for (int rule : rules) {
				params.addRule(rule);
			}
		}
		addRules(params, anchor1, anchorRules1);
		addRules(params, anchor2, anchorRules2);
		// RelativeLayout rules refer to views by id, so the view and each anchor get a generated
		// id if they have none. Existing ids are kept.
		if (view.getId() == NO_ID) {
			view.setId(generateViewId());
		}
		view.setLayoutParams(params);
	}

	private void addRules(LayoutParams params, View anchor, int[] rules) {
		if (anchor == null || rules == null) {
			return;
		}
		if (anchor.getId() == NO_ID) {
			anchor.setId(generateViewId());
		}
		for (int rule : rules) {
			params.addRule(rule, anchor.getId());
		}
	}

	public void setMargin(View view, int left, int top, int right, int bottom) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// This only works once the view has margin-capable layout params, so call it after
		// setFreeView or addFreeView. Otherwise nothing changes.
		if (params instanceof MarginLayoutParams) {
			((MarginLayoutParams) params).setMargins(scale(left), scale(top), scale(right), scale(bottom));
		}
	}

	public void setPadding(View view, int left, int top, int right, int bottom) {
		// Padding uses the same design units; for example 20 on a 1080 px screen with the default
		// width gives 29 px.
		view.setPadding(scale(left), scale(top), scale(right), scale(bottom));
	}

	public void setFreeLayoutFF() {
		// These set this layout's own params as unscaled RelativeLayout params.
		setLayoutParams(new LayoutParams(MATCH_PARENT, MATCH_PARENT));
	}

	public void setFreeLayoutWW() {
		setLayoutParams(new LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
	}

	public void setFreeLayoutFW() {
		setLayoutParams(new LayoutParams(MATCH_PARENT, WRAP_CONTENT));
	}

	/** -1 and -2 stay MATCH_PARENT and WRAP_CONTENT; other sizes are design units. */
	private int size(int value) {
		return value == MATCH_PARENT || value == WRAP_CONTENT ? value : scale(value);
	}

	private int scale(int value) {
		return MonitorUtils.resizeByMonitor(mContext, value, picSize);
	}
}

/*
 * ProgressBar put into indeterminate mode at construction. Having only a Context constructor, it
 * is created in code and cannot be inflated from XML.
 */
package com.fennerel.diary.ui.view;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinning indicator shown while a list is pulled down to reload.
 */
public class CustomProgressBar extends ProgressBar {

	public CustomProgressBar(Context context) {
		super(context);
		setIndeterminate(true);
	}
}

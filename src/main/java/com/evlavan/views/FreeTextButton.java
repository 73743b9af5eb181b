/*
 * A FreeTextView under another name; it adds no behaviour of its own.
 */
package com.evlavan.views;

import android.content.Context;

public class FreeTextButton extends FreeTextView {

	public FreeTextButton(Context context) {
		super(context);
	}
}

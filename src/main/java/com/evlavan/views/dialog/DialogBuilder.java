/*
 * Opens ready-made dialogs and returns them already shown.
 */
package com.evlavan.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogBuilder {

	/** Shows a spinner that cannot be cancelled; the caller dismisses it. */
	public static Dialog showProgressDialog(Context context, String message) {
		return ProgressDialog.show(context, null, message, true, false);
	}

	public static Dialog showSimpleDialog(Context context, String message) {
		// The single positive button has no listener, so pressing it just closes the dialog.
		return new AlertDialog.Builder(context).setMessage(message).setPositiveButton("確定", null).show();
	}
}

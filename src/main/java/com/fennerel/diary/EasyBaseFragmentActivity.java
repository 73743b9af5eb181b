/*
 * A base activity that gives subclasses a context field, a shared image loader, a hook for later
 * resumes and per-call result callbacks. startActivityForResult with a callback assigns the next
 * request code and keeps the callback until onActivityResult delivers that code, then removes it.
 */
package com.fennerel.diary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evlavan.easyclass.imageloader.ImageLoader;

public class EasyBaseFragmentActivity extends FragmentActivity {

	public interface OnActivityResultCall {
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	protected Context mContext;
	protected ImageLoader imageLoader;

	private SparseArray<OnActivityResultCall> resultCalls = new SparseArray<OnActivityResultCall>();
	private int nextRequestCode = 1;
	private boolean resumedOnce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These are set before super.onCreate, so they already exist while that call restores
		// fragments.
		mContext = this;
		// Every activity using this placeholder gets the same loader instance.
		imageLoader = ImageLoader.getInstance(this, R.drawable.placeholder);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// only the resumes after the first one: the first view is built in onCreate
		if (resumedOnce) {
			onResumeCall();
		}
		resumedOnce = true;
	}

	protected void onResumeCall() {
	}

	public void startActivityForResult(Intent intent, OnActivityResultCall call) {
		// Codes start at 1 and grow by one per call, so callbacks still waiting never share a
		// code.
		int requestCode = nextRequestCode++;
		resultCalls.put(requestCode, call);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		OnActivityResultCall call = resultCalls.get(requestCode);
		// Results for codes not registered here, such as those of plain startActivityForResult
		// calls, only reach super.
		if (call != null) {
			resultCalls.remove(requestCode);
			call.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view only supplies its window's token.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}

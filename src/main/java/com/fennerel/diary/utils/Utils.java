/*
 * Small static helpers for a file's size and for showing or hiding the soft keyboard through the
 * input method service.
 */
package com.fennerel.diary.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

public class Utils {

    /**
     * In bytes; 0 when the file does not exist.
     */
    public static long getFileSize(String path) {
        return new File(path).length();
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden by the view's window token, so any view attached to that window
        // can be passed, focused or not.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}

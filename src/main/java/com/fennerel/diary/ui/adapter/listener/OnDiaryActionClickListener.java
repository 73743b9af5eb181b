/*
 * Contract for the taps on a diary row. Each method names the tapped control. Row actions get the
 * row's Diary and its Baby list, plus the Poster for view and edit. Baby and poster taps carry
 * only that one object.
 */
package com.fennerel.diary.ui.adapter.listener;

import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.model.api.entity.sub.Poster;

import java.util.ArrayList;

/**
 * The actions of a diary row, passed up from the items and adapters to the screen.
 */
public interface OnDiaryActionClickListener {
    void onViewClick(Diary diary, ArrayList<Baby> baby, Poster poster);

    void onEditClick(Diary diary, ArrayList<Baby> baby, Poster poster);

    void onCommentClick(Diary diary, ArrayList<Baby> baby);

    void onShareClick(Diary diary, ArrayList<Baby> baby);

    void onBabyClick(Baby baby);

    // poster may be null.
    void onPosterClick(Poster poster);
}

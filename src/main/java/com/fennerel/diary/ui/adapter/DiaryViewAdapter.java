/*
 * Shows one diary as a list of DiaryViewItem rows: each Integer selects what a row shows, while
 * the DiaryView and the baby list are shared by all rows. Tapping a hashtag in a row's note text
 * opens the hashtag wall, and tapping a URL opens the in-app web view. setDiaryViewAdapter swaps
 * in new content and refreshes.
 */
package com.fennerel.diary.ui.adapter;

import android.content.Context;
import android.content.Intent;

import com.evlavan.views.FreeAdapter;
import com.fennerel.diary.NbHashTagWallActivity;
import com.fennerel.diary.NbWebViewActivity;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.DiaryView;
import com.fennerel.diary.model.api.entity.sub.Tag;
import com.fennerel.diary.ui.adapter.item.DiaryViewItem;
import com.fennerel.diary.utils.autolinklibrary.AutoLinkMode;
import com.fennerel.diary.utils.autolinklibrary.AutoLinkOnClickListener;

import java.util.ArrayList;

public class DiaryViewAdapter extends FreeAdapter<Integer, DiaryViewItem> {

    private DiaryView diary;
    private ArrayList<Baby> babylist;

    public DiaryViewAdapter(Context context, ArrayList<Integer> items, DiaryView diary, ArrayList<Baby> babylist) {
        super(context, items);
        this.diary = diary;
        this.babylist = babylist;
    }

    @Override
    public DiaryViewItem initView(int index) {
        return new DiaryViewItem(getContext());
    }

    @Override
    public void setView(int index, DiaryViewItem item) {
        item.setDiary(getItem(index), diary, babylist);
        item.noteText.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                // Every '#' and the surrounding spaces are removed before the match becomes a Tag,
                // so "#bath " becomes "bath". CLEAR_TOP clears the activities above an existing
                // hashtag wall in the task instead of stacking another one on top.
                if (autoLinkMode == AutoLinkMode.MODE_HASHTAG) {
                    Intent intent = NbHashTagWallActivity.createIntent(getContext(), new Tag(matchedText.replace("#", "").trim()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getContext().startActivity(intent);
                }
                // The trimmed URL is passed twice to createIntent; other link modes are ignored.
                if (autoLinkMode == AutoLinkMode.MODE_URL) {
                    Intent i = NbWebViewActivity.createIntent(getContext(), true, matchedText.trim(), matchedText.trim());
                    getContext().startActivity(i);
                }
            }
        });
    }

    public void setDiaryViewAdapter(ArrayList<Integer> items, DiaryView diary, ArrayList<Baby> babylist) {
        // Clearing before adding makes the rows match exactly the new items; the shared diary and
        // baby list are swapped before one refresh rebinds every row.
        getItems().clear();
        getItems().addAll(items);
        this.diary = diary;
        this.babylist = babylist;
        notifyDataSetChanged();
    }

}

/*
 * Backs a photo-picking list in which a null entry stands for the add button and every other
 * AddPhotoNote is shown as a thumbnail with its note. setView binds each row and installs all of
 * its click handlers, each capturing that row's index. The handlers forward add, delete, edit and
 * long-press events to the optional OnActionClickListener. The adapter also owns a sort mode
 * shared by all rows: toggling it from any row rebinds the whole list, and in that mode the up and
 * down arrows reorder entries in the backing list directly.
 */
package com.fennerel.diary.ui.adapter;

import android.content.Context;
import android.view.View;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.views.FreeAdapter;
import com.fennerel.diary.R;
import com.fennerel.diary.model.local.AddPhotoNote;
import com.fennerel.diary.ui.adapter.item.AddPhotoItem;
import com.fennerel.diary.utils.PhotoLoader;

import java.util.ArrayList;

public class AddPhotoAdapter extends FreeAdapter<AddPhotoNote, AddPhotoItem> {

    private ImageLoader imageLoader;
    private PhotoLoader photoLoader;
    /**
     * Shared by every row; flipped by any row's sort label and read only at bind time, so a full
     * rebind is needed before all rows show the change.
     */
    private boolean isSortMode = false;

    public AddPhotoAdapter(Context context, ArrayList<AddPhotoNote> notes) {
        super(context, notes);
        imageLoader = ImageLoader.getInstance(context, R.drawable.placeholder);
        photoLoader = new PhotoLoader(context);
    }

    @Override
    public AddPhotoItem initView(int index) {
        return new AddPhotoItem(getContext());
    }

    @Override
    public void setView(final int index, AddPhotoItem item) {
        if (getItem(index) == null) {  // Add Button
            item.addLayout.setVisibility(View.VISIBLE);
            item.photoLayout.setVisibility(View.GONE);
        } else {
            item.addLayout.setVisibility(View.GONE);
            item.photoLayout.setVisibility(View.VISIBLE);
            // Notes with a server photo load its picurl_d through ImageLoader; notes without one
            // fall back to their local path through PhotoLoader.
            if (getItem(index).photo != null) {
                imageLoader.displayImage(getItem(index).photo.picurl_d, item.photoImage, false);
            } else {
                photoLoader.displayImage(getItem(index).path, item.photoImage, false);
            }
            item.noteText.setText(getItem(index).note);
        }
        if (isSortMode) {
            item.sortText.setText("完成");
            item.sortDownImage.setVisibility(View.VISIBLE);
            item.sortUpImage.setVisibility(View.VISIBLE);
        } else {
            item.sortText.setText("相片排序");
            item.sortDownImage.setVisibility(View.GONE);
            item.sortUpImage.setVisibility(View.GONE);
        }
        item.sortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // notifyDataSetChanged rebinds every row, so the arrows and label text of all rows
                // follow the new mode, not just the tapped row.
                isSortMode = !isSortMode;
                notifyDataSetChanged();
            }
        });
        item.addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnActionClickListener != null) {
                    mOnActionClickListener.onAddClick();
                }
            }
        });
        item.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnActionClickListener != null) {
                    mOnActionClickListener.onDeleteClick(index, getItem(index));
                }
            }
        });
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnActionClickListener != null) {
                    mOnActionClickListener.onEditClick(index, getItem(index));
                }
            }
        });
        item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mOnActionClickListener != null) {
                    mOnActionClickListener.onMoveLongClick(index, getItem(index), view);
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        item.sortUpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows 0 and 1 never move up, so this arrow never moves anything into position 0;
                // for example, index 3 is removed and reinserted at 2.
                if (index <= 1) {
                    return;
                }
                AddPhotoNote note = getItem(index);
                getItems().remove(index);
                getItems().add(index - 1, note);
                notifyDataSetChanged();
            }
        });
        item.sortDownImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last row never moves down; with 5 rows, index 4 returns here, while index 2
                // is removed and reinserted at 3.
                if (index >= getCount() - 1) {
                    return;
                }
                AddPhotoNote note = getItem(index);
                getItems().remove(index);
                getItems().add(index + 1, note);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Read by the handlers at click time, so setting it later still reaches rows that are already
     * bound; while it is null, every action is ignored.
     */
    private OnActionClickListener mOnActionClickListener;

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        this.mOnActionClickListener = onActionClickListener;
    }

    public interface OnActionClickListener {
        public void onAddClick();

        public void onDeleteClick(int index, AddPhotoNote note);

        public void onEditClick(int index, AddPhotoNote note);

        public void onMoveLongClick(int index, AddPhotoNote note, View view);
    }
}

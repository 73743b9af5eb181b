/*
 * Shows a fixed list of integer rows as a teeth table. Row value 0 becomes a header with three
 * column labels, and values 1 through 20 become named teeth with typical eruption and shedding age
 * ranges as hints. setBabyTooth supplies a baby and its tooth records; when a record's tooth_id
 * parses to a row's value, its computed ages and raw dates replace that row's hints. setSelection
 * marks one position for a short colored shimmer. A click on any row passes the record stored on
 * that view (or null) and its id string to the registered OnToothClickListener.
 */
package com.fennerel.diary.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.evlavan.views.FreeAdapter;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.Tooth;
import com.fennerel.diary.ui.adapter.item.ToothItem;

import java.util.ArrayList;

public class TeethAdapter extends FreeAdapter<Integer, ToothItem> {

    /**
     * Used only as the argument to getBornAgeString and getDroppedAgeString; it stays null until
     * setBabyTooth is called.
     */
    private Baby baby;
    /**
     * A value of -1 means no row is highlighted. setSelection sets it, and the delayed runnable in
     * setView resets it one second after the highlighted row is bound.
     */
    private int selectedPosition = -1;
    private OnToothClickListener mOnToothClickListener;
    /**
     * Records are matched to rows by tooth_id. While this is null, every row shows only its static
     * name and age-range hints.
     */
    private ArrayList<Tooth> tooth;

    public interface OnToothClickListener {

        /**
         * tooth is null when no record matched the row, and toothID is the row value as text, for
         * example "7".
         */
        void onToothClick(Tooth tooth, String toothID);
    }

    /**
     * Each value in teeth is a row key: 0 gives the header and 1 to 20 give teeth. Any other value
     * leaves the name and hint texts empty.
     */
    public TeethAdapter(Context context, ArrayList<Integer> teeth) {
        super(context, teeth);
    }

    @Override
    public ToothItem initView(int position) {
        return new ToothItem(getContext());
    }

    @Override
    public void setView(int position, final ToothItem toothItem) {
        // Every text, visibility and margin that a branch below may change is reset to the plain
        // tooth-row state first. A ToothItem bound earlier for another value therefore carries
        // over no header labels, hidden hints or header margins.
        toothItem.nameText.setText("");
        toothItem.bornTeethText.setText("");
        toothItem.bornTeethHintText.setText("");
        toothItem.droppedTeethText.setText("");
        toothItem.droppedTeethHintText.setText("");

        toothItem.bornTeethHintText.setVisibility(View.VISIBLE);
        toothItem.droppedTeethHintText.setVisibility(View.VISIBLE);
        toothItem.arrowIcon.setVisibility(View.VISIBLE);
        toothItem.divider.setVisibility(View.VISIBLE);

        toothItem.selectView.setVisibility(View.INVISIBLE);

        toothItem.setMargin(toothItem.nameText, 40, 0, 0, 0);
        toothItem.setMargin(toothItem.bornTeethText, 0, 0, 0, 0);
        toothItem.setMargin(toothItem.droppedTeethText, 0, 0, 0, 0);

        // The header row hides both hint texts, the arrow and the divider, and writes column
        // labels into the three main texts with its own margins.
        if (getItem(position) == 0) {
            toothItem.bornTeethHintText.setVisibility(View.GONE);
            toothItem.droppedTeethHintText.setVisibility(View.GONE);
            toothItem.arrowIcon.setVisibility(View.GONE);
            toothItem.divider.setVisibility(View.GONE);

            toothItem.nameText.setText("名稱");
            toothItem.bornTeethText.setText("長牙");
            toothItem.droppedTeethText.setText("掉牙");

            toothItem.setMargin(toothItem.nameText, 50, 0, 0, 0);
            toothItem.setMargin(toothItem.bornTeethText, 30, 0, 0, 0);
            toothItem.setMargin(toothItem.droppedTeethText, 10, 0, 0, 0);
        } else if (getItem(position) == 1) {
            toothItem.nameText.setText("1 門牙");
            toothItem.bornTeethHintText.setText("(約6-10個月)");
            toothItem.droppedTeethHintText.setText("(約6-7歲)");
        } else if (getItem(position) == 2) {
            toothItem.nameText.setText("2 門牙");
            toothItem.bornTeethHintText.setText("(約6-10個月)");
            toothItem.droppedTeethHintText.setText("(約6-7歲)");
        } else if (getItem(position) == 3) {
            toothItem.nameText.setText("3 門牙");
            toothItem.bornTeethHintText.setText("(約8-12個月)");
            toothItem.droppedTeethHintText.setText("(約6-7歲)");
        } else if (getItem(position) == 4) {
            toothItem.nameText.setText("4 門牙");
            toothItem.bornTeethHintText.setText("(約8-12個月)");
            toothItem.droppedTeethHintText.setText("(約6-7歲)");
        } else if (getItem(position) == 5) {
            toothItem.nameText.setText("5 側門牙");
            toothItem.bornTeethHintText.setText("(約9-13個月)");
            toothItem.droppedTeethHintText.setText("(約7-8歲)");
        } else if (getItem(position) == 6) {
            toothItem.nameText.setText("6 側門牙");
            toothItem.bornTeethHintText.setText("(約9-13個月)");
            toothItem.droppedTeethHintText.setText("(約7-8歲)");
        } else if (getItem(position) == 7) {
            toothItem.nameText.setText("7 側門牙");
            toothItem.bornTeethHintText.setText("(約10-16個月)");
            toothItem.droppedTeethHintText.setText("(約7-8歲)");
        } else if (getItem(position) == 8) {
            toothItem.nameText.setText("8 側門牙");
            toothItem.bornTeethHintText.setText("(約10-16個月)");
            toothItem.droppedTeethHintText.setText("(約7-8歲)");
        } else if (getItem(position) == 9) {
            toothItem.nameText.setText("9 第一臼齒");
            toothItem.bornTeethHintText.setText("(約13-19個月)");
            toothItem.droppedTeethHintText.setText("(約9-11歲)");
        } else if (getItem(position) == 10) {
            toothItem.nameText.setText("10 第一臼齒");
            toothItem.bornTeethHintText.setText("(約13-19個月)");
            toothItem.droppedTeethHintText.setText("(約9-11歲)");
        } else if (getItem(position) == 11) {
            toothItem.nameText.setText("11 第一臼齒");
            toothItem.bornTeethHintText.setText("(約14-18個月)");
            toothItem.droppedTeethHintText.setText("(約9-11歲)");
        } else if (getItem(position) == 12) {
            toothItem.nameText.setText("12 第一臼齒");
            toothItem.bornTeethHintText.setText("(約14-18個月)");
            toothItem.droppedTeethHintText.setText("(約9-11歲)");
        } else if (getItem(position) == 13) {
            toothItem.nameText.setText("13 犬齒");
            toothItem.bornTeethHintText.setText("(約16-22個月)");
            toothItem.droppedTeethHintText.setText("(約10-12歲)");
        } else if (getItem(position) == 14) {
            toothItem.nameText.setText("14 犬齒");
            toothItem.bornTeethHintText.setText("(約16-22個月)");
            toothItem.droppedTeethHintText.setText("(約10-12歲)");
        } else if (getItem(position) == 15) {
            toothItem.nameText.setText("15 犬齒");
            toothItem.bornTeethHintText.setText("(約17-23個月)");
            toothItem.droppedTeethHintText.setText("(約9-12歲)");
        } else if (getItem(position) == 16) {
            toothItem.nameText.setText("16 犬齒");
            toothItem.bornTeethHintText.setText("(約17-23個月)");
            toothItem.droppedTeethHintText.setText("(約9-12歲)");
        } else if (getItem(position) == 17) {
            toothItem.nameText.setText("17 第二臼齒");
            toothItem.bornTeethHintText.setText("(約23-31個月)");
            toothItem.droppedTeethHintText.setText("(約10-12歲)");
        } else if (getItem(position) == 18) {
            toothItem.nameText.setText("18 第二臼齒");
            toothItem.bornTeethHintText.setText("(約23-31個月)");
            toothItem.droppedTeethHintText.setText("(約10-12歲)");
        } else if (getItem(position) == 19) {
            toothItem.nameText.setText("19 第二臼齒");
            toothItem.bornTeethHintText.setText("(約25-33個月)");
            toothItem.droppedTeethHintText.setText("(約10-12歲)");
        } else if (getItem(position) == 20) {
            toothItem.nameText.setText("20 第二臼齒");
            toothItem.bornTeethHintText.setText("(約25-33個月)");
            toothItem.droppedTeethHintText.setText("(約10-12歲)");
        }

        // The highlight color depends on which group of four the row value falls in. For example,
        // value 10 is in 9–12 and gets 0xFFDDBAD8. Value 0 matches no range, so selectView keeps
        // the background it already had.
        if (selectedPosition == position) {
            int toothNumber = getItem(position);

            if (toothNumber >= 1 && toothNumber <= 4)
                toothItem.selectView.setBackgroundColor(0xFF9CDCF9);
            else if (toothNumber >= 5 && toothNumber <= 8)
                toothItem.selectView.setBackgroundColor(0xFFB0D135);
            else if (toothNumber >= 9 && toothNumber <= 12)
                toothItem.selectView.setBackgroundColor(0xFFDDBAD8);
            else if (toothNumber >= 13 && toothNumber <= 16)
                toothItem.selectView.setBackgroundColor(0xFFFFDA00);
            else if (toothNumber >= 17 && toothNumber <= 20)
                toothItem.selectView.setBackgroundColor(0xFFFBA819);

            toothItem.selectView.setVisibility(View.VISIBLE);
            toothItem.selectView.startAnimation(getShimmerAnimation());
            // After 1000 ms the highlight is hidden and selectedPosition is cleared, so a later
            // rebind does not highlight the row again. Clearing the field does not itself trigger
            // a rebind.
            toothItem.selectView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    selectedPosition = -1;
                    toothItem.selectView.setVisibility(View.INVISIBLE);
                }
            }, 1000);
        }

        // A null record is stored first so a view bound earlier does not keep another row's tooth.
        // The loop below replaces it when a record matches.
        toothItem.setTooth(null, String.valueOf(getItem(position)));
        // Each row scans every record. If several records share a tooth_id, the last one's texts
        // and record are the ones left on the view. Integer.parseInt throws NumberFormatException
        // for a non-numeric tooth_id.
        if (tooth != null) {
            for (int i = 0; i < tooth.size(); i++) {
                if (getItem(position) == Integer.parseInt(tooth.get(i).tooth_id)) {
                    // A date containing "0000" is skipped, which leaves the range hint in place.
                    // Otherwise the computed age goes into the main text and the raw date replaces
                    // the hint; ymd2 below follows the same rule.
                    if (!tooth.get(i).ymd1.contains("0000")) {
                        toothItem.bornTeethText.setText(tooth.get(i).getBornAgeString(baby));

                        toothItem.bornTeethHintText.setText(tooth.get(i).ymd1);
                    }

                    if (!tooth.get(i).ymd2.contains("0000")) {
                        toothItem.droppedTeethText.setText(tooth.get(i).getDroppedAgeString(baby));

                        toothItem.droppedTeethHintText.setText(tooth.get(i).ymd2);
                    }
                    toothItem.setTooth(tooth.get(i), String.valueOf(getItem(position)));
                }
            }
        }

        // The click reads the record and id back from the clicked view, so it reports what
        // setTooth stored at the last bind. The listener field is read at click time, so one
        // registered after binding still receives clicks.
        toothItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnToothClickListener != null)
                    mOnToothClickListener.onToothClick(((ToothItem) v).getTooth(), ((ToothItem) v).getToothId());
            }
        });
    }

    /**
     * The baby is needed for getBornAgeString and getDroppedAgeString, so it is set together with
     * the records before rebinding.
     */
    public void setBabyTooth(Baby baby, ArrayList<Tooth> tooth) {
        this.baby = baby;
        // The list is kept by reference, so later changes the caller makes to it appear on the
        // next rebind.
        this.tooth = tooth;
        notifyDataSetChanged();
    }

    /**
     * position is compared with setView's adapter position, not with the tooth value stored at
     * that position.
     */
    public void setSelection(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * The view fades in from fully transparent over 500 ms. With a repeat count of 2 it runs three
     * passes, 1500 ms in total, each restarting from transparent.
     */
    private Animation getShimmerAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(2);
        return animation;
    }

    /**
     * If this is null, row clicks are ignored.
     */
    public void setOnToothClickListener(OnToothClickListener onToothClickListener) {
        this.mOnToothClickListener = onToothClickListener;
    }
}

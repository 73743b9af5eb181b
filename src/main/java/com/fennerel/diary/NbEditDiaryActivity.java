/*
 * Creates a diary entry when started without a DiaryView extra, and edits one when given one. It
 * holds the note text, date, privacy choice, tagged babies and an ordered photo list. onCreate
 * builds the top bar and content layout, binds the views, fills them from the extra or from
 * defaults, and only then attaches listeners, so loading existing data does not count as a user
 * change. Typing "#" in the note opens a filterable tag panel fed by a server tag list. Saving
 * posts the diary fields first; once the server returns a diary id, each locally picked photo or
 * video is uploaded against that id, and the screen finishes when every upload has called back.
 */
package com.fennerel.diary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.utils.LogUtils;
import com.evlavan.views.FreeAdapter;
import com.evlavan.views.FreeEditText;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.TagListObj;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.DiaryView;
import com.fennerel.diary.model.api.entity.sub.Tag;
import com.fennerel.diary.model.local.AddPhotoNote;
import com.fennerel.diary.model.local.PhotoData;
import com.fennerel.diary.ui.adapter.AddPhotoAdapter;
import com.fennerel.diary.ui.dialog.NbAlertDialog;
import com.fennerel.diary.ui.dialog.NbConfirmDialog;
import com.fennerel.diary.ui.dialog.NbDatePickDialog;
import com.fennerel.diary.ui.dialog.NbProgressDialog;
import com.fennerel.diary.ui.dialog.NbSingleSelectDialog;
import com.fennerel.diary.ui.layout.NbEditDiaryLayout;
import com.fennerel.diary.ui.view.BabyView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class NbEditDiaryActivity extends NbBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key: createIntent writes it and getBundleDiaryView reads it back, and a missing
     * value puts the screen in new-diary mode.
     */
    private static final String BUNDLE_DIARY_VIEW = "BUNDLE_DIARY_VIEW";

    private AddPhotoAdapter addPhotoAdapter;
    private DiaryView diaryView;
    public FreeTextView deleteText;
    private NbEditDiaryLayout editDiaryLayout;

    private FreeTextView dateHintText;
    private Date defaultDate;
    private FreeTextView dateText;
    private FreeTextView privacyText;
    /**
     * Position in privacyItems of the chosen privacy label; it is sent to the server as is and
     * saved as the user's default.
     */
    private int privacy = 0;
    private final ArrayList<String> privacyItems = new ArrayList<>();
    private LinearLayout babyLayout;
    /**
     * taglist and firstTimeTaglist are filled from one server response; currentTaglist points at
     * one of them (compared by identity when switching) and stays null until that response
     * arrives.
     */
    private ArrayList<Tag> taglist, firstTimeTaglist, currentTaglist;

    private FreeTextView switchTagText;
    private FreeTextButton navCancelButton;
    private FreeTextButton navSaveButton;

    private ListView addPhotoList;
    private FreeLayout tagLayout;
    private ListView tagContentList;
    private ImageView tagCloseIcon;

    /**
     * Character range in the note of the tag being typed: startOfTag is where the "#" was inserted
     * and endOfTag is just past the last edited character; picking a tag replaces this range.
     */
    private int startOfTag = 0, endOfTag = 0;
    /**
     * Last filter prefix passed to setTaglist, reused when switching between the two tag lists.
     */
    private String startWith;
    private ImageView moveableImage;
    private FreeEditText noteEdit;

    /**
     * Photos still to upload, keyed by their adapter position; the key is also sent as the
     * upload's index.
     */
    private HashMap<Integer, AddPhotoNote> unuploadedPhotoHashMap = new HashMap<>();
    /**
     * Set by edits to the text, date, privacy or babies, and by picked photos; onBackPressed reads
     * it to decide whether to ask before leaving.
     */
    private boolean isChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setListener registers on addPhotoAdapter, which setView creates, so the four setup calls
        // cannot be reordered.
        super.onCreate(savedInstanceState);
        setLayout();
        findView();
        setView();
        setListener();
    }

    private void setLayout() {
        // A null DiaryView selects new-diary mode for the title, defaults, the delete button and
        // which save path runs.
        diaryView = getBundleDiaryView();

        if (diaryView != null) {
            setTitle("編輯日記");

        } else {
            setTitle("新增日記");
        }

        getMainTabView().setVisibility(View.GONE);

        // The nav buttons are as wide and as high as their text.
        navCancelButton = getTopLayout().addFreeView(new FreeTextButton(this), RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
        navCancelButton.setBackgroundColor(Color.TRANSPARENT);
        navCancelButton.setTextColor(0xff4a4a4a);
        navCancelButton.setTextSizeFitResolution(40);
        navCancelButton.setText("取消");
        getTopLayout().setMargin(navCancelButton, 30, 0, 0, 0);


        navSaveButton = getTopLayout().addFreeView(new FreeTextButton(this), RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});
        navSaveButton.setBackgroundColor(Color.TRANSPARENT);
        navSaveButton.setTextColor(0xff4a4a4a);
        navSaveButton.setTextSizeFitResolution(40);
        navSaveButton.setText("儲存");
        // The tag is the saving-in-progress flag; onClick unboxes it, so it must hold a Boolean
        // before the first click.
        navSaveButton.setTag(false);
        getTopLayout().setMargin(navSaveButton, 0, 0, 30, 0);


        editDiaryLayout = new NbEditDiaryLayout(this);
        setContentView(editDiaryLayout);

    }

    private void findView() {
        addPhotoList = editDiaryLayout.addPhotoList;
        moveableImage = editDiaryLayout.moveableImage;
        noteEdit = editDiaryLayout.noteEdit;

        tagLayout = editDiaryLayout.tagLayout;
        switchTagText = editDiaryLayout.switchTagText;
        tagContentList = editDiaryLayout.tagContentList;
        tagCloseIcon = editDiaryLayout.tagCloseIcon;

        dateText = editDiaryLayout.dateText;
        dateHintText = editDiaryLayout.dateHintText;
        privacyText = editDiaryLayout.privacyText;
        babyLayout = editDiaryLayout.babyLayout;

        deleteText = editDiaryLayout.deleteText;

    }

    private void setView() {
        // The label order defines the privacy codes: index 0 to 3 is what privacy holds and what
        // the server receives.
        privacyItems.clear();
        privacyItems.add("公開");
        privacyItems.add("自己");
        privacyItems.add("父母");
        privacyItems.add("家人");


        if (diaryView != null) {
            // The stored privacy string is parsed as an index into privacyItems, so it must be 0
            // to 3 or the lookup below throws.
            privacy = Integer.parseInt(diaryView.privacy);
        } else {
            privacy = NbModel.getPrivacyPreference(this);
        }


        // Shows today as year/month/day without zero padding; getYear counts from 1900 and
        // getMonth from zero, hence the offsets. In edit mode the stored ymd replaces it below.
        Date date = new Date();
        int year = date.getYear() + 1900;
        int month = date.getMonth() + 1;
        int day = date.getDate();
        dateText.setText(year + "/" + month + "/" + day);

        privacyText.setText(privacyItems.get(privacy));


        // the leading null entry is the "add photo" slot
        ArrayList<AddPhotoNote> addPhotoNotes = new ArrayList<>();
        addPhotoNotes.add(null);
        addPhotoAdapter = new AddPhotoAdapter(this, addPhotoNotes);
        addPhotoList.setAdapter(addPhotoAdapter);

        // Lets the photo list scroll inside its scrolling parent on Android versions where the
        // method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            addPhotoList.setNestedScrollingEnabled(true);
        }

        deleteText.setVisibility(View.GONE);
        if (diaryView != null) {
            noteEdit.setText(diaryView.note);
            dateText.setText(diaryView.ymd);

            if (diaryView.photolist != null) {
                for (int i = 0; i < diaryView.photolist.size(); i++) {
                    // Existing photos carry their server photo object and note but no path or
                    // video path, so uploadPhotos skips them and saveEditedDiary sends only their
                    // order and notes.
                    addPhotoNotes.add(new AddPhotoNote(diaryView.photolist.get(i), null, null, diaryView.photolist.get(i).note));
                }
            }


            deleteText.setVisibility(View.VISIBLE);
        }


        // Both calls complete later: the baby row after a delay, the tag list when the server
        // answers.
        setBabyList();
        getHashtagwallMytaglistFromServer();

    }

    private void setListener() {
        navCancelButton.setOnClickListener(this);
        navSaveButton.setOnClickListener(this);
        dateText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        switchTagText.setOnClickListener(this);
        tagCloseIcon.setOnClickListener(NbEditDiaryActivity.this);

        deleteText.setOnClickListener(NbEditDiaryActivity.this);

        noteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires for any edit made after listeners are attached, including programmatic
                // ones such as the truncation and tag insertion below.
                isChanged = true;

                // Example: with "hi " typed, entering "#" gives start 3 and count 1, so the range
                // becomes 3 to 4 and the panel opens unfiltered. Pasted text that merely contains
                // "#" does not match, because the inserted text must be exactly "#".
                if (TextUtils.equals("#", s.subSequence(start, start + count).toString())) {
                    startOfTag = start;
                    endOfTag = start + count;
                    tagLayout.setVisibility(View.VISIBLE);
                    setTaglist("");
                } else if (tagLayout.isShown()) {
                    try {
                        // Continuing the example, typing "a" gives start 4 and count 1, so
                        // endOfTag is 5 and the filter is the text from 4 to 5, "a". Deleting the
                        // "#" itself gives start 3 and count 0, so the range 4 to 3 throws and the
                        // catch falls back to the full list.
                        endOfTag = start + count;
                        String tag = s.subSequence(startOfTag + 1, endOfTag).toString();
                        LogUtils.v("ActivityBase", "[onTextChanged] tag: " + tag);
                        setTaglist(tag.trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                        setTaglist("");
                    }
                } else {
                    // Typing while the panel is hidden resets the range so a stale position is not
                    // reused.
                    startOfTag = 0;
                    endOfTag = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Replacing the text re-enters this watcher, but the cut text is exactly 5000
                // characters, so it does not loop. Example: pasting up to 5003 characters keeps
                // the first 5000.
                if (noteEdit.getText().toString().length() > 5000) {
                    Toast.makeText(activity, "字數太多了 (限" + 5000 + "字以內)", Toast.LENGTH_SHORT).show();
                    noteEdit.setText(noteEdit.getText().toString().substring(0, 5000));
                }
            }
        });


        addPhotoAdapter.setOnActionClickListener(new AddPhotoAdapter.OnActionClickListener() {
            @Override
            public void onAddClick() {
                // The count includes the add slot, so 31 means 30 photos are already listed.
                if (addPhotoAdapter.getCount() >= 31) {
                    NbAlertDialog.showSlef(activity, "照片最多只可上傳30張");
                    return;
                }

                dateHintText.setVisibility(View.GONE);
                getPhotoByAlbum();
            }

            @Override
            public void onEditClick(int position, AddPhotoNote addPhotoNote) {
                dateHintText.setVisibility(View.GONE);
                Intent intent = NbEditDiaryPhotoNoteActivity.createIntent(NbEditDiaryActivity.this, addPhotoNote);
                startActivityForResult(intent, new OnActivityResultCall() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode != RESULT_OK) {
                            return;
                        }

                        // Only the note is copied back; the item object is edited in place, so the
                        // adapter just needs a refresh.
                        AddPhotoNote result = data.getParcelableExtra(NbEditDiaryPhotoNoteActivity.DATA_PHOTO_NOTE);
                        addPhotoNote.note = result.note;
                        addPhotoAdapter.notifyDataSetChanged();
                    }
                });
                overridePendingTransition(R.anim.trans_bottom_in, R.anim.none);

            }

            @Override
            public void onDeleteClick(int position, AddPhotoNote addPhotoNote) {
                dateHintText.setVisibility(View.GONE);
                NbConfirmDialog.showSlef(NbEditDiaryActivity.this, "確定要刪除圖片？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Only photos loaded from the saved diary have a photo object, which
                            // implies diaryView is set here. Such photos are deleted on the server
                            // and removed from the list only when errno is "200"; newly picked
                            // items are just removed locally.
                            if (addPhotoNote.photo != null) {
                                String diaryHashId = diaryView.id;
                                NbApiUtils.getInstance(NbEditDiaryActivity.this).postPhotoDelete(diaryHashId, addPhotoNote.photo.fid, addPhotoNote.photo.fcode, new OnEasyApiCallbackListener() {
                                    @Override
                                    public void onDone(EasyResponseObject responseObject) {
                                        try {
                                            JSONObject obj = new JSONObject(responseObject.getBody());

                                            if ("200".equalsIgnoreCase(obj.getString("errno"))) {
                                                addPhotoAdapter.removeItem(position);
                                            }

                                        } catch (Exception e) {
                                            // Other errno values leave the item in place with no
                                            // message; only a parse failure shows the retry toast.
                                            Toast.makeText(mContext, "刪除失敗，請重試", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                            } else {
                                addPhotoAdapter.removeItem(position);
                            }

                        }
                    }
                });

            }

            @Override
            public void onMoveLongClick(int position, AddPhotoNote addPhotoNote, View view) {
                dateHintText.setVisibility(View.GONE);
                // Position 0 is the add slot and cannot be moved.
                if (position == 0) {
                    return;
                }
                // The row's drawing cache becomes the image of the floating moveableImage shown
                // over the list.
                view.setDrawingCacheEnabled(true);
                moveableImage.setVisibility(View.VISIBLE);
                moveableImage.setImageBitmap(view.getDrawingCache());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.equals(navCancelButton)) {
            onBackPressed();

        } else if (v.equals(navSaveButton)) {
            // True while uploadDiary is in flight, so repeated taps do not post twice.
            if ((boolean) navSaveButton.getTag()) {
                return;
            }

            if (diaryView == null) {
                saveNewDiary();

            } else {
                saveEditedDiary();
            }

        } else if (v.equals(dateText)) {
            // The picker opens at the saved diary date or today, not at the text currently in
            // dateText; the first photo's date is offered only while its hint is visible.
            Date date = null;
            if (diaryView != null) {
                date = diaryView.getDate();
            }

            if (date == null) {
                date = new Date();
            }
            NbDatePickDialog.showSlef(NbEditDiaryActivity.this, date, dateHintText.isShown() ? defaultDate : null, new NbDatePickDialog.OnDatePickListener() {
                @Override
                public void onTimePick(Date date) {
                    isChanged = true;
                    int year = date.getYear() + 1900;
                    int month = date.getMonth() + 1;
                    int day = date.getDate();
                    dateText.setText(year + "/" + month + "/" + day);
                }
            });

        } else if (v.equals(privacyText)) {
            NbSingleSelectDialog.showSlef(NbEditDiaryActivity.this, "誰可看這篇日記", privacyItems, new NbSingleSelectDialog.OnSingleSelectClickListener() {
                @Override
                public void onSingleSelectClick(int position) {
                    isChanged = true;
                    privacy = position;
                    privacyText.setText(privacyItems.get(position));
                }
            });

        } else if (v.equals(switchTagText)) {
            // Toggles by identity between the two lists; the label names the list that the next
            // tap switches to, and the current filter prefix is re-applied.
            if (currentTaglist == taglist) {
                switchTagText.setText("全部標籤");
                currentTaglist = firstTimeTaglist;
                setTaglist(startWith);
            } else {
                switchTagText.setText("\"里程碑\"標籤");
                currentTaglist = taglist;
                setTaglist(startWith);
            }

        } else if (v.equals(tagCloseIcon)) {
            tagLayout.setVisibility(View.GONE);

        } else if (v.equals(deleteText)) {
            NbConfirmDialog.showSlef(activity, "你確定要刪除這篇日記?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The screen notifies listeners and closes once the call returns, whatever
                        // the response body says.
                        NbApiUtils.getInstance(activity).postDiaryDelete(diaryView.id, diaryView.code, new OnEasyApiCallbackListener() {
                            @Override
                            public void onDone(EasyResponseObject responseObject) {
                                sendUpdateBroadcast();
                                finish();
                            }
                        });
                    }
                }
            });

        } else if (v instanceof BabyView) {
            isChanged = true;
            BabyView babyView = (BabyView) v;
            // A BabyView with a baby toggles its local_checked flag, which both save methods read.
            // The view without a baby is the trailing add entry, which opens the baby settings
            // screen.
            if (babyView.getBaby() != null) {
                babyView.getBaby().local_checked = !babyView.getBaby().local_checked;
                babyView.refresh();
            } else {
                startActivity(NbSettingBabyDetailActivity.createIntent(activity, null));
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
            }
        }
    }

    private void setBabyList() {
        // Runs after 500 ms and rebuilds the row from scratch, so it can be called again on update
        // broadcasts without duplicating views.
        babyLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                babyLayout.removeAllViews();
                if (NbModel.getMemberMeObj(activity) != null && NbModel.getMemberMeObj(activity).babylist != null) {
                    for (int i = 0; i < NbModel.getMemberMeObj(activity).babylist.size(); i++) {
                        Baby baby = NbModel.getMemberMeObj(activity).babylist.get(i);

                        // Only babies whose rel is "1" or "2" get a selectable view.
                        if ("1".equalsIgnoreCase(baby.rel) || "2".equalsIgnoreCase(baby.rel)) {
                            BabyView babyView = editDiaryLayout.addFreeLinearView(babyLayout, new BabyView(activity), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            babyView.setBaby(baby);
                            babyView.setOnClickListener(NbEditDiaryActivity.this);
                        }
                    }
                }
                // The trailing view with a null baby is always appended, even when the member has
                // no babies.
                BabyView babyView = editDiaryLayout.addFreeLinearView(babyLayout, new BabyView(activity), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                babyView.setBaby(null);
                babyView.setOnClickListener(NbEditDiaryActivity.this);

                // In edit mode, babies already linked to the diary are matched by bbid and
                // pre-checked; the null add view is skipped.
                if (diaryView != null && diaryView.babyinfolist != null) {
                    for (int i = 0; i < babyLayout.getChildCount(); i++) {
                        BabyView view = (BabyView) babyLayout.getChildAt(i);
                        if (view.getBaby() == null) continue;
                        for (int j = 0; j < diaryView.babyinfolist.size(); j++) {
                            if (TextUtils.equals(view.getBaby().bbid, diaryView.babyinfolist.get(j).bbid)) {
                                view.getBaby().local_checked = true;
                                view.refresh();
                            }
                        }
                    }
                }
            }
        }, 500);

    }

    private void getHashtagwallMytaglistFromServer() {
        // Fresh lists on each call; currentTaglist stays null, and setTaglist does nothing, until
        // the response is parsed.
        taglist =  new ArrayList<>();
        firstTimeTaglist =  new ArrayList<>();
        NbApiUtils.getInstance(this).getHashtagwallMytaglist(new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject responseObject) {
                try {
                    TagListObj obj = new TagListObj();
                    EasyResponseObjectParser.startParsing(responseObject, obj);

                    // A parse failure is only logged, leaving the tag panel empty.
                    taglist.addAll(obj.taglist);
                    firstTimeTaglist.addAll(obj.firsttime_taglist);
                    currentTaglist = taglist;
                    setTaglist("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a new adapter from currentTaglist, keeping tags whose text starts with params,
     * ignoring case; empty or null params keeps all. Example: "Ba" keeps "baby" but not "abba".
     */
    private void setTaglist(String params) {
        if (currentTaglist == null) {
            return;
        }


        startWith = params;
        ArrayList<Tag> tmpList = new ArrayList<>();
        for (int i = 0; i < currentTaglist.size(); i++) {
            if (!TextUtils.isEmpty(params) && !currentTaglist.get(i).tag.toLowerCase().startsWith(params.toLowerCase())) {
                continue;
            }

            tmpList.add(currentTaglist.get(i));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tagContentList.setNestedScrollingEnabled(true);
        }

        tagContentList.setAdapter(new FreeAdapter<Tag, FreeTextView>(this, tmpList) {
            @Override
            public FreeTextView initView(int position) {
                FreeTextView textView = new FreeTextView(getContext());
                // Rows fill the list width and are 80 pixels high.
                textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 80));


                return textView;
            }

            @Override
            public void setView(int position, FreeTextView textView) {
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setBackgroundResource(R.drawable.edit_bg);
                textView.setTextColor(0xff4a4a4a);
                textView.setTextSizeFitResolution(35);

                textView.setText("#" + tmpList.get(position).tag);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The note is rebuilt as the text before startOfTag, then "#" and the tag,
                        // then the text after endOfTag, or a single space when nothing follows.
                        // Example: "hi #ba" with range 3 to 6 and tag "baby" becomes "hi #baby ".
                        String selectedTag = ((TextView) v).getText().toString().replace("#", "").trim();
                        String subStart = noteEdit.getText().toString().substring(0, startOfTag);
                        String subEnd = noteEdit.getText().toString().substring(endOfTag);


                        // clear and append each fire the watcher while the panel is still visible;
                        // the close-icon click afterwards hides the panel.
                        noteEdit.getEditableText().clear();
                        noteEdit.getEditableText().append(subStart + "#" + selectedTag);
                        if (TextUtils.isEmpty(subEnd)) {
                            noteEdit.getEditableText().append(" ");
                        } else {
                            noteEdit.getEditableText().append(subEnd);
                        }

                        tagCloseIcon.performClick();
                    }
                });
            }
        });

    }

    private void getPhotoByAlbum() {
        // The last argument is the room left for photos: with 5 photos the adapter count is 6, so
        // up to 25 more may be picked.
        Intent intent = NbPhotoActivity.createIntent(this, NbPhotoActivity.ACTION_ALBUM, false, true, true, 31 - addPhotoAdapter.getCount());
        startActivityForResult(intent, new OnActivityResultCall() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode != RESULT_OK) {
                    return;
                }

                isChanged = true;
                getPhotoResult(requestCode, resultCode, data);
            }
        });
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private void getPhotoByShot() {
        Intent intent = NbPhotoActivity.createIntent(this, NbPhotoActivity.ACTION_CAMERA, false, true);
        startActivityForResult(intent, new OnActivityResultCall() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode != RESULT_OK) {
                    return;
                }

                getPhotoResult(requestCode, resultCode, data);
            }
        });
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private void getPhotoResult(int requestCode, int resultCode, Intent data) {
        // An unsuccessful result and a missing path list both leave the adapter unchanged.
        if (resultCode != RESULT_OK || data.getParcelableArrayListExtra(NbPhotoActivity.DATA_PATH_ARRAYLIST) == null) {
            return;
        }

        // Counts include the add slot, so an originSize of 1 means the list had no photos.
        int originSize = addPhotoAdapter.getCount();

        ArrayList<PhotoData> paths = data.getParcelableArrayListExtra(NbPhotoActivity.DATA_PATH_ARRAYLIST);
        for (int i = 0; i < paths.size(); i++) {
            // New items have no server photo and an empty note; their path or videoPath marks them
            // for uploadPhotos.
            addPhotoAdapter.addItem(new AddPhotoNote(null, paths.get(i).path, paths.get(i).videoPath, ""));
        }

        int nowSize = addPhotoAdapter.getCount();

        dateHintText.setVisibility(View.GONE);
        // first photos added: suggest the date of the first picked photo
        if (originSize == 1 && nowSize >=2 && !TextUtils.isEmpty(paths.get(0).date)){
            dateHintText.setVisibility(View.VISIBLE);
            dateHintText.startAnimation(getShimmerAnimation());
            // The photo's date string is read as epoch milliseconds, and the date dialog offers it
            // while the hint is visible.
            defaultDate = new Date(Long.parseLong(paths.get(0).date));

        }
        addPhotoAdapter.notifyDataSetChanged();
    }

    private void saveNewDiary() {
        String note = noteEdit.getText().toString();
        String ymd = dateText.getText().toString();
        int privacy = this.privacy;

        String bbid_list = "";
        // bbid_list joins the checked babies' ids with commas, e.g. "b1,b2"; it stays empty when
        // none are checked.
        for (int i = 0; i < babyLayout.getChildCount(); i++) {
            BabyView view = (BabyView) babyLayout.getChildAt(i);
            if (view.getBaby() == null || !view.getBaby().local_checked) continue;
            if (TextUtils.isEmpty(bbid_list)) {
                bbid_list = view.getBaby().bbid;
            } else {
                bbid_list += "," + view.getBaby().bbid;
            }
        }

        // "0" with a null code is the id sent for a new diary; no photo order or notes are sent,
        // since every photo is still local.
        uploadDiary("0", null, note, ymd, privacy, bbid_list, null, null);
    }

    private void saveEditedDiary() {
        String diaryId = diaryView.id;
        String diaryCode = diaryView.code;
        String note = noteEdit.getText().toString();
        String ymd = dateText.getText().toString();
        int privacy = this.privacy;

        String bbid_list = "";
        for (int i = 0; i < babyLayout.getChildCount(); i++) {
            BabyView view = (BabyView) babyLayout.getChildAt(i);
            if (view.getBaby() == null || !view.getBaby().local_checked) continue;
            if (TextUtils.isEmpty(bbid_list)) {
                bbid_list = view.getBaby().bbid;
            } else {
                bbid_list += "," + view.getBaby().bbid;
            }
        }


        // photoOrder lists each server-stored photo as its fid and adapter position, which starts
        // at 1 because position 0 is the add slot. Example: fid 7 at position 1 and fid 9 at
        // position 2 give "7:1,9:2", and their notes go out under fid_7 and fid_9.
        String photoOrder = "";
        ArrayList<Pair<String, String>> photoNoteList = new ArrayList<>();
        for (int i = 0; i < addPhotoAdapter.getCount(); i++) {
            AddPhotoNote addPhotoNote = addPhotoAdapter.getItem(i);
            if (addPhotoNote == null || addPhotoNote.photo == null) {
                continue;
            }

            if (TextUtils.isEmpty(photoOrder)) {
                photoOrder = addPhotoNote.photo.fid + ":" + i;
            } else {
                photoOrder += "," + addPhotoNote.photo.fid + ":" + i;
            }

            photoNoteList.add(new Pair<String, String>("fid_" + addPhotoNote.photo.fid, addPhotoNote.note));
        }

        // Checked after the lists are built; if it fails, nothing is sent and the save flag is
        // left untouched.
        if (note.length() > 5000) {
            Toast.makeText(this, "字數太多了 (限5000字以內)", Toast.LENGTH_SHORT).show();
            return;
        }

        uploadDiary(diaryId, diaryCode, note, ymd, privacy, bbid_list, photoOrder, photoNoteList);
    }

    private void uploadDiary(String diaryId, String diaryCode, String note, String ymd, int privacy, final String bbid_list, String photoOrder, ArrayList<Pair<String, String>> photoNoteList) {
        // The chosen privacy becomes the default for the next new diary, even if the request then
        // fails.
        NbModel.savePrivacyPreference(activity, privacy);

        // Set before the request and cleared only on failure; on success the flow ends in finish,
        // so it stays set.
        navSaveButton.setTag(true);

        NbProgressDialog.showSelf(this, "處理中...");
        NbApiUtils.getInstance(this).postDiaryUpdate(diaryId, diaryCode, note, ymd, privacy, bbid_list, photoOrder, photoNoteList, new OnEasyApiCallbackListener() {
            @Override
            public void onDone(EasyResponseObject responseObject) {
                NbProgressDialog.dismissSelf();
                try {
                    JSONObject obj = new JSONObject(responseObject.getBody());

                    if ("200".equalsIgnoreCase(obj.getString("errno"))) {
                        // The server's diary id is used for the photo uploads, so a new diary's
                        // photos attach to the id created here.
                        String diaryId = obj.getString("diary_id");
                        uploadPhotos(diaryId, bbid_list);

                    } else {
                        navSaveButton.setTag(false);
                        Toast.makeText(NbEditDiaryActivity.this, obj.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    navSaveButton.setTag(false);
                    e.printStackTrace();
                    Toast.makeText(NbEditDiaryActivity.this, "傳送失敗，請重試", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void uploadPhotos(String diaryId, String bbid_list) {
        // Sent before any upload, so other screens refresh as soon as the diary itself is saved.
        sendUpdateBroadcast();

        unuploadedPhotoHashMap.clear();
        for (int i = 0; i < addPhotoAdapter.getCount(); i++) {
            AddPhotoNote addPhotoNote = addPhotoAdapter.getItem(i);

            if (addPhotoNote == null) continue;
            // Video takes precedence: the upload file is videoPath when set, otherwise path, and
            // items with neither, such as server-stored photos, are skipped.
            if (TextUtils.isEmpty(TextUtils.isEmpty(addPhotoNote.videoPath)?addPhotoNote.path:addPhotoNote.videoPath)) continue;
            unuploadedPhotoHashMap.put(i, addPhotoNote);

        }


        // With nothing to upload, the screen closes right away.
        if (unuploadedPhotoHashMap.size() == 0) {
            finish();
            return;
        }


        final NbProgressDialog progressDialog = NbProgressDialog.showSelf(activity, "已上傳完成 0/" + unuploadedPhotoHashMap.size());
        // The dialog cannot be dismissed, which keeps the user here until every upload has called
        // back.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        ArrayList<Integer> list = new ArrayList<>(unuploadedPhotoHashMap.keySet());
        // All uploads start at once, and their callbacks can come back in any order.
        for (int i = 0; i < list.size(); i++) {
            int index = list.get(i);
            final AddPhotoNote addPhotoNote = unuploadedPhotoHashMap.get(index);
            String filePath = TextUtils.isEmpty(addPhotoNote.videoPath)?addPhotoNote.path:addPhotoNote.videoPath;
            String photoNote = addPhotoNote.note;
            NbApiUtils.getInstance(this).postUploadDoupload(filePath, diaryId, bbid_list, index, 10, photoNote, new OnEasyApiCallbackListener() {

                @Override
                public void onDone(EasyResponseObject responseObject) {
                    sendUpdateBroadcast();

                    // Every callback counts as an upload, whatever the response, so the screen
                    // closes once each upload has returned. The count is recomputed from the flags
                    // each time; for example, after 2 of 3 callbacks the dialog shows 2/3.
                    addPhotoNote.local_is_uploaded = true;


                    ArrayList<AddPhotoNote> list = new ArrayList<>(unuploadedPhotoHashMap.values());
                    int uploadedCount = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).local_is_uploaded) {
                            uploadedCount++;
                        }
                    }

                    if (uploadedCount >= unuploadedPhotoHashMap.size()) {
                        finish();
                    } else {
                        NbProgressDialog.showSelf(activity, "已上傳完成 " + uploadedCount + "/" + unuploadedPhotoHashMap.size());
                    }
                }
            });
        }
    }

    private Animation getShimmerAnimation() {
        // Fades in over 500 ms and repeats twice, so it plays three times to draw attention to the
        // date hint.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500L);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        alphaAnimation.setRepeatCount(2);
        return alphaAnimation;
    }

    /**
     * Returns null when the activity was started without the extra.
     */
    private DiaryView getBundleDiaryView(){
        return getIntent().getParcelableExtra(BUNDLE_DIARY_VIEW);
    }

    /**
     * Pass null to create a new diary, or a DiaryView to open it for editing.
     */
    public static Intent createIntent(Context context, DiaryView diaryView) {
        Intent intent = new Intent(context, NbEditDiaryActivity.class);
        intent.putExtra(BUNDLE_DIARY_VIEW, diaryView);
        return intent;
    }

    @Override
    protected void onUpdateBroadcastReceive() {
        super.onUpdateBroadcastReceive();
        // After the member data is refreshed, the baby row is rebuilt from it.
        updateMemberMe(true, new Runnable() {
            @Override
            public void run() {
                setBabyList();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, only the dialog's negative button closes the screen, through the
        // superclass finish.
        if (isChanged) {
            NbConfirmDialog.showSlef(this, "繼續編輯", "放棄(不儲存)", "你的日記已經修改過了\n要放棄嗎?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            NbEditDiaryActivity.super.finish();
                        }
                    }
                });

            return;
        }

        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Every close that goes through this method slides back with the left-in, right-out
        // transition.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
    }
}

/*
 * Renders one row of a diary detail screen. The constructor builds five sections once: author
 * header, baby tags, note and photos, comments, and a divider. setDiary hides all five, clears
 * their dynamic children, then shows and fills only the section that matches the type constant
 * from NbDiaryViewActivity. Tapping a photo opens the gallery at that photo, and links in photo
 * captions open the hashtag wall or a web view. Tapping a comment offers edit, reply or delete,
 * depending on whether the logged-in user owns the diary, the comment or both. Each comment API
 * call reports server errors through handleErrorMsg and then asks the host activity to broadcast
 * an update.
 */
package com.fennerel.diary.ui.adapter.item;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.NbBaseActivity;
import com.fennerel.diary.NbDiaryViewActivity;
import com.fennerel.diary.NbGalleryActivity;
import com.fennerel.diary.NbHashTagWallActivity;
import com.fennerel.diary.NbWebViewActivity;
import com.fennerel.diary.R;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.DiaryView;
import com.fennerel.diary.model.api.entity.sub.Tag;
import com.fennerel.diary.ui.dialog.NbAlertDialog;
import com.fennerel.diary.ui.dialog.NbConfirmDialog;
import com.fennerel.diary.ui.dialog.NbInputDialog;
import com.fennerel.diary.ui.dialog.NbSingleSelectDialog;
import com.fennerel.diary.ui.view.BabyTagView;
import com.fennerel.diary.ui.view.CommentView;
import com.fennerel.diary.ui.view.PhotoVideoView;
import com.fennerel.diary.utils.autolinklibrary.AutoLinkMode;
import com.fennerel.diary.utils.autolinklibrary.AutoLinkOnClickListener;
import com.fennerel.diary.utils.autolinklibrary.AutoLinkTextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * A FreeLayout whose context must be an Activity. The public section fields let callers reach the
 * child views. The private activity reference owns the dialogs and API helpers that comment taps
 * open.
 */
public class DiaryViewItem extends FreeLayout {
    private Activity activity;
    public FreeLayout authorLayout;
       public ImageView authorImage;
       public FreeTextView authorText;
       public FreeTextView dateText;
       public ImageView privacyIcon;
       public FreeTextView privacyText;
    public FreeLayout babyLayout;
       public LinearLayout babyLinearLayout;
    public FreeLayout photoLayout;
       public AutoLinkTextView noteText;
       public LinearLayout photoLinearLayout;
    public FreeLayout commentLayout;
       public FreeTextView titleHintText;
       public LinearLayout commentLinearLayout;
    public FreeLayout dividerLayout;
    /**
     * Builds every section and child view up front without any data. Sizes, paddings and margins
     * are plain integers passed to the FreeLayout helpers, and setDiary fills in the content
     * later.
     */
    public DiaryViewItem(Context context) {
        super(context);
        setBackgroundColor(0xffeaeaea);
        // This cast throws ClassCastException if the item is created with a non-Activity context.
        // The stored activity is later used as the owner for dialogs and API calls.
        activity = (Activity)context;
        authorLayout = addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        authorLayout.setBackgroundColor(0xffffffff);
        setPadding(authorLayout, 25, 15, 25, 15);
            // The avatar, author name and date form one row aligned to the right edge.
            // privacyContainer is placed below this container and is also right-aligned.
            FreeLayout authorContainer = authorLayout.addFreeView(new FreeLayout(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{ALIGN_PARENT_RIGHT});
                   authorImage     = authorContainer.addFreeView(new ImageView(context),      60,                    60,                     new int[]{CENTER_VERTICAL});
                 authorText = authorContainer.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{CENTER_VERTICAL}, authorImage, new int[]{RIGHT_OF});
                    authorText.setTextColor(0xff4a4a4a);
                    authorText.setTextSizeFitResolution(35);
                    setMargin(authorText, 15, 0,0,0);
                 dateText   = authorContainer.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{CENTER_VERTICAL}, authorText, new int[]{RIGHT_OF});
                    dateText.setTextColor(0xff6a6a6a);
                    dateText.setTextSizeFitResolution(35);
                    setMargin(dateText, 15, 0,0,0);
            FreeLayout privacyContainer = authorLayout.addFreeView(new FreeLayout(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{ALIGN_PARENT_RIGHT}, authorContainer, new int[]{BELOW});
                 privacyIcon = privacyContainer.addFreeView(new ImageView(context), 35,35,     new int[]{CENTER_VERTICAL});
                 privacyText = privacyContainer.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{CENTER_VERTICAL}, privacyIcon, new int[]{RIGHT_OF});
                    privacyText.setTextColor(0xff6a6a6a);
                    privacyText.setTextSizeFitResolution(35);
                    setMargin(privacyText, 5, 0,0,0);
        babyLayout = addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        babyLayout.setBackgroundColor(0xffffffff);
        setPadding(babyLayout, 25, 0, 25, 0);
            babyLinearLayout = babyLayout.addFreeView(new LinearLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                babyLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        photoLayout = addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        photoLayout.setBackgroundColor(0xffffffff);
        setPadding(photoLayout, 25, 0, 25, 0);
            // Holds the note for the whole diary. Hashtags and URLs are coloured the same way as
            // the per-photo captions built in setDiary.
            noteText = photoLayout.addFreeView(new AutoLinkTextView(context), LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                noteText.setTextColor(0xff6a6a6a);
                noteText.setTextSizeFitResolution(40);
                noteText.addAutoLinkMode(AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_URL);
                noteText.setHashtagModeColor(0xff6666cc);
                noteText.setUrlModeColor(0xff6666cc);
                setPadding(noteText,0,0,0,20);
            // Photo views, captions and spacers are appended here by setDiary, positioned below
            // the note.
            photoLinearLayout = photoLayout.addFreeView(new LinearLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, noteText, new int[]{BELOW});
                photoLinearLayout.setOrientation(LinearLayout.VERTICAL);
        commentLayout = addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setPadding(commentLayout, 0, 25, 0, 0);
            FreeLayout commentContainer = commentLayout.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                commentContainer.setBackgroundColor(0xffffffff);
                setPadding(commentContainer,25, 0, 25, 0);
                FreeTextView titleText = commentContainer.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    titleText.setTextColor(0xff6a6a6a);
                    titleText.setTextSizeFitResolution(40);
                    titleText.setText("留言");
                    setPadding(titleText, 20, 20, 0, 20);
                // The reply hint starts hidden. setDiary shows it only when the logged-in user
                // owns the diary, which matches the user who gets the reply option in the comment
                // menu.
                titleHintText = commentContainer.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, titleText, new int[]{RIGHT_OF});
                    titleHintText.setGravity(Gravity.CENTER);
                    titleHintText.setTextColor(0xff9a9a9a);
                    titleHintText.setTextSizeFitResolution(40);
                    titleHintText.setText("(點任一留言文字即可回覆)");
                    titleHintText.setVisibility(View.GONE);
                    setMargin(titleHintText, 30, 20, 0, 0);
                // Comment rows are added here, under the title, one wrapper layout per comment.
                commentLinearLayout = commentContainer.addFreeView(new LinearLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, titleText, new int[]{BELOW});
                    commentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        dividerLayout = addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dividerLayout.setBackgroundColor(0xffffffff);
        setPadding(dividerLayout,15, 15, 15, 25);
            View dividerLine = dividerLayout.addFreeView(new View(context), LayoutParams.MATCH_PARENT, 1);
                dividerLine.setBackgroundColor(0xffd1d1d1);
    }
    /**
     * type selects the one section that becomes visible; a type matching no constant leaves all
     * five hidden. Every branch except the divider reads fields of diary, so diary must be
     * non-null there. mybabyList only gates the baby branch. Hiding everything and removing the
     * dynamic children first keeps a repeated call on the same view from showing or stacking
     * content from an earlier diary.
     */
    public void setDiary(final int type, final DiaryView diary, ArrayList<Baby> mybabyList){
        final Context context = getContext();
        ImageLoader imageLoader = ImageLoader.getInstance(context, R.drawable.placeholder);
        authorLayout.setVisibility(View.GONE);
        babyLayout.setVisibility(View.GONE);
        photoLayout.setVisibility(View.GONE);
        commentLayout.setVisibility(View.GONE);
        dividerLayout.setVisibility(View.GONE);

        babyLinearLayout.removeAllViews();
        photoLinearLayout.removeAllViews();
        commentLinearLayout.removeAllViews();

        if(type == NbDiaryViewActivity.DIARY_AUTHOR){
            authorLayout.setVisibility(View.VISIBLE);
            // Loads the author avatar as a circle, using placeholder_circle as its placeholder
            // drawable.
            imageLoader.displayImage(diary.author_avatar, authorImage, false, 1.0f,
                    ImageLoader.SHAPE_CIRCLE, R.drawable.placeholder_circle);
            authorText.setText(diary.author);
            dateText.setText("於"+diary.ymd);
            // The privacy code is compared as a string. Values "0" to "3" each pick an icon and a
            // label, and "2" and "3" share icon_p2. Any other value, including null, shows the
            // none drawable and an empty label.
            if("0".equalsIgnoreCase(diary.privacy)){
                privacyIcon.setImageResource(R.drawable.icon_p0);
                privacyText.setText("公開");
            }else if("1".equalsIgnoreCase(diary.privacy)){
                privacyIcon.setImageResource(R.drawable.icon_p1);
                privacyText.setText("自己");
            }else if("2".equalsIgnoreCase(diary.privacy)){
                privacyIcon.setImageResource(R.drawable.icon_p2);
                privacyText.setText("父母");
            }else if("3".equalsIgnoreCase(diary.privacy)){
                privacyIcon.setImageResource(R.drawable.icon_p2);
                privacyText.setText("家人");
            }else{
                privacyIcon.setImageResource(R.drawable.none);
                privacyText.setText("");
            }

        } else if(type == NbDiaryViewActivity.DIARY_BABY) {
            babyLayout.setVisibility(View.VISIBLE);
            // Baby tags are built only when both diary.babyinfolist and mybabyList are non-null.
            // Otherwise the section is visible but empty.
            if(diary.babyinfolist!=null && mybabyList != null) {
                for (int i = 0; i < diary.babyinfolist.size(); i++) {
                    BabyTagView babyTag = addFreeLinearView(babyLinearLayout, new BabyTagView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    babyTag.infoLayout.setVisibility(View.VISIBLE);
                    // With more than three babies, every tag hides its info layout. For example, a
                    // diary tagged with four babies shows four tags, all without that part.
                    if(diary.babyinfolist.size()>3)
                        babyTag.infoLayout.setVisibility(View.GONE);
                    // Uses avatar_b only when avatar is null or empty.
                    imageLoader.displayImage(TextUtils.isEmpty(diary.babyinfolist.get(i).avatar)?diary.babyinfolist.get(i).avatar_b:diary.babyinfolist.get(i).avatar, babyTag.photoImage, false, 1.0f,
                            ImageLoader.SHAPE_CIRCLE, R.drawable.placeholder_circle);
                    babyTag.nameText.setText(diary.babyinfolist.get(i).bbname);
                    // The age is computed against the diary's own date from getDate(), not against
                    // today.
                    babyTag.ageText.setText(diary.babyinfolist.get(i).getAgeString(diary.getDate()));
                }
            }
        } else if(type == NbDiaryViewActivity.DIARY_PHOTO) {
            photoLayout.setVisibility(View.VISIBLE);
            // The note view is hidden when the note is null or empty, leaving the photos at the
            // top.
            noteText.setVisibility(TextUtils.isEmpty(diary.note) ? GONE : View.VISIBLE);
            noteText.setText(diary.note);
            // photolist is iterated without a null check, so this branch needs a non-null list.
            // width and height are parsed as decimal integer strings.
            for (int i = 0; i < diary.photolist.size(); i++) {
                int ww = Integer.parseInt(diary.photolist.get(i).width);
                int hh = Integer.parseInt(diary.photolist.get(i).height);
                // scale to a width of 690, keeping the photo's aspect ratio
                int newHeight = (ww==0)?450:hh * 690 / ww;
                PhotoVideoView pv = addFreeLinearView(photoLinearLayout, new PhotoVideoView(context)
                        , 690, newHeight);
                // Each view holds the whole list plus its own photo, so the click handler below
                // can recover the photo's index and pass the full list to the gallery.
                pv.setPhotolist(diary.photolist);
                pv.setPhoto(diary.photolist.get(i));
                pv.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageLoader.displayImage(diary.photolist.get(i).picurl_d, pv.photoImage, false);
                // The play overlay is always hidden in this branch.
                pv.playImage.setVisibility( GONE );
                // A photo with a caption gets a linkified caption below it. A photo without one
                // gets a blank spacer instead.
                if (!TextUtils.isEmpty(diary.photolist.get(i).note)) {
                    AutoLinkTextView photoNote = addFreeLinearView(photoLinearLayout, new AutoLinkTextView(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            photoNote.addAutoLinkMode(AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_URL);
                            photoNote.setHashtagModeColor(0xff6666cc);
                            photoNote.setUrlModeColor(0xff6666cc);
                            photoNote.setTextColor(0xff6a6a6a);
                            photoNote.setTextSizeFitResolution(35);
                            photoNote.setText(diary.photolist.get(i).note);
                            setPadding(photoNote, 20, 15, 0, 30);
                            photoNote.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
                                @Override
                                public void onAutoLinkTextClick(AutoLinkMode mode, String matchedText) {
                                    if (mode == AutoLinkMode.MODE_HASHTAG) {
                                        // Every '#' is removed from the matched text and the
                                        // result is trimmed before the Tag is built.
                                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing hashtag wall
                                        // in the task to the front by clearing the activities
                                        // above it.
                                        Tag tag = new Tag(matchedText.replace("#","").trim());
                                        Intent intent = NbHashTagWallActivity.createIntent(getContext(), tag);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        getContext().startActivity(intent);
                                    }
                                    if (mode == AutoLinkMode.MODE_URL) {
                                        // The trimmed URL is passed as both string arguments.
                                        Intent intent = NbWebViewActivity.createIntent(getContext(), true, matchedText.trim(),matchedText.trim());
                                        getContext().startActivity(intent);
                                    }
                                }
                            });
                }else{
                    // A 50-high blank view keeps a gap between consecutive photos that have no
                    // caption.
                    addFreeLinearView(photoLinearLayout, new View(context), LayoutParams.MATCH_PARENT, 50);
                }
                pv.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PhotoVideoView pv = (PhotoVideoView)v;
                            // indexOf relies on equals and returns the first match. If the list
                            // holds two equal photos, tapping either one opens the gallery at the
                            // first.
                            int pos = pv.getPhotolist().indexOf(pv.getPhoto());
                            Intent  intent = NbGalleryActivity.createIntent(getContext(),pos,pv.getPhotolist());
                            ((Activity)getContext()).startActivity(intent);
                            ((Activity) getContext()).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                        }
                    });
            }
        }else if(type == NbDiaryViewActivity.DIARY_COMMENT) {
            commentLayout.setVisibility(VISIBLE);
            boolean isOwner=false;
            // Any failure, such as having no logged-in user, leaves isOwner false and the reply hint
            // hidden.
            try{
                if(TextUtils.equals(NbModel.getLoginAuthObj(context).user.uid,diary.uid))
                    isOwner=true;
            }catch (Exception e){
                e.printStackTrace();
            }
            titleHintText.setVisibility(isOwner?VISIBLE:GONE);
            // commentlist is read without a null check. Each comment is wrapped in its own
            // FreeLayout inside commentLinearLayout.
            for (int i = 0; i < diary.commentlist.size(); i++) {
                FreeLayout borderLayout = addFreeLinearView(commentLinearLayout, new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                CommentView commentView = borderLayout.addFreeView(new CommentView(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                commentView.setComment(diary.commentlist.get(i));
                commentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Permissions are read again from the login at tap time. An owner of both
                        // the diary and the comment gets edit and delete, a diary owner only gets
                        // reply and delete, and a comment author only gets edit and delete. Any
                        // exception from the lookup leaves items empty.
                        final CommentView cv = (CommentView)v;
                        final ArrayList<String> items=new ArrayList<>();
                        try{
                            if(TextUtils.equals(NbModel.getLoginAuthObj(activity).user.uid,diary.uid)&&
                                    TextUtils.equals(NbModel.getLoginAuthObj(activity).user.uid,cv.getComment().uid))
                                items.addAll(Arrays.asList("修改","刪除"));
                            else if(TextUtils.equals(NbModel.getLoginAuthObj(activity).user.uid,diary.uid)) {
                                items.addAll(Arrays.asList("回覆", "刪除"));
                            }else if(TextUtils.equals(NbModel.getLoginAuthObj(activity).user.uid,cv.getComment().uid)) {
                                items.addAll(Arrays.asList("修改","刪除"));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // A user who owns neither the diary nor the comment gets no menu, and the
                        // tap does nothing.
                        if(items.size()==0)
                            return;
                        // The dialog returns only a position. The branches below map that position
                        // back through items by its label, so the strings added above must match
                        // the strings compared below exactly.
                        NbSingleSelectDialog.showSlef(activity, "", items, new NbSingleSelectDialog.OnSingleSelectClickListener() {
                            @Override
                            public void onSingleSelectClick(int position) {
                                if(TextUtils.equals(items.get(position),"修改")) {
                                    final NbInputDialog inputDialog = new NbInputDialog(activity);
                                    inputDialog.setTitle("修改留言");
                                    // The edit dialog is prefilled with the comment's current note
                                    // and limited to 250 characters.
                                    inputDialog.setText(cv.getComment().note, null);
                                    inputDialog.setLimitTextLength(250);
                                    inputDialog.show();
                                    inputDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                String content = inputDialog.getEditTextContent1();
                                                // Empty input sends nothing. Input longer than 250
                                                // characters shows a toast and sends no request, a
                                                // check made here independently of the dialog's own
                                                // limit.
                                                if (TextUtils.isEmpty(content) || diary == null) return;
                                                if (content.length() > 250) {
                                                    Toast.makeText(getContext(), "字數太多了 (限250字以內)", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // cid and ccode from the tapped comment are sent
                                                // with the diary id to identify the comment on the
                                                // server.
                                                String cid = cv.getComment().cid;
                                                String ccode = cv.getComment().ccode;
                                                NbApiUtils.getInstance(activity).postCommentUpdate(diary.id, cid, ccode, content, new OnEasyApiCallbackListener() {
                                                    @Override
                                                    public void onDone(EasyResponseObject easyResponseObject) {
                                                        // A server error shows an alert, and the update
                                                        // broadcast is sent whatever the outcome. The cast
                                                        // requires the host activity to be an
                                                        // NbBaseActivity.
                                                        handleErrorMsg(easyResponseObject);
                                                        ((NbBaseActivity)getContext()).sendUpdateBroadcast();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }else if(TextUtils.equals(items.get(position),"回覆")) {
                                    final NbInputDialog inputDialog = new NbInputDialog(activity);
                                    inputDialog.setTitle("回覆留言");
                                    // The reply dialog is prefilled with the comment's current
                                    // reply text. Validation and the callback follow the edit
                                    // flow, but the request goes through postCommentReply.
                                    inputDialog.setText(cv.getComment().reply, null);
                                    inputDialog.setLimitTextLength(250);
                                    inputDialog.show();
                                    inputDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                String content = inputDialog.getEditTextContent1();
                                                if (TextUtils.isEmpty(content) || diary == null) return;
                                                if (content.length() > 250) {
                                                    Toast.makeText(getContext(), "字數太多了 (限250字以內)", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                String cid = cv.getComment().cid;
                                                String ccode = cv.getComment().ccode;
                                                NbApiUtils.getInstance(activity).postCommentReply(diary.id, cid, ccode, content, new OnEasyApiCallbackListener() {
                                                    @Override
                                                    public void onDone(EasyResponseObject easyResponseObject) {
                                                        handleErrorMsg(easyResponseObject);
                                                        ((NbBaseActivity)getContext()).sendUpdateBroadcast();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }else if(TextUtils.equals(items.get(position),"刪除")) {
                                    // Deleting needs confirmation. Only the positive button sends
                                    // postCommentDelete, and that request has no text to validate.
                                    NbConfirmDialog.showSlef(activity, "確定要刪除留言?", new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if(which == DialogInterface.BUTTON_POSITIVE) {
                                                String cid = cv.getComment().cid;
                                                String ccode = cv.getComment().ccode;
                                                NbApiUtils.getInstance(activity).postCommentDelete(diary.id, cid, ccode, new OnEasyApiCallbackListener() {
                                                    @Override
                                                    public void onDone(EasyResponseObject easyResponseObject) {
                                                        handleErrorMsg(easyResponseObject);
                                                        ((NbBaseActivity)getContext()).sendUpdateBroadcast();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        }else if(type == NbDiaryViewActivity.DIARY_DIVIDER) {
            // The divider section has no data and ignores diary.
            dividerLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Expects a JSON body with a string errno. Any value other than "200" shows errmsg in an
     * alert. A body that fails to parse or lacks either key is caught and only printed, so no
     * alert appears.
     */
    private void handleErrorMsg(EasyResponseObject obj){
        try {
            JSONObject json = new JSONObject(obj.getBody());
            if(!"200".equalsIgnoreCase(json.getString("errno")))
                NbAlertDialog.showSlef(activity,json.getString("errmsg"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

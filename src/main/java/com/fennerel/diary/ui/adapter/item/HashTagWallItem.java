/*
 * Builds one rounded card for a diary entry on a tag wall and binds a Diary to it. The constructor
 * creates every view once: a blog badge and note, alert or ad area, a photo block, a baby-tag row,
 * a divider, an author row with time, privacy and action icons, and a comment list. setDiary is
 * called for each entry. It first resets visibilities and colours, then uses diarytype to choose
 * which parts to show. It rebuilds the photo, baby and comment containers from scratch, and looks
 * up the author avatar and baby details in the wall object's posterlist and babylist.
 */
package com.fennerel.diary.ui.adapter.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.entity.HashTagWallListObj;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.ui.adapter.listener.OnDiaryActionClickListener;
import com.fennerel.diary.ui.view.BabyTagView;
import com.fennerel.diary.ui.view.PhotoVideoView;

import java.util.Date;

public class HashTagWallItem extends FreeLayout {

    public FreeLayout baseLayout;

    /**
     * The blog badge is shown only for diarytype "0"; setDiary hides it for every other type.
     */
    public FreeLayout blogLayout;
    public FreeTextView noteText;
    public FreeTextView alertText;
    public ImageView adImage;
    public FreeTextView adText;
    public FreeLayout photoLayout;
    public LinearLayout babyLayout;

    public View divider;
    public FreeLayout authorLayout;
    public ImageView authorImage;
    public FreeTextView authorText;
    public FreeTextView timeText;
    public ImageView privacyIcon;
    public ImageView commentImage;
    public ImageView shareImage;

    /**
     * This vertical list holds one text row per comment. setDiary clears it and fills it again on
     * every call.
     */
    public LinearLayout commentsLayout;

    public HashTagWallItem(final Context context) {
        super(context);

        // The outer padding, together with the gray background, puts a visible gap around the
        // white rounded card.
        setPadding(this, 20, 10, 20, 10);
        setBackgroundColor(0xFFEAEAEA);

        //Contains all content
        baseLayout = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        baseLayout.setBackgroundResource(R.drawable.round_white_background);
        setPadding(baseLayout, 0, 10, 0, 10);

        //Content
        FreeLayout contentLayout = baseLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //Border of blog
        blogLayout = contentLayout.addFreeView(new FreeLayout(context), 120, 150);
        //Web Icon
        ImageView webIcon = blogLayout.addFreeView(new ImageView(context), 50, 50, new int[]{RelativeLayout.CENTER_HORIZONTAL});
        // The web icon sits at the top centre of the 120x150 badge, and the two-line caption is
        // placed below it.
        webIcon.setImageResource(R.drawable.icon_web);
        setMargin(webIcon, 0, 5, 0, 0);
        //Blog info
        FreeTextView blogText = blogLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL}, webIcon, new int[]{RelativeLayout.BELOW});
        blogText.setTextColor(0xFF4A4A4A);
        blogText.setTextSizeFitResolution(22);
        blogText.setText("部落格\n文章");
        blogText.setGravity(Gravity.CENTER);

        //Border of notes
        FreeLayout noteLayout = contentLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, blogLayout, new int[]{RelativeLayout.RIGHT_OF});
        //Note text
        noteText = noteLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The note, alert and ad views all sit inside noteLayout. setDiary shows at most one kind
        // at a time: note text, the alert banner, or the ad image with its badge.
        noteText.setTextColor(0xFF4A4A4A);
        noteText.setTextSizeFitResolution(35);
        setPadding(noteText, 15, 5, 15, 5);

        //Alert text
        alertText = noteLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.MATCH_PARENT, 110);
        // The alert text has a fixed height of 110 and centred gravity, so a short alert appears
        // as a uniform banner.
        alertText.setTextColor(0xFF4A4A4A);
        alertText.setTextSizeFitResolution(35);
        alertText.setGravity(Gravity.CENTER);
        setPadding(alertText, 15, 5, 15, 5);

        //Ad Part
        adImage = noteLayout.addFreeView(new ImageView(context), ViewGroup.LayoutParams.MATCH_PARENT, 200);
        adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The "AD" badge is aligned to the right edge of noteLayout, over the corner of the ad
        // image. Type "91" alerts also show it.
        adText = noteLayout.addFreeView(new FreeTextView(context), 50, 30, new int[]{RelativeLayout.ALIGN_PARENT_RIGHT});
        adText.setBackgroundColor(0xFFC1C1C1);
        adText.setTextColor(0xFF818181);
        adText.setTextSizeFitResolution(23);
        adText.setGravity(Gravity.CENTER);
        adText.setText("AD");

        //Photos
        photoLayout = contentLayout.addFreeView(new FreeLayout(context),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL}, noteLayout, new int[]{RelativeLayout.BELOW}, blogLayout, new int[]{RelativeLayout.RIGHT_OF});
        // The photo block is anchored below noteLayout and right of blogLayout, so it lines up
        // with the text column whenever the blog badge is visible.
        setPadding(photoLayout, 0, 5, 0, 5);

        //Baby tag.
        babyLayout = baseLayout.addFreeView(new LinearLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL}, contentLayout, new int[]{RelativeLayout.BELOW});
        // Baby tags, and the scale or tooth extras for types "11" and "12", are added to this
        // horizontal row from left to right.
        babyLayout.setOrientation(LinearLayout.HORIZONTAL);
        setPadding(babyLayout, 15, 5, 15, 5);

        // The divider and the author row are chained below babyLayout, and the comments below the
        // author row, which fixes the card's vertical order.
        divider = baseLayout.addFreeView(new View(context), 670, 1, new int[]{RelativeLayout.CENTER_HORIZONTAL}, babyLayout, new int[]{RelativeLayout.BELOW});
        divider.setBackgroundColor(0xFFB3B3B3);
        setMargin(divider, 0, 10, 0, 0);

        //Author & Time & Share & Comment
        authorLayout = baseLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, divider, new int[]{RelativeLayout.BELOW});
        setPadding(authorLayout, 15, 15, 15, 15);

        authorImage = authorLayout.addFreeView(new ImageView(context), 40, 40, new int[]{RelativeLayout.CENTER_VERTICAL});
        setMargin(authorImage, 5, 0, 0, 0);

        authorText = authorLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL}, authorImage, new int[]{RelativeLayout.RIGHT_OF});
        authorText.setTextColor(0xFF4A4A4A);
        authorText.setTextSizeFitResolution(35);
        setMargin(authorText, 10, 0, 0, 0);

        timeText = authorLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL}, authorText, new int[]{RelativeLayout.RIGHT_OF});
        timeText.setTextColor(0xFF4A4A4A);
        timeText.setTextSizeFitResolution(35);
        setMargin(timeText, 10, 0, 0, 0);

        privacyIcon = authorLayout.addFreeView(new ImageView(context), 32, 32, new int[]{RelativeLayout.CENTER_VERTICAL}, timeText, new int[]{RelativeLayout.RIGHT_OF});
        setMargin(privacyIcon, 10, 0, 0, 0);

        // The comment and share icons are grouped in a container pinned to the right edge, so they
        // stay right-aligned whatever the author name's length.
        FreeLayout buttonLayout = authorLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});

        commentImage = buttonLayout.addFreeView(new ImageView(context), 60, 60, new int[]{RelativeLayout.CENTER_VERTICAL});
        commentImage.setImageResource(R.drawable.icon_comment);
        shareImage = buttonLayout.addFreeView(new ImageView(context), 60, 60, new int[]{RelativeLayout.CENTER_VERTICAL}, commentImage, new int[]{RelativeLayout.RIGHT_OF});
        shareImage.setImageResource(R.drawable.icon_share);
        setMargin(shareImage, 8, 0, 0, 0);

        commentsLayout = baseLayout.addFreeView(new LinearLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, authorLayout, new int[]{RelativeLayout.BELOW});
        commentsLayout.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Binds one entry. wallObj supplies the avatars and baby records that diary refers to by uid
     * and bbid, and imageLoader does all image loading except the author row's placeholder. The
     * listener may be null, in which case baby taps do nothing. diary.diarytype must not be null,
     * because the ad/alert check below calls equalsIgnoreCase on it.
     */
    public void setDiary(HashTagWallListObj wallObj, final Diary diary, ImageLoader imageLoader, final OnDiaryActionClickListener onDiaryActionClickListener) {
        final Context context = this.getContext();

        // The background and alert text colour are restored first, because a type "91" call
        // changes both and would otherwise leave the banner colours on the next entry.
        baseLayout.setBackgroundResource(R.drawable.round_white_background);
        alertText.setTextColor(0xFF4A4A4A);

        // Every optional part is hidden first, and the type branches below switch on only what
        // their type needs.
        noteText.setVisibility(View.GONE);
        alertText.setVisibility(View.GONE);
        adImage.setVisibility(View.GONE);
        adText.setVisibility(View.GONE);
        blogLayout.setVisibility(View.GONE);
        babyLayout.setVisibility(View.GONE);
        commentImage.setVisibility(View.VISIBLE);
        shareImage.setVisibility(View.VISIBLE);

        //Basically 所有的選項隱藏以後, 如果有的選項需要特別選項再開啟.
        //1. Blog, Note.
        if("0".equalsIgnoreCase(diary.diarytype)) {
            // Type "0" is the only type that shows the blog badge. Its note is shown only when
            // non-empty.
            blogLayout.setVisibility(View.VISIBLE);
            setPadding(baseLayout, 0, 10, 0, 10);
            noteText.setVisibility(TextUtils.isEmpty(diary.note)?View.GONE:View.VISIBLE);
            noteText.setText(diary.note);
        }

        //2. Note
        else if("10".equalsIgnoreCase(diary.diarytype)) {
            setPadding(baseLayout, 0, 10, 0, 10);
            noteText.setVisibility(TextUtils.isEmpty(diary.note)?View.GONE:View.VISIBLE);
            noteText.setText(diary.note);
        }

        //3. Growth.
        else if("11".equalsIgnoreCase(diary.diarytype)) {
            setPadding(baseLayout, 0, 10, 0, 10);
        }

        //4. Tooth.
        else if("12".equalsIgnoreCase(diary.diarytype)) {
            setPadding(baseLayout, 0, 10, 0, 10);
        }

        //5. Ad.
        else if("90".equalsIgnoreCase(diary.diarytype)) {
            // Ads use zero padding so the image fills the card. diary.note holds the image URL
            // here, not text.
            setPadding(baseLayout, 0, 0, 0, 0);
            adImage.setVisibility(View.VISIBLE);
            imageLoader.displayImage(diary.note, adImage, false);
            adText.setVisibility(View.VISIBLE);
        }

        //6. Alert.
        else if("91".equalsIgnoreCase(diary.diarytype)) {
            // Alerts replace the rounded background with a solid colour and show diary.note as
            // white text in the banner.
            baseLayout.setBackgroundColor(0xFF7FCFEF);
            alertText.setTextColor(0xFFFFFFFF);
            setPadding(baseLayout, 0, 0, 0, 0);
            alertText.setVisibility(View.VISIBLE);
            alertText.setText(diary.note);
            adText.setVisibility(View.VISIBLE);
        }

        //7. Regular.
        else {
            // Any diarytype not matched above, including null, falls through to this branch and
            // shows the note like type "10".
            setPadding(baseLayout, 0, 10, 0, 10);
            noteText.setVisibility(TextUtils.isEmpty(diary.note)?View.GONE:View.VISIBLE);
            noteText.setText(diary.note);
        }

        //Gray out the comment image if:
        //1. diary.commentcount == -1
        //2. diary.diarytype == 11
        //3. diary.diarytype == 12
        if("-1".equalsIgnoreCase(diary.commentcount) || "11".equalsIgnoreCase(diary.diarytype) || "12".equalsIgnoreCase(diary.diarytype)) {
            // Comments are greyed out and made unclickable when commentcount is "-1" or the entry
            // is a growth ("11") or tooth ("12") entry.
            commentImage.setImageResource(R.drawable.icon_comment_gray);
            commentImage.setClickable(false);
        } else {
            commentImage.setImageResource(R.drawable.icon_comment);
            commentImage.setClickable(true);
        }

        // Sharing stays enabled only when privacy is exactly "0". Any other value, or null, greys
        // it out.
        if(!"0".equalsIgnoreCase(diary.privacy)) {
            shareImage.setImageResource(R.drawable.icon_share_gray);
            shareImage.setClickable(false);
        } else {
            shareImage.setImageResource(R.drawable.icon_share);
            shareImage.setClickable(true);
        }

        // The condition is always true for types "11" and "12", because neither equals "10".
        // Growth and tooth entries therefore lose both buttons whoever the author is.
        if(!"10".equalsIgnoreCase(diary.diarytype) || !TextUtils.equals(diary.uid, NbModel.getLoginAuthObj(context).user.uid)) {
            //All regular growth can't have share button.
            if("11".equalsIgnoreCase(diary.diarytype)) {
                commentImage.setVisibility(View.GONE);
                shareImage.setVisibility(View.GONE);
            }

            //All regular tooth can't have share button.
            else if("12".equalsIgnoreCase(diary.diarytype)) {
                commentImage.setVisibility(View.GONE);
                shareImage.setVisibility(View.GONE);
            }
        }

        //Author image.
        authorImage.setImageResource(R.drawable.circle_gray);
        // The author avatar is found by matching diary.uid in posterlist, and the last match wins.
        // With no match, posterUrl stays empty and the gray circle set above remains.
        String posterUrl = "";
        for (int i = 0; i < wallObj.posterlist.size(); i++) {
            if(TextUtils.equals(diary.uid, wallObj.posterlist.get(i).uid)) {
                posterUrl = wallObj.posterlist.get(i).avatar_b;
            }
        }
        if(!TextUtils.isEmpty(posterUrl)) {
            imageLoader.displayImage(posterUrl, authorImage, false, 1.0f, ImageLoader.SHAPE_CIRCLE, R.drawable.placeholder_circle);
        }

        //Author info.
        divider.setVisibility(View.VISIBLE);
        authorLayout.setVisibility(View.VISIBLE);

        authorText.setText(diary.author);

        // Date.getMonth is zero-based, hence the +1. For example, getMonth() = 2 and getDate() = 5
        // gives "發佈(3月5日)".
        Date date = diary.getDate();
        if(date != null) {
            int y = date.getYear();
            int m = date.getMonth() + 1;
            int d = date.getDate();
            timeText.setText("發佈("+ m +"月"+ d +"日)");
        } else {
            timeText.setText("");
        }

        // Privacy levels "2" and "3" share the same icon. Any other value gets the blank drawable.
        if("0".equalsIgnoreCase(diary.privacy)) {
            privacyIcon.setImageResource(R.drawable.icon_p0);
        } else if("1".equalsIgnoreCase(diary.privacy)) {
            privacyIcon.setImageResource(R.drawable.icon_p1);
        } else if("2".equalsIgnoreCase(diary.privacy)) {
            privacyIcon.setImageResource(R.drawable.icon_p2);
        } else if("3".equalsIgnoreCase(diary.privacy)) {
            privacyIcon.setImageResource(R.drawable.icon_p2);
        } else {
            privacyIcon.setImageResource(R.drawable.none);
        }

        //No author info for ad or alert.
        if(diary.diarytype.equalsIgnoreCase("90") || diary.diarytype.equalsIgnoreCase("91")) {
            authorLayout.setVisibility(View.GONE);
        }

        //Photos.
        photoLayout.removeAllViews();
        int count = 0;
        // Type "0" counts the photos in photolist. Other types parse photocount, which must be a
        // numeric string or parseInt throws. In both cases photolist must hold at least min(count,
        // 4) entries.
        if ("0".equalsIgnoreCase(diary.diarytype)) {
            count = diary.photolist.size();
        } else {
            count = Integer.parseInt(diary.photocount);
        }
        if (count == 0) {
            photoLayout.setVisibility(View.GONE);
        } else {
            photoLayout.setVisibility(View.VISIBLE);

            // One photo is shown as a centred 710x710 square.
            if (count == 1) {
                if("0".equalsIgnoreCase(diary.diarytype)) {
                    PhotoVideoView photo = photoLayout.addFreeView(new PhotoVideoView(context), 710, 710, new int[]{RelativeLayout.CENTER_IN_PARENT});
                    photo.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photo.playImage.setVisibility(View.GONE);
                    imageLoader.displayImage(diary.photolist.get(0).picurl_d, photo.photoImage, false);
                } else {
                    PhotoVideoView photo = photoLayout.addFreeView(new PhotoVideoView(context), 710, 710, new int[]{RelativeLayout.CENTER_IN_PARENT});
                    photo.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photo.playImage.setVisibility(View.GONE);
                    imageLoader.displayImage(diary.photolist.get(0).picurl_d, photo.photoImage, false);
                }
            }

            else if (count == 2) {
                // Two photos are shown as 350x500 tiles side by side, with a 10-unit gap.
                PhotoVideoView photo1 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 500);
                photo1.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photo1.playImage.setVisibility(View.GONE);
                imageLoader.displayImage(diary.photolist.get(0).picurl_d, photo1.photoImage, false);

                PhotoVideoView photo2 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 500, photo1, new int[]{RelativeLayout.RIGHT_OF});
                photo2.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photo2.playImage.setVisibility(View.GONE);
                setMargin(photo2, 10, 0, 0, 0);
                imageLoader.displayImage(diary.photolist.get(1).picurl_d, photo2.photoImage, false);
            }

            else if (count == 3) {
                // Three photos are shown as one 450x510 tile on the left and two 250x250 tiles
                // stacked to its right. The third tile is anchored both right of the first and
                // below the second.
                PhotoVideoView photo1 = photoLayout.addFreeView(new PhotoVideoView(context), 450, 510);
                photo1.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photo1.playImage.setVisibility(View.GONE);
                imageLoader.displayImage(diary.photolist.get(0).picurl_d, photo1.photoImage, false);

                PhotoVideoView photo2 = photoLayout.addFreeView(new PhotoVideoView(context), 250, 250, photo1, new int[]{RelativeLayout.RIGHT_OF});
                photo2.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photo2.playImage.setVisibility(View.GONE);
                setMargin(photo2, 10, 0, 0, 0);
                imageLoader.displayImage(diary.photolist.get(1).picurl_d, photo2.photoImage);

                PhotoVideoView photo3 = photoLayout.addFreeView(new PhotoVideoView(context), 250, 250, photo1, new int[]{RelativeLayout.RIGHT_OF}, photo2, new int[]{RelativeLayout.BELOW});
                photo3.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photo3.playImage.setVisibility(View.GONE);
                setMargin(photo3, 10, 10, 0, 0);
                imageLoader.displayImage(diary.photolist.get(2).picurl_d, photo3.photoImage);
            }

            else {
                // Four or more photos are shown as a 2x2 grid of 350 tiles. photo3 sits below
                // photo1, and photo4 sits below photo1 and right of photo3.
                PhotoVideoView photo1 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 350);
                photo1.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photo1.playImage.setVisibility(View.GONE);
                imageLoader.displayImage(diary.photolist.get(0).picurl_d, photo1.photoImage, false);

                PhotoVideoView photo2 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 350, photo1, new int[]{RelativeLayout.RIGHT_OF});
                photo2.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photo2.playImage.setVisibility(View.GONE);
                setMargin(photo2, 10, 0, 0, 0);
                imageLoader.displayImage(diary.photolist.get(1).picurl_d, photo2.photoImage);

                PhotoVideoView photo3 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 350, photo1, new int[]{RelativeLayout.BELOW});
                photo3.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photo3.playImage.setVisibility(View.GONE);
                setMargin(photo3, 0, 10, 0, 0);
                imageLoader.displayImage(diary.photolist.get(2).picurl_d, photo3.photoImage);

                PhotoVideoView photo4 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 350, photo1, new int[]{RelativeLayout.BELOW}, photo3, new int[]{RelativeLayout.RIGHT_OF});
                photo4.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photo4.playImage.setVisibility(View.GONE);
                setMargin(photo4, 10, 10, 0, 0);
                imageLoader.displayImage(diary.photolist.get(3).picurl_d, photo4.photoImage);

                // Extra photos are shown as a translucent overlay on the fourth tile, with the
                // same size and anchors, labelled with the remainder. For example, count 7 gives
                // "+3".
                if (count > 4) {
                    FreeTextView more = photoLayout.addFreeView(new FreeTextView(context), 350, 350, photo1, new int[]{RelativeLayout.BELOW}, photo3, new int[]{RelativeLayout.RIGHT_OF});
                    more.setBackgroundColor(0x99414141);
                    more.setTextColor(0xFFFFFFFF);
                    more.setTextSizeFitResolution(66);
                    more.setGravity(Gravity.CENTER);
                    more.setText("+" + String.valueOf(count - 4));
                    setMargin(more, 10, 10, 0, 0);
                }
            }
        }

        //Baby tag.
        babyLayout.removeAllViews();

        // The baby row is shown only when both lists exist. Otherwise it keeps the GONE state from
        // the reset above.
        if(diary.babylist != null && wallObj.babylist != null) {
            babyLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < diary.babylist.size(); i++) {
                final BabyTagView babyTag = addFreeLinearView(babyLayout, new BabyTagView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                babyTag.infoLayout.setVisibility(View.VISIBLE);
                // With more than three babies, each tag hides its info part so the whole row fits
                // in one horizontal line.
                if(diary.babylist.size() > 3) {
                    babyTag.infoLayout.setVisibility(View.GONE);
                }

                // The tag is filled from the wall's babylist entry with the same bbid. setBaby
                // stores that record so the click handler can hand it back.
                for (int j = 0; j < wallObj.babylist.size(); j++) {
                    if(TextUtils.equals(diary.babylist.get(i).bbid, wallObj.babylist.get(j).bbid)) {
                        imageLoader.displayImage(wallObj.babylist.get(j).avatar_b, babyTag.photoImage, false,
                                1.0f, ImageLoader.SHAPE_CIRCLE, R.drawable.placeholder_circle);
                        babyTag.nameText.setText(wallObj.babylist.get(j).bbname);
                        babyTag.ageText.setText("");

                        babyTag.setBaby(wallObj.babylist.get(j));
                    }
                }

                // The handler reads the baby from the clicked view instead of capturing the loop
                // variable. Each tag therefore reports its own baby.
                babyTag.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onDiaryActionClickListener != null) {
                            onDiaryActionClickListener.onBabyClick(((BabyTagView) v).getBaby());
                        }
                    }
                });
            }
        }

        //Add scale number on the end of babylist.
        if ("11".equalsIgnoreCase(diary.diarytype)) {
            // Growth entries add a scale icon and the note text after the tags. These only appear
            // when the baby row was made visible above.
            ImageView icon = addFreeLinearView(babyLayout, new ImageView(context), 65, 45);
            icon.setImageResource(R.drawable.icon_scale);
            setPadding(icon, 20, 5, 10, 5);

            FreeTextView note = addFreeLinearView(babyLayout, new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            note.setTextColor(0xFF4A4A4A);
            note.setTextSizeFitResolution(33);
            note.setGravity(Gravity.CENTER_VERTICAL);
            note.setText(diary.note);
            setPadding(note, 0, 2, 0, 0);
        }

        //Add tooth number on the end of babylist.
        if ("12".equalsIgnoreCase(diary.diarytype)) {
            // Tooth entries add a tooth icon and the note text in the same way, with slightly
            // different icon padding.
            ImageView icon = addFreeLinearView(babyLayout, new ImageView(context), 65, 45);
            icon.setImageResource(R.drawable.icon_tooth_born);
            setPadding(icon, 10, 0, 10, 0);

            FreeTextView note = addFreeLinearView(babyLayout, new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            note.setTextColor(0xFF4A4A4A);
            note.setTextSizeFitResolution(33);
            note.setGravity(Gravity.CENTER_VERTICAL);
            note.setText(diary.note);
            setPadding(note, 0, 2, 0, 0);
        }

        // Comments are rebuilt on each call. A null commentlist leaves the list empty.
        commentsLayout.removeAllViews();
        if(diary.commentlist != null) {
            //Comments.
            for(int i = 0; i < diary.commentlist.size(); i++) {
                FreeTextView comment = addFreeLinearView(commentsLayout, new FreeTextView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                comment.setTextColor(0xFF6A6A6A);
                comment.setTextSizeFitResolution(35);
                // Each comment is shown as one line of the form "name: note".
                comment.setText(diary.commentlist.get(i).name + ": " + diary.commentlist.get(i).note);
                setPadding(comment, 25, 5, 25, 10);
            }
        }

        //Hide share & comment.
        shareImage.setVisibility(View.GONE);
        // Both action icons end up hidden on every call, so the visibility chosen for them earlier
        // does not reach the screen. Their images and clickable states are still set above.
        commentImage.setVisibility(View.GONE);
    }
}

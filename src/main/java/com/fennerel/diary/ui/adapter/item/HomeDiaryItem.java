/*
 * Builds one card of a diary feed and fills it from a diary record. The constructor creates the
 * whole view tree once and keeps every part that changes in public fields. setDiary rebinds those
 * fields for one Diary: it first resets visibility, colours and clickability, then picks content
 * by the diarytype string. It also finds the poster's avatar in posterlist, matches baby tags
 * against the signed-in member's babylist, lays out a photo grid of up to four images and lists
 * the comments. Its dynamic children are removed and re-added on every call, so one item can be
 * bound to different diaries in turn, with images loaded through the passed ImageLoader.
 */
package com.fennerel.diary.ui.adapter.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.entity.DiaryListObj;
import com.fennerel.diary.model.api.entity.MemberMeObj;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.ui.adapter.listener.OnDiaryActionClickListener;
import com.fennerel.diary.ui.view.BabyTagView;
import com.fennerel.diary.ui.view.PhotoVideoView;

import java.util.Date;

/**
 * Card view whose public fields are the handles that setDiary rewrites; a caller reading them sees
 * whatever the last setDiary call left there.
 */
public class HomeDiaryItem extends FreeLayout{

    public FreeLayout baseLayout;
    /**
     * noteText, alertText and adImage sit in one column next to blogLayout with no position rule
     * against one another; setDiary decides per diarytype which of them is visible.
     */
    public FreeTextView noteText; public FreeTextView alertText; public FreeLayout blogLayout; public FreeLayout photoLayout; public ImageView adImage; public FreeTextView adText;
    public LinearLayout babyLayout;
    /**
     * Filled only for diarytype 12, with the first two photolist entries; hidden for every other
     * type.
     */
    public ImageView toothImage1, toothImage2;
    public View divider;
    public FreeLayout authorLayout; public ImageView authorImage; public FreeTextView authorText; public FreeTextView timeText; public ImageView privacyIcon;
    /**
     * Action buttons whose icons and clickability are recomputed from commentcount, privacy,
     * diarytype and uid on every bind.
     */
    public ImageView commentImage, shareImage, moreImage;
    /**
     * Emptied and refilled on each bind with one text line per entry of commentlist.
     */
    public LinearLayout commentsLayout;


    /**
     * Nothing here depends on a diary, so every item starts blank until setDiary is called; sizes
     * and margins are passed as plain numbers to the FreeLayout helpers.
     */
    public HomeDiaryItem(Context context) {
        super(context);

        setPadding(this, 20, 10, 20, 10);
        setBackgroundColor(0xffeaeaea);
        {
            // The white rounded card; setDiary may swap its background and padding per type, so
            // this starting look is restored at the top of every setDiary call.
            baseLayout = addFreeView(new FreeLayout(context), MATCH_PARENT, WRAP_CONTENT);
            baseLayout.setBackgroundResource(R.drawable.round_white_background);
            setPadding(baseLayout, 0, 10, 0, 10);

            // row holds the blog marker on the left and a content column to its right, with the
            // photo grid placed under that column.
            FreeLayout row = baseLayout.addFreeView(new FreeLayout(context), MATCH_PARENT, WRAP_CONTENT);
            {
                // A 120 by 150 block that setDiary shows only for diarytype 0.
                blogLayout = row.addFreeView(new FreeLayout(context), 120, 150);
                {
                    ImageView imageView = blogLayout.addFreeView(new ImageView(context), 50, 50, new int[]{CENTER_HORIZONTAL});
                    imageView.setImageResource(R.drawable.icon_web);
                    setMargin(imageView, 0, 5, 0, 0);
                }
                {
                    // Anchored below getChildAt(0), which is the icon added just above; adding
                    // another child to blogLayout before it would change that anchor. The \n
                    // splits the label over two lines.
                    FreeTextView textView = blogLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_HORIZONTAL},
                            blogLayout.getChildAt(0), new int[]{BELOW});
                    textView.setTextColor(0xff4a4a4a);
                    textView.setTextSizeFitResolution(22);
                    textView.setText("部落格\n文章");
                    textView.setGravity(Gravity.CENTER);
                }

            }

            // Content column placed right of blogLayout, so it starts at the left edge whenever
            // blogLayout is GONE.
            FreeLayout layout = row.addFreeView(new FreeLayout(context), WRAP_CONTENT, WRAP_CONTENT, blogLayout, new int[]{RIGHT_OF});
            {
                noteText = layout.addFreeView(new FreeTextView(context), MATCH_PARENT, WRAP_CONTENT);
                noteText.setTextColor(0xff4a4a4a);
                noteText.setTextSizeFitResolution(35);
                setPadding(noteText, 15, 5, 15, 5);
            }
            {
                alertText = layout.addFreeView(new FreeTextView(context), MATCH_PARENT, 110);
                alertText.setTextColor(0xff4a4a4a);
                alertText.setTextSizeFitResolution(35);
                alertText.setGravity(Gravity.CENTER);
                setPadding(alertText, 15, 5, 15, 5);
            }
            {
                adImage = layout.addFreeView(new ImageView(context), MATCH_PARENT, 200);
                adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            {
                // A 50 by 30 tag aligned to the right of the same column; setDiary shows it only
                // for types 90 and 91.
                adText = layout.addFreeView(new FreeTextView(context), 50, 30, new int[]{ALIGN_PARENT_RIGHT});
                adText.setBackgroundColor(0xffc1c1c1);
                adText.setTextColor(0xff818181);
                adText.setTextSizeFitResolution(23);
                adText.setGravity(Gravity.CENTER);
                adText.setText("AD");
            }

            {
                // Placed below the content column and right of blogLayout; its children are
                // rebuilt in setDiary.
                photoLayout = row.addFreeView(new FreeLayout(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_HORIZONTAL}, layout,
                        new int[]{BELOW}, blogLayout, new int[]{RIGHT_OF});
                setPadding(photoLayout, 0, 5, 0, 5);
            }

            {
                // Horizontal strip below the row that receives baby tags and, for types 11 and 12,
                // an icon with the note.
                babyLayout = baseLayout.addFreeView(new LinearLayout(context), MATCH_PARENT, WRAP_CONTENT, new int[]{CENTER_HORIZONTAL}, row,
                        new int[]{BELOW});
                babyLayout.setOrientation(LinearLayout.HORIZONTAL);
                setPadding(babyLayout, 15, 5, 15, 5);
            }
            {
                // The two 260 by 170 images share a line below babyLayout: 180 indent, 260, 6 gap,
                // 260, which gives 706 across.
                toothImage1 = baseLayout.addFreeView(new ImageView(context), 260, 170, babyLayout, new int[]{BELOW});
                toothImage1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                setMargin(toothImage1, 180, 0, 0, 0);
            }
            {
                toothImage2 = baseLayout.addFreeView(new ImageView(context), 260, 170, babyLayout, new int[]{BELOW},
                        toothImage1, new int[]{RIGHT_OF});
                toothImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                setMargin(toothImage2, 6, 0, 0, 0);
            }
            {
                // A 670 wide rule anchored below toothImage1, above the author row.
                divider = baseLayout.addFreeView(new View(context), 670, 1, new int[]{CENTER_HORIZONTAL}, toothImage1, new int[]{BELOW});
                divider.setBackgroundColor(0xffb3b3b3);
                setMargin(divider, 0, 10, 0, 0);
            }
            {
                // Author row: avatar, name, date and privacy icon from the left, with the three
                // buttons grouped on the right.
                authorLayout = baseLayout.addFreeView(new FreeLayout(context), MATCH_PARENT, WRAP_CONTENT, divider, new int[]{BELOW});
                setPadding(authorLayout, 15, 15, 15, 15);
                {
                    authorImage = authorLayout.addFreeView(new ImageView(context), 40, 40, new int[]{CENTER_VERTICAL});
                    setMargin(authorImage, 5, 0, 0, 0);
                }
                {
                    authorText = authorLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL},
                            authorImage, new int[]{RIGHT_OF});
                    authorText.setTextColor(0xff4a4a4a);
                    authorText.setTextSizeFitResolution(35);
                    setMargin(authorText, 10, 0, 0, 0);
                }
                {
                    timeText = authorLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL},
                            authorText, new int[]{RIGHT_OF});
                    timeText.setTextColor(0xff4a4a4a);
                    timeText.setTextSizeFitResolution(35);
                    setMargin(timeText, 10, 0, 0, 0);
                }
                {
                    privacyIcon = authorLayout.addFreeView(new ImageView(context), 32, 32, new int[]{CENTER_VERTICAL},
                            timeText, new int[]{RIGHT_OF});
                    setMargin(privacyIcon, 10, 0, 0, 0);
                }

                {
                    // Grouped so the whole button set aligns to the right edge while each button
                    // chains RIGHT_OF the previous one.
                    FreeLayout buttonLayout = authorLayout.addFreeView(new FreeLayout(context), WRAP_CONTENT, WRAP_CONTENT,
                            new int[]{CENTER_VERTICAL, ALIGN_PARENT_RIGHT});
                    {
                        commentImage = buttonLayout.addFreeView(new ImageView(context), 60, 60, new int[]{CENTER_VERTICAL});
                        commentImage.setImageResource(R.drawable.icon_comment);
                    }
                    {
                        shareImage = buttonLayout.addFreeView(new ImageView(context), 60, 60, new int[]{CENTER_VERTICAL},
                                commentImage, new int[]{RIGHT_OF});
                        shareImage.setImageResource(R.drawable.icon_share);
                        setMargin(shareImage, 8, 0, 0, 0);
                    }
                    {
                        moreImage = buttonLayout.addFreeView(new ImageView(context), 60, 60, new int[]{CENTER_VERTICAL},
                                shareImage, new int[]{RIGHT_OF});
                        moreImage.setImageResource(R.drawable.icon_dot);
                    }
                }

            }
            {
                // Comments stack vertically under the author row.
                commentsLayout = baseLayout.addFreeView(new LinearLayout(context), MATCH_PARENT, WRAP_CONTENT, authorLayout,
                        new int[]{BELOW});
                commentsLayout.setOrientation(LinearLayout.VERTICAL);
            }
        }
    }

    /**
     * me may be null, which only skips baby tags; item, diaryListObj and its posterlist are read
     * without checks. The order matters: resets, then type content, button states, author row,
     * photos, babies, comments.
     */
    public void setDiary(MemberMeObj me, DiaryListObj diaryListObj, Diary item, final ImageLoader imageLoader, final OnDiaryActionClickListener listener){
        Context context = getContext();

        // Restores what type 91 changes, a solid background and white alert text, so an item bound
        // earlier to a 91 diary does not keep that look.
        baseLayout.setBackgroundResource(R.drawable.round_white_background);
        alertText.setTextColor(0xff4a4a4a);

        // Hide every type-specific part and show all three buttons; each branch below turns on
        // only what its type needs.
        noteText.setVisibility(View.GONE);
        alertText.setVisibility(View.GONE);
        adImage.setVisibility(View.GONE);
        adText.setVisibility(View.GONE);
        blogLayout.setVisibility(View.GONE);
        babyLayout.setVisibility(View.GONE);
        toothImage1.setVisibility(View.GONE);
        toothImage2.setVisibility(View.GONE);
        commentImage.setVisibility(View.VISIBLE);
        shareImage.setVisibility(View.VISIBLE);
        moreImage.setVisibility(View.VISIBLE);

        // Types are compared as strings ignoring case; a diarytype matching none of the listed
        // values falls to the final else, which shows the note as type 10 does.
        if("0".equalsIgnoreCase(item.diarytype)){
            blogLayout.setVisibility(View.VISIBLE);
            setPadding(baseLayout, 0, 10, 0, 10);
            // noteText is hidden when note is null or empty, yet setText still runs so text from
            // an earlier bind is replaced.
            noteText.setVisibility(TextUtils.isEmpty(item.note) ? View.GONE : View.VISIBLE);
            noteText.setText(item.note);

        }else if("10".equalsIgnoreCase(item.diarytype)){
            setPadding(baseLayout, 0, 10, 0, 10);
            noteText.setVisibility(TextUtils.isEmpty(item.note) ? View.GONE : View.VISIBLE);
            noteText.setText(item.note);

        }else if("11".equalsIgnoreCase(item.diarytype)){
            setPadding(baseLayout, 0, 10, 0, 10);

        }else if("12".equalsIgnoreCase(item.diarytype)){
            setPadding(baseLayout, 0, 10, 0, 10);

        }else if("90".equalsIgnoreCase(item.diarytype)){
            // Type 90 passes note to imageLoader as the image address and drops the card padding
            // so the image reaches the card edges.
            setPadding(baseLayout, 0, 0, 0, 0);
            adImage.setVisibility(View.VISIBLE);
            imageLoader.displayImage(item.note, adImage, false);
            adText.setVisibility(View.VISIBLE);

        }else if("91".equalsIgnoreCase(item.diarytype)){
            // Type 91 replaces the rounded background with a solid colour, shows note in white
            // centered alertText and also shows the AD tag.
            baseLayout.setBackgroundColor(0xff7fcfef);
            alertText.setTextColor(0xffffffff);
            setPadding(baseLayout, 0, 0, 0, 0);
            alertText.setVisibility(View.VISIBLE);
            alertText.setText(item.note);
            adText.setVisibility(View.VISIBLE);

        }else{
            setPadding(baseLayout, 0, 10, 0, 10);
            noteText.setVisibility(TextUtils.isEmpty(item.note) ? View.GONE : View.VISIBLE);
            noteText.setText(item.note);

        }

        // Comment is active only when commentcount is not "-1" and the type is neither 11 nor 12;
        // for example commentcount "5" with type 10 gives the normal icon, while "-1" gives the
        // gray one.
        if(!"-1".equalsIgnoreCase(item.commentcount) && !"11".equalsIgnoreCase(item.diarytype) && !"12".equalsIgnoreCase(item.diarytype)){
            commentImage.setImageResource(R.drawable.icon_comment);
            commentImage.setClickable(true);
        }else{
            commentImage.setImageResource(R.drawable.icon_comment_gray);
            commentImage.setClickable(false);
        }

        // Share is active only for privacy "0"; a null privacy gives the gray icon because
        // "0".equalsIgnoreCase(null) is false.
        if(!"0".equalsIgnoreCase(item.privacy)){
            shareImage.setImageResource(R.drawable.icon_share_gray);
            shareImage.setClickable(false);
        }else{
            shareImage.setImageResource(R.drawable.icon_share);
            shareImage.setClickable(true);
        }

        // The && reads NbModel.getLoginAuthObj only when the type is 10, and then the menu is
        // active only when the diary's uid equals the logged-in user's uid.
        if("10".equalsIgnoreCase(item.diarytype) && TextUtils.equals(item.uid, NbModel.getLoginAuthObj(context).user.uid)){
            moreImage.setImageResource(R.drawable.icon_dot);
            moreImage.setClickable(true);

        }else if("11".equalsIgnoreCase(item.diarytype)){
            moreImage.setImageResource(R.drawable.icon_dot);
            moreImage.setClickable(true);
            commentImage.setVisibility(View.GONE);
            shareImage.setVisibility(View.GONE);

        }else if("12".equalsIgnoreCase(item.diarytype)){
            moreImage.setImageResource(R.drawable.icon_dot);
            moreImage.setClickable(true);
            commentImage.setVisibility(View.GONE);
            shareImage.setVisibility(View.GONE);

        }else{
            moreImage.setImageResource(R.drawable.icon_dot_gray);
            moreImage.setClickable(false);
        }

        // Set the gray circle first so an avatar from an earlier bind never stays when no poster
        // matches.
        authorImage.setImageResource(R.drawable.circle_gray);
        String uri = "";
        // Scans every poster without breaking, so when several share the uid the last one's
        // avatar_b wins; no match leaves uri empty and the gray circle stays.
        for (int j=0; j<diaryListObj.posterlist.size(); j++) {
            if (TextUtils.equals(item.uid, diaryListObj.posterlist.get(j).uid))
                uri = diaryListObj.posterlist.get(j).avatar_b;
        }
        if(!TextUtils.isEmpty(uri)){
            imageLoader.displayImage(uri, authorImage, false, 1, ImageLoader.SHAPE_CIRCLE, R.drawable.placeholder_circle);
        }
        // Shown again on every bind because it is hidden below for types 90 and 91.
        divider.setVisibility(View.VISIBLE);
        authorLayout.setVisibility(View.VISIBLE);
        authorText.setText(item.author);
        Date date = item.getDate();
        if (date != null) {
            // getMonth() counts from 0, hence the +1: a January date gives 0 and is shown as "1月".
            // If getDate() returns null, timeText is cleared.
            int year = date.getYear();
            int month = date.getMonth() + 1;
            int day = date.getDate();
            timeText.setText("發佈(" + month + "月" + day + "日" + ")");
        } else {
            timeText.setText("");
        }
        // Privacy values 2 and 3 share icon_p2; any other value, null included, gets
        // R.drawable.none.
        if ("0".equalsIgnoreCase(item.privacy)){
            privacyIcon.setImageResource(R.drawable.icon_p0);
        }else if("1".equalsIgnoreCase(item.privacy)){
            privacyIcon.setImageResource(R.drawable.icon_p1);
        }else if("2".equalsIgnoreCase(item.privacy)){
            privacyIcon.setImageResource(R.drawable.icon_p2);
        }else if("3".equalsIgnoreCase(item.privacy)){
            privacyIcon.setImageResource(R.drawable.icon_p2);
        }else{
            privacyIcon.setImageResource(R.drawable.none);
        }

        // Types 90 and 91 drop the whole author row, and with it the buttons inside it.
        if (item.diarytype.equalsIgnoreCase("90") || item.diarytype.equalsIgnoreCase("91")){
            authorLayout.setVisibility(View.GONE);
        }

        // Grid children are rebuilt on each bind; 710 is the full grid width and 10 the gap
        // between tiles.
        photoLayout.removeAllViews();
        int videoThumbSize = 710;
        int videoThumbMargin = 10;
        int photoCount = 0;
        // Type 0 counts photolist entries, while other types parse photocount, where a null or
        // non-numeric value throws NumberFormatException. The grid then reads photolist entries up
        // to index min(photoCount, 4) - 1, so photolist must hold that many.
        if("0".equalsIgnoreCase(item.diarytype)){
            photoCount = item.photolist.size();
        }else{
            photoCount = Integer.parseInt(item.photocount);
        }
        // For type 12 the grid gets no children; up to two photos go to the tooth images instead,
        // each shown only if that entry exists.
        if("12".equalsIgnoreCase(item.diarytype)){
            if (item.photolist.size() >= 1) {
                toothImage1.setVisibility(View.VISIBLE);
                imageLoader.displayImage(item.photolist.get(0).picurl_d, toothImage1, false);
            }
            if (item.photolist.size() >= 2) {
                toothImage2.setVisibility(View.VISIBLE);
                imageLoader.displayImage(item.photolist.get(1).picurl_d, toothImage2, false);
            }

        }else{
            if (photoCount == 0) {
                photoLayout.setVisibility(View.GONE);

            } else {
                photoLayout.setVisibility(View.VISIBLE);

                // Both branches build the same thing: one 710 by 710 cropped tile centered in the
                // grid, with the play marker hidden.
                if (photoCount == 1) {
                    if("0".equalsIgnoreCase(item.diarytype)){
                        PhotoVideoView item1 = photoLayout.addFreeView(new PhotoVideoView(context), videoThumbSize, videoThumbSize, new int[]{CENTER_IN_PARENT});
                        item1.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        item1.playImage.setVisibility(View.GONE);
                        imageLoader.displayImage(item.photolist.get(0).picurl_d, item1.photoImage, false);

                    }else{
                        PhotoVideoView item1 = photoLayout.addFreeView(new PhotoVideoView(context), videoThumbSize, videoThumbSize, new int[]{CENTER_IN_PARENT});
                        item1.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        item1.playImage.setVisibility(View.GONE);
                        imageLoader.displayImage(item.photolist.get(0).picurl_d, item1.photoImage, false);

                    }

                } else if (photoCount == 2) {
                    // Two 350 by 500 tiles side by side: 350 + 10 + 350 = 710 across.
                    PhotoVideoView item1 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 500);
                    item1.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    item1.playImage.setVisibility(View.GONE);
                    imageLoader.displayImage(item.photolist.get(0).picurl_d, item1.photoImage, false);

                    PhotoVideoView item2 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 500, item1, new int[]{RIGHT_OF});
                    item2.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    item2.playImage.setVisibility(View.GONE);
                    setMargin(item2, videoThumbMargin, 0, 0, 0);
                    imageLoader.displayImage(item.photolist.get(1).picurl_d, item2.photoImage, false);

                } else if (photoCount == 3) {
                    // One 450 by 510 tile with two 250 squares stacked to its right: 450 + 10 +
                    // 250 = 710 across, and 250 + 10 + 250 = 510 matches the tall tile's height.
                    PhotoVideoView item1 = photoLayout.addFreeView(new PhotoVideoView(context), 450, 510);
                    item1.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    item1.playImage.setVisibility(View.GONE);
                    imageLoader.displayImage(item.photolist.get(0).picurl_d, item1.photoImage, false);

                    PhotoVideoView item2 = photoLayout.addFreeView(new PhotoVideoView(context), 250, 250, item1, new int[]{RIGHT_OF});
                    item2.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    item2.playImage.setVisibility(View.GONE);
                    setMargin(item2, videoThumbMargin, 0, 0, 0);
                    imageLoader.displayImage(item.photolist.get(1).picurl_d, item2.photoImage);

                    PhotoVideoView item3 = photoLayout.addFreeView(new PhotoVideoView(context), 250, 250, item1, new int[]{RIGHT_OF}, item2, new int[]{BELOW});
                    item3.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    item3.playImage.setVisibility(View.GONE);
                    setMargin(item3, videoThumbMargin, videoThumbMargin, 0, 0);
                    imageLoader.displayImage(item.photolist.get(2).picurl_d, item3.photoImage);

                } else{
                    // Four or more photos give a 2 by 2 grid of 350 squares with 10 gaps, 710 by
                    // 710 in total; only the first four photolist entries are shown.
                    PhotoVideoView item1 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 350);
                    item1.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    item1.playImage.setVisibility(View.GONE);
                    imageLoader.displayImage(item.photolist.get(0).picurl_d, item1.photoImage, false);

                    PhotoVideoView item2 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 350, item1, new int[]{RIGHT_OF});
                    item2.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    item2.playImage.setVisibility(View.GONE);
                    setMargin(item2, videoThumbMargin, 0, 0, 0);
                    imageLoader.displayImage(item.photolist.get(1).picurl_d, item2.photoImage);

                    PhotoVideoView item3 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 350, item1, new int[]{BELOW});
                    item3.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    item3.playImage.setVisibility(View.GONE);
                    setMargin(item3, 0, videoThumbMargin, 0, 0);
                    imageLoader.displayImage(item.photolist.get(2).picurl_d, item3.photoImage);

                    PhotoVideoView item4 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 350, item1, new int[]{BELOW}, item3, new int[]{RIGHT_OF});
                    item4.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    item4.playImage.setVisibility(View.GONE);
                    setMargin(item4, videoThumbMargin, videoThumbMargin, 0, 0);
                    imageLoader.displayImage(item.photolist.get(3).picurl_d, item4.photoImage);

                    if (photoCount > 4) {
                        // overlay on the fourth photo showing how many more photos there are
                        FreeTextView extra = photoLayout.addFreeView(new FreeTextView(context), 350, 350, item1, new int[]{BELOW}, item3, new int[]{RIGHT_OF});
                        extra.setBackgroundColor(0x99414141);
                        extra.setTextColor(0xffffffff);
                        extra.setTextSizeFitResolution(66);
                        extra.setGravity(Gravity.CENTER);
                        // photoCount 7 gives "+3"; the overlay uses item4's size, anchors and
                        // margins so it sits exactly over it.
                        extra.setText("+" + String.valueOf(photoCount - 4));
                        setMargin(extra, videoThumbMargin, videoThumbMargin, 0, 0);
                    }

                }

            }
        }

        // Tags are removed before rebuilding; babyLayout stays GONE from the reset unless the
        // check below passes.
        babyLayout.removeAllViews();
        // Tags appear only when the diary, the member and the member's own list all carry baby
        // lists; one tag is added per entry of item.babylist.
        if(item.babylist != null && me != null && me.babylist != null) {
            babyLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < item.babylist.size(); i++) {
                BabyTagView babyTagView = addFreeLinearView(babyLayout, new BabyTagView(context), WRAP_CONTENT, WRAP_CONTENT);
                babyTagView.infoLayout.setVisibility(View.VISIBLE);
                // With more than three tags the info part of each tag is hidden to keep the strip
                // compact.
                if(item.babylist.size() > 3){
                    babyTagView.infoLayout.setVisibility(View.GONE);
                }
                // A tag is filled only from a member baby with the same bbid; a tag with no match
                // keeps its default content.
                for(int j =0; j < me.babylist.size(); j++){
                    if(TextUtils.equals(item.babylist.get(i).bbid, me.babylist.get(j).bbid)) {
                        imageLoader.displayImage(me.babylist.get(j).avatar_b, babyTagView.photoImage, false, 1, ImageLoader.SHAPE_CIRCLE, R.drawable.placeholder_circle);

                        babyTagView.nameText.setText(me.babylist.get(j).bbname);
                        // The age string is computed relative to the diary's date, not the current
                        // date.
                        babyTagView.ageText.setText(me.babylist.get(j).getAgeString(item.getDate()));
                        babyTagView.setBaby(me.babylist.get(j));
                    }
                }

                // The listener is set on the tag itself, so v is the BabyTagView and the cast
                // holds; a null listener is checked only at click time.
                babyTagView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.onBabyClick(((BabyTagView) v).getBaby());
                        }
                    }
                });

            }
        }
        // Type 11 appends a scale icon and the note after any tags; they show only if babyLayout
        // was made visible above, since it starts GONE in each bind.
        if("11".equalsIgnoreCase(item.diarytype)){
            ImageView imageView = addFreeLinearView(babyLayout, new ImageView(context), 65, 45);
            imageView.setImageResource(R.drawable.icon_scale);
            setPadding(imageView, 20, 5, 10, 5);
            FreeTextView textView = addFreeLinearView(babyLayout, new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT);
            textView.setTextColor(0xff4a4a4a);
            textView.setTextSizeFitResolution(33);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(item.note);
            setPadding(textView, 0, 2, 0, 0);
        }
        // Type 12 appends the tooth icon and the note in the same way, under the same visibility
        // condition.
        if("12".equalsIgnoreCase(item.diarytype)){
            ImageView imageView = addFreeLinearView(babyLayout, new ImageView(context), 65, 45);
            imageView.setImageResource(R.drawable.icon_tooth_born);
            setPadding(imageView, 20, 5, 10, 5);
            FreeTextView textView = addFreeLinearView(babyLayout, new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT);
            textView.setTextColor(0xff4a4a4a);
            textView.setTextSizeFitResolution(33);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(item.note);
            setPadding(textView, 0, 2, 0, 0);
        }

        // A null commentlist leaves the area empty; each entry becomes a line such as name "A" and
        // note "hi" shown as "A: hi".
        commentsLayout.removeAllViews();
        if(item.commentlist != null) {
            for (int j = 0; j < item.commentlist.size(); j++) {
                FreeTextView comment = addFreeLinearView(commentsLayout, new FreeTextView(context), MATCH_PARENT, WRAP_CONTENT);
                comment.setTextColor(0xff6a6a6a);
                comment.setTextSizeFitResolution(35);
                comment.setText(item.commentlist.get(j).name + ": " + item.commentlist.get(j).note);
                setPadding(comment, 25, 5, 25, 10);

            }
        }

    }

}

/*
 * Renders one card of a user's diary wall. The constructor builds a fixed tree once: a left blog
 * badge, a note area holding stacked note, alert and ad views, a photo area, a row of baby tags, a
 * divider, an author bar with time, privacy, comment and share icons, and a list of comments.
 * setDiary then rebinds the whole card for a given diary. It first resets every view that some
 * case changes, then branches on the diary's string type code, and fills avatar, date, privacy,
 * photo grid, baby tags and comments from the Diary and from lookup lists on the UserWallListObj.
 * Because it resets and clears its dynamic containers on each call, the same item can be bound
 * again to a different diary.
 */
package com.fennerel.diary.ui.adapter.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.entity.UserWallListObj;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.ui.adapter.listener.OnDiaryActionClickListener;
import com.fennerel.diary.ui.view.BabyTagView;
import com.fennerel.diary.ui.view.PhotoVideoView;

import java.util.Date;

public class UserWallItem extends FreeLayout {
	/**
	 * The views are public so that callers can reach them directly, for example to attach click
	 * handlers to commentImage and shareImage, whose clickable state setDiary switches.
	 */
	public FreeLayout baseLayout;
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
	public LinearLayout commentsLayout;
	
	public UserWallItem(Context context) {
		super(context);

		// The grey outer padding around the rounded white baseLayout makes the cards appear
		// separated from each other in a list.
		setPadding(this, 20, 10, 20, 10);
		setBackgroundColor(0xFFEAEAEA);
		
		baseLayout = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		baseLayout.setBackgroundResource(R.drawable.round_white_background);
		setPadding(baseLayout, 0, 10, 0, 10);
		{
			FreeLayout noteLayout;

			FreeLayout topLayout = baseLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			{	
				// A fixed 120 by 150 column on the left; noteLayout and photoLayout are anchored
				// RIGHT_OF it, so they shift to the left edge when setDiary hides it.
				blogLayout = topLayout.addFreeView(new FreeLayout(context), 120, 150);
				{
					ImageView blogIcon = blogLayout.addFreeView(new ImageView(context), 50, 50, new int[]{CENTER_HORIZONTAL});
					blogIcon.setImageResource(R.drawable.icon_web);
					setMargin(blogIcon, 0, 5, 0, 0);

					FreeTextView blogText = blogLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{CENTER_HORIZONTAL}, blogIcon, new int[]{BELOW});
					blogText.setTextColor(0xFF4A4A4A);
					blogText.setTextSizeFitResolution(22);
				    blogText.setText("部落格\n文章");
					blogText.setGravity(Gravity.CENTER);
				}
				
				noteLayout = topLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, blogLayout, new int[]{RIGHT_OF});
				{				
					// noteText, alertText, adImage and adText are added with no position rules, so
					// they overlap in noteLayout; setDiary shows only the ones that fit the diary
					// type, and adText is aligned right over the ad image or the alert.
					noteText = noteLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					noteText.setTextColor(0xFF4A4A4A);
					noteText.setTextSizeFitResolution(35);
					setPadding(noteText, 15, 5, 15, 5);

					alertText = noteLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.MATCH_PARENT, 110);
					alertText.setTextColor(0xFF4A4A4A);
					alertText.setTextSizeFitResolution(35);
					alertText.setGravity(Gravity.CENTER);
					setPadding(alertText, 15, 5, 15, 5);

					adImage = noteLayout.addFreeView(new ImageView(context), ViewGroup.LayoutParams.MATCH_PARENT, 200);
					adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					
					adText = noteLayout.addFreeView(new FreeTextView(context), 50, 30, new int[]{ALIGN_PARENT_RIGHT});
					adText.setBackgroundColor(0xFFC1C1C1);
					adText.setTextColor(0xFF818181);
					adText.setTextSizeFitResolution(23);
					adText.setGravity(Gravity.CENTER);
					adText.setText("AD");
				}

				// Anchored both BELOW the note area and RIGHT_OF the blog column, and centred
				// horizontally; setDiary refills it on every call.
				photoLayout = topLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{CENTER_HORIZONTAL}, noteLayout, new int[]{BELOW}, blogLayout, new int[]{RIGHT_OF});
				setPadding(photoLayout, 0, 5, 0, 5);
			}
			
			// Filled in setDiary with baby tags and, for types 11 and 12, an icon and the note
			// text.
			babyLayout = baseLayout.addFreeView(new LinearLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{CENTER_HORIZONTAL}, topLayout, new int[]{BELOW});
			babyLayout.setOrientation(LinearLayout.HORIZONTAL);
			setPadding(babyLayout, 15, 5, 15, 5);
			
			divider = baseLayout.addFreeView(new View(context), 670, 1, new int[]{CENTER_HORIZONTAL}, babyLayout, new int[]{BELOW});
			divider.setBackgroundColor(0xFFB3B3B3);
			setMargin(divider, 0, 10, 0, 0);

			authorLayout = baseLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, divider, new int[]{BELOW});
			setPadding(authorLayout, 15, 15, 15, 15);
			{
				authorImage = authorLayout.addFreeView(new ImageView(context), 40, 40, new int[]{CENTER_VERTICAL});
				setMargin(authorImage, 5, 0, 0, 0);

				authorText = authorLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{CENTER_VERTICAL}, authorImage, new int[]{RIGHT_OF});
				authorText.setTextColor(0xFF4A4A4A);
				authorText.setTextSizeFitResolution(35);
				setMargin(authorText, 10, 0, 0, 0);
				
				timeText = authorLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{CENTER_VERTICAL}, authorText, new int[]{RIGHT_OF});
				timeText.setTextColor(0xFF4A4A4A);
				timeText.setTextSizeFitResolution(35);
				setMargin(timeText, 10, 0, 0, 0);
				
				privacyIcon = authorLayout.addFreeView(new ImageView(context), 32, 32, new int[]{CENTER_VERTICAL}, timeText, new int[]{RIGHT_OF});
				setMargin(privacyIcon, 10, 0, 0, 0);

				// Pinned to the right of the author bar, independent of the author, time and
				// privacy chain that grows from the left.
				FreeLayout rightLayout = authorLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{CENTER_VERTICAL, ALIGN_PARENT_RIGHT});
				{
					commentImage = rightLayout.addFreeView(new ImageView(context), 60, 60, new int[]{CENTER_VERTICAL});
					commentImage.setImageResource(R.drawable.icon_comment);

					shareImage = rightLayout.addFreeView(new ImageView(context), 60, 60, new int[]{CENTER_VERTICAL}, commentImage, new int[]{RIGHT_OF});
					shareImage.setImageResource(R.drawable.icon_share);
					setMargin(shareImage, 8, 0, 0, 0);
				}
			}
			
			// A vertical list that setDiary clears and fills with one text line per comment.
			commentsLayout = baseLayout.addFreeView(new LinearLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, authorLayout, new int[]{BELOW});
			commentsLayout.setOrientation(LinearLayout.VERTICAL);
		}
	}
	
	/**
	 * Rebinds the card in a fixed order: reset, type-specific content, button states, avatar,
	 * author and date, privacy icon, photo grid, baby tags, comments. Preconditions shown by the
	 * code: obj.posterlist is non-null, diary.diarytype is non-null by the author-hiding step,
	 * photocount parses as an int for types other than "0", and photolist holds at least as many
	 * entries as the grid reads.
	 */
	@SuppressWarnings("deprecation")
	public void setDiary(UserWallListObj obj, Diary diary, ImageLoader imageLoader, OnDiaryActionClickListener listener) {
		final Context context = getContext();

		// Restores every view that a branch below changes, such as the type 91 background colour
		// and white alert text; without this a previous diary's state would stay on the card.
		baseLayout.setBackgroundResource(R.drawable.round_white_background);
		alertText.setTextColor(0xFF4A4A4A);
		noteText.setVisibility(View.GONE);
		alertText.setVisibility(View.GONE);
		adImage.setVisibility(View.GONE);
		adText.setVisibility(View.GONE);
		blogLayout.setVisibility(View.GONE);
		babyLayout.setVisibility(View.GONE);
		commentImage.setVisibility(View.VISIBLE);
		shareImage.setVisibility(View.VISIBLE);
		
		// The type codes are compared as strings on the literal side, so a null diarytype falls
		// through these checks to the else branch instead of throwing.
		if ("0".equalsIgnoreCase(diary.diarytype)) {
			blogLayout.setVisibility(View.VISIBLE);
			setPadding(baseLayout, 0, 10, 0, 10);
			// Empty or null notes hide the text, while setText still runs so that stale text is
			// replaced.
			noteText.setVisibility(TextUtils.isEmpty(diary.note) ? View.GONE : View.VISIBLE);
			noteText.setText(diary.note);
		}
		else if ("10".equalsIgnoreCase(diary.diarytype)) {
			setPadding(baseLayout, 0, 10, 0, 10);	
			noteText.setVisibility(TextUtils.isEmpty(diary.note) ? View.GONE : View.VISIBLE);
			noteText.setText(diary.note);
		}
		else if ("11".equalsIgnoreCase(diary.diarytype)) {
			setPadding(baseLayout, 0, 10, 0, 10);
		}
		else if ("12".equalsIgnoreCase(diary.diarytype)) {
			setPadding(baseLayout, 0, 10, 0, 10);
		}
		else if ("90".equalsIgnoreCase(diary.diarytype)) {
			setPadding(baseLayout, 0, 0, 0, 0);
			adImage.setVisibility(View.VISIBLE);
			// For this type, diary.note is passed to the image loader as the image source instead
			// of being shown as text.
			imageLoader.displayImage(diary.note, adImage, false);
			adText.setVisibility(View.VISIBLE);
		}
		else if ("91".equalsIgnoreCase(diary.diarytype)) {
			baseLayout.setBackgroundColor(0xFF7FCFEF);
			alertText.setTextColor(0xFFFFFFFF);
			setPadding(baseLayout, 0, 0, 0, 0);
			alertText.setVisibility(View.VISIBLE);
			alertText.setText(diary.note);
			adText.setVisibility(View.VISIBLE);
		}
		else {
			setPadding(baseLayout, 0, 10, 0, 10);
			noteText.setVisibility(TextUtils.isEmpty(diary.note) ? View.GONE : View.VISIBLE);
			noteText.setText(diary.note);
		}
		
		// The comment icon is greyed and made unclickable when commentcount is the string "-1" or
		// the type is 11 or 12; otherwise both are restored, since the reset above does not touch
		// them.
		if ("-1".equalsIgnoreCase(diary.commentcount) || "11".equalsIgnoreCase(diary.diarytype) || "12".equalsIgnoreCase(diary.diarytype)) {
			commentImage.setImageResource(R.drawable.icon_comment_gray);
			commentImage.setClickable(false);
		}
		else {
			commentImage.setImageResource(R.drawable.icon_comment);
			commentImage.setClickable(true);
		}

		// Sharing is enabled only for privacy "0"; any other value, including null, gives the
		// grey, unclickable icon.
		if ("0".equalsIgnoreCase(diary.privacy)) {
			shareImage.setImageResource(R.drawable.icon_share);
			shareImage.setClickable(true);
		}
		else {
			shareImage.setImageResource(R.drawable.icon_share_gray);
			shareImage.setClickable(false);
		}
		
		// The && short-circuits, so the login user is looked up only for type 10. That case leaves
		// both icons VISIBLE, as set in the reset; types 11 and 12 hide both.
		if ("10".equalsIgnoreCase(diary.diarytype) && TextUtils.equals(diary.uid, NbModel.getLoginAuthObj(context).user.uid)) {
			// the login user's own note keeps its action buttons
		}
		else if ("11".equalsIgnoreCase(diary.diarytype)) {
			commentImage.setVisibility(View.GONE);
			shareImage.setVisibility(View.GONE);
		}
		else if ("12".equalsIgnoreCase(diary.diarytype)) {
			commentImage.setVisibility(View.GONE);
			shareImage.setVisibility(View.GONE);
		}
		
		// Setting the grey circle first clears any avatar from an earlier binding. The loop scans
		// the whole poster list, so if several posters share the uid, the last one's avatar wins.
		// When nothing matches, or the avatar is empty, the grey circle stays.
		String avatar = "";
		authorImage.setImageResource(R.drawable.circle_gray);
	    for (int i = 0; i < obj.posterlist.size(); i++) {
			if (TextUtils.equals(diary.uid, obj.posterlist.get(i).uid)) {
				avatar = obj.posterlist.get(i).avatar_b;				
			}
		}
	    if (!TextUtils.isEmpty(avatar)) {
		    imageLoader.displayImage(avatar, authorImage, false, 1, ImageLoader.SHAPE_CIRCLE, R.drawable.placeholder_circle);
	    }

	    // Shown again here because types 90 and 91 hide the author bar further down.
	    divider.setVisibility(View.VISIBLE);
		authorLayout.setVisibility(View.VISIBLE);
		authorText.setText(diary.author);

	    // Date.getMonth() is zero-based, hence the + 1. For example, 5 March gives 2 + 1 and the
	    // text "發佈(3月5日)". A null date clears timeText.
	    Date date = diary.getDate();
	    if (date != null) {
			@SuppressWarnings("unused")
			int y = date.getYear();
			int m = date.getMonth() + 1;
			int d = date.getDate();
			timeText.setText("發佈(" + m + "月" + d + "日" + ")");
	    } else {
			timeText.setText("");
	    }
		
		// Privacy "0", "1" and "2" each have their own icon, "3" reuses the "2" icon, and any
		// other value gets the none drawable.
		if ("0".equalsIgnoreCase(diary.privacy)) {
			privacyIcon.setImageResource(R.drawable.icon_p0);
		}
		else if ("1".equalsIgnoreCase(diary.privacy)) {
			privacyIcon.setImageResource(R.drawable.icon_p1);
		}
		else if ("2".equalsIgnoreCase(diary.privacy)) {
			privacyIcon.setImageResource(R.drawable.icon_p2);
		} 
		else if ("3".equalsIgnoreCase(diary.privacy)) {
			privacyIcon.setImageResource(R.drawable.icon_p2);
		} 
		else {
			privacyIcon.setImageResource(R.drawable.none);
		}
        
		// Unlike the earlier checks, this calls equalsIgnoreCase on the field itself, so diarytype
		// must be non-null here.
		if (diary.diarytype.equalsIgnoreCase("90") || diary.diarytype.equalsIgnoreCase("91")) {
			authorLayout.setVisibility(View.GONE);
		}

		// Any views from an earlier binding are removed first. The count comes from the list size
		// for type "0" and from the parsed photocount string for every other type.
		photoLayout.removeAllViews();
		int photoCount = 0;
		if ("0".equalsIgnoreCase(diary.diarytype)) {
			photoCount = diary.photolist.size();
		}
		else {
			photoCount = Integer.parseInt(diary.photocount);
		}
		if (photoCount == 0) {
			photoLayout.setVisibility(View.GONE);
		}
		else {
			photoLayout.setVisibility(View.VISIBLE);
			// One photo fills a centred 710 square; two are 350 by 500 side by side with a 10 gap;
			// three put a 450 by 510 photo left of two stacked 250 squares.
			if (photoCount == 1) {
				if ("0".equalsIgnoreCase(diary.diarytype)) {
				    PhotoVideoView photo = photoLayout.addFreeView(new PhotoVideoView(context), 710, 710, new int[]{CENTER_IN_PARENT});
				    photo.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				    photo.playImage.setVisibility(View.GONE);
				    imageLoader.displayImage(diary.photolist.get(0).picurl_d, photo.photoImage, false);
				}
				else {
				    PhotoVideoView photo = photoLayout.addFreeView(new PhotoVideoView(context), 710, 710, new int[]{CENTER_IN_PARENT});
				    photo.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				    photo.playImage.setVisibility(View.GONE);
				    imageLoader.displayImage(diary.photolist.get(0).picurl_d, photo.photoImage, false);				
				}
			}
			else if (photoCount == 2) {
			    PhotoVideoView photo1 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 500);
			    photo1.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			    photo1.playImage.setVisibility(View.GONE);
			    imageLoader.displayImage(diary.photolist.get(0).picurl_d, photo1.photoImage, false);
			    
			    PhotoVideoView photo2 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 500, photo1, new int[]{RIGHT_OF});
			    photo2.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			    photo2.playImage.setVisibility(View.GONE);
			    setMargin(photo2, 10, 0, 0, 0);
			    imageLoader.displayImage(diary.photolist.get(1).picurl_d, photo2.photoImage, false);
			}
			else if (photoCount == 3) {
			    PhotoVideoView photo1 = photoLayout.addFreeView(new PhotoVideoView(context), 450, 510);
			    photo1.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			    photo1.playImage.setVisibility(View.GONE);
			    imageLoader.displayImage(diary.photolist.get(0).picurl_d, photo1.photoImage, false);
			    
			    PhotoVideoView photo2 = photoLayout.addFreeView(new PhotoVideoView(context), 250, 250, photo1, new int[]{RIGHT_OF});
			    photo2.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			    photo2.playImage.setVisibility(View.GONE);
			    setMargin(photo2, 10, 0, 0, 0);
			    imageLoader.displayImage(diary.photolist.get(1).picurl_d, photo2.photoImage);
			    
			    PhotoVideoView photo3 = photoLayout.addFreeView(new PhotoVideoView(context), 250, 250, photo1, new int[]{RIGHT_OF}, photo2, new int[]{BELOW});
			    photo3.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			    photo3.playImage.setVisibility(View.GONE);
			    setMargin(photo3, 10, 10, 0, 0);
			    imageLoader.displayImage(diary.photolist.get(2).picurl_d, photo3.photoImage);
			}
			else {
			    // Four or more photos use a two-by-two grid of 350 squares; only the first four
			    // photolist entries are read.
			    PhotoVideoView photo1 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 350);
			    photo1.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			    photo1.playImage.setVisibility(View.GONE);
			    imageLoader.displayImage(diary.photolist.get(0).picurl_d, photo1.photoImage, false);
			    
			    PhotoVideoView photo2 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 350, photo1, new int[]{RIGHT_OF});
			    photo2.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			    photo2.playImage.setVisibility(View.GONE);
			    setMargin(photo2, 10, 0, 0, 0);
			    imageLoader.displayImage(diary.photolist.get(1).picurl_d, photo2.photoImage);

			    PhotoVideoView photo3 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 350, photo1, new int[]{BELOW});
			    photo3.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			    photo3.playImage.setVisibility(View.GONE);
			    setMargin(photo3, 0, 10, 0, 0);
			    imageLoader.displayImage(diary.photolist.get(2).picurl_d, photo3.photoImage);
			    
			    PhotoVideoView photo4 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 350, photo1, new int[]{BELOW}, photo3, new int[]{RIGHT_OF});
			    photo4.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			    photo4.playImage.setVisibility(View.GONE);
			    setMargin(photo4, 10, 10, 0, 0);
			    imageLoader.displayImage(diary.photolist.get(3).picurl_d, photo4.photoImage);
			    
			    // The overlay has the same anchors as photo4 and is added after it, so it is drawn
			    // over the fourth cell; for example, a count of 7 shows "+3".
			    if (photoCount > 4) {
				    FreeTextView morePhoto = photoLayout.addFreeView(new FreeTextView(context), 350, 350, photo1, new int[]{BELOW}, photo3, new int[]{RIGHT_OF});
				    morePhoto.setBackgroundColor(0x99414141);
				    morePhoto.setTextColor(0xFFFFFFFF);
				    morePhoto.setTextSizeFitResolution(66);
				    morePhoto.setGravity(Gravity.CENTER);
				    morePhoto.setText("+" + String.valueOf(photoCount - 4));
				    setMargin(morePhoto, 10, 10, 0, 0);
			    }
			}
		}

		// babyLayout was set GONE in the reset and is made visible only when both baby lists are
		// non-null, so the type 11 and 12 views appended below are seen only in that case.
		babyLayout.removeAllViews();
		if (diary.babylist != null && obj.babylist != null) {
			babyLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < diary.babylist.size(); i++) {
				final BabyTagView babyTag = addFreeLinearView(babyLayout, new BabyTagView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				babyTag.infoLayout.setVisibility(View.VISIBLE);
				// With more than three babies, each tag hides its info part, so that the tags can
				// share the horizontal row.
				if (diary.babylist.size() > 3)
					babyTag.infoLayout.setVisibility(View.GONE);

				// Tags are matched to the wall's baby list by bbid; the age text is computed
				// against the diary's date. A tag with no match keeps empty views and has no baby
				// set here.
				for (int j = 0; j < obj.babylist.size(); j++) {
					if (TextUtils.equals(diary.babylist.get(i).bbid, obj.babylist.get(j).bbid)) {
						imageLoader.displayImage(obj.babylist.get(j).avatar_b, babyTag.photoImage, false, 1, ImageLoader.SHAPE_CIRCLE, R.drawable.placeholder_circle);
						babyTag.nameText.setText(obj.babylist.get(j).bbname);
						babyTag.ageText.setText(obj.babylist.get(j).getAgeString(diary.getDate()));
						babyTag.setBaby(obj.babylist.get(j));
					}
				}
				// The click reads the baby back from the clicked tag, so each tag reports its own
				// baby; a null listener makes the click do nothing.
				babyTag.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.onBabyClick(((BabyTagView) v).getBaby());
					}
				});
			}
		}
		// These are appended after any baby tags, so the icon and note appear at the end of the
		// same horizontal row.
		if ("11".equalsIgnoreCase(diary.diarytype)) {
			ImageView imageView = addFreeLinearView(babyLayout, new ImageView(context), 65, 45);
			imageView.setImageResource(R.drawable.icon_scale);
			setPadding(imageView, 20, 5, 10, 5);
			
			FreeTextView textView = addFreeLinearView(babyLayout, new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setTextColor(0xFF4A4A4A);
			textView.setTextSizeFitResolution(33);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setText(diary.note);
			setPadding(textView, 0, 2, 0, 0);
		}
		if ("12".equalsIgnoreCase(diary.diarytype)) {
			ImageView imageView = addFreeLinearView(babyLayout, new ImageView(context), 65, 45);
			imageView.setImageResource(R.drawable.icon_tooth_born);
			setPadding(imageView, 10, 0, 10, 0);
			
			FreeTextView textView = addFreeLinearView(babyLayout, new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setTextColor(0xFF4A4A4A);
			textView.setTextSizeFitResolution(33);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setText(diary.note);
			setPadding(textView, 0, 2, 0, 0);
		}
		
		// Each comment becomes one line in the form name, colon, note; string concatenation turns
		// a null name or note into the text "null".
		commentsLayout.removeAllViews();
		if (diary.commentlist != null) {
			for (int i = 0; i < diary.commentlist.size(); i++) {
				FreeTextView commentText = addFreeLinearView(commentsLayout, new FreeTextView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				commentText.setTextColor(0xFF6A6A6A);
				commentText.setTextSizeFitResolution(35);
				commentText.setText(diary.commentlist.get(i).name + ": " + diary.commentlist.get(i).note);
				setPadding(commentText, 25, 5, 25, 10);
			}
		}
	}
}

/*
 * Builds one feed card as a fixed view tree in the constructor, then fills that tree for one entry
 * in setDiary, which can be called again whenever the card is reused. The constructor creates
 * every permanent child once and keeps it in a public field. setDiary first resets visibility,
 * colours and padding. It then picks a layout from the entry's diarytype string and sets the
 * comment and share buttons from commentcount and privacy. It finds the author avatar and tagged
 * babies in the WallListObj lists by uid or bbid. Finally it clears and rebuilds the photo grid,
 * the baby row and the comment lines.
 */
package com.fennerel.diary.ui.adapter.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.entity.WallListObj;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.ui.adapter.listener.OnDiaryActionClickListener;
import com.fennerel.diary.ui.view.BabyTagView;
import com.fennerel.diary.ui.view.PhotoVideoView;

import java.util.Date;

public class WallItem extends FreeLayout {
	/**
	 * These widgets are created only in the constructor; setDiary changes their content and
	 * visibility but never replaces them, so every setDiary change must be undone at the start of
	 * the next call.
	 */
	public ImageView privacyIcon, commentImage, shareImage;
	public ImageView authorImage, adImage;
	public FreeTextView authorText, timeText;
	public FreeTextView noteText, alertText, adText;
	public LinearLayout babyLayout, commentsLayout;
	public FreeLayout blogLayout, authorLayout, photoLayout, baseLayout;
	public View divider;

	/**
	 * Stacks the card top to bottom inside baseLayout. The content block holds the blog panel, a
	 * message column to its right, and a photo area below the message. Then come babyLayout, the
	 * divider, the author row and commentsLayout, each anchored BELOW the view before it.
	 */
	public WallItem(Context context) {
		super(context);
		setPadding(this, 20, 10, 20, 10);
		setBackgroundColor(0xffeaeaea);

		// baseLayout is the rounded white card; the grey outer background around it, with this
		// view's padding, forms the gap between cards.
		baseLayout = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		baseLayout.setBackgroundResource(R.drawable.round_white_background);
		setPadding(baseLayout, 0, 10, 0, 10);

		FreeLayout content = baseLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Fixed 120 by 150 panel with an icon and a two-line label; setDiary shows it only for
		// diarytype "0".
		blogLayout = content.addFreeView(new FreeLayout(context), 120, 150);
		ImageView blogIcon = blogLayout.addFreeView(new ImageView(context), 50, 50, new int[] { RelativeLayout.CENTER_HORIZONTAL });
		blogIcon.setImageResource(R.drawable.icon_web);
		setMargin(blogIcon, 0, 5, 0, 0);
		FreeTextView blogText = blogLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { RelativeLayout.CENTER_HORIZONTAL }, blogIcon, new int[] { RelativeLayout.BELOW });
		blogText.setTextColor(0xff4a4a4a);
		blogText.setTextSizeFitResolution(22);
		blogText.setText("部落格\n文章");
		blogText.setGravity(Gravity.CENTER);

		// Anchored RIGHT_OF blogLayout, so the note, alert and ad views start after the blog
		// panel.
		FreeLayout messageLayout = content.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, blogLayout, new int[] { RelativeLayout.RIGHT_OF });

		// noteText, alertText, adImage and adText are added to messageLayout with no rules
		// relative to each other, so they share the same top-left origin; setDiary makes visible
		// only the ones a type needs.
		noteText = messageLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		noteText.setTextColor(0xff4a4a4a);
		noteText.setTextSizeFitResolution(35);
		setPadding(noteText, 15, 5, 15, 5);

		alertText = messageLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.MATCH_PARENT, 110);
		alertText.setTextColor(0xff4a4a4a);
		alertText.setTextSizeFitResolution(35);
		alertText.setGravity(Gravity.CENTER);
		setPadding(alertText, 15, 5, 15, 5);

		adImage = messageLayout.addFreeView(new ImageView(context), ViewGroup.LayoutParams.MATCH_PARENT, 200);
		adImage.setScaleType(ScaleType.CENTER_CROP);

		// ALIGN_PARENT_RIGHT places the 50 by 30 "AD" badge over the top-right corner of adImage.
		adText = messageLayout.addFreeView(new FreeTextView(context), 50, 30, new int[] { RelativeLayout.ALIGN_PARENT_RIGHT });
		adText.setBackgroundColor(0xffc1c1c1);
		adText.setTextColor(0xff818181);
		adText.setTextSizeFitResolution(23);
		adText.setGravity(Gravity.CENTER);
		adText.setText("AD");

		// Three rules: centred horizontally, BELOW the message column and RIGHT_OF the blog panel.
		photoLayout = content.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				new int[] { RelativeLayout.CENTER_HORIZONTAL }, messageLayout, new int[] { RelativeLayout.BELOW }, blogLayout,
				new int[] { RelativeLayout.RIGHT_OF });
		setPadding(photoLayout, 0, 5, 0, 5);

		// Horizontal row for baby tags; setDiary also appends the type "11" and "12" icon and note
		// here.
		babyLayout = baseLayout.addFreeView(new LinearLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				new int[] { RelativeLayout.CENTER_HORIZONTAL }, content, new int[] { RelativeLayout.BELOW });
		babyLayout.setOrientation(LinearLayout.HORIZONTAL);
		setPadding(babyLayout, 15, 5, 15, 5);

		divider = baseLayout.addFreeView(new View(context), 670, 1, new int[] { RelativeLayout.CENTER_HORIZONTAL }, babyLayout,
				new int[] { RelativeLayout.BELOW });
		divider.setBackgroundColor(0xffb3b3b3);
		setMargin(divider, 0, 10, 0, 0);

		authorLayout = baseLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				divider, new int[] { RelativeLayout.BELOW });
		setPadding(authorLayout, 15, 15, 15, 15);

		authorImage = authorLayout.addFreeView(new ImageView(context), 40, 40, new int[] { RelativeLayout.CENTER_VERTICAL });
		setMargin(authorImage, 5, 0, 0, 0);
		authorText = authorLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { RelativeLayout.CENTER_VERTICAL }, authorImage, new int[] { RelativeLayout.RIGHT_OF });
		authorText.setTextColor(0xff4a4a4a);
		authorText.setTextSizeFitResolution(35);
		setMargin(authorText, 10, 0, 0, 0);

		timeText = authorLayout.addFreeView(new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { RelativeLayout.CENTER_VERTICAL }, authorText, new int[] { RelativeLayout.RIGHT_OF });
		timeText.setTextColor(0xff4a4a4a);
		timeText.setTextSizeFitResolution(35);
		setMargin(timeText, 10, 0, 0, 0);

		privacyIcon = authorLayout.addFreeView(new ImageView(context), 32, 32, new int[] { RelativeLayout.CENTER_VERTICAL }, timeText,
				new int[] { RelativeLayout.RIGHT_OF });
		setMargin(privacyIcon, 10, 0, 0, 0);

		// Pinned to the right edge of the author row so the comment and share buttons stay at the
		// card's right side whatever the author text length.
		FreeLayout buttonLayout = authorLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT });
		commentImage = buttonLayout.addFreeView(new ImageView(context), 60, 60, new int[] { RelativeLayout.CENTER_VERTICAL });
		commentImage.setImageResource(R.drawable.icon_comment);

		shareImage = buttonLayout.addFreeView(new ImageView(context), 60, 60, new int[] { RelativeLayout.CENTER_VERTICAL }, commentImage,
				new int[] { RelativeLayout.RIGHT_OF });
		shareImage.setImageResource(R.drawable.icon_share);
		setMargin(shareImage, 8, 0, 0, 0);

		// Vertical list that setDiary refills with one text line per comment.
		commentsLayout = baseLayout.addFreeView(new LinearLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				authorLayout, new int[] { RelativeLayout.BELOW });
		commentsLayout.setOrientation(LinearLayout.VERTICAL);

	}

	/**
	 * Fills the card for one diary. Every branch only sets what differs from the reset state at
	 * the top, so the reset must stay first. wall.posterlist must be non-null, because it is
	 * iterated without a check.
	 */
	public void setDiary(WallListObj wall, Diary diary, ImageLoader imageLoader, OnDiaryActionClickListener listener) {
		Context context = getContext();
		// Type "91" replaces the card background with a solid colour and turns alertText white,
		// and other types show or hide different views. Restoring all of them here keeps a reused
		// card from carrying over the previous entry's look.
		baseLayout.setBackgroundResource(R.drawable.round_white_background);
		alertText.setTextColor(0xff4a4a4a);
		noteText.setVisibility(View.GONE);
		alertText.setVisibility(View.GONE);
		adImage.setVisibility(View.GONE);
		adText.setVisibility(View.GONE);
		blogLayout.setVisibility(View.GONE);
		babyLayout.setVisibility(View.GONE);
		commentImage.setVisibility(View.VISIBLE);
		shareImage.setVisibility(View.VISIBLE);

		// Constant-first comparisons mean a null diarytype reaches the final else here. "0" adds
		// the blog panel to the note, "10" and unknown types show only the note, "11" and "12"
		// leave the message column empty, "90" shows an image and "91" shows a centred alert.
		if ("0".equalsIgnoreCase(diary.diarytype)) {
			blogLayout.setVisibility(View.VISIBLE);
			setPadding(baseLayout, 0, 10, 0, 10);
			// A null or empty note hides noteText, but setText still runs so no old text remains.
			noteText.setVisibility(TextUtils.isEmpty(diary.note) ? View.GONE : View.VISIBLE);
			noteText.setText(diary.note);
		} else if ("10".equalsIgnoreCase(diary.diarytype)) {
			setPadding(baseLayout, 0, 10, 0, 10);
			noteText.setVisibility(TextUtils.isEmpty(diary.note) ? View.GONE : View.VISIBLE);
			noteText.setText(diary.note);
		} else if ("11".equalsIgnoreCase(diary.diarytype)) {
			setPadding(baseLayout, 0, 10, 0, 10);
		} else if ("12".equalsIgnoreCase(diary.diarytype)) {
			setPadding(baseLayout, 0, 10, 0, 10);
		} else if ("90".equalsIgnoreCase(diary.diarytype)) {
			setPadding(baseLayout, 0, 0, 0, 0);
			adImage.setVisibility(View.VISIBLE);
			// For type "90", note holds the image address passed to the loader, not display text.
			imageLoader.displayImage(diary.note, adImage, false);
			adText.setVisibility(View.VISIBLE);
		} else if ("91".equalsIgnoreCase(diary.diarytype)) {
			baseLayout.setBackgroundColor(0xff7fcfef);
			alertText.setTextColor(0xffffffff);
			setPadding(baseLayout, 0, 0, 0, 0);

			alertText.setVisibility(View.VISIBLE);
			alertText.setText(diary.note);
			adText.setVisibility(View.VISIBLE);
		} else {
			setPadding(baseLayout, 0, 10, 0, 10);
			noteText.setVisibility(TextUtils.isEmpty(diary.note) ? View.GONE : View.VISIBLE);
			noteText.setText(diary.note);
		}

		// The comment button is grey and not clickable when commentcount is "-1" or the type is
		// "11" or "12". Otherwise it is restored to its normal icon and made clickable, which a
		// reused card needs after a disabled entry.
		if ("-1".equalsIgnoreCase(diary.commentcount)) {
			commentImage.setImageResource(R.drawable.icon_comment_gray);
			commentImage.setClickable(false);
		} else if ("11".equalsIgnoreCase(diary.diarytype) || "12".equalsIgnoreCase(diary.diarytype)) {
			commentImage.setImageResource(R.drawable.icon_comment_gray);
			commentImage.setClickable(false);
		} else {
			commentImage.setImageResource(R.drawable.icon_comment);
			commentImage.setClickable(true);
		}

		// Share is enabled only when privacy is exactly "0"; any other value, including null,
		// gives the grey, non-clickable icon.
		if ("0".equalsIgnoreCase(diary.privacy)) {
			shareImage.setImageResource(R.drawable.icon_share);
			shareImage.setClickable(true);
		} else {
			shareImage.setImageResource(R.drawable.icon_share_gray);
			shareImage.setClickable(false);
		}

		// Because of short-circuiting, the login lookup runs only when the type is "10". For "11"
		// and "12" the first test is already true, so both buttons are hidden whatever the uid.
		if (!"10".equalsIgnoreCase(diary.diarytype)
				|| !TextUtils.equals(diary.uid, NbModel.getLoginAuthObj(context).user.uid)) {
			if ("11".equalsIgnoreCase(diary.diarytype)) {
				commentImage.setVisibility(View.GONE);
				shareImage.setVisibility(View.GONE);
			} else if ("12".equalsIgnoreCase(diary.diarytype)) {
				commentImage.setVisibility(View.GONE);
				shareImage.setVisibility(View.GONE);
			}
		}

		// Resets the avatar to a grey circle first, so a card whose author has no match or an
		// empty avatar does not keep the previous author's picture.
		authorImage.setImageResource(R.drawable.circle_gray);
		String avatar = "";
		// The loop has no break, so if several posters share the uid, the last one's avatar is
		// used.
		for (int i = 0; i < wall.posterlist.size(); i++) {
			if (TextUtils.equals(diary.uid, wall.posterlist.get(i).uid))
				avatar = wall.posterlist.get(i).avatar_b;
		}
		if (!TextUtils.isEmpty(avatar))
			imageLoader.displayImage(avatar, authorImage, false, 1, ImageLoader.SHAPE_CIRCLE, R.drawable.placeholder_circle);
		// Re-shown on every call because types "90" and "91" hide the author row further down.
		divider.setVisibility(View.VISIBLE);
		authorLayout.setVisibility(View.VISIBLE);

		authorText.setText(diary.author);
		// Date.getMonth is zero-based, hence the +1. For 5 March, getMonth gives 2 and the text
		// becomes "發佈(3月5日)". A null date clears the text.
		Date date = diary.getDate();
		if (date != null) {
			int year = date.getYear();
			int month = date.getMonth() + 1;
			int day = date.getDate();
			timeText.setText("發佈(" + month + "月" + day + "日)");
		} else {
			timeText.setText("");
		}

		// Privacy "2" and "3" share one icon; any other value, including null, gets the none
		// drawable.
		if ("0".equalsIgnoreCase(diary.privacy))
			privacyIcon.setImageResource(R.drawable.icon_p0);
		else if ("1".equalsIgnoreCase(diary.privacy))
			privacyIcon.setImageResource(R.drawable.icon_p1);
		else if ("2".equalsIgnoreCase(diary.privacy))
			privacyIcon.setImageResource(R.drawable.icon_p2);
		else if ("3".equalsIgnoreCase(diary.privacy))
			privacyIcon.setImageResource(R.drawable.icon_p2);
		else
			privacyIcon.setImageResource(R.drawable.none);

		// Here diarytype is the receiver of equalsIgnoreCase, so setDiary requires a non-null
		// diarytype from this point on.
		if (diary.diarytype.equalsIgnoreCase("90") || diary.diarytype.equalsIgnoreCase("91")) {
			authorLayout.setVisibility(View.GONE);
		}

		// The photo area is emptied and rebuilt on each call. For type "0" the count comes from
		// photolist.size(). Otherwise photocount is parsed, and Integer.parseInt throws
		// NumberFormatException on null or non-numeric text. Images are always read from
		// photolist, so it must hold at least min(count, 4) entries.
		photoLayout.removeAllViews();
		int photoCount = 0;
		if ("0".equalsIgnoreCase(diary.diarytype)) {
			photoCount = diary.photolist.size();
		} else {
			photoCount = Integer.parseInt(diary.photocount);
		}
		if (photoCount == 0) {
			photoLayout.setVisibility(View.GONE);
		}
		else {
			photoLayout.setVisibility(View.VISIBLE);

			// A single photo fills a 710 by 710 square centred in the area; both branches build
			// the same view.
			if (photoCount == 1) {
				if ("0".equalsIgnoreCase(diary.diarytype)) {
					PhotoVideoView p0 = photoLayout.addFreeView(new PhotoVideoView(context), 710, 710,
							new int[] { RelativeLayout.CENTER_IN_PARENT });
					p0.photoImage.setScaleType(ScaleType.CENTER_CROP);
					p0.playImage.setVisibility(View.GONE);
					imageLoader.displayImage(diary.photolist.get(0).picurl_d, p0.photoImage, false);
				} else {
					PhotoVideoView p0 = photoLayout.addFreeView(new PhotoVideoView(context), 710, 710,
							new int[] { RelativeLayout.CENTER_IN_PARENT });
					p0.photoImage.setScaleType(ScaleType.CENTER_CROP);
					p0.playImage.setVisibility(View.GONE);
					imageLoader.displayImage(diary.photolist.get(0).picurl_d, p0.photoImage, false);
				}
			} else if (photoCount == 2) {
				PhotoVideoView p0 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 500);
				p0.photoImage.setScaleType(ScaleType.CENTER_CROP);
				p0.playImage.setVisibility(View.GONE);
				imageLoader.displayImage(diary.photolist.get(0).picurl_d, p0.photoImage, false);

				PhotoVideoView p1 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 500, p0,
						new int[] { RelativeLayout.RIGHT_OF });
				p1.photoImage.setScaleType(ScaleType.CENTER_CROP);
				p1.playImage.setVisibility(View.GONE);
				setMargin(p1, 10, 0, 0, 0);
				imageLoader.displayImage(diary.photolist.get(1).picurl_d, p1.photoImage, false);
			} else if (photoCount == 3) {
				PhotoVideoView p0 = photoLayout.addFreeView(new PhotoVideoView(context), 450, 510);
				p0.photoImage.setScaleType(ScaleType.CENTER_CROP);
				p0.playImage.setVisibility(View.GONE);
				imageLoader.displayImage(diary.photolist.get(0).picurl_d, p0.photoImage, false);

				PhotoVideoView p1 = photoLayout.addFreeView(new PhotoVideoView(context), 250, 250, p0,
						new int[] { RelativeLayout.RIGHT_OF });
				p1.photoImage.setScaleType(ScaleType.CENTER_CROP);
				p1.playImage.setVisibility(View.GONE);
				setMargin(p1, 10, 0, 0, 0);
				imageLoader.displayImage(diary.photolist.get(1).picurl_d, p1.photoImage);

				PhotoVideoView p2 = photoLayout.addFreeView(new PhotoVideoView(context), 250, 250, p0,
						new int[] { RelativeLayout.RIGHT_OF }, p1, new int[] { RelativeLayout.BELOW });
				p2.photoImage.setScaleType(ScaleType.CENTER_CROP);
				p2.playImage.setVisibility(View.GONE);
				setMargin(p2, 10, 10, 0, 0);
				imageLoader.displayImage(diary.photolist.get(2).picurl_d, p2.photoImage);
			} else {
				PhotoVideoView p0 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 350);
				p0.photoImage.setScaleType(ScaleType.CENTER_CROP);
				p0.playImage.setVisibility(View.GONE);
				imageLoader.displayImage(diary.photolist.get(0).picurl_d, p0.photoImage, false);

				PhotoVideoView p1 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 350, p0,
						new int[] { RelativeLayout.RIGHT_OF });
				p1.photoImage.setScaleType(ScaleType.CENTER_CROP);
				p1.playImage.setVisibility(View.GONE);
				setMargin(p1, 10, 0, 0, 0);
				imageLoader.displayImage(diary.photolist.get(1).picurl_d, p1.photoImage);

				PhotoVideoView p2 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 350, p0,
						new int[] { RelativeLayout.BELOW });
				p2.photoImage.setScaleType(ScaleType.CENTER_CROP);
				p2.playImage.setVisibility(View.GONE);
				setMargin(p2, 0, 10, 0, 0);
				imageLoader.displayImage(diary.photolist.get(2).picurl_d, p2.photoImage);

				PhotoVideoView p3 = photoLayout.addFreeView(new PhotoVideoView(context), 350, 350, p0,
						new int[] { RelativeLayout.BELOW }, p2, new int[] { RelativeLayout.RIGHT_OF });
				p3.photoImage.setScaleType(ScaleType.CENTER_CROP);
				p3.playImage.setVisibility(View.GONE);
				setMargin(p3, 10, 10, 0, 0);
				imageLoader.displayImage(diary.photolist.get(3).picurl_d, p3.photoImage);

				// The overlay takes the same rules and margins as p3 and is added after it, so it
				// covers the fourth photo with a translucent dark layer. With 7 photos it reads
				// "+3".
				if (photoCount > 4) {
					FreeTextView morePhoto = photoLayout.addFreeView(new FreeTextView(context), 350, 350, p0,
							new int[] { RelativeLayout.BELOW }, p2, new int[] { RelativeLayout.RIGHT_OF });
					morePhoto.setBackgroundColor(0x99414141);
					morePhoto.setTextColor(0xffffffff);
					morePhoto.setTextSizeFitResolution(66);
					morePhoto.setGravity(Gravity.CENTER);
					morePhoto.setText("+" + String.valueOf(photoCount - 4));
					setMargin(morePhoto, 10, 10, 0, 0);
				}
			}
		}

		// Baby tags are built only when both the diary's and the wall's baby lists are non-null.
		// Otherwise babyLayout stays GONE from the reset, which also hides the type "11" or "12"
		// icon and note appended below.
		babyLayout.removeAllViews();
		if (diary.babylist != null && wall.babylist != null) {
			babyLayout.setVisibility(View.VISIBLE);
			for (int j = 0; j < diary.babylist.size(); j++) {
				BabyTagView baby = addFreeLinearView(babyLayout, new BabyTagView(context), LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				baby.infoLayout.setVisibility(View.VISIBLE);
				// With more than three tags, every tag hides its info part and shows only its
				// photo.
				if (diary.babylist.size() > 3)
					baby.infoLayout.setVisibility(View.GONE);
				// Each diary bbid is matched against the wall's babies with no break, so the last
				// match fills the tag; a tag with no match keeps its default content.
				for (int k = 0; k < wall.babylist.size(); k++) {
					if (TextUtils.equals(diary.babylist.get(j).bbid, wall.babylist.get(k).bbid)) {
						imageLoader.displayImage(wall.babylist.get(k).avatar_b, baby.photoImage, false, 1, ImageLoader.SHAPE_CIRCLE,
								R.drawable.placeholder_circle);
						baby.nameText.setText(wall.babylist.get(k).bbname);
						baby.ageText.setText(wall.babylist.get(k).getAgeString(diary.getDate()));
						baby.setBaby(wall.babylist.get(k));
					}
				}
				// The listener is read at click time, so a null listener just ignores clicks. The
				// cast works because the handler is attached to the BabyTagView itself.
				baby.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.onBabyClick(((BabyTagView) v).getBaby());
					}
				});
			}
		}

		// Appends a scale icon and the note after any baby tags. This local noteText shadows the
		// field and is a new view in babyLayout, not the message text.
		if ("11".equalsIgnoreCase(diary.diarytype)) {
			ImageView icon = addFreeLinearView(babyLayout, new ImageView(context), 65, 45);
			icon.setImageResource(R.drawable.icon_scale);
			setPadding(icon, 20, 5, 10, 5);
			FreeTextView noteText = addFreeLinearView(babyLayout, new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			noteText.setTextColor(0xff4a4a4a);
			noteText.setTextSizeFitResolution(33);
			noteText.setGravity(Gravity.CENTER_VERTICAL);
			noteText.setText(diary.note);
			setPadding(noteText, 0, 2, 0, 0);
		}

		// Same as the type "11" row but with the tooth icon and smaller vertical icon padding.
		if ("12".equalsIgnoreCase(diary.diarytype)) {
			ImageView icon = addFreeLinearView(babyLayout, new ImageView(context), 65, 45);
			icon.setImageResource(R.drawable.icon_tooth_born);
			setPadding(icon, 10, 0, 10, 0);
			FreeTextView noteText = addFreeLinearView(babyLayout, new FreeTextView(context), ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			noteText.setTextColor(0xff4a4a4a);
			noteText.setTextSizeFitResolution(33);
			noteText.setGravity(Gravity.CENTER_VERTICAL);
			noteText.setText(diary.note);
			setPadding(noteText, 0, 2, 0, 0);
		}

		// Old comment lines are removed first. Each comment becomes one line in the form "name:
		// note", and a null commentlist leaves the list empty.
		commentsLayout.removeAllViews();

		if (diary.commentlist != null) {
			for (int i = 0; i < diary.commentlist.size(); i++) {
				FreeTextView commentText = addFreeLinearView(commentsLayout, new FreeTextView(context), LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				commentText.setTextColor(0xff6a6a6a);
				commentText.setTextSizeFitResolution(35);
				commentText.setText(diary.commentlist.get(i).name + ": " + diary.commentlist.get(i).note);
				setPadding(commentText, 25, 5, 25, 10);
			}
		}
	}

}

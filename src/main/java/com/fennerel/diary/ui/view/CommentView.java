/*
 * Renders one comment as a row: a round avatar, then a bubble holding the author, a right-aligned
 * date and the message beneath. A second row of the same shape sits under the bubble and holds the
 * reply. The views are built once in the constructor. Afterwards setComment changes only their
 * contents and the reply row's visibility, showing that row only when the comment's reply text is
 * non-empty.
 */
package com.fennerel.diary.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;
import com.fennerel.diary.model.api.entity.sub.Comment;

public class CommentView extends FreeLayout {
	public ImageView photoImage;
	public FreeTextView commentAuthorText;
	public FreeTextView commentDateText;
	public FreeTextView commentMessageText;

	public FreeLayout replyCommentLayout;
	public ImageView replyPhotoImage;
	public FreeTextView replyCommentAuthorText;
	public FreeTextView replyCommentDateText;
	public FreeTextView replyCommentMessageText;

	public CommentView(Context context) {
		super(context);

		setFreeLayoutFW();
		setPadding(this, 0,15,0,15);
		setBackgroundColor(0xffffffff);

		photoImage = addFreeView(new ImageView(context), 75, 75);

		FreeLayout commentLayout = addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, photoImage, new int[]{RIGHT_OF});
		commentLayout.setBackgroundResource(R.drawable.comment_background);
		setPadding(commentLayout, 15,10,15,10);
		setMargin(commentLayout, 15,0,0,0);

		// The fixed 420 width keeps a long author name from running under the right-aligned date,
		// which shares the bubble's top line.
		commentAuthorText = commentLayout.addFreeView(new FreeTextView(context), 420, LayoutParams.WRAP_CONTENT);
		commentAuthorText.setTextColor(0xff4a4a4a);
		commentAuthorText.setTextSizeFitResolution(35);

		commentDateText = commentLayout.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{ALIGN_PARENT_RIGHT});
		commentDateText.setTextColor(0xff7a7a7a);
		commentDateText.setTextSizeFitResolution(29);
		setMargin(commentDateText, 0,3,0,0);

		commentMessageText = commentLayout.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, commentAuthorText, new int[]{BELOW});
		commentMessageText.setTextColor(0xff7a7a7a);
		commentMessageText.setTextSizeFitResolution(35);

		// RIGHT_OF the main avatar lines the reply up with the bubble rather than the avatar
		// column, and BELOW stacks it under the comment. It starts GONE, so it takes no space
		// until a reply is found.
		replyCommentLayout = addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, photoImage, new int[]{RIGHT_OF}, commentLayout, new int[]{BELOW});
		replyCommentLayout.setVisibility(View.GONE);
		setPadding(replyCommentLayout, 0,10,0,0);

		replyPhotoImage = replyCommentLayout.addFreeView(new ImageView(context), 75, 75);

		FreeLayout replyCommentContainer = replyCommentLayout.addFreeView(new FreeLayout(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, replyPhotoImage, new int[]{RIGHT_OF});
		replyCommentContainer.setBackgroundResource(R.drawable.comment_background);
		setPadding(replyCommentContainer, 15,10,15,10);
		setMargin(replyCommentContainer, 15,0,0,0);

		replyCommentAuthorText = replyCommentContainer.addFreeView(new FreeTextView(context), 420, LayoutParams.WRAP_CONTENT);
		replyCommentAuthorText.setTextColor(0xff4a4a4a);
		replyCommentAuthorText.setTextSizeFitResolution(35);

		replyCommentDateText = replyCommentContainer.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{ALIGN_PARENT_RIGHT});
		replyCommentDateText.setTextColor(0xff7a7a7a);
		replyCommentDateText.setTextSizeFitResolution(29);
		setMargin(replyCommentDateText, 0,3,0,0);

		replyCommentMessageText = replyCommentContainer.addFreeView(new FreeTextView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, replyCommentAuthorText, new int[]{BELOW});
		replyCommentMessageText.setTextColor(0xff7a7a7a);
		replyCommentMessageText.setTextSizeFitResolution(35);
	}

	private Comment comment;

	/**
	 * comment must be non-null, since its fields are read straight away.
	 */
	public void setComment(Comment comment) {
		this.comment = comment;

		ImageLoader.getInstance(getContext(), R.drawable.placeholder_circle).displayImage(comment.avatar, photoImage, false, 1, ImageLoader.SHAPE_CIRCLE, R.drawable.placeholder_circle);
		commentAuthorText.setText(comment.name);
		commentDateText.setText(comment.datetime2);
		commentMessageText.setText(comment.note);

		// TextUtils.isEmpty treats null and "" alike, so either one hides the reply. The else
		// branch matters when the same view shows a comment with a reply and then one without:
		// without resetting to GONE, the old reply would stay visible.
		if (!TextUtils.isEmpty(comment.reply)) {
			replyCommentLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance(getContext(), R.drawable.placeholder_circle).displayImage(comment.reply_avatar, replyPhotoImage, false, 1, ImageLoader.SHAPE_CIRCLE, R.drawable.placeholder_circle);
			replyCommentAuthorText.setText(comment.reply_name);
			replyCommentDateText.setText(comment.replydate2);
			replyCommentMessageText.setText(comment.reply);
		} else {
			replyCommentLayout.setVisibility(View.GONE);
		}
	}

	public Comment getComment() {
		return comment;
	}
}

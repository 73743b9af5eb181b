/*
 * Shows a diary's comments in a full-screen translucent dialog and lets the logged-in user add,
 * edit, reply to and delete them through the server API. showSelf keeps one shared static
 * instance, rebuilt when it is given a different activity, stores the caller's listener and starts
 * getCommentsList at page 1. getCommentsList fetches pages one after another into the commentlist
 * field, which backs the list adapter. Each send, edit, reply or delete callback runs
 * handleErrorMsg on the response, reloads from page 1 and then reports BUTTON_POSITIVE to the
 * caller's listener. The diary field, set by each load, is the diary that later actions act on.
 */
package com.fennerel.diary.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.views.FreeAdapter;
import com.evlavan.views.FreeEditText;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;
import com.fennerel.diary.model.NbModel;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.CommentListsObj;
import com.fennerel.diary.model.api.entity.sub.Comment;
import com.fennerel.diary.model.api.entity.sub.Diary;
import com.fennerel.diary.ui.view.CommentView;
import com.fennerel.diary.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class NbCommentDialog extends Dialog {
	private FreeLayout baseLayout;
	private ImageView closeIcon;
	private ListView commentsList;
	private FreeLayout bottomLayout;
	private FreeEditText commentEdit;
	private FreeTextButton replyButton;
	private FreeTextView sendText;
	private FreeTextView titleHintText;
	/**
	 * Single shared instance used by showSelf and dismissSelf; showSelf replaces it whenever the
	 * context it was built with does not equal the activity passed in.
	 */
	private static NbCommentDialog dialog;
	private Activity activity;
	/**
	 * Caller's listener, overwritten on each showSelf call and told BUTTON_POSITIVE after every
	 * comment request finishes; it may be null, so each use is guarded.
	 */
	private OnClickListener mOnClickListener;
	private Diary diary;
	/**
	 * Handed to the adapter itself, so loads clear and append to this same list and then notify
	 * the adapter; assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<Comment> commentlist = new ArrayList<Comment>();
	/**
	 * Generation number of the page-1 load chains; each page callback compares it with the value
	 * captured when its request was made.
	 */
	private int loadCount = 0;

	public NbCommentDialog(Activity activity) {
		// The translucent, title-less theme lets baseLayout's semi-transparent black background
		// dim the whole screen behind the comment box.
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		this.activity = activity;
		init();
	}

	private void init() {
		baseLayout = new FreeLayout(activity);
		baseLayout.setFreeLayoutFF();
		baseLayout.setBackgroundColor(0x99000000);

		// Comment box of 650 by 1000 layout units centred on the dim backdrop; the title, hint,
		// list and reply button all sit inside it.
		FreeLayout mainLayout = baseLayout.addFreeView(new FreeLayout(activity), 650, 1000, new int[]{RelativeLayout.CENTER_IN_PARENT});
		mainLayout.setBackgroundResource(R.drawable.dialog_bg);

		final FreeTextView titleTV = mainLayout.addFreeView(new FreeTextView(activity), RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleTV.setGravity(Gravity.CENTER);
		titleTV.setTextColor(0xFF4A4A4A);
		titleTV.setTextSizeFitResolution(36);
		titleTV.setText("日記留言");
		mainLayout.setMargin(titleTV, 30, 30, 0, 0);

		titleHintText = mainLayout.addFreeView(new FreeTextView(activity), RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, titleTV, new int[]{RelativeLayout.RIGHT_OF});
		titleHintText.setGravity(Gravity.CENTER);
		titleHintText.setTextColor(0xFF9A9A9A);
		titleHintText.setTextSizeFitResolution(36);
		titleHintText.setText("(點任一留言文字即可回覆)");
		// Stays hidden unless setCommentsList finds that the logged-in user owns the diary.
		titleHintText.setVisibility(View.GONE);
		mainLayout.setMargin(titleHintText, 30, 30, 0, 0);

		// 回覆
		replyButton = mainLayout.addFreeView(new FreeTextButton(activity), 100, 100, new int[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM});
		replyButton.setBackgroundResource(R.drawable.icon_reply);

		// 框框裡
		commentsList = mainLayout.addFreeView(new ListView(activity), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, titleTV, new int[]{RelativeLayout.BELOW}, replyButton, new int[]{RelativeLayout.ABOVE});
		// Divider height and divider are both cleared so rows stack with no line between them.
		commentsList.setDividerHeight(0);
		commentsList.setDivider(null);
		mainLayout.setPadding(commentsList, 18, 10, 18, 10);

		// 右上角"X"
		closeIcon = baseLayout.addFreeView(new ImageView(activity), 148 / 2, 148 / 2, mainLayout, new int[]{RelativeLayout.ALIGN_RIGHT, RelativeLayout.ALIGN_TOP});
		closeIcon.setImageResource(R.drawable.icon_remove);
		// The icon is 148 / 2 = 74 units square and aligned to the box's top-right corner; the
		// negative margins of 148 / 4 = 37 units push it partly outside that corner.
		baseLayout.setMargin(closeIcon, 0, -148 / 4, -148 / 4, 0);

		// 輸入留言區
		bottomLayout = baseLayout.addFreeView(new FreeLayout(activity), RelativeLayout.LayoutParams.MATCH_PARENT, 2 * 60, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM});
		// The input bar is a child of baseLayout, not of the box, so it docks to the bottom of the
		// screen; it starts 2 * 60 = 120 units tall until the text watcher sets its own heights.
		bottomLayout.setBackgroundColor(0xFFFFFFFF);
		bottomLayout.setVisibility(View.GONE);

		sendText = bottomLayout.addFreeView(new FreeTextView(activity), RelativeLayout.LayoutParams.WRAP_CONTENT, 90, new int[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL});
		sendText.setTextColor(0xFF6A6A6A);
		sendText.setTextSizeFitResolution(35);
		sendText.setGravity(Gravity.CENTER_VERTICAL);
		// The send label is set as hint text, so it shows while the view holds no text of its own.
		sendText.setHint("送出");
		bottomLayout.setPadding(sendText, 30, 0, 30, 0);

		commentEdit = bottomLayout.addFreeView(new FreeEditText(activity), RelativeLayout.LayoutParams.MATCH_PARENT, 55, new int[]{RelativeLayout.CENTER_VERTICAL}, sendText, new int[]{RelativeLayout.LEFT_OF});
		commentEdit.setBackgroundResource(R.drawable.comment_edit_background);
		commentEdit.setTextColor(0xFF6A6A6A);
		commentEdit.setTextSizeFitResolution(35);
		commentEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		commentEdit.setHint("留言");
		bottomLayout.setPadding(commentEdit, 15, 5, 15, 5);
		bottomLayout.setMargin(commentEdit, 25, 0, 0, 0);
		setContentView(baseLayout);

		// Listeners are attached only after every view exists, because they capture closeIcon,
		// commentEdit, replyButton and sendText.
		setListener();
	}

	private void setListener() {
		closeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		commentEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				// Text over 250 characters is cut to its first 250 with a toast; for example 260
				// characters become 250, and setText fires this watcher again, where the length
				// check no longer passes.
				if (commentEdit.getText().toString().length() > 250) {
					Toast.makeText(activity, "字數太多了 (限" + 250 + "字以內)", Toast.LENGTH_SHORT).show();
					commentEdit.setText(commentEdit.getText().toString().substring(0, 250));
				}
				// grow the input area with the number of lines, up to four
				if (commentEdit.getLineCount() == 0 || commentEdit.getLineCount() == 1) {
					// Each extra line adds 35 units to both heights: zero or one line gives a 90
					// bar with a 55 field, two give 125 and 90, three 160 and 125, four 195 and
					// 160; five or more lines match no branch, so the last sizes set remain.
					baseLayout.setFreeView(bottomLayout, RelativeLayout.LayoutParams.MATCH_PARENT, 90, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM});
					baseLayout.setFreeView(commentEdit, RelativeLayout.LayoutParams.MATCH_PARENT, 55, new int[]{RelativeLayout.CENTER_VERTICAL}, sendText, new int[]{RelativeLayout.LEFT_OF});
					// Padding and left margin are applied again after each setFreeView call, with
					// the same values used in init.
					bottomLayout.setPadding(commentEdit, 15, 5, 15, 5);
					bottomLayout.setMargin(commentEdit, 25, 0, 0, 0);
				} else if (commentEdit.getLineCount() == 2) {
					baseLayout.setFreeView(bottomLayout, RelativeLayout.LayoutParams.MATCH_PARENT, 125, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM});
					baseLayout.setFreeView(commentEdit, RelativeLayout.LayoutParams.MATCH_PARENT, 90, new int[]{RelativeLayout.CENTER_VERTICAL}, sendText, new int[]{RelativeLayout.LEFT_OF});
					bottomLayout.setPadding(commentEdit, 15, 5, 15, 5);
					bottomLayout.setMargin(commentEdit, 25, 0, 0, 0);
				} else if (commentEdit.getLineCount() == 3) {
					baseLayout.setFreeView(bottomLayout, RelativeLayout.LayoutParams.MATCH_PARENT, 160, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM});
					baseLayout.setFreeView(commentEdit, RelativeLayout.LayoutParams.MATCH_PARENT, 125, new int[]{RelativeLayout.CENTER_VERTICAL}, sendText, new int[]{RelativeLayout.LEFT_OF});
					bottomLayout.setPadding(commentEdit, 15, 5, 15, 5);
					bottomLayout.setMargin(commentEdit, 25, 0, 0, 0);
				} else if (commentEdit.getLineCount() == 4) {
					baseLayout.setFreeView(bottomLayout, RelativeLayout.LayoutParams.MATCH_PARENT, 195, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM});
					baseLayout.setFreeView(commentEdit, RelativeLayout.LayoutParams.MATCH_PARENT, 160, new int[]{RelativeLayout.CENTER_VERTICAL}, sendText, new int[]{RelativeLayout.LEFT_OF});
					bottomLayout.setPadding(commentEdit, 15, 5, 15, 5);
					bottomLayout.setMargin(commentEdit, 25, 0, 0, 0);
				}
			}
		});
		replyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The bar is shown and the field made focusable and focused before the keyboard is
				// raised, so typing lands in commentEdit.
				bottomLayout.setVisibility(View.VISIBLE);
				commentEdit.setFocusable(true);
				commentEdit.setFocusableInTouchMode(true);
				commentEdit.requestFocus();
				Utils.showKeyboard(commentEdit);
			}
		});

		sendText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.hideKeyboard(commentEdit);
				// The text is read, the field cleared and the bar hidden before any check, so an
				// empty or over-long entry is discarded rather than kept for editing.
				final String commentStr = commentEdit.getText().toString();
				commentEdit.setText("");
				bottomLayout.setVisibility(View.GONE);
				// Nothing is sent before a load has set diary.
				if (TextUtils.isEmpty(commentStr) || diary == null) {
					return;
				}
				if (commentStr.length() > 250) {
					Toast.makeText(getContext(), "字數太多了 (限" + 250 + "字以內)", Toast.LENGTH_SHORT).show();
					return;
				}
				// The callback runs whether or not the server accepted the comment: any error
				// message is shown, comments reload from page 1 and the listener is told.
				NbApiUtils.getInstance(activity).postCommentSave(diary.id, commentStr, null, new OnEasyApiCallbackListener() {
					@Override
					public void onDone(EasyResponseObject resObj) {
						handleErrorMsg(resObj);
						getCommentsList(diary, 1);
						if (mOnClickListener != null) {
							mOnClickListener.onClick(NbCommentDialog.this, DialogInterface.BUTTON_POSITIVE);
						}
					}
				});
			}
		});
	}

	// loads the given page and keeps requesting following pages until an empty one arrives
	private void getCommentsList(final Diary diary, final int page) {
		// Remembers the diary so that sending, editing and deleting later act on the one last
		// loaded. Each further page is requested only from the previous page's callback, so pages
		// load one after another and arrive in order. A load from page 1 starts a new chain, and
		// the pages of an older chain are dropped.
		this.diary = diary;
		// Only page 1 starts a new generation; later pages keep the current one. For example,
		// while page 3 of generation 1 is pending, a save reloads page 1 and makes loadCount 2, so
		// page 3's reply, captured with 1, is ignored.
		if (page == 1) {
			loadCount++;
		}
		final int load = loadCount;
		String ccode = diary.code;
		NbApiUtils.getInstance(getContext()).postCommentLists(diary.id, ccode, page, new OnEasyApiCallbackListener() {
			@Override
			public void onDone(final EasyResponseObject obj) {
				if (load != loadCount) {
					return;
				}
				try {
					CommentListsObj commentListObj = new CommentListsObj();
					EasyResponseObjectParser.startParsing(obj, commentListObj);
					// Page 1 replaces the list contents; the adapter is built only when the
					// ListView has none yet, and every later load reuses it through
					// notifyDataSetChanged.
					if (page == 1) {
						commentlist.clear();
						commentlist.addAll(commentListObj.commentlist);
						if (commentsList.getAdapter() == null) {
							setCommentsList(commentlist);
						} else {
							((FreeAdapter) commentsList.getAdapter()).notifyDataSetChanged();
						}
					} else {
						// Later pages append after the rows already shown.
						commentlist.addAll(commentListObj.commentlist);
						((FreeAdapter) commentsList.getAdapter()).notifyDataSetChanged();
					}
					// An empty page ends the chain; with comments on pages 1 and 2 only, pages 1,
					// 2 and 3 are requested and page 3 stops it.
					if (commentListObj.commentlist.size() > 0) {
						getCommentsList(diary, page + 1);
					}
				} catch (Exception e) {
					// A response that fails to parse also stops the chain here, and handleErrorMsg
					// shows the server's message when the body is JSON with a non-200 errno.
					e.printStackTrace();
					handleErrorMsg(obj);
				}
			}
		});
	}

	/**
	 * Builds the adapter over the shared list and sets the reply hint's visibility; it runs only
	 * for a page-1 load that finds the ListView without an adapter.
	 */
	private void setCommentsList(ArrayList<Comment> commentList) {
		try {
			// Any exception while comparing the logged-in uid with the diary's uid hides the hint
			// instead of showing it.
			if (TextUtils.equals(NbModel.getLoginAuthObj(activity).user.uid, diary.uid)) {
				titleHintText.setVisibility(View.VISIBLE);
			} else {
				titleHintText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			titleHintText.setVisibility(View.GONE);
		}
		FreeAdapter<Comment, RelativeLayout> adapter = new FreeAdapter<Comment, RelativeLayout>(activity, commentList) {
			// Each row is a RelativeLayout holding one CommentView at child index 0, which setView
			// looks up and fills.
			public RelativeLayout initView(int position) {
				RelativeLayout relativeLayout = new RelativeLayout(activity);
				CommentView cv = new CommentView(activity);
				relativeLayout.addView(cv);
				return relativeLayout;
			}

			public void setView(int position, RelativeLayout view) {
				CommentView cv = (CommentView) view.getChildAt(0);
				cv.setComment(getItem(position));
				// The listener is set again on every bind and reads the comment from the clicked
				// view itself, so it acts on whatever comment that row shows when tapped.
				cv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						final CommentView currentCommentView = (CommentView) view;
						final ArrayList<String> items = new ArrayList<String>();
						try {
							// Owning both the diary and the comment, or only the comment, offers
							// edit and delete; owning only the diary offers reply and delete;
							// anyone else, or an exception while checking, gets no options.
							if (TextUtils.equals(NbModel.getLoginAuthObj(activity).user.uid, diary.uid) && TextUtils.equals(NbModel.getLoginAuthObj(activity).user.uid, currentCommentView.getComment().uid)) {
								items.addAll(Arrays.asList("修改", "刪除"));
							} else if (TextUtils.equals(NbModel.getLoginAuthObj(activity).user.uid, diary.uid)) {
								items.addAll(Arrays.asList("回覆", "刪除"));
							} else if (TextUtils.equals(NbModel.getLoginAuthObj(activity).user.uid, currentCommentView.getComment().uid)) {
								items.addAll(Arrays.asList("修改", "刪除"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// With no options the menu is not opened at all.
						if (items.size() == 0) {
							return;
						}

						NbSingleSelectDialog.showSlef(activity, "", items, new NbSingleSelectDialog.OnSingleSelectClickListener() {
							@Override
							public void onSingleSelectClick(int position) {
								// The chosen position indexes items and the branch is picked by
								// comparing label text, so these literals must match the labels
								// added above.
								if (TextUtils.equals(items.get(position), "修改")) {
									final NbInputDialog inputDialog = new NbInputDialog(activity);
									inputDialog.setTitle("修改留言");
									// The edit dialog starts with the comment's current note and
									// the same 250-character limit as the input bar.
									inputDialog.setText(currentCommentView.getComment().note, null);
									inputDialog.setLimitTextLength(250);
									inputDialog.show();
									inputDialog.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (which == DialogInterface.BUTTON_POSITIVE) {
												String content = inputDialog.getEditTextContent1();
												// diary here is the field, so the request targets
												// whichever diary was loaded last.
												if (TextUtils.isEmpty(content) || diary == null) {
													return;
												}
												if (content.length() > 250) {
													Toast.makeText(getContext(), "字數太多了 (限" + 250 + "字以內)", Toast.LENGTH_SHORT).show();
													return;
												}
												// cid and ccode come from the clicked comment, while
												// the diary id comes from the diary field.
												String cid = currentCommentView.getComment().cid;
												String ccode = currentCommentView.getComment().ccode;

												NbApiUtils.getInstance(activity).postCommentUpdate(diary.id, cid, ccode, content, new OnEasyApiCallbackListener() {
													@Override
													public void onDone(EasyResponseObject resObj) {
														handleErrorMsg(resObj);
														getCommentsList(diary, 1);
														if (mOnClickListener != null) {
															mOnClickListener.onClick(NbCommentDialog.this, DialogInterface.BUTTON_POSITIVE);
														}
													}
												});
											}
										}
									});
								} else if (TextUtils.equals(items.get(position), "回覆")) {
									final NbInputDialog inputDialog = new NbInputDialog(activity);
									inputDialog.setTitle("回覆留言");
									// The reply dialog starts with the comment's existing reply
									// text.
									inputDialog.setText(currentCommentView.getComment().reply, null);
									inputDialog.setLimitTextLength(250);
									inputDialog.show();
									inputDialog.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (which == DialogInterface.BUTTON_POSITIVE) {
												String content = inputDialog.getEditTextContent1();
												if (TextUtils.isEmpty(content) || diary == null) {
													return;
												}
												if (content.length() > 250) {
													Toast.makeText(getContext(), "字數太多了 (限" + 250 + "字以內)", Toast.LENGTH_SHORT).show();
													return;
												}
												String cid = currentCommentView.getComment().cid;
												String ccode = currentCommentView.getComment().ccode;
												NbApiUtils.getInstance(activity).postCommentReply(diary.id, cid, ccode, content, new OnEasyApiCallbackListener() {
													@Override
													public void onDone(EasyResponseObject resObj) {
														handleErrorMsg(resObj);
														getCommentsList(diary, 1);
														if (mOnClickListener != null) {
															mOnClickListener.onClick(NbCommentDialog.this, DialogInterface.BUTTON_POSITIVE);
														}
													}
												});
											}
										}
									});
								} else if (TextUtils.equals(items.get(position), "刪除")) {
									// Deletion needs confirmation; only the positive button sends
									// the request.
									NbConfirmDialog.showSlef(activity, "確定要刪除留言?", new OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (which == DialogInterface.BUTTON_POSITIVE) {
												String cid = currentCommentView.getComment().cid;
												String ccode = currentCommentView.getComment().ccode;
												NbApiUtils.getInstance(activity).postCommentDelete(diary.id, cid, ccode, new OnEasyApiCallbackListener() {
													@Override
													public void onDone(EasyResponseObject resObj) {
														handleErrorMsg(resObj);
														getCommentsList(diary, 1);
														if (mOnClickListener != null) {
															mOnClickListener.onClick(NbCommentDialog.this, DialogInterface.BUTTON_POSITIVE);
														}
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
		};
		commentsList.setAdapter(adapter);
	}

	/**
	 * Shows errmsg in an alert whenever the body's errno is not the string 200, ignoring case; a
	 * body that is not JSON or lacks either key only prints a stack trace, so no alert appears.
	 */
	private void handleErrorMsg(EasyResponseObject resObj) {
		try {
			JSONObject obj = new JSONObject(resObj.getBody());
			if (!"200".equalsIgnoreCase(obj.getString("errno"))) {
				NbAlertDialog.showSlef(activity, obj.getString("errmsg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * The listener is replaced on every call; when the activity is finishing, nothing loads and
	 * nothing shows, yet the instance is still returned.
	 */
	public static Dialog showSelf(Activity activity, Diary diary, OnClickListener onClickListener) {
		if (dialog == null || !dialog.getContext().equals(activity)) {
			dialog = new NbCommentDialog(activity);
		}
		// Back and taps outside the box both close the dialog.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.mOnClickListener = onClickListener;
		if (!activity.isFinishing()) {
			// The page-1 load starts before show, and its callback fills the list whenever the
			// response arrives.
			dialog.getCommentsList(diary, 1);
			dialog.show();
		}
		return dialog;
	}

	public static void dismissSelf() {
		try {
			// An exception from dismissing is printed and swallowed, so callers never see it.
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

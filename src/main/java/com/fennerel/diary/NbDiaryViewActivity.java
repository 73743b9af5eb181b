/*
 * Shows one diary entry with its comment thread. onCreate builds the nav bar and layout, reads the
 * diary id, code, baby list and poster from the intent, then loads the diary from the server. Each
 * reply is parsed into a DiaryDataObj whose first diary drives the list rows. Comments are then
 * fetched page after page into that same diary's comment list until a page comes back empty.
 * Editing, sharing and sending need the diaryDataObj set by the first load. Sending a comment or
 * receiving an update broadcast reloads everything, and a layout listener swaps the share icon for
 * the send text while the keyboard is up.
 */
package com.fennerel.diary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlavan.easyinternet.EasyResponseObject;
import com.evlavan.easyinternet.EasyResponseObjectParser;
import com.evlavan.easyinternet.OnEasyApiCallbackListener;
import com.evlavan.views.FreeEditText;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.model.api.NbApiUtils;
import com.fennerel.diary.model.api.entity.CommentListsObj;
import com.fennerel.diary.model.api.entity.DiaryDataObj;
import com.fennerel.diary.model.api.entity.sub.Baby;
import com.fennerel.diary.model.api.entity.sub.DiaryView;
import com.fennerel.diary.model.api.entity.sub.Poster;
import com.fennerel.diary.ui.adapter.DiaryViewAdapter;
import com.fennerel.diary.ui.dialog.NbProgressDialog;
import com.fennerel.diary.ui.layout.NbDiaryViewLayout;
import com.fennerel.diary.utils.Analytics;
import com.fennerel.diary.utils.ShareUtils;

import java.util.ArrayList;

public class NbDiaryViewActivity extends NbBaseActivity implements View.OnClickListener
{
	/* bundle */
	private static final String BUNDLE_DIARY_ID = "BUNDLE_DIARY_ID";
	/**
	 * Keys shared by createIntent and the getBundle getters; edit() rewrites the edit flag under
	 * its key so a later reload does not reopen the editor.
	 */
	private static final String BUNDLE_DIARY_CODE = "BUNDLE_DIARY_CODE";
	private static final String BUNDLE_BABY_LIST = "BUNDLE_BABY_LIST";
	private static final String BUNDLE_POSTER = "BUNDLE_POSTER";
	private static final String BUNDLE_IS_REQUEST_EDIT = "BUNDLE_IS_REQUEST_EDIT";

	/* Layout */
	private NbDiaryViewLayout diaryDetailLayout;

	/* Data */
	private ArrayList<Baby> babylist;
	/**
	 * Null until setDiaryView runs after the first successful load, then replaced by a fresh
	 * object on every reload.
	 */
	private DiaryDataObj diaryDataObj;
	/**
	 * Null when the three-argument createIntent was used; onItemClick then ignores taps.
	 */
	private Poster poster;
	
	/* UI */
	private ImageView navBackButton;
	private FreeTextButton navEditButton;
	private FreeLayout diaryLayout;
	private FreeLayout bottomLayout;
	private FreeEditText commentEdit;
	private FreeTextView sendText;
	private ImageView shareImage;
	private ListView diaryList;
	private FreeLayout photoLayout;
	private Gallery photoGallery;
	private FreeTextView countText;
	private ImageView nextImage;
	private ImageView preImage;
	
	/* Listview type */
	public static final int DIARY_AUTHOR = 4097;
	/**
	 * setDiaryView passes a list of these values to the adapter, and onItemClick casts the clicked
	 * item back to Integer to compare it.
	 */
	public static final int DIARY_BABY = 4098;
	public static final int DIARY_PHOTO = 4099;
	public static final int DIARY_COMMENT = 4100;
	public static final int DIARY_DIVIDER = 4101;
	
	/** keyboard status **/
	private boolean isKeyboardShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// findView reads fields of the layout built in setLayout, and setListener attaches to
		// those views, so this order must hold.
		super.onCreate(savedInstanceState);
		Analytics.logEvent(this, "Diary_Detail");
		setLayout();
		findView();
		setView();
		setListener();
	}

	private void setLayout()
	{
		/* Tab bar */
		getMainTabView().setVisibility(View.GONE);

		/* Nav Left Button */
		navBackButton = getTopLayout().addFreeView(new ImageView(this), 66, 66, new int[] { RelativeLayout.CENTER_VERTICAL });
		navBackButton.setImageResource(R.drawable.btn_back);
		getTopLayout().setMargin(navBackButton, 10, 0, 0, 0);

		/* Nav Right Button */
		navEditButton = getTopLayout().addFreeView(new FreeTextButton(this), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				new int[] { RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT });
		navEditButton.setBackgroundColor(Color.TRANSPARENT);
		navEditButton.setTextColor(0xff4a4a4a);
		navEditButton.setTextSizeFitResolution(40);
		navEditButton.setText("編輯");
		getTopLayout().setMargin(navEditButton, 0, 0, 30, 0);

		/* Layout */
		diaryDetailLayout = new NbDiaryViewLayout(this);
		setContentView(diaryDetailLayout);
	}

	private void findView()
	{
		diaryLayout = diaryDetailLayout.diaryLayout;
		bottomLayout = diaryDetailLayout.bottomLayout;
		commentEdit = diaryDetailLayout.commentEdit;
		sendText = diaryDetailLayout.sendText;
		shareImage = diaryDetailLayout.shareImage;
		diaryList = diaryDetailLayout.diaryList;
		photoLayout = diaryDetailLayout.photoLayout;
		photoGallery = diaryDetailLayout.photoGallery;
		countText = diaryDetailLayout.countText;
		nextImage = diaryDetailLayout.nextImage;
		preImage = diaryDetailLayout.preImage;
	}

	private void setView()
	{
		if(TextUtils.isEmpty(getBundleDiaryId()))
		{
			// super.finish skips this class's slide-out transition, so a missing id closes the
			// screen with no animation.
			super.finish();
			overridePendingTransition(0, 0);
			return;
		}

		if(isRequestEdit())
		{
			// The dialog covers the wait for the diary; edit() dismisses it once setDiaryView has
			// run.
			NbProgressDialog.showSelf(this, "");
		}
		babylist = getBundleBabylist();
		poster = getBundlePoster();
		getDiaryDataFromServer();
	}

	private void setListener()
	{
		navBackButton.setOnClickListener(this);
		navEditButton.setOnClickListener(this);
		shareImage.setOnClickListener(this);
		sendText.setOnClickListener(this);

		diaryList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only the author row reacts, opening the poster's wall; other row types do
				// nothing.
				if(poster == null)
					return;
				int type = (Integer) diaryList.getItemAtPosition(position);
				if(DIARY_AUTHOR == type)
				{
					startActivity(NbUserWallActivity.createIntent(NbDiaryViewActivity.this, poster));
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
				}
			}
		});
		
		commentEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{            
		    }
			
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after)
		    {

		    }

			@Override
			public void afterTextChanged(Editable s)
			{
				// setText below re-enters this watcher with exactly 250 characters, which passes
				// the check, so the trim does not loop.
				int length = 250;
				if(commentEdit.getText().toString().length() > length)
				{
					Toast.makeText(NbDiaryViewActivity.this.activity, "字數太多了 (限"+length+"字以內)", Toast.LENGTH_SHORT).show();
					commentEdit.setText(commentEdit.getText().toString().substring(0,length));
				}
				
				/* grow the comment bar with the number of lines */
				if(commentEdit.getLineCount() == 0 || commentEdit.getLineCount() == 1)
				{
					// The bar is 90 tall for zero or one line and grows by 35 per line: 125, 160,
					// 195. The edit box is always 35 shorter than the bar. Five or more lines keep
					// the four-line size.
					diaryLayout.setFreeView(bottomLayout, LayoutParams.MATCH_PARENT, 90, new int[] { RelativeLayout.ALIGN_PARENT_BOTTOM });
					diaryLayout.setFreeView(commentEdit, 600, 55, new int[] { RelativeLayout.CENTER_VERTICAL });
					diaryLayout.setPadding(commentEdit, 15, 5, 15, 5);
					diaryLayout.setMargin(commentEdit , 25, 0, 0, 0);
				}
				else if(commentEdit.getLineCount() ==2)
				{
					diaryLayout.setFreeView(bottomLayout, LayoutParams.MATCH_PARENT, 125, new int[] { RelativeLayout.ALIGN_PARENT_BOTTOM });
					diaryLayout.setFreeView(commentEdit, 600, 90, new int[] { RelativeLayout.CENTER_VERTICAL });
					diaryLayout.setPadding(commentEdit, 15, 5, 15, 5);
					diaryLayout.setMargin(commentEdit , 25, 0, 0, 0);
				}
				else  if(commentEdit.getLineCount() ==3)
				{
					diaryLayout.setFreeView(bottomLayout, LayoutParams.MATCH_PARENT, 160, new int[] { RelativeLayout.ALIGN_PARENT_BOTTOM });
					diaryLayout.setFreeView(commentEdit, 600, 125, new int[] { RelativeLayout.CENTER_VERTICAL });
					diaryLayout.setPadding(commentEdit, 15, 5, 15, 5);
					diaryLayout.setMargin(commentEdit , 25, 0, 0, 0);
				}
				else if(commentEdit.getLineCount() ==4)
				{
					diaryLayout.setFreeView(bottomLayout, LayoutParams.MATCH_PARENT, 195, new int[] { RelativeLayout.ALIGN_PARENT_BOTTOM });
					diaryLayout.setFreeView(commentEdit, 600, 160, new int[] { RelativeLayout.CENTER_VERTICAL });
					diaryLayout.setPadding(commentEdit, 15, 5, 15, 5);
					diaryLayout.setMargin(commentEdit , 25, 0, 0, 0);
				}
		    }
		});
		
		diaryDetailLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{ 
			@Override
			public void onGlobalLayout()
			{
				Rect r = new Rect();
				diaryDetailLayout.getWindowVisibleDisplayFrame(r);
				int screenHeight = diaryDetailLayout.getRootView().getHeight();
				// The keyboard counts as open when the visible frame ends more than 15% of the
				// root height above the bottom. For example, a root of 1920 gives a threshold of
				// 288, and a frame bottom of 1200 leaves a gap of 720, so it counts as open.
				if (screenHeight - r.bottom > screenHeight * 0.15)
				{       
					isKeyboardShowing = true;
					shareImage.setVisibility(View.INVISIBLE);
					sendText.setVisibility(View.VISIBLE);
					
					diaryList.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Posted so the jump to the last row happens after the list has laid
							// out for the smaller visible area.
							diaryList.setSelection(diaryList.getCount() - 1);                   
						}
					});
				}
				else
				{
					isKeyboardShowing = false;
					shareImage.setVisibility(View.VISIBLE);
					sendText.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View view)
	{
		if(view.equals(navBackButton))
		{
			/* back */
			finish();
		}
		else if(view.equals(navEditButton))
		{
			// Editing, sharing and sending wait for the first load to set diaryDataObj.
			if(diaryDataObj != null)
				edit();
		}
		else if(view.equals(shareImage))
		{
			if(diaryDataObj == null)
				return;
			// The share text uses the first diary's note. A note longer than 60 characters is cut
			// to its first 59 (substring end is length-1), then the diary URL follows on a new
			// line.
			String note = diaryDataObj.diary.get(0).note;
			int length = 60;
			String shareText = note.length() > length ? note.substring(0,length-1) : note;
			shareText += "\n"+ diaryDataObj.diary.get(0).diary_url;
			ShareUtils.share(this, shareText);
			
		}
		else if(view.equals(sendText))
		{
			if(diaryDataObj == null)
				return;
			hideKeyboard(commentEdit);
			
			String comment = commentEdit.getText().toString();
			// The box is cleared before the empty and length checks, so a rejected comment is
			// discarded too.
			commentEdit.setText("");
			if(TextUtils.isEmpty(comment))
				return;
			
			int length = 250;
			if(comment.length() > length)
			{
				Toast.makeText(this, "字數太多了 (限"+length+"字以內)", Toast.LENGTH_SHORT).show();
				return;
			}
			
			DiaryView diaryView = diaryDataObj.diary.get(0);
			// The callback does not inspect the response; it reloads the diary and all comment
			// pages either way.
			NbApiUtils.getInstance(this).postCommentSave(diaryView.id, comment, null, new OnEasyApiCallbackListener()
			{
				
				@Override
				public void onDone(EasyResponseObject responseObj)
				{
					getDiaryDataFromServer();
				}
			});
		}
	}
	
	private void getDiaryDataFromServer()
	{
		// Each reply is parsed into a new DiaryDataObj, shown, and then comment paging starts at
		// page 1. Any exception while parsing or showing sends the update broadcast and closes
		// without the slide-out animation.
		NbApiUtils.getInstance(this).postDiaryData(getBundleDiaryId(), getBundleDiaryCode(), new OnEasyApiCallbackListener()
		{
			@Override
			public void onDone(EasyResponseObject responseObj)
			{
				try
				{
					DiaryDataObj diaryDataObj = new DiaryDataObj();
					EasyResponseObjectParser.startParsing(responseObj, diaryDataObj);
					setDiaryView(diaryDataObj);
					getCommentsList(diaryDataObj, 1);
				}
				catch(Exception ex)
				{
					/* error */
					ex.printStackTrace();
					sendUpdateBroadcast();
					NbDiaryViewActivity.super.finish();
					overridePendingTransition(0, 0);
				}
			}
		});
	}
	private void getCommentsList(final DiaryDataObj diaryDataObj, final int page)
	{
		// Pages are requested one at a time, each from the previous page's callback. For example,
		// if pages 1 and 2 return 20 and 5 comments and page 3 returns none, 25 comments are kept
		// and paging stops. An exception ends paging without any message.
		NbApiUtils.getInstance(this).postCommentLists(getBundleDiaryId(), getBundleDiaryCode(), page, new OnEasyApiCallbackListener()
		{
			@Override
			public void onDone(EasyResponseObject responseObj)
			{
				try
				{
					CommentListsObj commentListsObj = new CommentListsObj();
					EasyResponseObjectParser.startParsing(responseObj, commentListsObj);
					// Page 1 clears the list first so a reload does not duplicate comments; later
					// pages append to the DiaryView handed to the adapter in setDiaryView.
					if(page == 1)
						diaryDataObj.diary.get(0).commentlist.clear();
					diaryDataObj.diary.get(0).commentlist.addAll(commentListsObj.commentlist);
					DiaryViewAdapter adapter = (DiaryViewAdapter) diaryList.getAdapter();
					adapter.notifyDataSetChanged();
					/* keep loading pages until an empty one comes back */
					if(commentListsObj.commentlist.size() > 0)
						getCommentsList(diaryDataObj,page+1);
				}
				catch(Exception ex)
				{
					/* error */
					ex.printStackTrace();
				}
			}
		});
	}

	private void setDiaryView(DiaryDataObj diaryDataObj)
	{
		this.diaryDataObj = diaryDataObj;
		// Row order is author, baby (only with a non-empty babyinfolist), divider, photo (only
		// with a note or photos), then comment. For example, no babies, an empty note and two
		// photos give AUTHOR, DIVIDER, PHOTO, COMMENT.
		ArrayList<Integer> typeAL = new ArrayList<Integer>();
		
		typeAL.add(DIARY_AUTHOR);
		if(diaryDataObj.diary.get(0).babyinfolist.size() > 0)
			typeAL.add(DIARY_BABY);
		typeAL.add(DIARY_DIVIDER);
		if(!TextUtils.isEmpty(diaryDataObj.diary.get(0).note) || diaryDataObj.diary.get(0).photolist.size() > 0)
			typeAL.add(DIARY_PHOTO);
		typeAL.add(DIARY_COMMENT);

		// The adapter is created once; reloads pass the new rows and diary to the same adapter
		// instead.
		if(diaryList.getAdapter() == null)
			diaryList.setAdapter(new DiaryViewAdapter(this, typeAL,diaryDataObj.diary.get(0), babylist));
		else
		{
			DiaryViewAdapter adapter = (DiaryViewAdapter) diaryList.getAdapter();
			adapter.setDiaryViewAdapter(typeAL, diaryDataObj.diary.get(0), babylist);
		}
		
		// The button is hidden unless p_edit equals "1" ignoring case; nothing here shows it again
		// on a later reload.
		if(!"1".equalsIgnoreCase(diaryDataObj.diary.get(0).p_edit))
			navEditButton.setVisibility(View.GONE);
		if("1".equalsIgnoreCase(diaryDataObj.diary.get(0).p_delete))
		{}
		
		if(isRequestEdit())
			edit();
	}

	private void edit()
	{
		NbProgressDialog.dismissSelf();
		// Clearing the flag in the activity's own intent stops the reload after an update
		// broadcast from opening the editor a second time.
		getIntent().putExtra(BUNDLE_IS_REQUEST_EDIT, false);
		startActivity(NbEditDiaryActivity.createIntent(NbDiaryViewActivity.this, diaryDataObj.diary.get(0)));
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);

	}

	private String getBundleDiaryId()
	{
		return getIntent().getStringExtra(BUNDLE_DIARY_ID);
	}

	private String getBundleDiaryCode()
	{
		return getIntent().getStringExtra(BUNDLE_DIARY_CODE);
	}

	private ArrayList<Baby> getBundleBabylist()
	{
		return getIntent().getParcelableArrayListExtra(BUNDLE_BABY_LIST);
	}

	private Poster getBundlePoster()
	{
		return getIntent().getParcelableExtra(BUNDLE_POSTER);
	}

	private boolean isRequestEdit()
	{
		return getIntent().getBooleanExtra(BUNDLE_IS_REQUEST_EDIT, false);
	}

	public static Intent createIntent(Context context, String id, String code)
	{
		// Defaults to an empty baby list, no poster and no edit request.
		return createIntent(context, id, code, new ArrayList<Baby>(), null, false);
	}

	public static Intent createIntent(Context context, String id, String code, ArrayList<Baby> babylist, Poster poster)
	{
		return createIntent(context, id, code, babylist, poster, false);
	}

	public static Intent createIntent(Context context, String id, String code, ArrayList<Baby> babylist, Poster poster, boolean isRequestEdit)
	{
		Intent intent = new Intent(context, NbDiaryViewActivity.class);
		intent.putExtra(BUNDLE_DIARY_ID, id);
		intent.putExtra(BUNDLE_DIARY_CODE, code);
		intent.putExtra(BUNDLE_BABY_LIST, babylist);
		intent.putExtra(BUNDLE_POSTER, poster);
		intent.putExtra(BUNDLE_IS_REQUEST_EDIT, isRequestEdit);
		return intent;
	}

	@Override
	protected void onUpdateBroadcastReceive()
	{
		super.onUpdateBroadcastReceive();
		// Any update broadcast refetches the diary and restarts comment paging from page 1.
		getDiaryDataFromServer();
	}
	
	@Override
	public void finish()
	{
		super.finish();
		// Normal closes slide out to the right; the early-exit paths call super.finish to skip
		// this.
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_right_out);
	}
}

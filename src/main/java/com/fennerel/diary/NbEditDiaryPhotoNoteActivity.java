/*
 * Shows one photo with an editable note and hands the edited note back to the caller. The
 * AddPhotoNote comes in the intent under DATA_PHOTO_NOTE, and a missing one closes the screen at
 * once. A remote photo loads through ImageLoader when photo is set; otherwise the local path loads
 * through PhotoLoader. Update writes the note back, returns the object under the same key with
 * RESULT_OK and closes. Cancel closes without setting a result.
 */
package com.fennerel.diary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.views.FreeEditText;
import com.evlavan.views.FreeTextButton;
import com.fennerel.diary.model.local.AddPhotoNote;
import com.fennerel.diary.ui.layout.NbEditDiaryPhotoNoteLayout;
import com.fennerel.diary.utils.PhotoLoader;

public class NbEditDiaryPhotoNoteActivity extends NbBaseActivity implements View.OnClickListener
{
	/**
	 * The same key carries the AddPhotoNote in the incoming intent and in the result intent.
	 */
	public static final String DATA_PHOTO_NOTE = "DATA_PHOTO_NOTE";
	
	private NbEditDiaryPhotoNoteLayout editDiaryPhotoNoteLayout;

	/* Layout */
	private FreeTextButton navCancelButton;
	private FreeTextButton navUpdateButton;

	/* UI */
	private ImageView photoImage;
	private FreeEditText noteEdit;
	
	private AddPhotoNote addPhotoNote;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setLayout();
		findView();
		setView();
		setListener();
	}
	
	private void setLayout()
	{
		setTitle("相片文字");
		getMainTabView().setVisibility(View.GONE);
		
		/* Nav Cancel Button */
		navCancelButton = getTopLayout().addFreeView(new FreeTextButton(this), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				new int[] { RelativeLayout.CENTER_VERTICAL});
		navCancelButton.setBackgroundColor(Color.TRANSPARENT);
		navCancelButton.setTextColor(0xff4a4a4a);
		navCancelButton.setTextSizeFitResolution(40);
		navCancelButton.setText("取消");
		getTopLayout().setMargin(navCancelButton, 30, 0, 0, 0);
		
		/* Nav Update Button */
		navUpdateButton = getTopLayout().addFreeView(new FreeTextButton(this), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				new int[] { RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});
		navUpdateButton.setBackgroundColor(Color.TRANSPARENT);
		navUpdateButton.setTextColor(0xff4a4a4a);
		navUpdateButton.setTextSizeFitResolution(40);
		navUpdateButton.setText("更新");
		// The tag starts false; onClick sets it true on the first accepted update so further taps
		// before closing are ignored.
		navUpdateButton.setTag(false);
		getTopLayout().setMargin(navUpdateButton, 0, 0, 30, 0);
		
		/* Layout */
		editDiaryPhotoNoteLayout = new NbEditDiaryPhotoNoteLayout(this);
		setContentView(editDiaryPhotoNoteLayout);
	}
	
	private void findView()
	{
		photoImage = editDiaryPhotoNoteLayout.photoImage;
		noteEdit = editDiaryPhotoNoteLayout.noteEdit;
	}
	
	private void setView()
	{
		addPhotoNote = getAddPhotoNote();
		if(addPhotoNote == null)
		{
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			return;
		}
		if(addPhotoNote.photo != null)
		{
			// picurl_d of an existing photo is loaded with a placeholder; new photos use their
			// local path instead.
			ImageLoader.getInstance(this, R.drawable.placeholder).displayImage(addPhotoNote.photo.picurl_d, photoImage, false);
		}
		else
		{
			new PhotoLoader(this).displayImage(addPhotoNote.path, photoImage, false);
		}
		noteEdit.setText(addPhotoNote.note);
	}
	
	private void setListener()
	{
		navCancelButton.setOnClickListener(this);
		navUpdateButton.setOnClickListener(this);
		noteEdit.addTextChangedListener(new TextWatcher()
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
				// setText below re-enters this watcher with exactly 3000 characters, which passes
				// the check, so the trim does not loop.
				int length = 3000;
				
				if(noteEdit.getText().toString().length() > length)
				{
					Toast.makeText(NbEditDiaryPhotoNoteActivity.this.activity, "字數太多了 (限"+length+"字以內)", Toast.LENGTH_SHORT).show();
					noteEdit.setText(noteEdit.getText().toString().substring(0,length));
				}
		    }
		});
	}

	
	@Override
	public void onClick(View view)
	{
		if(view.equals(navCancelButton))
		{
			finish();
			overridePendingTransition(R.anim.none, R.anim.trans_bottom_out);
		}
		else if(view.equals(navUpdateButton))
		{
			if((Boolean)navUpdateButton.getTag())
				return ;
			
			addPhotoNote.note = noteEdit.getText().toString();
			// Repeats the 3000 limit at submit time before the tag is set, so a rejected tap can
			// be retried.
			if(addPhotoNote.note.length() > 3000)
			{
				Toast.makeText(this, "字數太多了 (限3000字以內)", Toast.LENGTH_SHORT).show();
				return;
			}
			navUpdateButton.setTag(true);
			Intent data = new Intent();
			data.putExtra(DATA_PHOTO_NOTE, addPhotoNote);
			setResult(Activity.RESULT_OK, data);
			finish();
			// This transition is set after the slide-down that finish() already applied.
			overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		}
	}
	
	private AddPhotoNote getAddPhotoNote()
	{
		return getIntent().getParcelableExtra(DATA_PHOTO_NOTE);
		
	}
	
	public static Intent createIntent(Context context, AddPhotoNote photoNote)
	{
		Intent intent = new Intent(context, NbEditDiaryPhotoNoteActivity.class);
		intent.putExtra(DATA_PHOTO_NOTE, photoNote);
		return intent;
	}
	@Override
	public void finish()
	{
		super.finish();
		// Every close through this method gets the slide-down exit; the update path sets its fade
		// afterwards.
		overridePendingTransition(R.anim.none, R.anim.trans_bottom_out);
	}
	
}

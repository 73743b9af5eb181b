/*
 * Builds a modal cover picker with a dimmed full-window backdrop and a rounded card. The card
 * holds a title, six preset cover images in a two-column grid and two text buttons. init creates
 * and wires every view when the dialog is constructed, and setListener sends each tap on the card
 * through one click handler to the registered OnHeaderSelectClickListener before closing. The
 * static showSlef keeps one shared instance per activity and resets its title and listener on each
 * call, and dismissSelf closes that same instance. Closing from this class goes through the
 * overridden dismiss, which fades the card before the window is removed.
 */
package com.fennerel.diary.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

import java.util.ArrayList;

public class NbHeaderSelectDialog extends Dialog{
    
    /**
     * The single instance shared by showSlef and dismissSelf. It keeps the activity it was built
     * for and is replaced only when showSlef is called with a different activity.
     */
    private static NbHeaderSelectDialog dialog;

    /**
     * Owning activity, taken from the constructor's context; dismiss checks whether it is
     * destroyed before touching the window.
     */
    private Activity activity;
    /**
     * Filled in init with the four transparent views around the card; each one closes the dialog
     * on tap while canceledOnTouchOutside is true.
     */
    private ArrayList<View> dismissViews = new ArrayList<>();
    
    private FreeLayout dialogLayout;
    private FreeTextView titleText;
    /**
     * Preset cover images. The number in each field name is the index passed to
     * onDefaultHeaderSelectClick, not the grid position: the top row holds 4 and 5, then 0 and 1,
     * then 2 and 3.
     */
    private ImageView 
    headerImage4,
    headerImage5,
    headerImage0,
    headerImage1,
    headerImage2,
    headerImage3;
    
    private FreeTextView 
    albumButton,
    shotButton;
    
    private Animation showAnimation;
    private Animation dismissAnimation;
    
    /**
     * May be null; every branch of the click handler checks it, so taps still close the dialog
     * when no listener is set.
     */
    private OnHeaderSelectClickListener mOnHeaderSelectClickListener;
    
    
    public NbHeaderSelectDialog(Context context) {
        // The translucent no-title theme lets the semi-transparent root show the activity beneath
        // it.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        this.activity=(Activity) context;
        init(context);
    }

    private void init(Context context) {
        FreeLayout root = new FreeLayout(context);
        root.setFreeLayoutFF();
        // A dark grey with alpha 0x66, so the screen behind stays visible but dimmed.
        root.setBackgroundColor(0x66313131);
        root.setPicSize(640);
        
        // The card is centred in the backdrop and wraps its height, so it grows with each row
        // added below.
        dialogLayout = root.addFreeView(
                new FreeLayout(context),
                500,FreeLayout.WRAP_CONTENT,
                new int[]{RelativeLayout.CENTER_IN_PARENT});
        dialogLayout.setPicSize(640);
        dialogLayout.setBackgroundResource(R.drawable.round_white_background);
        dialogLayout.setPadding(dialogLayout,25, 15, 25, 15);
        

        titleText=dialogLayout.addFreeView(
                new FreeTextView(context), 
                FreeLayout.MATCH_PARENT,FreeLayout.WRAP_CONTENT);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setTextColor(0xff4a4a4a);
        titleText.setTextSizeFitResolution(35);
        titleText.setText("選擇封面");
        
        headerImage4 = dialogLayout.addFreeView(
                new ImageView(context),
                212,100,
                titleText,new int[]{RelativeLayout.BELOW});
        headerImage4.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerImage4.setImageResource(R.drawable.header_bg4);
        dialogLayout.setMargin(headerImage4,0, 15, 0, 0);
        
        // Cells are 212 wide. Two cells plus the 25 left margin on the right-hand cell come to
        // 449, which fits the 450 left in the 500-wide card after 25 of padding on each side.
        headerImage5 = dialogLayout.addFreeView(
                new ImageView(context),
                212,100,
                titleText,new int[]{RelativeLayout.BELOW},
                headerImage4,new int[]{RelativeLayout.RIGHT_OF});
        headerImage5.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerImage5.setImageResource(R.drawable.header_bg5);
        dialogLayout.setMargin(headerImage5,25, 15, 0, 0);
        
        
        // Each row's left cell anchors BELOW the left cell of the row above, and its right cell
        // also sits RIGHT_OF that left cell. Moving a left cell therefore shifts its whole row and
        // everything under it.
        headerImage0 = dialogLayout.addFreeView(
                new ImageView(context),
                212,100,
                headerImage4,new int[]{RelativeLayout.BELOW});
        headerImage0.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerImage0.setImageResource(R.drawable.header_bg0);
        dialogLayout.setMargin(headerImage0,0, 15, 0, 0);
        
        headerImage1 = dialogLayout.addFreeView(
                new ImageView(context),
                212,100,
                headerImage4,new int[]{RelativeLayout.BELOW},
                headerImage0,new int[]{RelativeLayout.RIGHT_OF});
        headerImage1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerImage1.setImageResource(R.drawable.header_bg1);
        dialogLayout.setMargin(headerImage1,25, 15, 0, 0);
        
        
        headerImage2 = dialogLayout.addFreeView(
                new ImageView(context),
                212,100,
                headerImage0,new int[]{RelativeLayout.BELOW});
        headerImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerImage2.setImageResource(R.drawable.header_bg2);
        dialogLayout.setMargin(headerImage2,0, 15, 0, 0);
        
        headerImage3 = dialogLayout.addFreeView(
                new ImageView(context),
                212,100,
                headerImage0,new int[]{RelativeLayout.BELOW},
                headerImage2,new int[]{RelativeLayout.RIGHT_OF});
        headerImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerImage3.setImageResource(R.drawable.header_bg3);
        dialogLayout.setMargin(headerImage3,25, 15, 0, 0);
        
        
        // The two buttons form a fourth row under the last image row, with the same cell size and
        // 25 gap as the images but a top margin of only 5.
        albumButton = dialogLayout.addFreeView(
                new FreeTextView(context),
                212,100,
                headerImage2,new int[]{RelativeLayout.BELOW});
        albumButton.setGravity(Gravity.CENTER);
        albumButton.setTextSizeFitResolution(35);
        albumButton.setTextColor(0xff2343ca);
        albumButton.setText("從手機相簿");
        dialogLayout.setMargin(albumButton,0, 5, 0, 0);
        
        shotButton = dialogLayout.addFreeView(
                new FreeTextView(context),
                212,100,
                headerImage2,new int[]{RelativeLayout.BELOW},
                albumButton,new int[]{RelativeLayout.RIGHT_OF});
        shotButton.setGravity(Gravity.CENTER);
        shotButton.setTextSizeFitResolution(35);
        shotButton.setTextColor(0xff2343ca);
        shotButton.setText("拍照");
        dialogLayout.setMargin(shotButton,25, 5, 0, 0);
        
        
        // Four transparent views fill the space above, below, right and left of the card, so taps
        // on the backdrop around the card reach them.
        View top=root.addFreeView(new View(getContext()), FreeLayout.MATCH_PARENT, FreeLayout.MATCH_PARENT, dialogLayout,new int[]{RelativeLayout.ABOVE});
        top.setBackgroundColor(Color.TRANSPARENT);
        dismissViews.add(top);
        View bottom=root.addFreeView(new View(getContext()), FreeLayout.MATCH_PARENT, FreeLayout.MATCH_PARENT, dialogLayout,new int[]{RelativeLayout.BELOW});
        bottom.setBackgroundColor(Color.TRANSPARENT);
        dismissViews.add(bottom);
        View right=root.addFreeView(new View(getContext()), FreeLayout.MATCH_PARENT, FreeLayout.MATCH_PARENT, dialogLayout,new int[]{RelativeLayout.RIGHT_OF});
        right.setBackgroundColor(Color.TRANSPARENT);
        dismissViews.add(right);
        View left=root.addFreeView(new View(getContext()), FreeLayout.MATCH_PARENT, FreeLayout.MATCH_PARENT, dialogLayout,new int[]{RelativeLayout.LEFT_OF});
        left.setBackgroundColor(Color.TRANSPARENT);
        dismissViews.add(left);
        
        for (View dismissView : dismissViews) {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read at tap time, so a later setCanceledOnTouchOutside call also
                    // affects views that are already wired.
                    if(canceledOnTouchOutside){
                        dismiss();
                    }
                }
            });
        }
        setContentView(root);
        // Runs after every view field has been assigned, because it registers the handler on those
        // fields.
        setListener();
    }

    private void setListener() {
        // One handler serves all eight views. Views use Object.equals, so each check is an
        // identity comparison against a field.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (v.equals(headerImage0)) {
                    if (mOnHeaderSelectClickListener!=null) {
                        mOnHeaderSelectClickListener.onDefaultHeaderSelectClick(0);
                    }
                }else if (v.equals(headerImage1)) {
                    if (mOnHeaderSelectClickListener!=null) {
                        mOnHeaderSelectClickListener.onDefaultHeaderSelectClick(1);
                    }
                }else if (v.equals(headerImage2)) {
                    if (mOnHeaderSelectClickListener!=null) {
                        mOnHeaderSelectClickListener.onDefaultHeaderSelectClick(2);
                    }
                }else if (v.equals(headerImage3)) {
                    if (mOnHeaderSelectClickListener!=null) {
                        mOnHeaderSelectClickListener.onDefaultHeaderSelectClick(3);
                    }
                }else if (v.equals(headerImage4)) {
                    if (mOnHeaderSelectClickListener!=null) {
                        mOnHeaderSelectClickListener.onDefaultHeaderSelectClick(4);
                    }
                }else if (v.equals(headerImage5)) {
                    if (mOnHeaderSelectClickListener!=null) {
                        mOnHeaderSelectClickListener.onDefaultHeaderSelectClick(5);
                    }
                }else if (v.equals(albumButton)) {
                    if (mOnHeaderSelectClickListener!=null) {
                        mOnHeaderSelectClickListener.onAlbumClick();
                    }
                }else if (v.equals(shotButton)) {
                    if (mOnHeaderSelectClickListener!=null) {
                        mOnHeaderSelectClickListener.onShotClick();
                    }
                }
                // Runs after the listener call for every tap routed here, so the listener is
                // called while the dialog is still open; the window itself goes away 250 ms later.
                dismiss();
            }
        };
        
        headerImage0.setOnClickListener(onClickListener);
        headerImage1.setOnClickListener(onClickListener);
        headerImage2.setOnClickListener(onClickListener);
        headerImage3.setOnClickListener(onClickListener);
        headerImage4.setOnClickListener(onClickListener);
        headerImage5.setOnClickListener(onClickListener);
        
        albumButton.setOnClickListener(onClickListener);
        shotButton.setOnClickListener(onClickListener);
    }

    
    /**
     * Returns this for chaining. A null or empty title hides the title row with GONE and clears
     * its text, and any other value shows it. showSlef calls this on every show, so a reused
     * instance reflects the latest title.
     */
    public NbHeaderSelectDialog setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
            titleText.setText(null);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
        return this;
    }
    
    
    private Animation getShowAnimation() {
        if (showAnimation == null) {
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(500);
            showAnimation = animation;
        }
        
        return showAnimation;
    }
    
    /**
     * Created on the first dismiss and reused after that; the alpha goes from fully visible to
     * invisible.
     */
    private Animation getDismissAnimation() {
        if (dismissAnimation == null) {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(250);
            dismissAnimation = animation;
        }
        return dismissAnimation;
    }
    /**
     * 
     * 快速顯示對話框
     * @param activity
     * @param title
     */
    public static void showSlef(Activity activity, String title,OnHeaderSelectClickListener listener){
        // Builds a new instance on first use, or when the caller's activity differs from the one
        // the cached dialog was constructed with. With the same activity the old instance is
        // reused, including its canceledOnTouchOutside setting.
        if (dialog==null||dialog.activity!=activity) {
            dialog = new NbHeaderSelectDialog(activity);
        }
        dialog.setTitle(title);
        dialog.setOnHeaderSelectClickListener(listener);
        // The title and listener are set even when the activity is finishing; only show is
        // skipped.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
    
    /**
     * Defaults to true. setCanceledOnTouchOutside writes it, so the Dialog setting and the
     * backdrop views follow the same flag.
     */
    boolean canceledOnTouchOutside=true;
    
    
    @Override
    public void show() {
        super.show();
    }
    @Override
    public void dismiss() {
        if (activity.isDestroyed()) {
            return;
        }
        // Fades the card out over 250 ms, then closes the window after the same 250 ms delay, so
        // the delay must track the dismiss animation's duration. Nothing happens once the
        // activity is destroyed, and the delayed close checks again because the activity may be
        // destroyed during the wait.
        dialogLayout.startAnimation(getDismissAnimation());
        dialogLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) {
                    return;
                }
                NbHeaderSelectDialog.super.dismiss();
            }
        }, 250);
    }
    
    /**
     * Acts only on the shared instance from showSlef; a dialog built directly with the constructor
     * is not reached. Does nothing when no instance exists yet.
     */
    public static void dismissSelf(){
        if (dialog!=null) {
            dialog.dismiss();
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        canceledOnTouchOutside=cancel;
    }
    

    /**
     * Replaces any earlier listener. Null is allowed, and then taps only close the dialog.
     */
    public NbHeaderSelectDialog setOnHeaderSelectClickListener(OnHeaderSelectClickListener l){
        mOnHeaderSelectClickListener=l;
        return this;
    }
    
    /**
     * index runs from 0 to 5 and matches the headerImage field numbers. onAlbumClick and
     * onShotClick come from the two buttons. Each is called from a click callback on the UI thread
     * before the dialog starts closing.
     */
    public static interface OnHeaderSelectClickListener{
        void onDefaultHeaderSelectClick(int index);
        void onAlbumClick();
        void onShotClick();
    }
}

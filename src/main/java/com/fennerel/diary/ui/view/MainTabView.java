/*
 * Builds a five-column bottom tab bar in which each column holds an icon and a label, except the
 * middle column, which has a larger icon and no label. setup marks the tab that matches the host
 * activity's class and sets this view as click listener on each column container. onClick maps the
 * tapped container back to its icon and starts the matching activity, with no animation. The
 * context must be an Activity, because onClick casts it before disabling the transition.
 */
package com.fennerel.diary.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.NbHomeDiaryActivity;
import com.fennerel.diary.NbMessageActivity;
import com.fennerel.diary.NbSettingActivity;
import com.fennerel.diary.NbWallActivity;
import com.fennerel.diary.R;

public class MainTabView extends FreeLayout implements View.OnClickListener {
    public interface OnActivityChangedListener {
        void onActivityChanged(Class clazz);
    }

    /**
     * ARGB colors for the labels. Every label starts with unselectedColor, and setup switches only
     * the host activity's label to selectedColor.
     */
    private int selectedColor  = 0xff007BFF;
    private int unselectedColor       = 0xff5E5E5E;

    /**
     * onClick identifies a tab by the parent container of these icon views, not by the icons
     * themselves.
     */
    public  View   homeButton;
    public  View   wallButton;
    public  View   addButton;
    public  View   messageButton;
    public  View   settingButton;
    public  FreeTextView homeText;
    public  FreeTextView wallText;
    public  FreeTextView messageText;
    public  FreeTextView settingText;
    /**
     * A red dot placed over the message column. It is hidden when built and nothing in this class
     * makes it visible.
     */
    public  ImageView dotImage;

    public  MainTabView(Context context) {
        super(context);
        setBackgroundColor(0xffF2F2F2);

        // Tab View
        FreeLayout tabContainerLayout = addFreeView(new FreeLayout(context), MATCH_PARENT, 125);
        // Five containers, each 150 wide, are chained left to right with RIGHT_OF, so the row
        // spans 750 units. Each one after the first must be added after the container it is placed
        // right of.
        FreeLayout homeContainerLayout = tabContainerLayout.addFreeView(new FreeLayout(context), 150, WRAP_CONTENT, new int[] {CENTER_VERTICAL});
        FreeLayout wallContainerLayout = tabContainerLayout.addFreeView(new FreeLayout(context), 150, WRAP_CONTENT, new int[] {CENTER_VERTICAL}, homeContainerLayout, new int[] {RIGHT_OF});
        FreeLayout addContainerLayout = tabContainerLayout.addFreeView(new FreeLayout(context), 150, WRAP_CONTENT, new int[] {CENTER_VERTICAL}, wallContainerLayout, new int[] {RIGHT_OF});
        FreeLayout messageContainerLayout = tabContainerLayout.addFreeView(new FreeLayout(context), 150, WRAP_CONTENT, new int[] {CENTER_VERTICAL}, addContainerLayout, new int[] {RIGHT_OF});
        FreeLayout settingContainerLayout = tabContainerLayout.addFreeView(new FreeLayout(context), 150, WRAP_CONTENT, new int[] {CENTER_VERTICAL}, messageContainerLayout, new int[] {RIGHT_OF});

        // The side icons are 60 by 60, centered across their 150-wide column and pushed down 4
        // units from the top.
        homeButton = homeContainerLayout.addFreeView(new View(context), 60, 60, new int[] {CENTER_HORIZONTAL});
        homeButton.setBackgroundResource(R.drawable.tab_home);
        setMargin(homeButton, 0, 4, 0, 0);
        wallButton = wallContainerLayout.addFreeView(new View(context), 60, 60, new int[] {CENTER_HORIZONTAL});
        wallButton.setBackgroundResource(R.drawable.tab_wall);
        setMargin(wallButton, 0, 4, 0, 0);
        // The middle icon is larger (110 by 110), centered both ways in its column, and gets no
        // label.
        addButton = addContainerLayout.addFreeView(new View(context), 110, 110, new int[] {CENTER_IN_PARENT});
        addButton.setBackgroundResource(R.drawable.tab_add);
        messageButton = messageContainerLayout.addFreeView(new View(context), 60, 60, new int[] {CENTER_HORIZONTAL});
        messageButton.setBackgroundResource(R.drawable.tab_msg);
        setMargin(messageButton, 0, 4, 0, 0);
        settingButton = settingContainerLayout.addFreeView(new View(context), 60, 60, new int[] {CENTER_HORIZONTAL});
        settingButton.setBackgroundResource(R.drawable.tab_about);
        setMargin(settingButton, 0, 4, 0, 0);

        // Each label spans the full column width below its icon, so Gravity.CENTER centers the
        // text under the icon.
        homeText = homeContainerLayout.addFreeView(new FreeTextView(context), MATCH_PARENT, WRAP_CONTENT, new int[] {CENTER_HORIZONTAL}, homeButton, new int[] {BELOW});
        homeText.setText("我家");
        homeText.setTextColor(unselectedColor);
        homeText.setTextSizeFitResolution(30);
        homeText.setGravity(Gravity.CENTER);
        setMargin(homeText, 0, 10, 0, 0);
        wallText = wallContainerLayout.addFreeView(new FreeTextView(context), MATCH_PARENT, WRAP_CONTENT, new int[] {CENTER_HORIZONTAL}, wallButton, new int[] {BELOW});
        wallText.setText("公開日記");
        wallText.setTextColor(unselectedColor);
        wallText.setTextSizeFitResolution(30);
        wallText.setGravity(Gravity.CENTER);
        setMargin(wallText, 0, 10, 0, 0);
        messageText = messageContainerLayout.addFreeView(new FreeTextView(context), MATCH_PARENT, WRAP_CONTENT, new int[] {CENTER_HORIZONTAL}, messageButton, new int[] {BELOW});
        messageText.setText("訊息");
        messageText.setTextColor(unselectedColor);
        messageText.setTextSizeFitResolution(30);
        messageText.setGravity(Gravity.CENTER);
        setMargin(messageText, 0, 10, 0, 0);
        settingText = settingContainerLayout.addFreeView(new FreeTextView(context), MATCH_PARENT, WRAP_CONTENT, new int[] {CENTER_HORIZONTAL}, settingButton, new int[] {BELOW});
        settingText.setText("自己");
        settingText.setTextColor(unselectedColor);
        settingText.setTextSizeFitResolution(30);
        settingText.setGravity(Gravity.CENTER);
        setMargin(settingText, 0, 10, 0, 0);

        // The dot is added to the tab row rather than the column and is aligned to the message
        // column's top-right corner. With a right margin of 25 in a 150-wide column, it spans 105
        // to 125, just right of the icon, which spans 45 to 105.
        dotImage = tabContainerLayout.addFreeView(new ImageView(context), 20, 20, messageContainerLayout, new int[] {ALIGN_RIGHT, ALIGN_TOP});
        dotImage.setBackgroundResource(R.drawable.circle_red);
        dotImage.setVisibility(GONE);
        setMargin(dotImage, 0, 0, 25, 0);
        // Line
        addFreeView(new FreeTextView(context), MATCH_PARENT, 1).setBackgroundColor(0xff7A7A7A);

        // Must run last, because it restyles icons and labels and reads their parents, all of
        // which exist only after the lines above.
        setup();
    }

    /**
     * Chooses the highlighted tab with instanceof on the context, checked in order. A context that
     * matches none of the four activities leaves every tab unselected. Listeners go on the
     * containers, so tapping anywhere in a column, label included, counts.
     */
    private void setup() {
        if (getContext() instanceof NbHomeDiaryActivity) {
            homeButton.setBackgroundResource(R.drawable.tab_home_selected);
            homeText.setTextColor(selectedColor);
        } else if (getContext() instanceof NbWallActivity) {
            wallButton.setBackgroundResource(R.drawable.tab_wall_selected);
            wallText.setTextColor(selectedColor);
        } else if (getContext() instanceof NbMessageActivity) {
            messageButton.setBackgroundResource(R.drawable.tab_msg_selected);
            messageText.setTextColor(selectedColor);
        } else if (getContext() instanceof NbSettingActivity) {
            settingButton.setBackgroundResource(R.drawable.tab_about_selected);
            settingText.setTextColor(selectedColor);
        }

        ((View) homeButton.getParent()).setOnClickListener(this);
        ((View) wallButton.getParent()).setOnClickListener(this);
        ((View) addButton.getParent()).setOnClickListener(this);
        ((View) messageButton.getParent()).setOnClickListener(this);
        ((View) settingButton.getParent()).setOnClickListener(this);
    }

    /**
     * The view passed in is a column container, so it is compared with each icon's parent. Tapping
     * the tab of the current activity returns early. FLAG_ACTIVITY_REORDER_TO_FRONT brings an
     * existing instance of the target activity in the task to the front instead of stacking a new
     * one. overridePendingTransition(0, 0) makes the switch instant.
     */
    public void onClick(View view) {
        if (view.equals(homeButton.getParent())) {
            // The current screen is recognized by its class's simple name, ignoring case, rather
            // than by the instanceof test setup uses.
            if (getContext().getClass().getSimpleName().equalsIgnoreCase(NbHomeDiaryActivity.class.getSimpleName()))
                return;
            Intent intent = new Intent(getContext(), NbHomeDiaryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            getContext().startActivity(intent);
            ((Activity) getContext()).overridePendingTransition(0, 0);
        } else if (view.equals(wallButton.getParent())) {
            if (getContext().getClass().getSimpleName().equalsIgnoreCase(NbWallActivity.class.getSimpleName()))
                return;
            Intent intent = new Intent(getContext(), NbWallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            getContext().startActivity(intent);
            ((Activity) getContext()).overridePendingTransition(0, 0);
        } else if (view.equals(addButton.getParent())) {

        } else if (view.equals(messageButton.getParent())) {
            if (getContext().getClass().getSimpleName().equalsIgnoreCase(NbMessageActivity.class.getSimpleName()))
                return;
            // The same start-and-return pattern as the home tab, aimed at the message screen.
            Intent intent = new Intent(getContext(), NbMessageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            getContext().startActivity(intent);
            ((Activity) getContext()).overridePendingTransition(0, 0);
        } else if (view.equals(settingButton.getParent())) {
            if (getContext().getClass().getSimpleName().equalsIgnoreCase(NbSettingActivity.class.getSimpleName()))
                return;
            // The same pattern for the settings screen. Like every branch, this needs an Activity
            // context for the cast that follows.
            Intent intent = new Intent(getContext(), NbSettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            getContext().startActivity(intent);
            ((Activity) getContext()).overridePendingTransition(0, 0);
        }
    }
}

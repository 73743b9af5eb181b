/*
 * Builds one row of a message list in code and fills it from a Msg. The constructor lays out a
 * white row with a thumbnail, a small dot over the thumbnail's corner, a right arrow and three
 * stacked text lines between them, with a thin gray rule underneath. setMsg runs after
 * construction and can run again on the same row, because it overwrites every text and image and
 * works out the dot each time.
 */
package com.fennerel.diary.ui.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evlavan.easyclass.imageloader.ImageLoader;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;
import com.fennerel.diary.model.api.entity.sub.Msg;

public class MsgItem extends FreeLayout {

    private Msg msg;

    public ImageView thumbImage;
    public FreeTextView titleText;
    public FreeTextView promptText;
    public FreeTextView initdateText;

    public ImageView notifyImage;

    public MsgItem(Context context) {
        super(context);
        FreeLayout itemLayout = addFreeView(new FreeLayout(context), MATCH_PARENT, WRAP_CONTENT);
        itemLayout.setBackgroundColor(0xFFFFFFFF);
        setPadding(itemLayout, 0, 20, 0, 20);

        thumbImage = itemLayout.addFreeView(new ImageView(context), 125, 125);
        setMargin(thumbImage, 25, 0, 0, 0);

        // The dot shares the thumbnail's top and left edges, so it sits over the thumbnail's
        // top-left corner instead of taking space of its own.
        notifyImage = itemLayout.addFreeView(new ImageView(context), 20, 20, thumbImage, new int[] { ALIGN_TOP, ALIGN_LEFT });
        notifyImage.setImageResource(R.drawable.circle_notify);

        ImageView imageView = itemLayout.addFreeView(new ImageView(context), 32, 32, new int[] { ALIGN_PARENT_RIGHT, CENTER_VERTICAL });
        imageView.setImageResource(R.drawable.btn_next);
        setMargin(imageView, 0, 0, 30, 0);

        // The text column is bounded on both sides, right of the thumbnail and left of the arrow,
        // so long text stays between them.
        FreeLayout textLayout = itemLayout.addFreeView(new FreeLayout(context), MATCH_PARENT, WRAP_CONTENT, thumbImage, new int[] { RIGHT_OF }, imageView, new int[] { LEFT_OF });
        setMargin(textLayout, 30, 0, 15, 0);

        promptText = textLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT);
        promptText.setTextColor(0xFF919191);
        promptText.setTextSizeFitResolution(32);

        titleText = textLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, promptText, new int[] { BELOW });
        titleText.setTextColor(0xFF363636);
        titleText.setTextSizeFitResolution(37);
        setMargin(titleText, 0, 8, 0, 0);

        initdateText = textLayout.addFreeView(new FreeTextView(context), WRAP_CONTENT, WRAP_CONTENT, titleText, new int[] { BELOW });
        initdateText.setTextColor(0xFF363636);
        initdateText.setTextSizeFitResolution(32);
        setMargin(initdateText, 0, 4, 0, 0);

        View lineView = addFreeView(new View(context), 670, 1, new int[] { CENTER_HORIZONTAL }, itemLayout, new int[] { BELOW });
        lineView.setBackgroundColor(0xFFB3B3B3);
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
        // msg must not be null, since its fields are read directly; the thumbnail is loaded from
        // msg.thumb and drawn as a circle, with placeholder_circle given to the loader.
        ImageLoader.getInstance(getContext(), R.drawable.placeholder_circle).displayImage(msg.thumb, thumbImage, ImageLoader.SHAPE_CIRCLE);
        promptText.setText(msg.prompt);
        titleText.setText(msg.title);
        initdateText.setText(msg.initdate);

        // Hiding the dot first stops a reused row from keeping a dot from an earlier message; a
        // null readed makes the test false, so the dot stays hidden.
        notifyImage.setVisibility(View.GONE);
        if ("0".equalsIgnoreCase(msg.readed))    // 0 -> 未閱讀
            notifyImage.setVisibility(View.VISIBLE);
    }
}

/*
 * Pages through a fixed list of prepared views. When the pager instantiates a page, the view is
 * wrapped in a new RelativeLayout, and that wrapper is added to the container and returned as the
 * page key.
 */
package com.fennerel.diary.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

public class WallPagerAdapter extends PagerAdapter {

    private Context context;
    private List<View> views;

    public WallPagerAdapter(Context context, List<View> views) {
        this.context = context;
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because instantiateItem returns the same wrapper it added to
        // the container.
        return (view == object);
    }

    public Object getItem(int position) {
        return views.get(position);
    }

    /**
     * The position itself serves as the id.
     */
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RelativeLayout relativeLayout = new RelativeLayout(context);

        View view = views.get(position);

        relativeLayout.addView(view);

        container.addView(relativeLayout);

        return relativeLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The wrapper is removed from the container and then emptied. This detaches the page view
        // so it can be added to a fresh wrapper when the page is instantiated again; addView
        // throws for a child that still has a parent.
        container.removeView((View) object);
        ((ViewGroup) object).removeAllViews();
    }
}

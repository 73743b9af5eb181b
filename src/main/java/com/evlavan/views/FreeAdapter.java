/*
 * A list adapter over a caller-owned list whose rows are all of one view type V. getView builds a
 * row with initView only when no recycled view is given, and always binds it with setView.
 */
package com.evlavan.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class FreeAdapter<T, V extends View> extends BaseAdapter {

	private Context mContext;
	private ArrayList<T> items;
	private int picSize = 750;

	/** Keeps items itself (not a copy): changes the caller makes to it show after notifyDataSetChanged. */
	public FreeAdapter(Context context, ArrayList<T> items) {
		this.mContext = context;
		this.items = items;
	}

	public abstract V initView(int position);

	public abstract void setView(int position, V view);

	public Context getContext() {
		return mContext;
	}

	public void setPicSize(int picSize) {
		this.picSize = picSize;
	}

	public ArrayList<T> getItems() {
		return items;
	}

	/**
	 * addItem and addItems do not notify the list, unlike removeItem, so call notifyDataSetChanged
	 * after them.
	 */
	public void addItem(T item) {
		items.add(item);
	}

	public void addItems(ArrayList<T> newItems) {
		items.addAll(newItems);
	}

	public void removeItem(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when items are removed.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is cast to V, which holds as long as every row of this list came from
		// initView.
		V view = convertView == null ? initView(position) : (V) convertView;
		setView(position, view);
		return view;
	}
}

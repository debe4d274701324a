/*
 * Generic BaseAdapter over a list: subclasses supply a row layout id and bind one row. getView
 * inflates only when no recycled view is passed in, then always calls onInitView, so binding must
 * reset every control. A null list is replaced with an empty one in both the constructor and
 * setList, so getCount never sees null.
 */
package com.hs8090.utils.utils;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 通用列表适配器: 子类给出布局(getContentView)并填充一行(onInitView)
 */
public abstract class MyAdapter<T> extends BaseAdapter {
	protected Context context;
	private List<T> list;

	public MyAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list == null ? new ArrayList<T>() : list;
	}

	public abstract int getContentView();

	public abstract void onInitView(View view, int position);

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with items when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the list view adds the row itself; passing parent
			// supplies its layout params.
			convertView = LayoutInflater.from(context).inflate(getContentView(), parent, false);
		}
		onInitView(convertView, position);
		return convertView;
	}

	/** 取行内控件(按id缓存) */
	@SuppressWarnings("unchecked")
	public <V extends View> V get(View view, int id) {
		// The row's tag is taken over by this cache, so a subclass that stores its own tag on the
		// row makes this cast throw ClassCastException.
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (V) child;
	}
}

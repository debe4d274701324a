/*
 * Subclass of the utils MyAdapter that only passes the context and list to the parent constructor,
 * so adapters in this package can extend it with the same contract.
 */
package com.hs8090.wdl.adapter;

import java.util.List;

import android.content.Context;

/**
 * 同com.hs8090.utils.utils.MyAdapter
 */
public abstract class MyAdapter<T> extends com.hs8090.utils.utils.MyAdapter<T> {

	public MyAdapter(Context context, List<T> list) {
		super(context, list);
	}
}

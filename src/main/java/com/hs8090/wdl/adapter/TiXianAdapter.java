/*
 * Lists withdrawal records. Each row shows the two bank fields, the send date, the status and the
 * amount, inside a row layout chosen by the caller.
 */
package com.hs8090.wdl.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hs8090.wdl.R;
import com.hs8090.wdl.entity.TiXianObj;

/**
 * 提现记录列表
 */
public class TiXianAdapter extends MyAdapter<TiXianObj> {
	private int layoutResId;

	public TiXianAdapter(Context context, int layoutResId, List<TiXianObj> datas) {
		super(context, datas);
		this.layoutResId = layoutResId;
	}

	/**
	 * Public wrapper that lets callers swap in a new list of records through the base class
	 * setList.
	 */
	public void setDatas(List<TiXianObj> datas) {
		setList(datas);
	}

	@Override
	public int getContentView() {
		return layoutResId;
	}

	@Override
	public void onInitView(View view, int position) {
		// For example, bank "X" with bank2 "1234" shows "X 1234", and money "50" shows "￥50".
		TiXianObj obj = getList().get(position);
		((TextView) get(view, R.id.tvBank)).setText(obj.getBank() + " " + obj.getBank2());
		((TextView) get(view, R.id.tvDate)).setText(obj.getSend_date());
		((TextView) get(view, R.id.tvStatus)).setText(obj.getStatus());
		((TextView) get(view, R.id.tvMoney)).setText("￥" + obj.getMoney());
	}
}

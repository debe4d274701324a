/*
 * Lists mass-send records, filling each row with the QunFaObj's recipient names, time and text,
 * using a row layout the caller chooses.
 */
package com.hs8090.wdl.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hs8090.wdl.R;
import com.hs8090.wdl.entity.QunFaObj;

import java.util.List;

/**
 * 群发记录列表
 */
public class QunFaAdapter extends MyAdapter<QunFaObj> {
	/**
	 * Returned by getContentView. The layout must contain tv_qun_names, tv_qun_time and
	 * tv_qun_txt, because onInitView looks up those ids.
	 */
	private int layout;

	public QunFaAdapter(Context context, int layout, List<QunFaObj> list) {
		super(context, list);
		this.layout = layout;
	}

	@Override
	public int getContentView() {
		return layout;
	}

	@Override
	public void onInitView(View view, int position) {
		QunFaObj obj = getList().get(position);
		((TextView) get(view, R.id.tv_qun_names)).setText(obj.getToJid());
		((TextView) get(view, R.id.tv_qun_time)).setText(obj.getTime());
		((TextView) get(view, R.id.tv_qun_txt)).setText(obj.getTxt());
	}
}

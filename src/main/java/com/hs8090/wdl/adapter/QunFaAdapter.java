package com.hs8090.wdl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hs8090.wdl.R;
import com.hs8090.wdl.entity.QunFaObj;

import java.util.List;

/**
 * 群发记录列表
 */
public class QunFaAdapter extends BaseAdapter {
	private Context context;
	private int layout;
	private List<QunFaObj> list;

	public QunFaAdapter(Context context, int layout, List<QunFaObj> list) {
		this.context = context;
		this.layout = layout;
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		QunFaObj obj = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_qun_names)).setText(obj.getToJid());
		((TextView) convertView.findViewById(R.id.tv_qun_time)).setText(obj.getTime());
		((TextView) convertView.findViewById(R.id.tv_qun_txt)).setText(obj.getTxt());
		return convertView;
	}
}

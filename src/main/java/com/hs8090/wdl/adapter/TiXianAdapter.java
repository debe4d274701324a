package com.hs8090.wdl.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hs8090.wdl.R;
import com.hs8090.wdl.entity.TiXianObj;

/**
 * 提现记录列表
 */
public class TiXianAdapter extends BaseAdapter {
	private Context context;
	private int layoutResId;
	private List<TiXianObj> datas;

	public TiXianAdapter(Context context, int layoutResId, List<TiXianObj> datas) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.datas = datas;
	}

	public void setDatas(List<TiXianObj> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
		}
		TiXianObj obj = datas.get(position);
		((TextView) convertView.findViewById(R.id.tvBank)).setText(obj.getBank() + " " + obj.getBank2());
		((TextView) convertView.findViewById(R.id.tvDate)).setText(obj.getSend_date());
		((TextView) convertView.findViewById(R.id.tvStatus)).setText(obj.getStatus());
		((TextView) convertView.findViewById(R.id.tvMoney)).setText("￥" + obj.getMoney());
		return convertView;
	}
}

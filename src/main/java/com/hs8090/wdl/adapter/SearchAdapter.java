/*
 * Binds a list of FriendsObj entries to rows of a layout chosen by the caller, showing each
 * entry's nickname and a head image loaded through the shared Globle.imageLoader. Tapping a row
 * opens PersonHostActivity for that entry, passing its account, head image, nickname and tag_uid
 * as extras. The list is read on every getCount and getView call, so its size and order at that
 * moment decide what is shown.
 */
package com.hs8090.wdl.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs8090.wdl.PersonHostActivity;
import com.hs8090.wdl.R;
import com.hs8090.wdl.entity.FriendsObj;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.util.Utils;

import java.util.List;

public class SearchAdapter extends BaseAdapter{

	/**
	 * Resource id inflated for each new row; getView uses its id_child_img, item and id_child_txt
	 * views directly.
	 */
	private int layout;//布局文件
	private Context context;
	private List<FriendsObj> list;
	
	public SearchAdapter(Context context,List<FriendsObj> list,int layout){
		this.context=context;
		this.list=list;
		this.layout=layout;
		Log.e("TAG",list.size()+"ss");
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so only a missing convertView is inflated and every view below is set
		// again on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, null);	
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.id_child_img);
		ImageView imgitem = (ImageView) convertView.findViewById(R.id.item);
		// The extra item image is hidden on every row of this list.
		imgitem.setVisibility(View.GONE);
		TextView txt = (TextView) convertView.findViewById(R.id.id_child_txt);
		txt.setText(list.get(position).getNickName());
		// The head image path is appended to a fixed server prefix; Utils.Opitions(40, context)
		// supplies the display options.
		Globle.imageLoader.displayImage("http://203.0.113.1/m/"+list.get(position).getHead_img(),img,Utils.Opitions(40, context),
				null);
		
		// The listener is replaced on each bind so a recycled row opens the entry at its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,PersonHostActivity.class);
				String toacc=list.get(position).getAcc();
				String head_img=list.get(position).getHead_img();
				String name=list.get(position).getNickName();
				// Concatenating "" turns a null account into the text "null" instead of passing
				// null to Uri.parse.
				Uri userNameUri = Uri.parse(toacc+"");
				intent.setData(userNameUri);
				intent.putExtra("toacc", toacc);
				intent.putExtra("FRIENDID", "");
				intent.putExtra("head_img", head_img);
				intent.putExtra("user", name);
				intent.putExtra("USERID", "");
				intent.putExtra("tag_uid", list.get(position).getTag_uid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

}

/*
 * Fills a photo grid from the shared static list Bimp.tempSelectBitmap, with one cell per selected
 * image followed by one add cell. The adapter keeps no copy of the list and reads it again on
 * every call, so whoever changes the list must call notifyDataSetChanged before the grid shows the
 * change.
 */
package com.hs8090.wdl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hs8090.utils.utils.AosenStaticString;
import com.hs8090.utils.utils.Bimp;
import com.hs8090.utils.utils.ImageItem;
import com.hs8090.wdl.R;
import com.hs8090.wdl.util.HSUplodClient;

/**
 * 已选图片(Bimp.tempSelectBitmap)的缩略图, 最后一格为添加图片; 选满9张后添加格隐藏
 */
public class GridPhotoAdapter extends BaseAdapter {

	private Context context;

	public GridPhotoAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// The extra slot is the add cell. For example, with 3 selected images the count is 4 and
		// position 3 is the add cell.
		return Bimp.tempSelectBitmap.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no backing item, so this returns null for it.
		return position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_photo, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grid_image);
		if (position == Bimp.tempSelectBitmap.size()) {
			image.setImageResource(R.drawable.g3_icon);
			// Once the image count reaches maxScpicture, the add cell is made invisible rather
			// than removed, so it still takes up its grid space. With a limit of 9 and 9 images,
			// the add cell sits at position 9 and is hidden.
			convertView.setVisibility(position >= AosenStaticString.maxScpicture ? View.INVISIBLE : View.VISIBLE);
		} else {
			// A recycled view may come from a hidden add cell, so visibility is always set back
			// here.
			convertView.setVisibility(View.VISIBLE);
			ImageItem item = Bimp.tempSelectBitmap.get(position);
			// The thumbnail is decoded through getSmallBitmap with 200 and 200 only the first
			// time, then stored on the item so later scrolls reuse it.
			if (item.getBitmap() == null) {
				item.setBitmap(HSUplodClient.getSmallBitmap(item.getImagePath(), 200, 200));
			}
			image.setImageBitmap(item.getBitmap());
		}
		return convertView;
	}
}

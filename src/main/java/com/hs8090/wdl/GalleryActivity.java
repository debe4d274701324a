/*
 * Previews the images in Bimp.tempSelectBitmap, starting from the "position" extra and showing an
 * "n/total" label. The adapter reads the shared list directly. A delete removes the current entry
 * and either finishes when the list is empty or refreshes every page and the label.
 */
package com.hs8090.wdl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs8090.utils.utils.Bimp;
import com.hs8090.utils.utils.ImageItem;
import com.hs8090.wdl.util.HSUplodClient;

/**
 * 已选图片预览页: 从"position"开始左右滑动查看, 可删除当前图片
 */
public class GalleryActivity extends Activity {

	private ViewPager pager;
	private TextView tvIndex;

	private PagerAdapter adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(GalleryActivity.this);
			ImageItem item = Bimp.tempSelectBitmap.get(position);
			// Each page decodes a downscaled bitmap from the stored path, aiming at 480x640.
			iv.setImageBitmap(HSUplodClient.getSmallBitmap(item.getImagePath(), 480, 640));
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager drop and rebuild every page after
			// notifyDataSetChanged, so a deletion shows the shifted list rather than stale pages.
			return POSITION_NONE;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_gallery);
		tvIndex = (TextView) findViewById(R.id.tvIndex);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex();
			}
		});
		int position = 0;
		try {
			// The position arrives as a String extra; a missing or non-numeric value leaves it at
			// 0.
			position = Integer.parseInt(getIntent().getStringExtra("position"));
		} catch (Exception e) {
		}
		// Clamped to the last index: a position of 5 with 3 images opens index 2.
		pager.setCurrentItem(Math.min(position, Bimp.tempSelectBitmap.size() - 1), false);
		showIndex();
	}

	private void showIndex() {
		tvIndex.setText((pager.getCurrentItem() + 1) + "/" + Bimp.tempSelectBitmap.size());
	}

	public void backClick(View v) {
		finish();
	}

	/** 删除当前图片, 删完则返回 */
	public void delClick(View v) {
		// Later images shift down by one; if the last image was removed, ViewPager moves the
		// current item back to the new end when the data changes.
		Bimp.tempSelectBitmap.remove(pager.getCurrentItem());
		if (Bimp.tempSelectBitmap.isEmpty()) {
			finish();
			return;
		}
		adapter.notifyDataSetChanged();
		showIndex();
	}
}

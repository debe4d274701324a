/*
 * Full-screen pager over the URL list from the "image_urls" extra, starting at "image_index". Each
 * page loads its image through Globle.imageLoader, and tapping any page closes the screen. The
 * "i/n" indicator is set once after the initial jump and again on each page selection.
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

import com.hs8090.wdl.entity.Globle;

import java.util.ArrayList;

/**
 * 大图浏览: 左右滑动查看 image_urls, 从 image_index 开始, 点击图片返回
 */
public class ImagePagerActivity extends Activity {
	private ViewPager pager;
	private TextView indicator;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		// The list must be present: getCount and the indicator both call size() on it.
		urls = getIntent().getStringArrayListExtra("image_urls");
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setText((position + 1) + "/" + urls.size());
			}
		});
		int index = getIntent().getIntExtra("image_index", 0);
		// ViewPager clamps an out-of-range index: 7 with 3 URLs opens the last page.
		pager.setCurrentItem(index);
		// Reads back the clamped position rather than the index, so the label reads 3/3 in that
		// case.
		indicator.setText((pager.getCurrentItem() + 1) + "/" + urls.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ImagePagerActivity.this);
			// FIT_CENTER shows the whole image, scaled to fit the page.
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			Globle.imageLoader.displayImage(urls.get(position), image, Globle.options, null);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing destroyed views keeps only the pages near the current one attached.
			container.removeView((View) object);
		}
	}
}

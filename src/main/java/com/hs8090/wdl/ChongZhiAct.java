/*
 * Recharge screen with two pages, recharge and recharge history, in a ViewPager kept in step with
 * a RadioGroup. Swiping checks the radio button at the same index, and checking a button moves the
 * pager to its page, so both sides settle on the same index. Network result callbacks are left
 * empty here.
 */
package com.hs8090.wdl;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hs8090.wdl.adapter.MyFragAdapter;
import com.hs8090.wdl.fragment.ChongZhiFragment;
import com.hs8090.wdl.fragment.ChongzhiJiLuFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值 activity: 充值 / 充值记录
 */
public class ChongZhiAct extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	@Override
	public void result(int flag, String result) {

	}

	@Override
	public void confRsult(Message msg) {

	}

	private ViewPager pager;
	private RadioGroup rg;
	/**
	 * The list order fixes each page's index, which both listeners rely on.
	 */
	List<Fragment> fragments;
	private MyFragAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chong_zhi);
		// init() comes after setContentView, once the layout's views exist.
		init();

		pager = (ViewPager) findViewById(R.id.pager);
		rg = (RadioGroup) findViewById(R.id.rg);

		fragments = new ArrayList<Fragment>();
		// Index 0 is recharge and index 1 is history, matching the two cases in onCheckedChanged.
		fragments.add(new ChongZhiFragment());
		fragments.add(new ChongzhiJiLuFragment());

		adapter = new MyFragAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		rg.setOnCheckedChangeListener(this);
	}

	@Override
	public void backClick(View v) {
		// Calls the default back handling rather than any override of onBackPressed in this class
		// hierarchy.
		super.onBackPressed();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// This assumes the RadioGroup's child at index i is the button for page i; any other child
		// there would make the cast fail.
		RadioButton rb = (RadioButton) rg.getChildAt(position);
		rb.setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids other than these two leave the pager where it is.
		switch (checkedId) {
		case R.id.chongzhi:// 充值
			pager.setCurrentItem(0);
			break;
		case R.id.czjl:// 充值记录
			pager.setCurrentItem(1);
			break;
		}
	}
}

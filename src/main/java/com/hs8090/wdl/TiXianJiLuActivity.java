/*
 * Hosts two pages in a ViewPager, TiXianFragment then JiLuFragment, and keeps a radio group in
 * step with them both ways. A page swipe checks the matching button, and a button check moves the
 * pager. The boolean "flag" extra, false when absent, opens the screen on the second page.
 */
package com.hs8090.wdl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hs8090.wdl.adapter.MyFragAdapter;
import com.hs8090.wdl.fragment.JiLuFragment;
import com.hs8090.wdl.fragment.TiXianFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录 activity
 */
public class TiXianJiLuActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	@Override
	public void result(int flag, String result) {

	}

	@Override
	public void confRsult(Message msg) {

	}

	private ViewPager pager;
	private RadioGroup rg;
	List<Fragment> fragments;
	private MyFragAdapter adapter;
	private Intent intent;
	private boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixianjilu);
		init();

		intent = getIntent();
		flag = intent.getBooleanExtra("flag", false);
		
		pager = (ViewPager) findViewById(R.id.pager);
		rg = (RadioGroup) findViewById(R.id.rg);
		
		// List order fixes page indexes 0 and 1, which onCheckedChanged and onPageSelected rely
		// on.
		fragments = new ArrayList<Fragment>();
		fragments.add(new TiXianFragment());
		fragments.add(new JiLuFragment());
		
		adapter = new MyFragAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		rg.setOnCheckedChangeListener(this);
		
		// 是否需要选中设置记录
		if (flag) {
			// This is set after both listeners are attached, so onPageSelected also checks the
			// second button.
			pager.setCurrentItem(1);
		}
	}

	@Override
	public void backClick(View v) {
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
		// Assumes the radio group's children are RadioButtons in page order. The check then calls
		// onCheckedChanged, which asks for the page already shown.
		RadioButton rb = (RadioButton) rg.getChildAt(position);
		rb.setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		switch (checkedId) {
		case R.id.tixian:// 提现
			pager.setCurrentItem(0);
			break;
		case R.id.szjl:// 设置记录
			pager.setCurrentItem(1);
			break;
		}
	}
}

/*
 * Shows the intro layout; enterClick opens this package's MainActivity, not the scanner, and
 * finishes itself so Back does not return here.
 */
package com.hs8090.wdl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 首次启动的引导页
 */
public class IndAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ind);
	}

	/** 立即体验 -> 主界面 */
	public void enterClick(View v) {
		startActivity(new Intent(IndAct.this, MainActivity.class));
		finish();
	}
}

/*
 * Shows the platform agreement page from the activity_xieyi layout, and backClick closes the
 * screen so the user returns to the previous one.
 */
package com.hs8090.wdl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 平台协议
 */
public class XieYiAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xieyi);
	}

	public void backClick(View v) {
		finish();
	}
}

/*
 * Overrides BaseActivity's result, backClick and confRsult callbacks with empty bodies, so back
 * clicks do nothing here.
 */
package com.hs8090.wdl;

import android.os.Message;
import android.view.View;

/**
 * 商店编辑
 *
 */
public class MyStoreBjActivity extends BaseActivity {

	@Override
	public void result(int flag, String result) {
		
	}

	@Override
	public void backClick(View v) {
		
	}

	@Override
	public void confRsult(Message msg) {
		
	}

}

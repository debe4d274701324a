/*
 * Splash screen that reads the first-run flag from the wdl preferences and clears it at once.
 * After 3000 ms it opens IndAct on the first run or MainActivity otherwise, then finishes itself.
 * Because the flag is cleared before the delay, leaving during the wait still counts as the first
 * run being done.
 */
package com.hs8090.wdl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.hs8090.wdl.util.SharePreferenceUtil;

public class LoadAct extends Activity{
	Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);
		SharePreferenceUtil spu=new SharePreferenceUtil(getApplicationContext(), "wdl");
		if(spu.getIsFirst()){
			spu.setIsFirst(false);
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					intent = new Intent(LoadAct.this, IndAct.class);
					startActivity(intent);
					finish();
				}
			}, 3000);
		}else{
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					intent = new Intent(LoadAct.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}, 3000);
		}
	}

}

/*
 * Shows the text passed in the "ScanResult" extra after running it through
 * StringHelper.SplitFormDict, and its back button opens MainActivity.
 */
package com.Android.ZBar4Android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.hs8090.wdl.R;

public class ResultActivity extends Activity {
	private Button BtnBack;
	private TextView tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zbar_result);
		tv = (TextView) findViewById(R.id.tv_result);
		BtnBack = (Button) findViewById(R.id.btn_back);
		 Intent intent = getIntent();
		 // The launching intent needs extras with a "ScanResult" entry; without extras, or with
		 // that key absent, this line or the toString below throws.
		 CharSequence mResult = intent.getExtras().getCharSequence("ScanResult");
		 StringHelper mHelper = new StringHelper(mResult.toString());
		 mResult = mHelper.SplitFormDict();
		 
		 tv.setText(mResult);
		 BtnBack.setOnClickListener(new View.OnClickListener(){   
	            @Override
	            public void onClick(View arg0) {   
	            	Intent intent = new Intent(ResultActivity.this,MainActivity.class);
	    			startActivity(intent);
	            }   
	        });  
	} 
	@Override
	protected void onPause() {
		super.onPause();
	}
}

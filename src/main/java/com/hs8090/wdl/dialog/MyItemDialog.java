/*
 * Shows the "+" menu dialog. Add friend opens a MyDialog with the same uid and Globle, scan starts
 * the ZBar scanner activity, and the exit button only closes the menu. Each of these choices
 * dismisses the menu after acting.
 */
package com.hs8090.wdl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.hs8090.wdl.R;
import com.hs8090.wdl.entity.Globle;

/**
 * "+" 菜单: 添加好友、扫一扫
 */
public class MyItemDialog extends Dialog implements View.OnClickListener {
	private Button addfrid;
	private Button scan;
	private Button btn_exit;
	/**
	 * Passed on unchanged to MyDialog when add friend is chosen; this dialog does not use it
	 * otherwise.
	 */
	private String uid;
	private Globle globle;

	public MyItemDialog(Context context, int theme, String uid, Globle globle) {
		super(context, theme);
		this.uid = uid;
		this.globle = globle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myitemdialog);
		addfrid = (Button) this.findViewById(R.id.addfrid);
		scan = (Button) this.findViewById(R.id.scan);
		btn_exit = (Button) this.findViewById(R.id.btn_exit);
		addfrid.setOnClickListener(this);
		scan.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addfrid:
			// 添加好友
			MyDialog dialog = new MyDialog(getContext(), R.style.MyDialog, uid, false, globle);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// The menu closes after the friend dialog is shown, and that dialog stays open as a
			// separate window.
			dismiss();
			break;
		case R.id.scan:
			// 扫一扫
			getContext().startActivity(new Intent(getContext(), com.Android.ZBar4Android.MainActivity.class));
			dismiss();
			break;
		case R.id.btn_exit:
			dismiss();
			break;
		default:
			break;
		}
	}
}

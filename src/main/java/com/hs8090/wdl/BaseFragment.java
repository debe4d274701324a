/*
 * Abstract support-library Fragment base that gives subclasses toasts, an empty-list placeholder
 * toggle and a two-button confirm dialog. The dialog's buttons post their what codes to
 * confimHandler, which hands every message to the subclass's confRsult, so a subclass reacts to
 * the choice by switching on msg.what there. onAttach keeps the host as baseAct when it is a
 * BaseActivity.
 */
package com.hs8090.wdl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment
{
	public abstract void confRsult(Message msg);

	/**
	 * Made while fields initialize, with no explicit Looper, so it binds to the thread that builds
	 * the fragment.
	 */
	public Handler confimHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			confRsult(msg);
		}
	};

	protected BaseActivity baseAct;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// If the host is not a BaseActivity, the ClassCastException is printed and baseAct
			// stays null.
			baseAct = (BaseActivity) activity;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/***
	 * 短时长提示
	 * 
	 * @param cont
	 */
	public void toastShort(String cont, boolean isCenter)
	{
		// Any failure, such as a null getActivity() after detach, is swallowed and no toast shows.
		try
		{
			Toast t = Toast.makeText(getActivity(), cont, Toast.LENGTH_SHORT);
			if (isCenter)
			{
				t.setGravity(Gravity.CENTER, 0, 0);
			}
			t.show();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Here cont is a string resource id, not the text itself.
	 */
	public void toastShort(int cont, boolean isCenter)
	{
		try
		{
			Toast t = Toast.makeText(getActivity(), cont, Toast.LENGTH_SHORT);
			if (isCenter)
			{
				t.setGravity(Gravity.CENTER, 0, 0);
			}
			t.show();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 根据list的count来设置无数据界面layout的visiblity
	 * 
	 * @param adapter
	 *            传入的是LayoutBaseAdapter<?>
	 * @param vNoData
	 *            隐藏或显示的view
	 */
	public void showlayNodata(BaseAdapter adapter, View vNoData)
	{
		if (vNoData != null)
		{
			// A null adapter counts as empty, so the placeholder shows; a null vNoData makes the
			// call do nothing.
			if (adapter != null && adapter.getCount() != 0)
			{
				vNoData.setVisibility(View.GONE);
			}
			else
			{
				vNoData.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 确认对话框 enterText确定按钮要显示的字 cancelText取消按钮要显示的字 cont对话框要显示的内容
	 * whatok确定点击后要发送的what whatcancel取消后要发送的what
	 */
	public void confimDialog_yh(Context contxt, String enterText, String cancelText, String title, String cont, int whatok, int whatCancel)
	{
		final Dialog dialog = new Dialog(contxt, R.style.MyDialog);
		View layout = LayoutInflater.from(contxt).inflate(R.layout.dia_del_friend, null);
		dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		TextView txt_cont = (TextView) layout.findViewById(R.id.txt_cont);
		txt_cont.setText(cont);
		dialog.setTitle(title);

		Button btn_enter = (Button) layout.findViewById(R.id.btn_enter);
		btn_enter.setText(enterText);
		btn_enter.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Example: with whatok 1, a tap makes confRsult later get a message whose what is
				// 1; it runs from the handler queue, not inside this click.
				confimHandler.sendMessage(confimHandler.obtainMessage(whatok));
				dialog.dismiss();
			}
		});

		Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
		btn_cancel.setText(cancelText);
		btn_cancel.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Sends whatCancel with no obj, on the same path as the confirm button.
				confimHandler.sendEmptyMessage(whatCancel);
				dialog.dismiss();

			}
		});
		dialog.show();
	}
}

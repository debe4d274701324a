/*
 * A shared base for the app's screens that combines a login check, loading and confirmation
 * dialogs, toasts, and a two-way JavaScript bridge for an embedded web view. Pages call the
 * @JavascriptInterface methods to navigate, share, open chat, pick images or upload. Results go
 * back to the page through runJS, which posts a "javascript:" URL to the web view on the main
 * thread. Image picking runs from the popup built by Init, to the camera or album activity, then
 * to onActivityResult, base64 encoding and returnImgEvent. Uploads go through uplodClient, whose
 * listener callback result() forwards the server reply to the page's reUpImgs function.
 */
package com.hs8090.wdl;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.webkit.JavascriptInterface;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.hs8090.Interface.NotFragmentListener;
import com.hs8090.entity.ChatMsg;
import com.hs8090.utils.utils.Bimp;
import com.hs8090.utils.utils.PublicWay;
import com.hs8090.wdl.chat.ChatActivity;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.entity.User;
import com.hs8090.wdl.util.AlbumStorageDirFactory;
import com.hs8090.wdl.util.DownloadTask;
import com.hs8090.wdl.util.FroyoAlbumDirFactory;
import com.hs8090.wdl.util.HSUplodClient;
import com.hs8090.wdl.util.HSUtils;
import com.hs8090.wdl.util.SharePreferenceUtil;
import com.hs8090.wdl.util.SqlTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement backClick and confRsult. Confirmation dialogs report their outcome
 * through confimHandler to confRsult, and upload replies arrive in result() because this class is
 * the upload client's listener.
 */
public abstract class BaseActivity extends FragmentActivity implements
		HSUplodClient.HSUploadClientListener, NotFragmentListener {

	public View parentView;
	/**
	 * Request code for the camera intent, matched in onActivityResult; the album picker uses the
	 * literal 222 instead.
	 */
	private static final int TAKE_PICTURE = 424;
	protected static final int WHAT_LOGOUT_OK = 271745;
	protected static final int WHAT_LOGOUT_CANCEL = 271746;
	public SharePreferenceUtil spu = null;
	/**
	 * Static and shared by every instance. add_goods, edit_goods and complaint fill these before
	 * starting the next activity, and their intents carry no extras, so these fields are the only
	 * values this code hands over.
	 */
	public static String jsResult_uid = "";
	public static String jsResult_shop_id = "";
	public static String jsResult_gid = "";
	/**
	 * Holds the "xl" value from the last upload reply; result() passes it as the third argument to
	 * the page's reUpImgs.
	 */
	private String snid;
	public HSUplodClient uplodClient = null;
	/**
	 * runJS prefers this view; when it is null, runJS looks up R.id.webview0 in the current layout
	 * instead.
	 */
	public MyWebView myWebView;// 子界面加的webview
	/**
	 * Set in onCreate and used by initUploadProgress and pay_faq, so those two need onCreate to
	 * have run first.
	 */
	BaseActivity baseAct;

	public Globle globle;
	public SqlTool tool;
	public User user;
	public static Bitmap bimap;

	/**
	 * 网络请求出错时关闭加载框并提示
	 */
	public Handler netMessageHandler = new Handler() {
		// Cases 1 and 2 behave identically: each closes the shared loading dialog and shows a long
		// centered network-error toast. Exceptions are swallowed so a dialog whose window is
		// already gone cannot crash the handler. Other what values are ignored.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog.cancel();
					}
					toast("网络错误", Toast.LENGTH_LONG, true);
				} catch (Exception e) {
				}
				break;
			case 2:
				try {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog.cancel();
					}
					toast("网络错误", Toast.LENGTH_LONG, true);
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 没有数据时显示提示布局
	 */
	public void showlayNodata(BaseAdapter adapter, View v) {
		// A null adapter or an adapter with zero items both show the no-data view; only a
		// non-empty adapter hides it.
		if (adapter != null && adapter.getCount() != 0) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds the application object, creates the upload client with this activity as its listener,
	 * and opens the SQL helper. A null user, or a user whose id is "0", counts as logged out: the
	 * login screen is started and this activity finishes. spu is still created on that path, so
	 * code that runs after init() never sees a null spu.
	 */
	public void init() {
		globle = (Globle) getApplication();
		uplodClient = new HSUplodClient(this);
		tool = new SqlTool(this);
		user = globle.getCurrentUser();
		// The id string "0" marks an anonymous user. getId() must not return null here.
		if (user != null && !user.getId().equals("0") ) {
			globle.isLogin = true;
		} else {
			globle.isLogin = false;
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
		}
		spu = new SharePreferenceUtil(getApplicationContext(), "wdl");
	}

	/**
	 * 返回按钮事件
	 * 
	 * @description
	 * @param v
	 * @visitor
	 */
	public abstract void backClick(View v);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseAct = this;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On every resume the page is asked to refresh through its _pub_up_info function. If no
		// web view exists yet, runJS does nothing.
		_pub_up_info();
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. A null array, or one with no
	 * connected entry, yields false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = mgr.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * 消息提示框
	 * 
	 * @description
	 * @param cont
	 *            提示的内容
	 * @param isCenter
	 *            是否居中显示
	 */
	public void toast(String cont, int time, boolean isCenter) {
		// Uses the application context so the toast does not depend on this activity's window. Any
		// failure is swallowed and no toast appears.
		try {
			Toast t = Toast.makeText(getApplicationContext(), cont, time);
			if (isCenter)
				t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		} catch (Exception e) {
		}
	}

	/**
	 * 显示短时间提示信息
	 * 
	 * @description
	 * @param cont
	 * @param isCenter
	 */
	public void toastShort(String cont, boolean isCenter) {
		try {
			Toast t = Toast.makeText(getApplicationContext(), cont,
					Toast.LENGTH_SHORT);
			if (isCenter)
				t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		} catch (Exception e) {
		}
	}

	/**
	 * 显示短时间提示信息
	 * 
	 * @description
	 * @param cont
	 *            提示信息内容的ID 文字
	 * @param isCenter
	 *            是否居中显示
	 */
	public void toastShort(int cont, boolean isCenter) {
		// This overload takes a string resource id rather than text.
		try {
			Toast t = Toast.makeText(getApplicationContext(), cont,
					Toast.LENGTH_SHORT);
			if (isCenter)
				t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		} catch (Exception e) {
		}

	}

	public int getScreen_getWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels; // 宽度
		return width;
	}

	public int getScreen_getHight() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int height = dm.heightPixels; // 高度
		return height;
	}

	/**
	 * Static, so one spinner is shared by all BaseActivity instances. Calling loading() in one
	 * screen replaces the dialog opened by another, and the handlers and hideLoading act on
	 * whichever dialog is current.
	 */
	static ProgressDialog loadingDialog = null;

	/**
	 * Same as loading(true): the user can dismiss the spinner with the back key.
	 */
	public void loading() {
		try {
			// The previous dialog is closed before a new one is created, so at most one spinner is
			// visible and the old reference is not lost while still showing.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog.cancel();
			}
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setIndeterminate(false);
			loadingDialog.setIndeterminateDrawable(getResources().getDrawable(
					R.anim.loading));
			loadingDialog.setTitle("");
			loadingDialog.setMessage("加载中...");
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		} catch (Exception e) {

		}
	}

	/**
	 * 加载等待
	 * 
	 * @description
	 * @param isCancel
	 * @visitor
	 */
	public void loading(boolean isCancel) {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog.cancel();
			}
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setIndeterminate(false);
			loadingDialog.setIndeterminateDrawable(getResources().getDrawable(
					R.anim.loading));
			loadingDialog.setTitle("");
			loadingDialog.setMessage("加载中...");
			// When false, only dismissal from code closes the spinner, for example through
			// hideLoading or loadingShow(8).
			loadingDialog.setCancelable(isCancel);
			loadingDialog.show();
		} catch (Exception e) {

		}
	}

	/**
	 * 加载框消息处理
	 */

	Handler loadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 7:
				loading();
				break;
			case 8:
				if (loadingDialog != null)
					loadingDialog.dismiss();
				break;
			case 9:
				toast("网络错误", Toast.LENGTH_SHORT, true);
				break;
			default:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog.cancel();
				}
				break;
			}
		};
	};

	/**
	 * Any thread may call this. The status becomes the message's what value, with the meanings
	 * listed on loadHandler.
	 */
	public void loadingShow(int status) {
		this.loadHandler.sendEmptyMessage(status);
	}

	/**
	 * Only dismisses the dialog; the static reference is kept and is replaced on the next
	 * loading() call.
	 */
	public void hideLoading() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	/**
	 * 自定义对话框? 确定覆盖
	 * 
	 * @description
	 * @param enterText
	 *            确定要显示的文字
	 * @param cancelText
	 * @param title
	 * @param cont
	 * @see #confRsult(Message msg)
	 */
	public void confimDialog_kx(Context contxt, String enterText,
			String cancelText, String title, String cont, final int what,
			final int firstArg, final int secondArg) {
		// Confirm sends a message with what, firstArg and secondArg as arg1 and arg2 to confRsult.
		// Cancel always sends what -1, so confRsult tells a cancel apart only if callers never
		// pass -1 as their own what.
		final Dialog dialog = new Dialog(contxt, R.style.MyDialog);
		View layout = getLayoutInflater().inflate(R.layout.dia_del_friend, null);
		dialog.addContentView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		TextView txt_cont = (TextView) layout.findViewById(R.id.txt_cont);
		txt_cont.setText(cont);
		dialog.setTitle(title);
		Button btn_enter = (Button) layout.findViewById(R.id.btn_enter);
		btn_enter.setText(enterText);
		btn_enter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confimHandler.sendMessage(confimHandler.obtainMessage(what,
						firstArg, secondArg));
				dialog.dismiss();
			}
		});
		Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
		btn_cancel.setText(cancelText);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confimHandler.sendEmptyMessage(-1);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 自定义对话框
	 * 
	 * @description
	 * @param enterText
	 *            确定要显示的文字
	 * @param cancelText
	 * @param title
	 * @param cont
	 * @see #confRsult(Message msg)
	 */
	public void confimDialog_yh(Context contxt, String enterText,
			String cancelText, String title, String cont, final int whatok,
			final int whatCancel) {
		// Confirm sends whatok and cancel sends whatCancel. The dialog stays cancelable, so the
		// back key closes it without sending either message.
		final Dialog dialog = new Dialog(contxt, R.style.MyDialog);
		View layout = getLayoutInflater().inflate(R.layout.dia_del_friend, null);
		dialog.addContentView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		TextView txt_cont = (TextView) layout.findViewById(R.id.txt_cont);
		txt_cont.setText(cont);
		dialog.setTitle(title);
		Button btn_enter = (Button) layout.findViewById(R.id.btn_enter);
		btn_enter.setText(enterText);
		btn_enter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confimHandler.sendMessage(confimHandler.obtainMessage(whatok));
				dialog.dismiss();
			}
		});
		Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
		btn_cancel.setText(cancelText);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confimHandler.sendEmptyMessage(whatCancel);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 自定义对话框，不可取消
	 * 
	 * @description
	 * @param enterText
	 *            确定要显示的文字
	 * @param cancelText
	 * @param title
	 * @param cont
	 * @see #confRsult(Message msg)
	 */
	public void confimDialog_Not_Cancel(Context contxt, String enterText,
			String cancelText, String title, String cont, final int whatok,
			final int whatCancel) {
		final Dialog dialog = new Dialog(contxt, R.style.MyDialog);
		View layout = getLayoutInflater().inflate(R.layout.dia_del_friend, null);
		dialog.addContentView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		TextView txt_cont = (TextView) layout.findViewById(R.id.txt_cont);
		txt_cont.setText(cont);
		// With cancel disabled, back presses and outside touches do not close the dialog. Exactly
		// one of whatok or whatCancel reaches confRsult.
		dialog.setCancelable(false);
		dialog.setTitle(title);
		Button btn_enter = (Button) layout.findViewById(R.id.btn_enter);
		btn_enter.setText(enterText);
		btn_enter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confimHandler.sendMessage(confimHandler.obtainMessage(whatok));
				dialog.dismiss();
			}
		});
		Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
		btn_cancel.setText(cancelText);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confimHandler.sendEmptyMessage(whatCancel);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 对话框结果
	 * 
	 * @description
	 */
	public Handler confimHandler = new Handler() {
		// Every message from the three dialog builders is routed unchanged to the subclass's
		// confRsult.
		@Override
		public void handleMessage(Message msg) {
			confRsult(msg);
		}
	};

	public abstract void confRsult(Message msg);

	/**
	 * webview方法
	 */

	@JavascriptInterface
	public void destroyView(){
		finish();
	}
	
	@JavascriptInterface
	public void goToUrl(String url, String title, String extra) {
		// Finishes the current screen first, then opens the target through the two-argument
		// overload. extra is not read.
		Log.e("TAG", "goToUrl (url,title,1)");
		destroyView();
		goToUrl(url, title);
	}

	@JavascriptInterface
	public void goToUrl(String url, String title) {
		Intent goToWebAct;

		Log.e("TAG", "goToUrl (url= " + url + " , title=" + title);
		if (url.contains("web/")) {
			// The page name is the text between the last "web/" and the last ".php". For example,
			// ".../web/goods_detail.php?id=5" gives the start of "web/" plus 4, up to ".php",
			// which is "goods_detail" and opens Goods_DetilActivity. Names missing from the chain
			// open Shop_Order_detailActivity, and URLs without "web/" open DefWebAct.
			int start = url.lastIndexOf("web/");
			int end = url.lastIndexOf(".php");
			String pathWeb = url.substring(start + 4, end);
			start = url.lastIndexOf("mob/");
			end = url.lastIndexOf(".php");
			String pathMob = url.substring(start + 4, end);

			Log.e("TAG", "path = " + pathWeb);
			if (pathWeb.equals("create_order")) {
				// 提交订单
				goToWebAct = new Intent(this, Create_OrderActivity.class);
			} else if (pathWeb.equals("goods_detail")) {
				// 商品详情
				goToWebAct = new Intent(this, Goods_DetilActivity.class);
			} else if (pathWeb.equals("my_goods_list")) {
				// 我的商品
				goToWebAct = new Intent(this, Addr_AddActivity.class);
			} else if (pathWeb.equals("my_addr")) {
				// 地址管理
				goToWebAct = new Intent(this, My_AddrActivity.class);
			} else if (pathWeb.equals("my_cart")) {
				// 我的购物车
				goToWebAct = new Intent(this, Addr_AddActivity.class);
			} else if (pathWeb.equals("my_goods_add")) {
				// 我要卖宝
				goToWebAct = new Intent(this, My_Goods_AddActivity.class);
			} else if (pathWeb.equals("my_goods_edit")) {
				// 编辑商品
				goToWebAct = new Intent(this, Goods_EditActivity.class);
			} else if (pathWeb.equals("my_order_detail")) {
				// 订单详细
				goToWebAct = new Intent(this, My_Order_DetilActivity.class);
			} else if (pathWeb.equals("my_order")) {
				// 我的订单
				goToWebAct = new Intent(this, My_Order_DetilActivity.class);
			} else if (pathWeb.equals("shop_order")) {
				// 买家订单
				goToWebAct = new Intent(this, Shop_OrderActivity.class);
			} else if (pathWeb.equals("pay_order")) {
				// 支付订单
				goToWebAct = new Intent(this, Pay_OrderActivity.class);
			} else if (pathWeb.equals("shop_order_detail")) {
				// 商家订单详细
				goToWebAct = new Intent(this, Shop_Order_detailActivity.class);
			} else if (pathWeb.equals("order_sel")) {
				goToWebAct = new Intent(this, Order_selActivity.class);
			} else if (pathWeb.equals("addr_add")) {
				// 添加地址
				goToWebAct = new Intent(this, Addr_AddActivity.class);
			} else if (pathWeb.equals("addr_edit")) {
				// 编辑地址
				goToWebAct = new Intent(this, Addr_EditActivity.class);
			} else if (pathWeb.equals("shop_detail")) {
				// 店铺
				goToWebAct = new Intent(this, Addr_AddActivity.class);
			} else if (pathWeb.equals("goods_daili")) {
				// 代购
				goToWebAct = new Intent(this, Goods_DailiActivity.class);
			} else if (pathWeb.equals("deli_goods")) {
				// 用户发货
				goToWebAct = new Intent(this, Addr_AddActivity.class);
			} else if (pathWeb.equals("com_add")) {
				// 订单评价
				goToWebAct = new Intent(this, Addr_AddActivity.class);
			} else if (pathWeb.equals("back_goods")) {
				// 退货详情
				goToWebAct = new Intent(this, Addr_AddActivity.class);
			} else {
				// 默认跳转
				goToWebAct = new Intent(this, Shop_Order_detailActivity.class);
			}
		} else {
			// 默认跳转
			goToWebAct = new Intent(this, DefWebAct.class);
		}
		goToWebAct.putExtra("url", url);
		goToWebAct.putExtra("title", title);
		startActivity(goToWebAct);
	}

	/**
	 * JS
	 */

	/**
	 * 调用页面的_pub_up_info方法
	 */
	public void _pub_up_info() {
		// Like the wrappers below, this builds a call to a page function with no arguments and
		// hands it to runJS. Nothing is returned, and nothing happens if the page lacks the
		// function.
		String call = "javascript:_pub_up_info()";
		runJS(call);
	}

	/**
	 * 接口：购物车中的编辑方法
	 */
	public void addGoodsSub() {
		String call = "javascript:addGoodsSub()";
		runJS(call);
	}

	/**
	 * 接口：购物车中的结算方法
	 */
	public void shop_sub() {
		String call = "javascript:shop_sub()";
		runJS(call);
	}

	/**
	 * 接口：购物车中的编辑方法
	 */
	public void sel_del_pro() {
		String call = "javascript:sel_del_pro()";
		runJS(call);
	}

	/**
	 * 接口：购物车中的编辑方法
	 */
	public void cancel_del() {
		String call = "javascript:cancel_del()";
		runJS(call);
	}

	/**
	 * 接口：购物车中的删除方法
	 */
	public void del_pros() {
		String call = "javascript:del_pros()";
		runJS(call);
	}

	/**
	 * 接口：购物车中的全部清空方法
	 */
	public void del_all() {
		String call = "javascript:del_all()";
		runJS(call);
	}

	/**
	 * JS
	 * 
	 */
	@JavascriptInterface
	public void requestShare(String name, String img, String url) {
		// Called from page script. name is URL-decoded as UTF-8; if decoding throws, strUTF8 stays
		// empty. The shop_detail page opens the share panel, and any other page copies the decoded
		// text to the clipboard and downloads the image.
		Log.e("requestShare 3", "name=" + name + ":img" + img + ":url" + url);
		String strUTF8 = "";
		try {
			strUTF8 = URLDecoder.decode(name, "UTF-8");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Extracts the page name the same way goToUrl does, so url must contain "web/" followed
		// later by ".php".
		int start = url.lastIndexOf("web/");
		int end = url.lastIndexOf(".php");
		String pathWeb = url.substring(start + 4, end);
		if (pathWeb.equals("shop_detail")) {
			// The share panel receives the raw, undecoded name as both title and text.
			showShare(getBaseContext(), name, name, url, img);

		} else {
			// 复制文本(分享消息)
			HSUtils.copy(strUTF8, this);
			img.split(",");
			// Bridge methods run on a WebView background thread, so the download task is created
			// and executed on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					DownloadTask downPicList = new DownloadTask(BaseActivity.this);
					downPicList.execute(img);
				}
			});

		}

	}

	/**
	 * JS
	 * 
	 * @param name
	 *            描述(title)
	 * @param img
	 *            图片
	 * @param url
	 *            详细页面的url地址
	 * 
	 */
	@JavascriptInterface
	public void requestShareLink(String name, String img, String url) {
		Log.e("requestShare Link3", "name=" + name + ":img" + img + ":url"
				+ url);
		// name is used as both the share title and the share text, and the base context is passed
		// to the share panel.
		showShare(getBaseContext(), name, name, url, img);
	}

	/**
	 * Initializes ShareSDK on every call, then fills one OnekeyShare with the same url for url,
	 * titleUrl and siteUrl. Appending "" turns a null title or text into the string "null" rather
	 * than passing null.
	 */
	private void showShare(Context context, String title, String text,
			String url, String img) {
		Log.e("showShare", "name=" + text + " |title=" + title + " | img=" + img
				+ " |url=" + url);
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// text是分享文本，所有平台都需要这个字段
		oks.setText(text + "");

		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(title + "");

		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		oks.setImageUrl(img);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(url);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(url);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(text + "");
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url);

		// 启动分享GUI
		oks.show(context);
	}

	/**
	 * 调用聊天窗口
	 * 
	 * @param tag_acc：别人帐号
	 * @param head
	 * @param nick
	 * @param shop_uid：别人的 uid
	 */
	@JavascriptInterface
	public void requestCont(String tag_acc, String head, String nick,
			String shop_uid) {
		// init() is posted to the UI thread because it may start activities and touch views.
		runOnUiThread(new Runnable() {
			public void run() {
				init();
			}
		});
		Intent chatIntent = new Intent(this, ChatActivity.class);
		/*
		 * 传用户id 传好友id
		 */
		Uri userNameUri = Uri.parse(tag_acc + "");
		chatIntent.setData(userNameUri);
		chatIntent.putExtra("userId", tag_acc);// 别人的acc 或者简称 toacc
		chatIntent.putExtra("toacc", tag_acc);// 别人的acc 或者简称
		chatIntent.putExtra("shop_id", shop_uid + "");// 别人的uid
		chatIntent.putExtra("head_img", head);// 别人的Head_img
		chatIntent.putExtra("user_id", shop_uid);// 别人的ID需要转uid
		chatIntent.putExtra("FRIENDID", "");// 别人的ID需要转uid
		chatIntent.putExtra("user", nick);// 别人的昵称
		// The sender's own id comes from the stored user in spu, so spu must already have been set
		// by init().
		chatIntent.putExtra("USERID", spu.getUser().getId() + "");// 自己的ID需要转uid
		startActivity(chatIntent);
	}

	// 图片选择接口

	@JavascriptInterface
	public void requestImgEvent(int type, int num) {
		// Records the action type and the maximum image count that onActivityResult checks. The
		// popup is built once, lazily, and shown at the bottom of parentView or, if none is set,
		// the window's decor view.
		actionType = type;
		selectImageNumer = num;
		PublicWay.num = num;
		runOnUiThread(new Runnable() {
			public void run() {
				if (pop == null)
					Init();
				pop.showAtLocation(parentView != null ? parentView : getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
		});
	}

	/**
	 * 调用js方法
	 */
	public void returnImgEvent(String urls, int type) {
		// Both arguments are passed as single-quoted JS strings; type 2, for example, arrives at
		// the page as '2'.
		String call = "javascript:returnImgEvent(" + jsQuote(urls) + ",'" + type
				+ "')";
		runJS(call);
	}

	/**
	 * 生成单引号包围的js字符串字面量
	 */
	private static String jsQuote(String s) {
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length() + 16);
		sb.append('\'');
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || ",.:;/_-+=".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				// %04x always yields four lowercase hex digits, since a char is at most 0xffff.
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	/**
	 * 调用js方法
	 */
	public void returnImgEvent(String base64, String url, int type) {
		// Sends the base64 JSON, the local file path and the action type as three quoted JS
		// strings.
		String call = "javascript:returnImgEvent(" + jsQuote(base64) + ","
				+ jsQuote(url) + ",'" + type + "')";
		runJS(call);
	}

	/**
	 * JS方<br>
	 * 
	 * 返回json对象<br>
	 * {<br>
	 * 
	 * &nbsp;&nbsp; xl : xl string ,<br>
	 * 
	 * &nbsp;&nbsp; str : imgurl string ,<br>
	 * 
	 * &nbsp;&nbsp; state : 0 success -1 false <br>
	 * 
	 * }<br>
	 */
	@JavascriptInterface
	public void applyUpImg(String tagUrls, int type) {
		// tagUrls is a comma-separated list of local file paths. String.split drops trailing empty
		// pieces, so "a,b," uploads two files. actionType is remembered so result() can echo it
		// back to the page.
		actionType = type;
		List<String> list = new ArrayList<String>();
		String[] path = tagUrls.split(",");
		for (int i = 0; i < path.length; i++)
			list.add(path[i]);
		uplodClient.uploadBigFileList(list,
				"http://203.0.113.10//mob/upload_js_xl.php");
	}

	/**
	 * uoload 都返回的东西
	 */
	@Override
	public void result(int flag, String result) {
		// flag is not read. The reply must be JSON with "xl" and "str" keys; if either is missing,
		// the JSONException is logged and the page is not called.
		try {
			JSONObject obj = new JSONObject(result);
			snid = obj.getString("xl");
			String urls = obj.getString("str");
			String call = "javascript:reUpImgs(" + jsQuote(urls) + ",'" + actionType
					+ "'," + jsQuote(snid) + ")";
			Log.e("TAG", call);
			runJS(call);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void runJS(final String js) {
		// WebView calls must run on the main thread, and callers include bridge threads, so the
		// script is posted to the main looper. If no web view is found when it runs, the script is
		// dropped silently.
		Handler handler = new Handler(Looper.getMainLooper());
		Runnable r = new Runnable() {

			public void run() {
				MyWebView wv = myWebView != null ? myWebView : (MyWebView) findViewById(R.id.webview0);
				if (wv != null) {
					System.out.println("执行webview => " + js);
					wv.loadUrl(js);
				}
			}
		};

		handler.post(r);

	}

	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	/**
	 * Path of the last camera output file. It is set before the camera is launched and read when
	 * the TAKE_PICTURE result arrives.
	 */
	protected String mCurrentPhotoPath;
	protected PopupWindow pop = null;
	private LinearLayout ll_popup;
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	/**
	 * Maximum number of images allowed, set by requestImgEvent and compared with the current
	 * selection size in onActivityResult.
	 */
	int selectImageNumer;
	int actionType;
	private ProgressDialog uploadProgress;

	/**
	 * Builds the bottom popup with camera, album and cancel buttons. It touches views, so it must
	 * run on the UI thread. It also sets mAlbumStorageDirFactory, which getAlbumDir needs, and
	 * photo() is reached only from this popup's camera button.
	 */
	public void Init() {

		mAlbumStorageDirFactory = new FroyoAlbumDirFactory();

		pop = new PopupWindow(getApplicationContext());

		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.FILL_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);

		// A background drawable is needed so that outside touches and the back key can dismiss a
		// PopupWindow on older Android versions.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		pop.setAnimationStyle(R.style.AnimBottom);
		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.parent);
		Button btnCamera = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button btnPhoto = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button btnCancel = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btnCamera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btnPhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						AlbumActivity.class);
				// The album screen returns under request code 222, which onActivityResult handles
				// by reading the shared Bimp selection.
				startActivityForResult(intent, 222);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

	}

	private File setUpPhotoFile() throws IOException {

		File f = createImageFile();
		mCurrentPhotoPath = f.getAbsolutePath();

		return f;
	}

	/** 创建照片 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = getAlbumDir();
		File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX,
				albumF);
		return imageF;
	}

	/**
	 * Works only when external storage is mounted. The file's Uri is passed as EXTRA_OUTPUT so the
	 * camera writes the full-size image there instead of returning a thumbnail.
	 */
	public void photo() {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File f = null;
			try {
				f = setUpPhotoFile();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(BaseActivity.this, "无法保存照片，请检查SD卡是否挂载",
						Toast.LENGTH_LONG).show();
				return;
			}
			mCurrentPhotoPath = f.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			startActivityForResult(intent, TAKE_PICTURE);
		} else {
			Toast.makeText(BaseActivity.this, "无法保存照片，请检查SD卡是否挂载",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Returns the selected images' paths in selection order; an empty selection gives an empty
	 * list.
	 */
	protected List<String> getImagePath() {
		String path = "";
		List<String> files = new ArrayList<String>();

		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			path = Bimp.tempSelectBitmap.get(i).getImagePath();
			files.add(path);
		}
		return files;

	}

	/**
	 * A folder named by prefix under the external storage root, created if it does not exist.
	 */
	public File getDir() {
		String folder = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + prefix;
		File dir = new File(folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dir;
	}

	private String prefix = "hs8090";

	/**
	 * Two calls within the same second return the same name, because the timestamp has one-second
	 * resolution.
	 */
	public String newFileName() {

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = format.format(new Date());
		String imageFileName = prefix + "_" + timeStamp + ".jpg";
		return imageFileName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String imgData = "";
		// Album case: if the selection is within the limit, each image is sent to the page as its
		// own returnImgEvent call carrying {"img":"data:image/jpg;base64,..."}. For example, a
		// limit of 3 with 2 selected gives two calls. resultCode is not checked on this path.
		switch (requestCode) {
		case 222: {
			String path;

			List<String> list = getImagePath();
			if (Bimp.tempSelectBitmap.size() <= selectImageNumer) {
				path = "";
				for (String s : list) {
					try {
						String albumImgData = "data:image/jpg;base64," + imgToBase64(s, "jpg");

						JSONObject obj = new JSONObject();
						obj.put("img", albumImgData);

						returnImgEvent(obj.toString(), s, actionType);

						path += s + ",";

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// path is non-empty only if at least one image got through the try block. Only
				// then is the shared selection cleared.
				if (!path.equals("")) {
					Bimp.tempSelectBitmap.clear();
				}
			} else {
				Toast.makeText(getApplicationContext(), "最多9张图", Toast.LENGTH_LONG)
						.show();
			}
			break;
		}

		case TAKE_PICTURE:
			// A cancelled capture sends nothing to the page.
			if (resultCode != RESULT_OK) break;
			if (Bimp.tempSelectBitmap.size() <= selectImageNumer) {
				try {
					imgData = "data:image/jpg;base64," + imgToBase64(mCurrentPhotoPath, "jpg");
					JSONObject obj = new JSONObject();
					obj.put("img", imgData);
					returnImgEvent(obj.toString(), mCurrentPhotoPath, actionType);
					// Clears the shared selection so the next album pick starts empty.
					Bimp.tempSelectBitmap.clear();
				} catch (Exception e) {
					e.printStackTrace();

				}
			} else {
				Toast.makeText(getApplicationContext(), "最多9张图", Toast.LENGTH_LONG)
						.show();
			}
			break;

		}
	}

 
	/* Photo album for this application */
	private File getAlbumDir() {
		File storageDir = null;

		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {

			storageDir = mAlbumStorageDirFactory.getAlbumStorageDir("kouxin3");
			if (storageDir != null) {
				if (!storageDir.mkdirs()) {
					if (!storageDir.exists()) {
						Log.d("CameraSample", "failed to create directory");
						return null;
					}
				}
			}

		} else {
			Log.v(getString(R.string.app_name),
					"External storage is not mounted READ/WRITE.");
		}

		return storageDir;
	}

 

	@Override
	protected void onDestroy() {
		// Clears the static selection, shared across screens, so the next screen does not inherit
		// picked images.
		Bimp.tempSelectBitmap.clear();
		super.onDestroy();
	}

	private static Bitmap readBitmap(String imgPath) {

		// Returns null if decoding fails or throws.
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(imgPath);
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Encodes a reduced bitmap, from getSmallBitmap with 100 by 100, as JPEG at quality 60.
	 * NO_WRAP keeps the Base64 on one line so it fits inside a JS string. imgFormat is not read,
	 * and any exception returns null.
	 */
	public static String imgToBase64(String imgPath, String imgFormat) {

		Bitmap sbitmap = null;
		ByteArrayOutputStream out = null;
		if (imgPath != null && imgPath.length() > 0) {
			sbitmap = BitmapFactory.decodeFile(imgPath);

			sbitmap = HSUplodClient.getSmallBitmap(imgPath, 100, 100);

		}

		try {
			out = new ByteArrayOutputStream();
			sbitmap.compress(CompressFormat.JPEG, 60, out);

			out.flush();
			out.close();

			byte[] imgBytes = out.toByteArray();
			return Base64.encodeToString(imgBytes, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike imgToBase64, this compresses the full-size decoded bitmap at quality 100. It returns
	 * null on any exception.
	 */
	public static byte[] imgTobyte(String imgPath, String imgFormat) {
		Bitmap bitmap = null;
		if (imgPath != null && imgPath.length() > 0) {
			bitmap = BitmapFactory.decodeFile(imgPath);
		}
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			bitmap.compress(CompressFormat.JPEG, 100, out);

			out.flush();
			out.close();

			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@JavascriptInterface
	public void add_goods(String uid, String shop_id) {
		jsResult_uid = uid;
		jsResult_shop_id = shop_id;
		// 跳转到发布页面
		Intent intent = new Intent(this, PublishGoodsAct.class);
		startActivity(intent);
	}

	@JavascriptInterface
	public void edit_goods(String gid, String uid, String shop_id) {
		Log.w("RunReq", "edit_goods ");
		jsResult_uid = uid;
		jsResult_shop_id = shop_id;
		jsResult_gid = gid;
		// 跳转到编辑界面
		Intent intent = new Intent(this, EditGoodsAct.class);
		startActivity(intent);
	}

	/**
	 * 口袋推
	 * 
	 * @param cont
	 * @param img
	 * @param link
	 * @param title
	 */
	@JavascriptInterface
	public void requestShareLink(String cont, String img, String link,
			String title) {
		Log.e("requestShare 4", "name=" + cont + " |" + "img=" + img + "|url="
				+ link + "| cont=" + title);
		// Argument order is swapped on purpose: cont becomes the share title and title becomes the
		// share text. This activity is used as the context, unlike the three-argument overload.
		showShare(this, cont, title, link, img);
	}

	/**
	 * 投诉商家
	 * 
	 * @param acc
	 * @param uid
	 */
	@JavascriptInterface
	public void complaint(String acc, String uid) {
		// acc is stored in jsResult_uid and uid in jsResult_shop_id before TouSuShopAct starts.
		jsResult_uid = acc;
		jsResult_shop_id = uid;
		Intent intent = new Intent(this, TouSuShopAct.class);
		startActivity(intent);
	}

	/**
	 * 新订单通知。
	 * 
	 * @param acc
	 * @param uid
	 */
	@JavascriptInterface
	public void newOrder(String acc, String uid) {
		// Sends a command message to account acc through the application object, tagged with the
		// NEW_ORDER_UNREAD action string.
		globle.sendCMDMessage(acc,"您有一个新订单", new ChatMsg(), "","","com.hs8090.wdl.NEW_ORDER_UNREAD");
	}
	/**
	 * Creates a horizontal progress dialog running from 0 to 100 that the user cannot cancel. The
	 * caller must update and dismiss it. It is built on baseAct, so onCreate must have run.
	 */
	public ProgressDialog initUploadProgress() {
		uploadProgress = new ProgressDialog(baseAct);
		uploadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		uploadProgress.setMessage("正在上传，请稍后...");
		uploadProgress.setIndeterminate(false);
		uploadProgress.setCancelable(false);
		uploadProgress.setMax(100);
		uploadProgress.setProgress(0);
		uploadProgress.show();
		return this.uploadProgress;
	};
	/**
	 * 支付方式
	 */
	@JavascriptInterface
	public void pay_faq() {
		// Opens the generic web screen with a fixed title and the payment FAQ page, started
		// through baseAct.
		Intent goToWebAct = new Intent(this, DefWebAct.class);
		goToWebAct.putExtra("title",  "支付常见问题");
		goToWebAct.putExtra("url","http://203.0.113.10/m/pay_faq.php");
		baseAct.startActivity(goToWebAct);
	}
}

/*
 * Shows the current user's goods list in a web view, using the user's id as both the shop id and
 * the viewer id, with a popup menu for publishing and deleting. Each onResume fetches how many
 * goods may still be published this month. RunReq does the fetch on a worker thread and posts
 * SUCCESS_NUM or FAIL_NUM to the handler, which stores the count in publishNum. The publish item
 * in the popup reads publishNum to decide whether to open PublishGoodsAct. The delete item enters
 * a delete mode that shows a bottom bar, and its cancel and submit buttons both hide that bar
 * again. When there is no network, a text view is shown instead of the page, and tapping it
 * rebuilds the whole layout.
 */
package com.hs8090.wdl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hs8090.utils.utils.RunReq;
import com.hs8090.wdl.util.Utils;

import org.json.JSONObject;

public class MyShangpinActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Codes handed to RunReq, which reports through the handler below; they must match the cases
	 * in handleMessage.
	 */
	private static final int SUCCESS_NUM = 295;
	private static final int FAIL_NUM = 296;
	
	private String hostId;
	private Context context;
	/**
	 * The delete-mode bar holding delbtn and sub; it is made visible by the popup's delete item
	 * and hidden by either button.
	 */
	private LinearLayout layout;
	private Button delbtn,sub;
	ProgressBar mProgressBar;
	private TextView  textview;

	@Override
	public void result(int flag, String result) {
	}

	@Override
	public void backClick(View v) {
		super.onBackPressed();
	}
	
	/**
	 * A new popup is built on every tap and then anchored below the tapped view.
	 */
	public void menuClick(View v){
		LoadPopWandow();
		pop.showAsDropDown(v);
	}
	
	// 弹出框
	private PopupWindow pop;
	private LinearLayout ll_popup;
	private TextView copy,del;
	void LoadPopWandow() {
		pop = new PopupWindow(this);
		View view = LayoutInflater.from(MyShangpinActivity.this).inflate(R.layout.shoped,
				null);
		// The popup is 100 dp wide, converted to pixels for the current screen density.
		pop.setWidth(Utils.dip2px(this, 100));
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// An empty background, together with focusable and outside-touchable, lets a tap outside
		// the popup dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		pop.setAnimationStyle(R.style.AnimBottom);
		copy = (TextView) view.findViewById(R.id.copy);
		del = (TextView) view.findViewById(R.id.del);
		copy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exact 0 blocks publishing; any other value, negative ones included,
				// shows the count and opens the publish screen. For example, publishNum 3 shows "3
				// remaining" and then opens PublishGoodsAct.
				if(publishNum == 0) {
					toastShort(
							"本月可发布商品数不足，提高等级每月可提高上限",
							true);
				} else {
					toastShort(
							"本月还可发布商品数为"+ publishNum+"，提高等级每月可提高上限",
							true);
					startActivity(new Intent(MyShangpinActivity.this,PublishGoodsAct.class));
				}
				pop.dismiss();
			}
		});
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page is switched into selection mode first, and then the confirm and cancel
				// bar is shown.
				sel_del_pro();
				layout.setVisibility(View.VISIBLE);
				pop.dismiss();
			}
		});
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.myshangping);
		init();
		initLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the count is fetched again after the user
		// comes back from publishing.
		_pub_up_info();
		getPublishNum();
	}
	
	/**
	 * Stays 0 until the first SUCCESS_NUM reply arrives, so the publish item refuses until then.
	 */
	private int publishNum= 0;
	@SuppressLint("NewApi")
	 void initLayout(){
		layout = (LinearLayout) findViewById(R.id.layout);
		delbtn = (Button) findViewById(R.id.del);
		sub = (Button) findViewById(R.id.sub);
		textview = (TextView) findViewById(R.id.textview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		// Assigns the inherited myWebView field; the other methods of this class reach the page
		// through it.
		myWebView = (MyWebView) findViewById(R.id.webview0);
		   myWebView.setWebViewClient(new HelloWebViewClient());
		   myWebView.setWebChromeClient(new WebChormeClient());
		   myWebView.setHorizontalScrollBarEnabled(false);
		   myWebView.setVerticalScrollBarEnabled(false);
		   myWebView.getSettings().setJavaScriptEnabled(true);
		   // Exposes this activity to the page's JavaScript under the name "test".
		   myWebView.addJavascriptInterface(this, "test");
		   myWebView.getSettings().setAppCacheEnabled(true);
		   // From JELLY_BEAN on, images load automatically and universal access from file URLs is
		   // turned off. Older versions leave automatic image loading off and call the other
		   // cross-domain routine.
		   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			   myWebView.getSettings().setLoadsImagesAutomatically(true);
			   myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			   myWebView.disableCrossDomain41();
		   } else {
			   myWebView.getSettings().setLoadsImagesAutomatically(false);
			   myWebView.disableCrossDomain();
		   }
		   if(Utils.isNetworkAvailable(this)){
			 if(textview.getVisibility() == View.VISIBLE){
				 textview.setVisibility(View.GONE);
			   }
			   // The same user id fills both shop_uid and view_uid, so the page lists the user's
			   // own goods as seen by that user.
			   String path = "http://203.0.113.10/web/my_goods_list.php?shop_uid="+user.getId()+"&view_uid="+user.getId();
			   Log.e("TAG", path);
			   myWebView.loadUrl(path);
		   }else {
			   if(mProgressBar.getVisibility() == View.VISIBLE){
				   mProgressBar.setVisibility(View.GONE);
			   }
			   if(textview.getVisibility() != View.VISIBLE){
				   textview.setVisibility(View.VISIBLE);
			   }
			   // When offline, the retry text is wired to onClick, which rebuilds everything by
			   // running initLayout again.
			   textview.setOnClickListener(this);
		   }
		   delbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel_del();
				layout.setVisibility(View.GONE);
			}
		});
		   sub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				del_pros();
				layout.setVisibility(View.GONE);
			}
		});
	}
	
	private class HelloWebViewClient extends WebViewClient {  
	    @Override  
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	        //本应用服务器的页面在当前的webview中跳转, 其他地址交给浏览器  
	        return ((MyWebView) view).openOutside(url);
	    }
	    
	    public void onPageFinished(WebView view, String url) {
		   // Hides the progress bar 100 ms after the page finishes; the Handler is made on the UI
		   // thread that delivers this callback.
		   new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				mProgressBar.setVisibility(View.GONE);
				
			}}, 100);
	        }
	}
	
	private class WebChormeClient extends WebChromeClient{}

	@Override
	public void onClick(View v) {
		// Re-running initLayout finds the views again, reattaches the clients and listeners, and
		// reloads the page if the network is now up.
		initLayout();
		}

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideLoading();
			switch (msg.what) {
			case SUCCESS_NUM://获取可发布商品数
				JSONObject jb = (JSONObject) msg.obj;
				// optInt returns 0 when "obj" is missing or not numeric, so a malformed reply
				// blocks publishing in the same way as a real zero.
				publishNum = jb.optInt("obj");
				break;
			case FAIL_NUM://获取可发布商品数失败
				// On failure publishNum keeps its previous value; only the toast appears.
				toastShort("本月可发布商品数不足，提高等级每月可提高上限",true);
				break;
			default:
				break;
			}

		};  
	};
	
	private void getPublishNum() {
		// The request is skipped when offline, and in that case no loader is shown because
		// loading() is never called.
		if (isNetworkAvailable(context)) {
			loading();
			JSONObject jp = new JSONObject();
			try {
				// A failure to add uid is ignored, and the request is still sent, with a body that
				// then has no uid.
				jp.put("uid", spu.getUser().getId());
			} catch (Exception e) {
			}
			new Thread(new RunReq(jp, "http://203.0.113.10/m/en_f_num.php",
					handler, context, SUCCESS_NUM, FAIL_NUM)).start();
		} else {
			toastShort("您的网络不给力噢...",true);
		}
	}

	@Override
	public void confRsult(Message msg) {
		
	}
}

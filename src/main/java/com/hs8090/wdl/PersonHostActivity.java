/*
 * Shows another user's profile page: onCreate reads the target user's ids and a flag from the
 * launching intent, wires the views and an embedded WebView, then fires two background POST
 * requests through request. Each request's callback posts its raw response to the handler field,
 * which on the main thread either fills nickname, account id, city, intro and avatar (what 0) or
 * collects album entries into images and shows up to three thumbnails (what UPDATE). The images
 * list and head_img, filled only by those handler runs, later feed Myphoto and onClick, which open
 * ImagePagerActivity, while sendmessage and EnterHost pass ids on to the chat and shop screens.
 */
package com.hs8090.wdl;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hs8090.wdl.chat.ChatActivity;
import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.entity.MyImageObj;
import com.hs8090.wdl.util.HttpConnectionCallback;
import com.hs8090.wdl.util.HttpConnectionUtil;
import com.hs8090.wdl.util.HttpLoadingCallback;
import com.hs8090.wdl.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonHostActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request and message code for the album request; the profile request uses 0, so the two
	 * values must stay distinct.
	 */
	private static final int UPDATE = 201;
	/**
	 * Account id read with optString from the profile response; it stays null until the what 0
	 * message has been handled.
	 */
	private String Id;
	private Intent intent;                //意图变量
	private TextView name, id, addr, mytxt; //昵称，微快销号，地址，个人介绍
	private Button sendmessage;
	private ImageView icon, iv1, iv2, iv3;//头像，图片
	/**
	 * hostId comes from the tag_uid extra and is sent as uid to the album request, toacc comes
	 * from the toacc extra and is sent as mob and used as the chat user, and head_img is taken
	 * from the profile response.
	 */
	private String hostId,head_img,toacc;
	/**
	 * Album entries appended by the UPDATE branch of the handler in response order; until that
	 * response arrives Myphoto finds nothing to open.
	 */
	private List<MyImageObj> images;
    private ScrollView scroll;
	/**
	 * True when launched with the flag extra; it hides the send button and switches the album
	 * request type from 0 to 1.
	 */
	private boolean flag;
	private WebView webView;
	

	@Override
	public void result(int flag, String result) {

	}

	@Override
	public void confRsult(Message msg) {
		
	}

	@Override
	public void backClick(View v) {
		super.onBackPressed();
	}

	// 点击我的相册，显示大图片
	public void Myphoto(View v) {
		// Builds one full-size URL per album entry from getImgs; with no entries loaded nothing is
		// opened, and the pager always starts at the first picture.
		ArrayList<String> urls = new ArrayList<String>();
		for (int i = 0; i < images.size(); i++) {
			urls.add("http://203.0.113.10/m/" + images.get(i).getImgs());
		}
		if (urls.size() != 0) {
			imageBrower(0, urls);
		}
	}

	
	public void sendmessage(View v) {
		// 发消息
		intent.setClass(this, ChatActivity.class);
		// Reuses the activity's own launch intent, so the extras it arrived with travel to
		// ChatActivity along with these; toacc + "" turns a null account into the text "null"
		// instead of passing null to Uri.parse.
		Uri userNameUri = Uri.parse(toacc + "");
		intent.setData(userNameUri);// 需要聊天人的电话
		intent.putExtra(ChatActivity.class.getName() + ".username", toacc);
		intent.putExtra("userId", toacc);
		intent.putExtra("user_id", hostId);
		intent.putExtra("FRIENDID", "");
		intent.putExtra("head_img", head_img);// 头像
		intent.putExtra("user", "");
		intent.putExtra("USERID", "");
		
		intent.putExtra("tag_uid", hostId);
		startActivity(intent);
	}

	// 进入店铺
	public void EnterHost(View v) {
		Intent intent = new Intent(this, MyHostActivity.class);
		// Id is still null if the profile response has not been handled yet, so an early tap sends
		// no shop id.
		intent.putExtra("hostId", Id);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.personhost);
		intent = this.getIntent();
		// hostId, toacc and flag are still unset when init() runs, since they are read only after
		// it.
		this.init();
		hostId = intent.getStringExtra("tag_uid");
		toacc = intent.getStringExtra("toacc");
		flag = intent.getBooleanExtra("flag", false);
		// The list has to exist before request(UPDATE), whose handler branch appends to it.
		images=new ArrayList<MyImageObj>();
		// Must come after reading flag, because initLayout hides the send button based on it.
		initLayout();
		// Each request runs on its own thread, so the two responses can arrive in either order;
		// the handler treats them independently.
		request(0);
		request(UPDATE);
		 
	}

	private void initLayout()
	{
		sendmessage = (Button) this.findViewById(R.id.sendmessage);
		name = (TextView) this.findViewById(R.id.nick);
		id = (TextView) this.findViewById(R.id.id);
		icon = (ImageView) this.findViewById(R.id.icon);
		addr = (TextView) this.findViewById(R.id.addr);
		mytxt = (TextView) this.findViewById(R.id.mytxt);
		iv1 = (ImageView) this.findViewById(R.id.iv1);
		iv2 = (ImageView) this.findViewById(R.id.iv2);
		iv3 = (ImageView) this.findViewById(R.id.iv3);
		scroll = (ScrollView) this.findViewById(R.id.scroll);

		icon.setOnClickListener(this);
		if (flag) {
			sendmessage.setVisibility(View.GONE);
		}
		
		webView = (WebView) findViewById(R.id.webView);
		//设置webView 的高度
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) webView.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();     
		getWindowManager().getDefaultDisplay().getMetrics(dm);      	
		// Height is half the screen width plus the horizontal margins; for example a
		// 1080-pixel-wide screen with 10-pixel margins on each side gives 540 + 20 = 560 pixels.
		lp.height= dm.widthPixels/2+lp.leftMargin+lp.rightMargin;
		webView.setLayoutParams(lp);
		webView.setWebViewClient(new HelloWebViewClient());
		webView.setWebChromeClient(new WebChormeClient());
		webView.setHorizontalScrollBarEnabled(false);// 水平不显示
		webView.setVerticalScrollBarEnabled(false); // 垂直不显示
		webView.getSettings().setJavaScriptEnabled(true); // 支持JavaScript
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Exposes this activity to page script under the name test, only on API 17 and above.
			webView.addJavascriptInterface(this, "test"); // 供网页 JavaScript 调用
		}
		webView.getSettings().setAppCacheEnabled(true); // 设置使用缓存
		// Queued on the main thread so the scroll to the top runs after onCreate returns rather
		// than while the views are still being set up.
		new Handler().post(new Runnable() { 
            @Override 
            public void run() { 
            	scroll.fullScroll(ScrollView.FOCUS_UP); 
            } 
        }); 
		webView.loadUrl("http://203.0.113.10/m/adv.php"); // 加载地址
		
	}
	private class WebChormeClient extends WebChromeClient {
	}
	
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Casts the view to MyWebView, so the layout's webView element must be that type;
			// returning true from openOutside keeps the WebView from loading the URL itself.
			return ((MyWebView) view).openOutside(url);
		}
		@Override
		public void onPageFinished(WebView view, String url) {

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, 100);
		}
	}
	

	/**
	 * Runs one of two POST requests on a new thread when the network is available and does nothing
	 * otherwise; each sends a single form field pms holding a JSON string, and its callback hands
	 * the raw response to handler with what set to the request code; any other code matches no
	 * case and sends nothing.
	 */
	public void request(int requestId) {

		if (Utils.isNetworkAvailable(this)) {
			new Thread(new Runnable() {		
				String url = null;
				JSONObject obj = null;
				Map params = null;
				@Override
				public void run() {
					switch (requestId) {
					
					case 0:
						url = "http://203.0.113.10/m/user_info.php";
						obj = new JSONObject();
						params = new HashMap();
						try {
							obj.put("mob", toacc);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						params.put("pms", obj.toString());
						Log.e("TAG", params.toString());
						Log.e("TAG", url);
						try {
							HttpConnectionUtil.httpConnect(url, params,
									HttpConnectionUtil.HttpMethod.POST,
									new HttpConnectionCallback() {
										@Override
										public void execute(String response) {
											// Routes the response through handler so the views are
											// only touched on the main thread.
											Message message=handler.obtainMessage();
											message.obj=response;
											message.what=0;
											handler.sendMessage(message);
											Log.e("TAG", ""+response);
                                      
										}
									}, new HttpLoadingCallback() {
							          @Override
							          public void loading(int percent) {
							      	 		 
							          }
								       });
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						break;
					case UPDATE:
						url = "http://203.0.113.10/m/album.php";
						obj = new JSONObject();
						params = new HashMap();
						try {
							// type is 1 when flag is set and 0 otherwise.
							if (flag) {
								obj.put("type", 1);
							} else {
								obj.put("type", 0);
							}
							obj.put("uid", hostId);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						params.put("pms", obj.toString());
						Log.e("TAG", params.toString());
						Log.e("TAG", url);

						try {
							HttpConnectionUtil.httpConnect(url, params,
									HttpConnectionUtil.HttpMethod.POST,
									new HttpConnectionCallback() {
										@Override
										public void execute(String response) {
											Message msg = handler.obtainMessage();
											msg.obj=response;
									        msg.what = UPDATE;
											handler.sendMessage(msg);
											Log.e("TAG", response);

										}
									}, new HttpLoadingCallback() {
										@Override
										public void loading(int percent) {

										}
									});
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}		
						break;				
					}
				}
			}).start();
		}
		
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may update
	 * views.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
			 String response = msg.obj.toString();
			 try {
				// Expects data.obj in the response; a missing key throws JSONException, which
				// stops filling at that field and leaves the remaining views and fields unchanged.
				JSONObject json = new JSONObject(response).getJSONObject("data").getJSONObject("obj");
		   		name.setText(json.getString("nick"));
				mytxt.setText(json.getString("my_txt"));
				addr.setText(json.getString("city"));
				Id=json.optString("id");
				id.setText("微快销号: " + Id);
				// Kept for the chat intent and for the full-size avatar opened in onClick.
				head_img = json.getString("head_img");
				Globle.imageLoader.displayImage("http://203.0.113.10/m/"
						+ json.getString("head_img"), icon, Globle.options, null);	
						
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(msg.what == UPDATE){

			String response = msg.obj.toString();
			try {
				// The album array is used only when data.res equals 1; otherwise array is null and
				// nothing is added.
				JSONArray array = new JSONObject(response).getJSONObject("data").getInt("res")==1?
						new JSONObject(response).getJSONObject("data").getJSONArray("obj")
						: null;
				if(array != null){
					// Every entry goes into images, but only the first three get a thumbnail in
					// iv1 to iv3; with five entries, the last two can be seen only through
					// Myphoto.
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						MyImageObj image=new MyImageObj();
						image.setId(json.getString("id"));
						image.setImgs(json.getString("imgs"));
						image.setImgs_s(json.getString("imgs_s"));
						image.setTitle(json.getString("title"));
						images.add(image);
						if (i == 0) {
							Globle.imageLoader.displayImage("http://203.0.113.10/m/"
									+ json.getString("imgs_s"), iv1, Globle.options, null);
						} else if (i == 1) {
							Globle.imageLoader.displayImage("http://203.0.113.10/m/"
									+ json.getString("imgs_s"), iv2, Globle.options, null);
						} else if (i == 2) {
							Globle.imageLoader.displayImage("http://203.0.113.10/m/"
									+ json.getString("imgs_s"), iv3, Globle.options, null);
						}
					}
				}
			} catch (JSONException e) {}
		}
		};
	};

	/**
	 * 点击图片
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		// Any exception while starting the pager is caught and reported with a short toast.
		try {
			Log.e("TAG", " big pic url = " + urls);
			Intent intent = new Intent(this, ImagePagerActivity.class);
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", position);
			
			startActivity(intent);

		} catch (Exception e) {
			toastShort("图片加载错误", true);
			e.printStackTrace();
		}
	}

	private static final String TAG = "PersonHostActivity";

	@Override
	public void onClick(View v) {
		ArrayList<String> urls = new ArrayList<String>();
		String urlitem;
		try {
			// Removes every "_small" from head_img to get the full-size avatar, so "u/a_small.jpg"
			// becomes "u/a.jpg"; before the profile response head_img is null, the exception is
			// caught and urls stays empty.
			urlitem="http://203.0.113.10/m/"+head_img.replace("_small", "");
			urls.add(urlitem);
			Log.e("PersonHostActivity", "大头像= "+urlitem);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// Only the avatar view is registered with this listener, so every other id does nothing.
		switch (v.getId()) {
		case R.id.icon:
			imageBrower(0, urls);
			break;
		default:
			break;
		}
	}

}

/*
 * Shows the web form for publishing a new product in a MyWebView, with a 发布 button added to the
 * header. onCreate inflates the layout into parentView, reads the url and title extras and shows
 * the header button. It then calls initView() and Init() in that order. initView() configures the
 * web view and loads the form built from the user id, or shows a tappable offline notice that runs
 * initView() again. menuClick(View) hands submission to addGoodsSub().
 */
package com.hs8090.wdl;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hs8090.wdl.entity.Globle;

/**
 * 发布商品
 */
public class My_Goods_AddActivity extends BaseActivity implements View.OnClickListener {

    private TextView txt_title;//标题
    private TextView textview;
    private Button menuClick;//发布
    ProgressBar mProgressBar;
    public String snid;
    private BaseActivity context;
    private Globle globle;
    private String url;// 上一页传递过来的网页地址
    String title;// 上一页传递过来的标题
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into parentView first and that same view is then set as content,
        // so parentView is the on-screen root.
        parentView = getLayoutInflater().inflate(R.layout.myhost, null);
        setContentView(parentView);
        context = this;
        init();
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText("发布商品");
        menuClick = (Button) findViewById(R.id.menuClick);
        menuClick.setText("发布");
        // The shared layout's header button is relabeled and made visible only for this page.
        menuClick.setVisibility(View.VISIBLE);
        initView();
        // Init() is called after initView(), so the web view is already configured and loading
        // when it runs.
        Init();
    }

    @Override
    public void backClick(View view) {
        super.onBackPressed();
    }
    /**
     * Calls addGoodsSub() directly; nothing here checks network or page state first.
     */
    public void menuClick(View view) {
        addGoodsSub();
    }
    @SuppressLint("NewApi")
    private void initView() {
        globle = (Globle) getApplication();
        textview = (TextView) findViewById(R.id.textview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        myWebView = (MyWebView) findViewById(R.id.webview0);
        myWebView.setWebViewClient(new HelloWebViewClient());
        myWebView.setWebChromeClient(new WebChormeClient());
        myWebView.setHorizontalScrollBarEnabled(false);
        myWebView.setVerticalScrollBarEnabled(false);

        myWebView.getSettings().setJavaScriptEnabled(true) ;
        // Exposes this activity to page scripts under the name test; each retry through onClick
        // adds it again.
        myWebView.addJavascriptInterface(this,"test");
        myWebView.getSettings().setAppCacheEnabled(true);

        // setAllowUniversalAccessFromFileURLs needs API 16, which is why NewApi is suppressed
        // above and older devices take the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            myWebView.getSettings().setLoadsImagesAutomatically(true);

            myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            myWebView.disableCrossDomain41();
        }else{
            myWebView.getSettings().setLoadsImagesAutomatically(false);
            myWebView.disableCrossDomain();
        }

        System.out.println("DetailActivity url = " + url);
        if (isNetworkAvailable(this)) {
            if (textview.getVisibility() == View.VISIBLE) {
                textview.setVisibility(View.GONE);
            }
            // Both query values carry the same user id, so id 42 gives shop_uid=42&view_uid=42;
            // the path is also written to the error log.
            String path = "http://203.0.113.10/web/my_goods_add.php?shop_uid="+user.getId() +"&view_uid="+user.getId();
            Log.e("TAG",path);
            myWebView.loadUrl(path);

        } else {
            // Offline path: the spinner is hidden and the notice becomes clickable, so a tap
            // repeats the whole setup through onClick.
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (textview.getVisibility() != View.VISIBLE) {
                textview.setVisibility(View.VISIBLE);
            }
            textview.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        initView();
    }

    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url ){
            // true from openOutside tells the WebView the URL was handled elsewhere, and false
            // lets it load here.
            return ((MyWebView) view).openOutside(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The Handler is created on the main thread, so the spinner is hidden there 100 ms
            // after every finished page.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.GONE);
                }
            },100);
        }
    }

    private class WebChormeClient extends WebChromeClient {

    }


    @Override
    public void confRsult(Message msg) {

    }
}

/*
 * Shows whatever page the caller passes as the url extra in a MyWebView, titled by the title
 * extra. onCreate reads both extras and sets the header. initView() then configures the web view
 * and loads the url only when it is non-empty. When offline it shows a tappable notice that runs
 * initView() again. HelloWebViewClient routes link clicks through MyWebView.openOutside and hides
 * the spinner 100 ms after each page finishes.
 */
package com.hs8090.wdl;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hs8090.wdl.entity.Globle;

/**
 * 我的订单
 */
public class My_Order_DetilActivity extends BaseActivity implements View.OnClickListener {
    private BaseActivity context;
    MyWebView myWebView;// 网页显示的类
    private Globle globle;

    private TextView txt_title;//标题
    private TextView textview;

    ProgressBar mProgressBar;

    /**
     * Set once in onCreate and reused by every retry through onClick.
     */
    private String url;// 上一页传递过来的网页地址

    String title;// 上一页传递过来的标题

    @Override
    public void result(int flag, String result) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myhost);
        context = this;
        init();

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");

        txt_title = (TextView) findViewById(R.id.txt_title);
        // A missing title extra gives null, which setText shows as an empty header.
        txt_title.setText(title);
        initView();
    }

    @Override
    public void backClick(View view) {
        // finish() ends the activity directly, skipping any onBackPressed override.
        finish();
    }

    /**
     * NewApi is suppressed because setAllowUniversalAccessFromFileURLs needs API 16; the SDK check
     * below keeps older devices off that call.
     */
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

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            myWebView.getSettings().setLoadsImagesAutomatically(true);

            myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            myWebView.disableCrossDomain41();
        }else{
            myWebView.getSettings().setLoadsImagesAutomatically(false);
            myWebView.disableCrossDomain();
        }

        System.out.println("DetailActivity url = " + url);
        // The url is checked before the network, so a null or empty url leaves the view blank and
        // shows no offline notice either.
        if (url != null && !"".equals(url)) {
            if (isNetworkAvailable(this)) {
                if (textview.getVisibility() == View.VISIBLE) {
                    textview.setVisibility(View.GONE);
                }

                myWebView.loadUrl(url);
            } else {
                // Offline path: the spinner is hidden and the notice becomes clickable, so a tap
                // repeats the whole setup, reusing the stored url.
                if (mProgressBar.getVisibility() == View.VISIBLE) {
                    mProgressBar.setVisibility(View.GONE);
                }
                if (textview.getVisibility() != View.VISIBLE) {
                    textview.setVisibility(View.VISIBLE);
                }
                textview.setOnClickListener(this);
            }
        }

    }

    @Override
    public void onClick(View view) {
        initView();
    }

    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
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

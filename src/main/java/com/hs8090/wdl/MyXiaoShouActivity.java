/*
 * Shows the sales report page for the signed-in user in a MyWebView. onCreate sets the layout and
 * runs init() and then initView(). initView() configures the web view and either loads the report
 * or, when offline, shows a tappable notice whose tap runs initView() again. HelloWebViewClient
 * passes link clicks to MyWebView.openOutside and hides the progress bar shortly after each page
 * finishes.
 */
package com.hs8090.wdl;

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
 * 我的销售页面
 */
public class MyXiaoShouActivity extends BaseActivity implements View.OnClickListener {

    private TextView txt_title;//标题
    private TextView textview;
    MyWebView myWebView;
    ProgressBar mProgressBar;
    @Override
    public void result(int flag, String result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myxiaoshou);
        // init() runs before initView(), and initView() reads user to build the page address.
        init();
        initView();
    }

    @Override
    public void backClick(View view) {
        super.onBackPressed();
    }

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
        // adds it again on the same view.
        myWebView.addJavascriptInterface(this,"test");
        myWebView.getSettings().setAppCacheEnabled(true);

        // setAllowUniversalAccessFromFileURLs exists only from API 16, so older devices take the
        // else branch, which also turns automatic image loading off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            myWebView.getSettings().setLoadsImagesAutomatically(true);

            myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            myWebView.disableCrossDomain41();
        }else{
            myWebView.getSettings().setLoadsImagesAutomatically(false);
            myWebView.disableCrossDomain();
        }

        if (isNetworkAvailable(this)) {
            if (textview.getVisibility() == View.VISIBLE) {
                textview.setVisibility(View.GONE);
            }
            // Both query values carry the same user id, so id 42 gives shop_uid=42&view_uid=42.
            String url = "http://203.0.113.10/m/baobiao.php?shop_uid="+user.getId() +"&view_uid="+user.getId();
            System.out.println("销售报表 url = " + url);
            myWebView.loadUrl(url);

        } else {
            // Offline path: the spinner is hidden and the notice is shown and made clickable, so a
            // tap repeats the whole setup through onClick.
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
            // Returns openOutside's answer: true tells the WebView the URL was handled and not to
            // load it, and false lets it load in place.
            return ((MyWebView) view).openOutside(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The Handler is created on the main thread, so the 100 ms delayed hide runs there; it
            // fires after every finished page.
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

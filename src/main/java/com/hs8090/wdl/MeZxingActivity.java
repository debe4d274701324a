package com.hs8090.wdl;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.wdl.util.BitmapCache;
import com.zxing.encoding.EncodingHandler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MeZxingActivity extends BaseActivity {

    private TextView btn_cancel;
    private ImageView zxingView;
    private Bitmap my2wm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_2wm);
        init();
        initLayout();

    }

    private void initLayout() {
        zxingView = (ImageView) findViewById(R.id.img_zxing);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        contentString = getIntent().getStringExtra("data");
        try {
            JSONObject json = new JSONObject(contentString);
            contentString = json.getString("uid");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (!contentString.equals("")) {
            // 根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小（600*600）
            new Thread() {
                @Override
                public void run() {
                    try {
                        Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 600);
                        handler.sendMessage(handler.obtainMessage(220, qrCodeBitmap));
                    } catch (Exception e) {
                        e.toString();
                    }
                }
            }.start();
        } else {
            Toast.makeText(MeZxingActivity.this, "Text can not be empty", Toast.LENGTH_SHORT).show();
        }
    }

    String contentString;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bitmap qrCodeBitmap = (Bitmap) msg.obj;
            zxingView.setImageBitmap(qrCodeBitmap);
            if (qrCodeBitmap != null) {
                toast("获取成功", Toast.LENGTH_SHORT, false);
            }
        }
    };

    public void saveClick(View v) {
        BitmapCache cache = new BitmapCache();
        zxingView.setDrawingCacheEnabled(true);
        Bitmap bm = Bitmap.createBitmap(zxingView.getDrawingCache());
        try {
            cache.saveFile(bm, "KOUXIN22");
            toast("保存成功！", Toast.LENGTH_SHORT, true);
        } catch (IOException e) {
            e.printStackTrace();
            toast("保存失败", Toast.LENGTH_SHORT, true);
        }
        zxingView.setDrawingCacheEnabled(false);
    }

    @Override
    public void confRsult(Message msg) {

    }

    @Override
    public void result(int flag, String result) {

    }

    @Override
    public void backClick(View v) {
        finish();
    }

}

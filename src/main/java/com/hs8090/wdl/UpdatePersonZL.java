/*
 * Edits the user's profile. The form starts from the cached user, and picking an avatar copies the
 * image to a cache file and uploads it. result() takes the returned server path into headImg.
 * Saving posts the fields as JSON on a worker thread, and the handler then applies the response on
 * the main thread: on res 1 it updates the cached user, sets result 2 and finishes; otherwise it
 * shows a failure toast.
 */
package com.hs8090.wdl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.hs8090.wdl.entity.Globle;
import com.hs8090.wdl.util.HttpConnectionCallback;
import com.hs8090.wdl.util.HttpConnectionUtil;
import com.hs8090.wdl.util.HttpLoadingCallback;
import com.hs8090.wdl.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人资料: 头像、昵称、城市、个性签名, 保存成功后 setResult(2)
 */
public class UpdatePersonZL extends BaseActivity {
	private static final int PICK_HEAD = 3;
	private static final int SAVE = 200;
	private ImageView icon;
	private EditText nick, addr, my_txt;
	/**
	 * Server-relative avatar path: it starts as the user's own, is replaced by each upload result,
	 * and is sent on save.
	 */
	private String headImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_person_zl);
		init();
		icon = (ImageView) findViewById(R.id.icon);
		nick = (EditText) findViewById(R.id.nick);
		addr = (EditText) findViewById(R.id.addr);
		my_txt = (EditText) findViewById(R.id.my_txt);
		headImg = user.getHead_img();
		nick.setText(user.getNick());
		addr.setText(user.getAddr());
		my_txt.setText(user.getMy_txt());
		Globle.imageLoader.displayImage("http://203.0.113.10/m/" + headImg, icon, Globle.options, null);
	}

	/** 点击头像: 从相册选一张图 */
	public void headClick(View v) {
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_HEAD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other requests, a cancel, or a missing Uri are ignored.
		if (requestCode != PICK_HEAD || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			// The same cache file is used for every pick, overwriting the previous one.
			File file = new File(getCacheDir(), "head.jpg");
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			List<String> list = new ArrayList<String>();
			list.add(file.getAbsolutePath());
			// The loading view shown here is hidden in result().
			loading();
			uplodClient.uploadBigFileList(list, "http://203.0.113.10//mob/upload_js_xl.php");
		} catch (IOException e) {
			toast("图片读取失败", Toast.LENGTH_SHORT, true);
		}
	}

	/** 头像上传结果, str 为服务器上的图片路径 */
	@Override
	public void result(int flag, String result) {
		hideLoading();
		try {
			// Takes the first comma-separated path: "a.jpg,b.jpg" gives "a.jpg"; a missing "str"
			// key or a non-JSON reply keeps the old headImg and shows the failure toast.
			headImg = new JSONObject(result).getString("str").split(",")[0];
			Globle.imageLoader.displayImage("http://203.0.113.10/m/" + headImg, icon, Globle.options, null);
		} catch (JSONException e) {
			toast("头像上传失败", Toast.LENGTH_SHORT, true);
		}
	}

	/** 保存资料 */
	public void saveClick(View v) {
		// Nothing is sent while offline, and headImg is kept for a later try.
		if (!Utils.isNetworkAvailable(this)) {
			toastShort("您的网络不给力噢...", true);
			return;
		}
		final JSONObject obj = new JSONObject();
		try {
			obj.put("uid", user.getId());
			obj.put("nick", nick.getText().toString().trim());
			obj.put("head_img", headImg);
			obj.put("addr", addr.getText().toString().trim());
			obj.put("my_txt", my_txt.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loading();
		// The network call runs off the main thread; its response returns through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("pms", obj.toString());
				try {
					HttpConnectionUtil.httpConnect("http://203.0.113.10/m/user_edit.php", params,
							HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
								@Override
								public void execute(String response) {
									// The raw response travels as msg.obj, and handleMessage
									// parses it on the main thread.
									handler.sendMessage(handler.obtainMessage(SAVE, response));
								}
							}, new HttpLoadingCallback() {
								@Override
								public void loading(int status) {
									loadingShow(status);
								}
							});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Created with no looper argument while the activity is being constructed, so it is bound to
	 * the main thread and may touch the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoading();
			try {
				// Success needs {"data":{"res":1}}; any other res value or a missing key falls
				// through to the failure toast.
				JSONObject data = new JSONObject(msg.obj.toString()).getJSONObject("data");
				if (data.getInt("res") == 1) {
					// The fields are read again when the response arrives, so edits made during
					// the request are what get cached locally.
					user.setNick(nick.getText().toString().trim());
					user.setHead_img(headImg);
					user.setAddr(addr.getText().toString().trim());
					user.setMy_txt(my_txt.getText().toString().trim());
					globle.setUser(user);
					toast("保存成功", Toast.LENGTH_SHORT, true);
					setResult(2);
					finish();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			toast("保存失败", Toast.LENGTH_SHORT, true);
		}
	};

	@Override
	public void backClick(View v) {
		finish();
	}

	@Override
	public void confRsult(Message msg) {

	}
}

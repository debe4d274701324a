/*
 * Collects a feedback text with optional photos and submits it in up to two steps. menuClick
 * checks the text and the network, then either submits at once or uploads the chosen images, whose
 * reply comes back through result. result keeps the upload's "str" value in paramsPath and calls
 * startReqSub, which posts uid, text and that value on a background thread. handler then hides the
 * spinner, shows a toast and closes the screen on success. Photos are added from the grid's last
 * cell and from camera results in onActivityResult.
 */
package com.hs8090.wdl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.hs8090.utils.utils.Bimp;
import com.hs8090.utils.utils.ImageItem;
import com.hs8090.utils.utils.NoScrollGridView;
import com.hs8090.utils.utils.RunReq;
import com.hs8090.wdl.adapter.GridPhotoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TouSuJianYiAct extends BaseMyAct {

	private static final String TAG = "TouSuJianYiAct";

	/** 提交成功 */
	private static final int SUCCESS_SUB = 0x121;
	/** 提交失败 */
	private static final int FAIL_SUB = 0x122;

	@Override
	public void confRsult(Message msg) {

	}

	@Override
	public void backClick(View v) {
		finish();
	}

	public void menuClick(View v) {

		// Only an empty text is refused here. Whitespace passes and is trimmed away when sent.
		String cont = etInput.getText().toString();

		if (TextUtils.isEmpty(cont)) {
			toastShort("请填写您的意见", true);
		} else {
			if (isNetworkAvailable(context)) {
				loading();
				imgPathList = getImagePath();
				if (imgPathList.isEmpty()) {
					startReqSub();
				} else {
					// Continues asynchronously: startReqSub runs only after result gets a success
					// flag.
					uplodClient.uploadBigFileList(imgPathList, "http://203.0.113.10//mob/upload_js_xl.php");
				}
			} else {
				hideLoading();
				toastShort("您的网络不给力噢...", true);
			}
		}
	}

	private Context context;
	/** 意见图片 */
	private NoScrollGridView gvPhoto;
	private GridPhotoAdapter mPhotoAdapter;
	private EditText etInput;
	private View layoutView;

	private void initView() {

		init();

		etInput = (EditText) findViewById(R.id.etInput);

		gvPhoto = (NoScrollGridView) findViewById(R.id.gvPhoto);
		mPhotoAdapter = new GridPhotoAdapter(context);
		gvPhoto.setAdapter(mPhotoAdapter);
		gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// With up to nine cells the last one is the add button. At count 4, position 3
				// opens the chooser and positions 0 to 2 open the gallery with that index as a
				// string. Above nine, every cell opens the gallery.
				if ((mPhotoAdapter.getCount() <= 9)
						&& (position + 1 == mPhotoAdapter.getCount())) {
					// 添加照片
					popImgChoose.showAtLocation(layoutView, Gravity.BOTTOM, 0,
							0);

				} else {
					Intent goGallry = new Intent(context,
							GalleryActivity.class);
					goGallry.putExtra("position", String.valueOf(position));
					startActivity(goGallry);
				}
			}
		});
	}

	@Override
	public void result(int flag, String result) {

		System.out.println(flag + " | 图片上传响应result == " + result);
		JSONObject data = null;
		if (flag == 0) {
			try {
				data = new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
				// Re-entering with flag 1 takes the failure branch, so this recurses only once.
				result(1, result);// 应答不是JSON: 按上传失败处理
				return;
			}
			// optString yields "" when the key is missing, and the submit still goes ahead.
			paramsPath = data.optString("str");

			startReqSub();

		} else {
			hideLoading();
			toastShort("图片上传失败", true);
		}
	}

	private void startReqSub() {

		if (isNetworkAvailable(context)) {
			JSONObject json = new JSONObject();
			try {
				json.put("uid", spu.getUser().getId());
				json.put("cont", etInput.getText().toString().trim());
				json.put("imgs", paramsPath);

			} catch (Exception e) {
			}

			// Runs off the UI thread, and handler reacts only to the two codes passed here.
			new Thread(new RunReq(json, "http://203.0.113.10/m/sug_add.php",
					handler, context, SUCCESS_SUB, FAIL_SUB)).start();
		} else {
			hideLoading();
			toastShort("您的网络不给力噢...", true);
		}
	}

	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Any reply hides the spinner first, including unknown codes.
			hideLoading();

			switch (msg.what) {
			case SUCCESS_SUB:

				toastShort("提交成功", true);
				finish();

				break;
			case FAIL_SUB:
				toastShort("提交失败", true);
				break;

			default:
				break;
			}
		}

	};

	private List<String> imgPathList = new ArrayList<String>();
	/**
	 * Stays empty for text-only posts, so imgs is sent as an empty string.
	 */
	private String paramsPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		layoutView = LayoutInflater.from(context).inflate(
				R.layout.act_tou_su_jian_yi, null);
		setContentView(layoutView);

		initView();

	}

	@Override
	protected void onRestart() {

		super.onRestart();
		mPhotoAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 222:// 相册选图

			imgPathList = getImagePath();

			break;

		case 424:// 拍照
			// resultCode is not checked, so a cancelled capture shows only as a missing or empty
			// file. An empty file is deleted and the path cleared.
			File picture = new File(mCurrentPhotoPath);

			if (picture.exists()) {
				if (picture.length() == 0) {
					picture.delete();
					mCurrentPhotoPath = "";

				} else {

					ImageItem takePhoto = new ImageItem();
					takePhoto.setImagePath(mCurrentPhotoPath);
					takePhoto.setBitmap(setPic(gvPhoto));
					Bimp.tempSelectBitmap.add(takePhoto);
					mPhotoAdapter.notifyDataSetChanged();
				}
			}

			System.out.println(" publish AnLi PhotoPath =  " + mCurrentPhotoPath);
			break;

		default:
			break;
		}

	}

}

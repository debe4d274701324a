/*
 * Base class for native form pages. init() runs BaseActivity's setup, sets the image limit that
 * AlbumActivity enforces to AosenStaticString.maxScpicture, runs Init(), and then exposes the
 * inherited pop as popImgChoose.
 */
package com.hs8090.wdl;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupWindow;

import com.hs8090.utils.utils.AosenStaticString;
import com.hs8090.utils.utils.PublicWay;
import com.hs8090.wdl.util.HSUplodClient;

/**
 * 原生表单页(发布/编辑商品、投诉建议等)的基类: 在BaseActivity之上加拍照/相册选图弹框
 */
public abstract class BaseMyAct extends BaseActivity {

	/** 拍照/相册/取消 弹框, init()之后可用 */
	protected PopupWindow popImgChoose;

	@Override
	public void init() {
		super.init();
		// 表单页最多上传9张图
		PublicWay.num = AosenStaticString.maxScpicture;
		Init();
		// The copy is taken after Init(), so it holds whatever pop refers to at that point.
		popImgChoose = pop;
	}

	/**
	 * 按控件大小取刚拍照片(mCurrentPhotoPath)的缩略图
	 */
	protected Bitmap setPic(View v) {
		// A view that has not been laid out reports 0, so a 480x640 target is used instead.
		int w = v.getWidth() > 0 ? v.getWidth() : 480;
		int h = v.getHeight() > 0 ? v.getHeight() : 640;
		return HSUplodClient.getSmallBitmap(mCurrentPhotoPath, w, h);
	}
}

/*
 * Reports request progress as an int; the implementation in RunReq ignores it.
 */
package com.hs8090.utils.utils;

/**
 * 网络加载进度回调接口
 * 
 */
public interface HttpLoadingCallback {
	public void loading(int progress);
}

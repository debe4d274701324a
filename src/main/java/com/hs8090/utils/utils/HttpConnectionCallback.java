/*
 * Receives a finished request's response body as a string; RunReq parses it as JSON.
 */
package com.hs8090.utils.utils;

/**
 * 网络连接结果回调接口
 * 
 */
public interface HttpConnectionCallback {
	public void execute(String json);
}

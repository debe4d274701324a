/*
 * Receives a request's response text as a string.
 */
package com.hs8090.wdl.util;

/**
 * 网络请求回调
 */
public interface HttpConnectionCallback {
	void execute(String response);
}

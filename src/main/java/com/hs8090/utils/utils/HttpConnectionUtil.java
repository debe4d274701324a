/*
 * Lets callers use this package's enum and callback types with the wdl HttpConnectionUtil. The
 * method is mapped by constant name, and each non-null callback is wrapped in a wdl callback that
 * forwards to it, while a null callback is passed on as null.
 */
package com.hs8090.utils.utils;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * 同com.hs8090.wdl.util.HttpConnectionUtil, 使用本包的回调接口
 */
public class HttpConnectionUtil {

	public enum HttpMethod {
		GET, POST
	}

	public static void httpConnect(String url, Map<String, String> params,
			HttpMethod method, final HttpConnectionCallback callback,
			final HttpLoadingCallback loadingCallback)
			throws ClientProtocolException, IOException {
		com.hs8090.wdl.util.HttpConnectionUtil.httpConnect(url, params,
				com.hs8090.wdl.util.HttpConnectionUtil.HttpMethod.valueOf(method.name()),
				callback == null ? null : new com.hs8090.wdl.util.HttpConnectionCallback() {
					@Override
					public void execute(String response) {
						callback.execute(response);
					}
				}, loadingCallback == null ? null : new com.hs8090.wdl.util.HttpLoadingCallback() {
					@Override
					public void loading(int process) {
						loadingCallback.loading(process);
					}
				});
	}
}

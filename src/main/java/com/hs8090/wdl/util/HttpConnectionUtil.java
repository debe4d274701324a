/*
 * Runs one blocking HTTP GET or POST with UTF-8 URL-encoded form fields and passes the whole
 * response body, decoded as UTF-8, to the callback. The same form string goes into the query for
 * GET and into the body for POST. Any status other than 200, like any I/O failure, makes the
 * loading callback get 8 then 9 before the exception is rethrown, so callers see both.
 */
package com.hs8090.wdl.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * 同步HTTP请求: 表单参数(UTF-8), 响应内容交给回调
 */
public class HttpConnectionUtil {

	public enum HttpMethod {
		GET, POST
	}

	public static void httpConnect(String url, Map<String, String> params,
			HttpMethod method, HttpConnectionCallback callback,
			HttpLoadingCallback loadingCallback)
			throws ClientProtocolException, IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		}
		if (method == HttpMethod.GET && form.length() > 0) {
			// Keeps a query already present: "a.php?x=1" with {k=v} becomes "a.php?x=1&k=v", while
			// "a.php" becomes "a.php?k=v".
			url += (url.contains("?") ? "&" : "?") + form;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (method == HttpMethod.POST) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			// ClientProtocolException extends IOException, so a bad status also goes through the
			// catch below and its loading calls.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new ClientProtocolException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			if (callback != null) {
				callback.execute(bos.toString("UTF-8"));
			}
		} catch (IOException e) {
			if (loadingCallback != null) {
				loadingCallback.loading(8);
				loadingCallback.loading(9);
			}
			throw e;
		}
	}
}

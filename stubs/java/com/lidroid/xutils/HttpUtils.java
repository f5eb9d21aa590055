// Replacement of xUtils' HttpUtils for this project: sends a request on a worker thread with the JDK's
// HttpURLConnection (http and https; a POST carries the form body of RequestParams) and hands the reply
// body, or the failure (I/O error, HTTP status >= 300), to the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Returns nothing, unlike xUtils' HttpUtils.send, which returns an HttpHandler that can cancel
	 * the request. Each call starts its own daemon thread rather than queueing on xUtils' shared
	 * pool, and the callback's onStart and onLoading are never called.
	 */
	public void send(final HttpMethod method, final String url, final RequestParams params, final RequestCallBack<String> callBack) {
		Thread worker = new Thread(new Runnable() {
			public void run() {
				Runnable answer;
				try {
					final String body = request(method, url, params);
					answer = new Runnable() {
						public void run() { callBack.onSuccess(new ResponseInfo<String>(body)); }
					};
				} catch (Exception e) {
					final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e.toString(), e);
					answer = new Runnable() {
						public void run() { callBack.onFailure(error, error.getMessage()); }
					};
				}
				new Handler(Looper.getMainLooper()).post(answer);
			}
		});
		worker.setDaemon(true);
		worker.start();
	}

	private static String request(HttpMethod method, String url, RequestParams params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method.name());
			if (params != null) {
				HttpEntity entity = params.getEntity();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				OutputStream out = conn.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpException("HTTP " + code + " " + conn.getResponseMessage(), null);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			in.close();
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}
}

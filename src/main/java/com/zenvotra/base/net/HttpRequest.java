/*
 * Posts a JSON string to one fixed URL and returns the response body as text, or null on any
 * failure. init must run first: it builds the one shared instance that getDefaultHttpRequest
 * returns, which is null before then. Each post opens a fresh connection, through the HTTP proxy
 * that NetUtil reports when there is one.
 */
package com.zenvotra.base.net;

import android.content.Context;

import com.zenvotra.base.util.DLog;
import com.zenvotra.base.util.NetUtil;

import org.apache.http.HttpHost;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 向主域名地址POST JSON数据，返回响应内容，失败时返回null
 */
public class HttpRequest {
	private static final String TAG = "HttpRequest";
	/**
	 * Connecting may take 15 s. The 30 s read timeout applies to each read of the response.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	private static HttpRequest defaultHttpRequest;
	private final Context context;
	private final String mainUrl;

	private HttpRequest(Context context, String mainUrl) {
		this.context = context;
		this.mainUrl = mainUrl;
	}

	public static void init(Context context, String mainUrl) {
		defaultHttpRequest = new HttpRequest(context, mainUrl);
	}

	public static HttpRequest getDefaultHttpRequest() {
		return defaultHttpRequest;
	}

	public String startPost(String json) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(mainUrl);
			// WAP网络需要走APN代理
			HttpHost host = NetUtil.queryProxyAndPort(context);
			// A null host means a direct connection with no proxy.
			if (host != null) {
				conn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(host.getHostName(), host.getPort())));
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			byte[] body = json.getBytes("UTF-8");
			// The encoded byte count sets the fixed Content-Length. A Chinese character is one
			// char but three UTF-8 bytes, so the string length would be too short.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200, other 2xx codes included, returns null without reading
			// the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				DLog.e(TAG, "startPost# response code " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Chunks of 4 KB are collected until end of stream and decoded as UTF-8 only at the
			// end, so multi-byte characters split across chunks stay intact.
			while ((len = in.read(buffer)) != -1) {
				data.write(buffer, 0, len);
			}
			in.close();
			return data.toString("UTF-8");
		} catch (Exception e) {
			// Every exception, including timeouts and malformed URLs, is logged and becomes null.
			// The finally block then releases the connection.
			DLog.e(TAG, "startPost#", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

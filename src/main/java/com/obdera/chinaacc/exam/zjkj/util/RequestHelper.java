package com.obdera.chinaacc.exam.zjkj.util;

import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Synchronous member-API calls for background threads and services: an HTTP POST of form
 * parameters that returns the reply body.
 */
public class RequestHelper {

	/**
	 * Used for both the connect and the read timeout: 15 s each.
	 */
	private static final int TIMEOUT = 15000;

	private static final RequestHelper instance = new RequestHelper();

	private RequestHelper() {
	}

	public static RequestHelper getInstance() {
		return instance;
	}

	/** The form parameters: names[i] = values[i]. */
	public List<BasicNameValuePair> buildParams(String[] names, String[] values) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// values must be at least as long as names, or this throws ArrayIndexOutOfBoundsException;
		// extra values are dropped.
		for (int i = 0; i < names.length; i++) {
			params.add(new BasicNameValuePair(names[i], values[i]));
		}
		return params;
	}

	/**
	 * POSTs the parameters (UTF-8 form encoded) to url and returns the reply body, or null when
	 * the request fails or the server answers with an error status.
	 */
	public String request(String url, List<BasicNameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (BasicNameValuePair p : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
				// A null value is sent as "name=", so the name still reaches the server.
				if (p.getValue() != null) {
					body.append(URLEncoder.encode(p.getValue(), "UTF-8"));
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// Sends a Content-Length of data.length with no chunking; data must be fully built
			// before this point.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			// Closing the output ends the request body before the status is read.
			out.close();
			// Any status other than 200, even another 2xx, gives null, the same as an IOException.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				reply.write(buf, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the server declares.
			return reply.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			// Runs on every exit, the early null returns included.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

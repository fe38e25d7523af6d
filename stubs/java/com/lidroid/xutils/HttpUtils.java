// Stand-in for xUtils 2 HttpUtils: each request runs on its own thread over HttpURLConnection (so the JVM
// proxy properties apply); callbacks are posted to the main looper. GET answers are reused, keyed by URL,
// until the expiry set when they were stored. download() writes the whole file afresh (callers delete it
// first, so autoResume and autoRename have nothing to do).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HttpUtils {
	// url -> { answer, time it expires }
	private static final Map<String, Object[]> httpCache = new HashMap<String, Object[]>();

	private int timeout = 15000;
	private long currentRequestExpiry = 60000;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void configCurrentHttpCacheExpiry(long currentRequestExpiry) {
		this.currentRequestExpiry = currentRequestExpiry;
	}

	/**
	 * Returns nothing here, whereas xUtils' send returns an HttpHandler that can cancel the
	 * request.
	 */
	public void send(final HttpRequest.HttpMethod method, String url, final RequestParams params,
			RequestCallBack<String> callBack) {
		String query = encode(params.getQueryStringParams());
		final String uri = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
		final long expiry = currentRequestExpiry;
		new Task<String>(callBack) {
			@Override
			String load() throws Exception {
				boolean get = method == HttpRequest.HttpMethod.GET;
				if (get) {
					synchronized (httpCache) {
						Object[] cached = httpCache.get(uri);
						if (cached != null && (Long) cached[1] > System.currentTimeMillis()) {
							return (String) cached[0];
						}
					}
				}
				HttpURLConnection connection = open(uri);
				connection.setRequestMethod(method.name());
				for (String[] header : params.getHeaders()) {
					connection.setRequestProperty(header[0], header[1]);
				}
				if (!get) {
					writeBody(connection, params);
				}
				checkStatus(connection);
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				copy(connection.getInputStream(), answer);
				String result = answer.toString("UTF-8");
				if (get) {
					synchronized (httpCache) {
						httpCache.put(uri, new Object[] { result, System.currentTimeMillis() + expiry });
					}
				}
				return result;
			}
		}.start();
	}

	/**
	 * Returns nothing here, whereas xUtils' download returns an HttpHandler that can cancel or
	 * resume it.
	 */
	public void download(final String url, final String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		new Task<File>(callBack) {
			@Override
			File load() throws Exception {
				HttpURLConnection connection = open(url);
				checkStatus(connection);
				long total = connection.getContentLengthLong();
				File file = new File(target);
				file.getParentFile().mkdirs();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				long current = 0;
				long lastUpdate = 0;
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					current += count;
					if (current == total || System.currentTimeMillis() - lastUpdate >= 1000) {
						lastUpdate = System.currentTimeMillis();
						loading(total, current);
					}
				}
				in.close();
				out.close();
				return file;
			}
		}.start();
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		return connection;
	}

	private static void checkStatus(HttpURLConnection connection) throws IOException, HttpException {
		int code = connection.getResponseCode();
		if (code < 200 || code >= 300) {
			// Only a text message goes into the exception here, while xUtils builds it with the
			// status code as its exception code.
			throw new HttpException(code + " " + connection.getResponseMessage());
		}
	}

	private static void writeBody(HttpURLConnection connection, RequestParams params) throws IOException {
		connection.setDoOutput(true);
		if (params.getFileParams().isEmpty()) {
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(encode(params.getBodyParams()).getBytes("UTF-8"));
			out.close();
			return;
		}
		String boundary = UUID.randomUUID().toString();
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = connection.getOutputStream();
		for (String[] param : params.getBodyParams()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param[0]
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + param[1] + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> file : params.getFileParams().entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
					+ "\"; filename=\"" + file.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			copy(new FileInputStream(file.getValue()), out);
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private static String encode(List<String[]> pairs) {
		StringBuilder builder = new StringBuilder();
		try {
			for (String[] pair : pairs) {
				if (builder.length() > 0) {
					builder.append('&');
				}
				builder.append(URLEncoder.encode(pair[0], "UTF-8")).append('=').append(URLEncoder.encode(pair[1], "UTF-8"));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return builder.toString();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
	}

	private abstract static class Task<T> extends Thread {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final RequestCallBack<T> callBack;

		Task(RequestCallBack<T> callBack) {
			this.callBack = callBack;
		}

		abstract T load() throws Exception;

		/**
		 * Progress is reported only while downloading, and always with isUploading false. xUtils
		 * also reports upload progress while a request body is sent.
		 */
		void loading(final long total, final long current) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onLoading(total, current, false);
				}
			});
		}

		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onStart();
				}
			});
			try {
				final T result = load();
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess(new ResponseInfo<T>(result));
					}
				});
			} catch (Exception e) {
				final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(error, error.getMessage());
					}
				});
			}
		}
	}
}

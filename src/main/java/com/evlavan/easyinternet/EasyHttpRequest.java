/*
 * Builds an HTTP request from parameters, headers, cookies and file paths collected in instance
 * lists, runs it on a new thread and posts the result to the main thread. executeInBackground
 * takes the lists, method and cache policy as they are at call time, so settings must come before
 * it, and init starts the next request fresh. A POST sends the parameters as a form body, or as
 * multipart parts when files were added. Any other method becomes a GET with the parameters in the
 * query string. Answers with status 200 may be kept in, and served from, the static cache.
 */
package com.evlavan.easyinternet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class EasyHttpRequest {

	// 3: fetch and store the response; 4: answer from the store when it holds one, else fetch and store
	public static final int CACHE_STORE = 3, CACHE_FIRST = 4;
	// status given to the listener when no HTTP answer came back
	private static final int STATUS_FAILED = 442;

	// shared by every request, so a logout can wipe it through any instance
	private static final HashMap<String, EasyResponseObject> cache = new HashMap<String, EasyResponseObject>();

	private String baseUrl;
	private ArrayList<String[]> params, headers, cookies, files;
	private String method;
	private int cachePolicy;

	public EasyHttpRequest(Context context, String baseUrl) {
		this.baseUrl = baseUrl;
		init();
	}

	// https connections keep the platform's own certificate checks
	public static void setIsCustomSSL(boolean customSSL) {
	}

	// New lists rather than cleared ones, so a request still running keeps its own
	public void init() {
		params = new ArrayList<String[]>();
		headers = new ArrayList<String[]>();
		cookies = new ArrayList<String[]>();
		files = new ArrayList<String[]>();
		// Any method other than post, compared ignoring case, is sent as GET.
		method = "get";
		cachePolicy = 0;
	}

	public void addCookie(String name, String value) {
		cookies.add(new String[]{name, value});
	}

	public void addHeader(String name, String value) {
		headers.add(new String[]{name, value});
	}

	public void addParams(String key, String value) {
		// A null value is stored as an empty string, so encode never meets it.
		params.add(new String[]{key, value == null ? "" : value});
	}

	public void addFilePaths(String field, String path) {
		files.add(new String[]{field, path});
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setCachePolicy(int cachePolicy) {
		this.cachePolicy = cachePolicy;
	}

	public void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
	}

	public void executeInBackground(String path, final OnEasyApiCallbackListener listener) {
		final boolean post = "post".equalsIgnoreCase(method);
		// the cookies (the login token) are part of the key, so one session never gets another's answer
		final String url = baseUrl + path, query = encode(params), key = method + " " + url + "?" + query + " " + encode(cookies);
		// The lists are captured by reference now, so a later init leaves this request's data
		// alone.
		final ArrayList<String[]> p = params, h = headers, c = cookies, f = files;
		final int policy = cachePolicy;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				EasyResponseObject response = null;
				if (policy == CACHE_FIRST) {
					synchronized (cache) {
						response = cache.get(key);
					}
				}
				if (response == null) {
					// A GET carries the query in the URL; a POST keeps the bare URL and sends the
					// query in its body.
					response = request(post, post || query.length() == 0 ? url : url + "?" + query, query, p, h, c, f);
					// Only a 200 answer is stored, so errors and failed requests are fetched again
					// next time.
					if ((policy == CACHE_STORE || policy == CACHE_FIRST) && response.getHeader() == 200) {
						synchronized (cache) {
							cache.put(key, response);
						}
					}
				}
				final EasyResponseObject result = response;
				// Whether cached or fresh, the result always reaches the listener on the main
				// thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onDone(result);
					}
				});
			}
		}).start();
	}

	private static EasyResponseObject request(boolean post, String url, String query, ArrayList<String[]> params,
			ArrayList<String[]> headers, ArrayList<String[]> cookies, ArrayList<String[]> files) {
		EasyResponseObject response = new EasyResponseObject();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod(post ? "POST" : "GET");
			for (String[] h : headers) {
				conn.setRequestProperty(h[0], h[1]);
			}
			StringBuilder cookie = new StringBuilder();
			for (String[] c : cookies) {
				cookie.append(cookie.length() > 0 ? "; " : "").append(c[0]).append('=').append(c[1]);
			}
			if (cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie.toString());
			}
			// A POST without files writes the encoded query as a form body. With files, the raw
			// parameter values go into multipart parts instead and the query is unused.
			if (post && files.isEmpty()) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			} else if (post) {
				writeMultipart(conn, params, files);
			}
			int status = conn.getResponseCode();
			// Status 400 and above is read from the error stream, which can be null and then gives
			// an empty body.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			response.setHeader(status);
			response.setBody(in == null ? "" : new String(readAll(in), "UTF-8"));
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, from connecting to reading, gives the local failure status and an
			// empty body instead of reaching the caller.
			response.setHeader(STATUS_FAILED);
			response.setBody("");
		}
		return response;
	}

	private static void writeMultipart(HttpURLConnection conn, ArrayList<String[]> params, ArrayList<String[]> files) throws Exception {
		// The time in milliseconds makes the boundary differ between requests.
		String boundary = "----EasyHttpRequest" + System.currentTimeMillis();
		conn.setDoOutput(true);
		// Chunked mode with the default chunk size streams the files without first buffering the
		// whole body to learn its length.
		conn.setChunkedStreamingMode(0);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (String[] p : params) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n" + p[1] + "\r\n").getBytes("UTF-8"));
		}
		for (String[] f : files) {
			File file = new File(f[1]);
			String type = URLConnection.guessContentTypeFromName(file.getName());
			// Each file part carries the file name and a type guessed from its extension, falling
			// back to application/octet-stream.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private static String encode(ArrayList<String[]> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : params) {
				// Keys and values are URL-encoded in UTF-8 and joined with &, so x=1 and q=a b
				// give x=1&q=a+b. On an exception the pairs encoded so far are returned.
				sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads until end of stream, then closes the stream itself.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}

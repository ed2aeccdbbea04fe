/*
 * Sends HTTP POST requests and returns the response body decoded as UTF-8. doPost builds a
 * URL-encoded form, and uploadFile2 builds a multipart body in memory; both hand the finished
 * bytes to post, which NetUtil also calls. post moves addresses that start with UrlConfig.baseUrl
 * onto the current server address and sends the body with a fixed length. It throws AppException
 * for any status other than 200. Every call blocks on network I/O for up to the connect and read
 * timeouts.
 */
package droid.app.hp.common;

import droid.app.hp.AppContext;
import droid.app.hp.AppException;
import droid.app.hp.UrlConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP请求工具类：表单POST与文件上传，须在子线程中调用
 */
public class NetTool {
	private static final String ENCODING = "UTF-8";
	/**
	 * Timeout in milliseconds. The connect and read phases each get the full 20 seconds.
	 */
	private static final int TIMEOUT = 20000;
	/**
	 * Multipart framing needs CRLF after each header line, as the blank line before content, and
	 * after each part.
	 */
	private static final String LINEND = "\r\n";

	/**
	 * 以表单方式(UTF-8)POST参数，返回响应内容；不以http开头的url相对于服务器地址
	 */
	public static String doPost(String url, Map<String, String> params) throws Exception {
		// Only the "http" prefix is tested, so "https" addresses pass unchanged, while a path such
		// as "login.do" becomes the server base address followed by "login.do".
		if (!url.startsWith("http")) {
			url = AppContext.getInstance().getServiceBaseAddress() + url;
		}
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The ampersand goes only between pairs, so {a=1, b="x y"} gives "a=1&b=x+y";
				// URLEncoder turns a space into '+'.
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent as an empty one.
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), ENCODING)).append('=')
						.append(URLEncoder.encode(value, ENCODING));
			}
		}
		return post(url, "application/x-www-form-urlencoded; charset=UTF-8", sb.toString().getBytes(ENCODING), null);
	}

	/**
	 * 以multipart/form-data方式POST参数和文件，返回响应内容；文件部分以map的键为字段名
	 */
	public static String uploadFile2(String url, Map<String, String> params, Map<String, File> files) throws Exception {
		// A random UUID separates the parts, so it is unlikely to occur inside any value or file
		// content.
		String boundary = UUID.randomUUID().toString();
		// The whole body is buffered because post needs its exact length for fixed-length
		// streaming, so file sizes are bounded by available heap.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String value = entry.getValue() == null ? "" : entry.getValue();
				// Each text part is written as "--boundary", its disposition and type headers, a
				// blank line, the value, then CRLF; the key goes into the quoted name as is.
				body.write(("--" + boundary + LINEND
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND
						+ "Content-Type: text/plain; charset=UTF-8" + LINEND + LINEND
						+ value + LINEND).getBytes(ENCODING));
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				body.write(("--" + boundary + LINEND
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
						+ entry.getValue().getName() + "\"" + LINEND
						+ "Content-Type: application/octet-stream" + LINEND + LINEND).getBytes(ENCODING));
				// The file stream is closed in finally even if copying fails, and the failure then
				// propagates out of uploadFile2.
				InputStream is = new FileInputStream(entry.getValue());
				try {
					copy(is, body);
				} finally {
					is.close();
				}
				body.write(LINEND.getBytes(ENCODING));
			}
		}
		// The closing delimiter "--boundary--" marks the end of the last part.
		body.write(("--" + boundary + "--" + LINEND).getBytes(ENCODING));
		return post(url, "multipart/form-data; boundary=" + boundary, body.toByteArray(), null);
	}

	/**
	 * POST请求体并读取响应(UTF-8)；状态码不是200时抛出AppException
	 */
	static String post(String url, String contentType, byte[] data, Map<String, String> headers) throws Exception {
		// UrlConfig's addresses are fixed when it loads: they go to the server address set now.
		if (url.startsWith(UrlConfig.baseUrl)) {
			// Only the leading baseUrl prefix is swapped for the current server address, and the
			// rest of the path is kept.
			url = AppContext.getInstance().getServiceBaseAddress() + url.substring(UrlConfig.baseUrl.length());
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			// The length must be set before getOutputStream; it makes the request carry
			// Content-Length instead of chunked encoding.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			// Other 2xx codes, such as 201 or 204, also count as failures here.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new AppException("网络异常，错误码：" + code);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				copy(in, bos);
				return new String(bos.toByteArray(), ENCODING);
			} finally {
				in.close();
			}
		} finally {
			// disconnect runs on success, on a non-200 status and on I/O errors alike.
			conn.disconnect();
		}
	}

	/**
	 * Reads until read returns -1 and closes neither stream; the callers close them.
	 */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}

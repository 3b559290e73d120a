package com.talderia.tw.utils;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * multipart表单提交
 */
public class HttpClientUtil {

	public class MultipartForm {
		private String action;
		private MultipartEntityBuilder builder = MultipartEntityBuilder.create();

		public void setAction(String action) {
			this.action = action;
		}

		public void addFileField(String name, File file) {
			builder.addBinaryBody(name, file);
		}

		public void addNormalField(String name, String value) {
			builder.addTextBody(name, value, ContentType.create("text/plain", Consts.UTF_8));
		}
	}

	/**
	 * POST the form to its action through HttpURLConnection (so the JVM's proxy settings apply;
	 * HttpClientBuilder can't be used: its TLS factory clashes with the framework's own
	 * org.apache.http.conn.ssl classes). Returns the reply text, or null when the status is not 200.
	 */
	public static String submitForm(MultipartForm form) throws IOException {
		HttpEntity entity = form.builder.build();
		HttpURLConnection conn = (HttpURLConnection) new URL(form.action).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = conn.getOutputStream();
			entity.writeTo(out);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1; ) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}

/*
 * Builds and sends multipart POST forms. A caller fills a MultipartForm with its action URL, text
 * fields and file fields, then passes it to submitForm. submitForm builds the entity, posts it
 * with a fresh client and returns the reply body. MultipartForm is an inner class, so creating one
 * needs an HttpClientUtil instance.
 */
package com.talderia.tw.utils;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;

/**
 * multipart表单提交
 */
public class HttpClientUtil {

	public class MultipartForm {
		private String action;
		/**
		 * Each form owns its builder, and its fields are sent in the order they were added.
		 */
		private MultipartEntityBuilder builder = MultipartEntityBuilder.create();

		public void setAction(String action) {
			this.action = action;
		}

		public void addFileField(String name, File file) {
			// The file's bytes are read when the entity is written during the POST, not at this
			// call.
			builder.addBinaryBody(name, file);
		}

		public void addNormalField(String name, String value) {
			// Text fields are sent as UTF-8 plain text, so non-ASCII values arrive intact.
			builder.addTextBody(name, value, ContentType.create("text/plain", Consts.UTF_8));
		}
	}

	/**
	 * POST the form to its action (through the JVM's proxy settings, if any). Returns the reply
	 * text, or null when the status is not 200. Only http is registered: the platform's own
	 * org.apache.http.conn.ssl classes shadow httpclient's, whose SSL factory then fails to load.
	 */
	public static String submitForm(MultipartForm form) throws IOException {
		// A new client with a single-connection manager is made on each call, so nothing is pooled
		// between submits.
		CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties()
				.setConnectionManager(new BasicHttpClientConnectionManager(
						RegistryBuilder.<ConnectionSocketFactory>create()
								.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
		try {
			// The action has to be set before submitting; with a null action, creating the post
			// throws here.
			HttpPost post = new HttpPost(form.action);
			post.setEntity(form.builder.build());
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// The body is not read on this path; closing the client in finally releases the
				// connection.
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// Runs on every path, including when execute throws.
			client.close();
		}
	}
}

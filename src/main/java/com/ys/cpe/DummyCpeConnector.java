/*
 * Sends a connection request to a device and returns the status it answers with. Each
 * requestConnection call builds, uses and closes its own HttpClient, so no connection or
 * authentication state is kept between calls.
 */
package com.ys.cpe;

import java.io.IOException;
import java.net.URL;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Connection request over HTTP: a GET to the device's ConnectionRequestURL, answering its Basic
 * or Digest challenge with the user and password.
 */
public class DummyCpeConnector implements CpeConnector {
	/**
	 * Applies both to connecting and to waiting for data, so a silent device fails the call with
	 * an IOException after about five seconds.
	 */
	private static final int TIMEOUT_MILLIS = 5000;

	private final URL url;
	private final String user;
	private final String pass;

	public DummyCpeConnector(String url, String user, String pass) throws IOException {
		// A malformed URL fails here as a MalformedURLException, which is an IOException, rather
		// than on the first request.
		this.url = new URL(url);
		this.user = user;
		this.pass = pass;
	}

	/**
	 * @return the HTTP status of the device's answer
	 */
	@Override
	public int requestConnection() throws IOException {
		CredentialsProvider credentials = new BasicCredentialsProvider();
		// With a null user no credentials are registered, so a challenged request returns its 401
		// status instead of retrying.
		if (user != null) {
			credentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, pass));
		}
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MILLIS)
				.setSocketTimeout(TIMEOUT_MILLIS).build();
		try (CloseableHttpClient client = HttpClients.custom().setDefaultCredentialsProvider(credentials)
				.setDefaultRequestConfig(config).build()) {
			HttpGet get = new HttpGet(url.toString());
			try (CloseableHttpResponse response = client.execute(get)) {
				// The body is drained so the connection is released before the client closes. An
				// auth failure comes back as a status number, not an exception.
				EntityUtils.consumeQuietly(response.getEntity());
				return response.getStatusLine().getStatusCode();
			}
		}
	}

	@Override
	public URL getCpeUrl() {
		return url;
	}
}

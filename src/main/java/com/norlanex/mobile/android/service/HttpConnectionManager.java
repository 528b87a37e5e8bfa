package com.norlanex.mobile.android.service;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Sends the gateway's requests through one shared client with connect and read timeouts. A
 * request counts as executing from the call to execute until its reply has been read to the end,
 * closed or consumed, or until execute fails.
 */
public class HttpConnectionManager {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private static final HttpConnectionManager instance = new HttpConnectionManager();

	private final HttpClient client;
	private int executing;
	// when a request last started or its reply was last read
	private long lastActivity;

	private HttpConnectionManager() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT)
				.setConnectionRequestTimeout(CONNECT_TIMEOUT).setSocketTimeout(READ_TIMEOUT).build();
		// Plain http only: the platform's own org.apache.http.conn.ssl classes hide HttpClient's
		// SSL socket factory.
		PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(RegistryBuilder
				.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		connections.setDefaultMaxPerRoute(4);
		client = HttpClients.custom().setConnectionManager(connections).setDefaultRequestConfig(config).build();
	}

	public static HttpConnectionManager get() {
		return instance;
	}

	/**
	 * A reply left unread, as when its parser fails before consumeContent, stops counting once it
	 * has been idle for the read timeout.
	 */
	public synchronized boolean isExecuting() {
		if (executing > 0 && System.currentTimeMillis() - lastActivity > READ_TIMEOUT) {
			executing = 0;
		}
		return executing > 0;
	}

	public HttpResponse execute(HttpPost request) throws IOException {
		return execute(request, true);
	}

	/**
	 * With retry, a request that could not connect is sent once more. checkAccount, the first
	 * request at start-up, passes false so that an unreachable server is reported at once. A reply
	 * other than 2xx is consumed and thrown as an IOException.
	 */
	public HttpResponse execute(HttpPost request, boolean retry) throws IOException {
		begin();
		boolean started = false;
		try {
			HttpResponse response;
			try {
				response = client.execute(request);
			} catch (HttpHostConnectException | ConnectTimeoutException e) {
				if (!retry) {
					throw e;
				}
				response = client.execute(request);
			}
			int status = response.getStatusLine().getStatusCode();
			if (status < 200 || status >= 300) {
				EntityUtils.consume(response.getEntity());
				throw new IOException("HTTP " + status + " from " + request.getURI());
			}
			if (response.getEntity() != null) {
				response.setEntity(new Reply(response.getEntity()));
				started = true;
			}
			return response;
		} finally {
			if (!started) {
				end();
			}
		}
	}

	private synchronized void begin() {
		executing++;
		lastActivity = System.currentTimeMillis();
	}

	private synchronized void touch() {
		lastActivity = System.currentTimeMillis();
	}

	private synchronized void end() {
		if (executing > 0) {
			executing--;
		}
	}

	/**
	 * A reply's entity, streamed: reading it to the end, closing its stream or consuming it ends
	 * the request (once).
	 */
	private class Reply extends HttpEntityWrapper {

		private boolean done;

		Reply(HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException {
			return new FilterInputStream(super.getContent()) {
				@Override
				public int read() throws IOException {
					return count(super.read());
				}

				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					return count(super.read(b, off, len));
				}

				@Override
				public void close() throws IOException {
					try {
						super.close();
					} finally {
						finish();
					}
				}
			};
		}

		@Override
		@SuppressWarnings("deprecation")
		public void consumeContent() throws IOException {
			try {
				EntityUtils.consume(wrappedEntity);
			} finally {
				finish();
			}
		}

		private int count(int read) {
			if (read < 0) {
				finish();
			} else {
				touch();
			}
			return read;
		}

		private synchronized void finish() {
			if (!done) {
				done = true;
				end();
			}
		}
	}
}

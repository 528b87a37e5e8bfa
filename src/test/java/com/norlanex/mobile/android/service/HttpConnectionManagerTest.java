/*
 * Checks HttpConnectionManager's busy flag against the local server that the StubServer rule
 * starts. After execute, isExecuting stays true until the reply body is consumed or the request
 * fails.
 */
package com.norlanex.mobile.android.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norlanex.mobile.android.util.Config;

import java.io.IOException;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionManagerTest {

	@Rule
	public StubServer server = new StubServer();

	/**
	 * Builds a form-encoded POST to the configured server URL, which the rule redirects before
	 * each test, carrying requestor and accountName fields.
	 */
	private static HttpPost post(String path) throws IOException {
		HttpPost req = new HttpPost(Config.getServerUrl() + path);
		req.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("requestor", "rep@example.com"),
				new BasicNameValuePair("accountName", "rep@example.com")), "UTF-8"));
		return req;
	}

	@Test
	@SuppressWarnings("deprecation")
	public void busyUntilTheReplyIsConsumedOrTheRequestFails() throws IOException {
		HttpConnectionManager manager = HttpConnectionManager.get();
		HttpResponse res = manager.execute(post("/checkAccount"), false);
		assertTrue(manager.isExecuting());
		// Reading a single byte does not release the connection; only consumeContent clears the
		// busy flag.
		res.getEntity().getContent().read();
		assertTrue(manager.isExecuting());
		res.getEntity().consumeContent();
		assertFalse(manager.isExecuting());

		try {
			// The unknown path answers 404, which execute turns into an IOException, and the flag
			// must be cleared afterwards.
			manager.execute(post("/noSuchEndpoint"));
			fail("a 404 reply must throw");
		} catch (IOException expected) {
		}
		assertFalse(manager.isExecuting());
		// the pooled connection is reusable after a partly read reply
		manager.execute(post("/login")).getEntity().consumeContent();
		assertFalse(manager.isExecuting());
	}
}

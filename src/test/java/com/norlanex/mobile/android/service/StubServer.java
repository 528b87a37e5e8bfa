package com.norlanex.mobile.android.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norlanex.mobile.android.util.Config;
import com.norlanex.stub.server.WebiServer;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.junit.rules.ExternalResource;

/**
 * Runs the stand-in back-end (stubs/server) on a free port during each test and points Config at
 * it: {@code @Rule public StubServer server = new StubServer();}
 */
public class StubServer extends ExternalResource {

	private WebiServer server;
	private String serverUrl;
	private String eventSearchUrl;

	@Override
	protected void before() throws IOException {
		server = new WebiServer(0, Paths.get(WebiServer.DATA));
		serverUrl = Config.getServerUrl();
		eventSearchUrl = Config.getEventSearchUrl();
		Config.setServerUrl("http://localhost:" + server.getPort() + "/webi");
		Config.setEventSearchUrl("http://localhost:" + server.getPort() + "/events/search");
	}

	@Override
	protected void after() {
		server.stop();
		Config.setServerUrl(serverUrl);
		Config.setEventSearchUrl(eventSearchUrl);
	}

	/**
	 * Makes a call that answers a Handler on the main looper, idles the looper until the message
	 * comes (at most 10 s) and returns its obj.
	 */
	public static Object reply(Consumer<Handler> call) {
		final Message[] got = new Message[1];
		call.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = Message.obtain(msg);
			}
		});
		long end = System.currentTimeMillis() + 10000;
		while (got[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue("no reply", got[0] != null);
		return got[0].obj;
	}
}

package com.norlanex.mobile.android.parser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** A server reply body as the parsers get it. */
final class Reply {

	private Reply() {
	}

	static InputStream of(String xml) {
		return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
	}
}

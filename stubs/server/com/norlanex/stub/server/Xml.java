package com.norlanex.stub.server;

/**
 * Part of the webi stand-in server: writes the XML replies, one element a line, leaving out
 * elements and attributes whose value is null.
 */
class Xml {

	private final StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

	/** A start tag; attrs are name, value pairs. */
	Xml open(String name, String... attrs) {
		b.append('<').append(name);
		attributes(attrs);
		b.append(">\n");
		return this;
	}

	Xml close(String name) {
		b.append("</").append(name).append(">\n");
		return this;
	}

	/** An empty element with attributes. */
	Xml tag(String name, String... attrs) {
		b.append('<').append(name);
		attributes(attrs);
		b.append("/>\n");
		return this;
	}

	/** A text element, left out when the value is null. */
	Xml el(String name, Object value) {
		if (value != null) {
			b.append('<').append(name).append('>').append(esc(value.toString())).append("</").append(name).append(">\n");
		}
		return this;
	}

	private void attributes(String[] attrs) {
		for (int i = 0; i < attrs.length; i += 2) {
			if (attrs[i + 1] != null) {
				b.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
			}
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public String toString() {
		return b.toString();
	}
}

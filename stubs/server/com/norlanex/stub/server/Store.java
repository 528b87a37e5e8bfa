package com.norlanex.stub.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the webi back-end's database: the records of a data file (webi-data.txt), kept in
 * memory and changed by saves and deletes for the server's lifetime.
 */
class Store {

	/** One record: a type, an id and named text fields. */
	static class Rec {
		final String type;
		final String id;
		final Map<String, String> fields = new LinkedHashMap<String, String>();

		Rec(String type, String id) {
			this.type = type;
			this.id = id;
		}

		String get(String key) {
			return fields.get(key);
		}

		boolean is(String key) {
			return "true".equals(fields.get(key));
		}

		int num(String key) {
			String v = fields.get(key);
			return v == null ? 0 : Integer.parseInt(v);
		}
	}

	final LocalDate today = LocalDate.now();
	private final Map<String, Map<String, Rec>> types = new LinkedHashMap<String, Map<String, Rec>>();
	private int lastId = 100;

	Store(Path file) throws IOException {
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split(" \\| ");
			int space = parts[0].indexOf(' ');
			Rec r = new Rec(parts[0].substring(0, space), parts[0].substring(space + 1).trim());
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				r.fields.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim().replace("\\n", "\n"));
			}
			put(r);
		}
	}

	List<Rec> all(String type) {
		Map<String, Rec> m = types.get(type);
		return m == null ? new ArrayList<Rec>() : new ArrayList<Rec>(m.values());
	}

	Rec get(String type, String id) {
		Map<String, Rec> m = types.get(type);
		return m == null || id == null ? null : m.get(id);
	}

	void put(Rec r) {
		Map<String, Rec> m = types.get(r.type);
		if (m == null) {
			m = new LinkedHashMap<String, Rec>();
			types.put(r.type, m);
		}
		m.put(r.id, r);
	}

	Rec remove(String type, String id) {
		Map<String, Rec> m = types.get(type);
		return m == null || id == null ? null : m.remove(id);
	}

	String newId() {
		return String.valueOf(++lastId);
	}

	/** The date a field's count of days before today gives, or null when the field is unset. */
	LocalDate daysAgo(Rec r, String key) {
		String v = r.get(key);
		return v == null ? null : today.minusDays(Integer.parseInt(v));
	}

	// Derived requisition states, as the app's list shows them.

	static boolean missingData(Rec req) {
		String subject = req.get("caseSubject");
		return subject != null && subject.toLowerCase().contains("missing");
	}

	static boolean closed(Rec req) {
		return req.get("report") != null;
	}

	/** OnHold, MissingData, InProcess or Closed, as the list filter names them. */
	static String status(Rec req) {
		if (missingData(req)) {
			return "MissingData";
		} else if (req.is("hold")) {
			return "OnHold";
		}
		return closed(req) ? "Closed" : "InProcess";
	}

	/** "[salutation ]first last", the display name the app filters physicians by. */
	static String name(Rec phys) {
		String sal = phys.get("salutation");
		return (sal != null ? sal + " " : "") + phys.get("firstName") + " " + phys.get("lastName");
	}
}

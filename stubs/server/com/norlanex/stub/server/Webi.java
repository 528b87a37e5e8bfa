package com.norlanex.stub.server;

import com.norlanex.stub.server.Store.Rec;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Stand-in for the webi back-end's endpoints and the public events search: each reply is computed
 * from the request's fields and the Store, in the formats the app's parsers read.
 */
class Webi {

	/** A reply: HTTP status, content type and body. */
	static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply xml(Xml x) {
			return new Reply(200, "text/xml; charset=UTF-8", x.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Reply fail(int status, String text) {
			return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	static final List<String> ENDPOINTS = Arrays.asList("updatePin", "saveDefaultSort", "practiceByRolId", "practiceByGeocode",
			"practiceByName", "practiceByPracticeId", "physicianByPracticeId", "physicianByPhysicianId", "physicianByRolId",
			"reqByRolId", "reqSum", "salesStats", "findFilters", "saveFilter", "deleteFilter", "findNotes", "saveNote", "deleteNote",
			"spdocs", "spdoc", "emailspdoc", "medicalLetterList", "medicalLetterFiles", "docs", "doc");
	static final double RADIUS_MILES = 25;
	static final List<String> PRODUCTS = Arrays.asList("Breast", "DCIS", "Colon", "MMR", "MMR/Colon Seq", "Prostate");
	static final List<String> STATUS_RANK = Arrays.asList("OnHold", "MissingData", "InProcess", "Closed");
	static final String[] AGE_BANDS = {"Under 40", "40-49", "50-59", "60-69", "70-79", "80 and over"};
	static final String[] CONTACT = {"addressLine1", "addressLine2", "addressLine3", "cityName", "stateCode", "postalCode",
			"countryName", "latitude", "longitude", "phoneNumber1", "Fax", "emailAddress"};
	static final String[] REQ_FIELDS = {"caseSubject", "incidentDescription", "subjectDescription", "incidentStage", "biStatus",
			"reportSource", "specimenRetrievalOption", "study", "multiplePrimaries", "clinicalStage", "t4", "mSIMMR"};
	static final DateTimeFormatter NOTE_DATE = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);
	static final int IMAGE_SIZE = 64;
	static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final Store db;
	/** Where the server hands out event images (set once it listens). */
	String eventImages = "";
	/** E-mails sent with /emailspdoc: to, subject, file. */
	final List<String> outbox = new ArrayList<String>();

	Webi(Store db) {
		this.db = db;
		for (Rec note : db.all("note")) {
			note.fields.put("date", db.daysAgo(note, "date").format(NOTE_DATE));
		}
	}

	/** The reply to POST /webi/{name}, or null for an unknown name. */
	synchronized Reply handle(String name, Map<String, String> p) {
		Rec acct = db.get("account", p.get("requestor"));
		if (name.equals("checkAccount")) {
			return checkAccount(acct, p.get("requestor"));
		} else if (name.equals("login")) {
			return logIn(acct, acct != null && acct.is("active"), p.get("requestor"));
		}
		if (!ENDPOINTS.contains(name)) {
			return null;
		} else if (acct == null || !acct.is("active")) {
			return name.equals("spdoc") ? Reply.fail(403, "Unknown account") : error("Unknown or inactive account.");
		}
		String rolId = p.get("rolId");
		if (rolId != null && !rolId.equals(acct.get("rolId"))) {
			return error("No access to territory " + rolId + ".");
		}
		switch (name) {
			case "updatePin": return updatePin(acct, p.get("pin"));
			case "saveDefaultSort": return saveDefaultSort(acct, p);
			case "practiceByRolId": return practices(practicesOf(rolId), null);
			case "practiceByGeocode": return practicesNear(rolId, p);
			case "practiceByName": return practicesNamed(rolId, p);
			case "practiceByPracticeId": return practices(one(db.get("practice", p.get("practiceId"))), null);
			case "physicianByPracticeId": return physiciansAt(p.get("practiceId"));
			case "physicianByPhysicianId": return physicians(one(db.get("physician", p.get("physicianId"))));
			case "physicianByRolId": return physiciansOf(rolId);
			case "reqByRolId": return requisitions(rolId, p);
			case "reqSum": return summary(p.get("practiceId"), p.get("physicianId"));
			case "salesStats": return salesStats(rolId);
			case "findFilters": return findFilters(rolId);
			case "saveFilter": return saveFilter(rolId, p);
			case "deleteFilter": return deleteFilter(acct, p.get("filterId"));
			case "findNotes": return findNotes(acct, p);
			case "saveNote": return saveNote(acct, p);
			case "deleteNote": return deleteNote(acct, p.get("noteId"));
			case "spdocs": return sharedDocs(acct, p);
			case "spdoc": return sharedDoc(acct, p);
			case "emailspdoc": return emailSharedDoc(acct, p);
			case "medicalLetterList": return letterList();
			case "medicalLetterFiles": return letterFiles(p.get("files"));
			case "docs": return docList(p.get("dir"));
			default: return doc(p.get("fileName"));
		}
	}

	private static Reply error(String text) {
		return Reply.xml(new Xml().open("Response").tag("Error", "text", text).close("Response"));
	}

	private static List<Rec> one(Rec r) {
		List<Rec> list = new ArrayList<Rec>();
		if (r != null) {
			list.add(r);
		}
		return list;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	// Accounts

	private Reply checkAccount(Rec a, String accountName) {
		if (a == null) {
			return Reply.xml(new Xml().tag("NoAccount", "accountName", accountName));
		}
		return Reply.xml(new Xml().tag("CheckAccount", "accountName", a.id, "rolId", a.get("rolId"), "active", a.get("active")));
	}

	private Reply logIn(Rec a, boolean authenticated, String accountName) {
		if (!authenticated) {
			return Reply.xml(new Xml().tag("LogIn", "authenticated", "false", "accountName", accountName,
					"active", a == null ? null : a.get("active")));
		}
		String sortId = a.get("sortId");
		String sortOrder = a.get("sortOrder");
		return Reply.xml(new Xml().tag("LogIn", "authenticated", "true", "accountName", a.id, "rolId", a.get("rolId"),
				"ldapName", a.get("ldapName"), "active", a.get("active"), "pin", a.get("pin"), "salt", a.get("salt"),
				"sortId", sortId == null ? "3" : sortId, "sortOrder", sortOrder == null ? "asc" : sortOrder));
	}

	private Reply updatePin(Rec a, String pin) {
		if (pin == null || pin.length() < 4 || !pin.matches("\\S+")) {
			return Reply.xml(new Xml().tag("Error", "text", "The new PIN is not valid."));
		}
		byte[] salt = new byte[4];
		new SecureRandom().nextBytes(salt);
		a.fields.put("salt", hex(salt));
		a.fields.put("pin", pinHash(pin, a.get("salt")));
		return logIn(a, true, a.id);
	}

	/** The stored form of a PIN: hex SHA-256 of the UTF-8 bytes of PIN + salt. */
	static String pinHash(String pin, String salt) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest((pin + salt).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			s.append(String.format("%02x", b));
		}
		return s.toString();
	}

	private Reply saveDefaultSort(Rec a, Map<String, String> p) {
		a.fields.put("sortId", String.valueOf(Integer.parseInt(p.get("sortId"))));
		a.fields.put("sortOrder", "dsc".equals(p.get("sortOrder")) ? "dsc" : "asc");
		return Reply.xml(new Xml().tag("Response"));
	}

	// Practices and physicians

	private List<Rec> practicesOf(String rolId) {
		List<Rec> list = new ArrayList<Rec>();
		for (Rec pr : db.all("practice")) {
			if (pr.get("rolId").equals(rolId)) {
				list.add(pr);
			}
		}
		return list;
	}

	private Reply practicesNear(String rolId, Map<String, String> p) {
		double lat = Double.parseDouble(p.get("latitude"));
		double lng = Double.parseDouble(p.get("longitude"));
		final Map<Rec, Double> dist = new java.util.HashMap<Rec, Double>();
		List<Rec> near = new ArrayList<Rec>();
		for (Rec pr : practicesOf(rolId)) {
			double d = miles(lat, lng, Double.parseDouble(pr.get("latitude")), Double.parseDouble(pr.get("longitude")));
			if (d <= RADIUS_MILES) {
				dist.put(pr, d);
				near.add(pr);
			}
		}
		near.sort(Comparator.comparing(dist::get));
		return practices(near, dist);
	}

	/** Great-circle distance in miles. */
	static double miles(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 3958.8 * 2 * Math.asin(Math.sqrt(a));
	}

	private Reply practicesNamed(String rolId, Map<String, String> p) {
		String pracName = decode(p.get("practiceName")).toLowerCase();
		String physName = decode(p.get("physicianName")).toLowerCase();
		List<Rec> found = new ArrayList<Rec>();
		for (Rec pr : practicesOf(rolId)) {
			boolean physMatch = physName.equals("*");
			for (Rec ph : physiciansAtPractice(pr.id)) {
				physMatch |= Store.name(ph).toLowerCase().contains(physName);
			}
			if (physMatch && (pracName.equals("*") || pr.get("name").toLowerCase().contains(pracName))) {
				found.add(pr);
			}
		}
		return practices(found, null);
	}

	/** The second URL decoding of a name the app encodes before the form does; blank counts as "*". */
	private static String decode(String s) {
		try {
			return blank(s) ? "*" : URLDecoder.decode(s, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private Reply practices(List<Rec> list, Map<Rec, Double> dist) {
		Xml x = new Xml().open("Response").open("Practices");
		for (Rec pr : list) {
			x.open("Practice").el("accountId", pr.id).el("name", pr.get("name"));
			if (dist != null) {
				x.el("distance", String.format(Locale.US, "%.1f", dist.get(pr)));
			}
			contact(x, pr, pr);
			// this list's encoding: "0" allows a contact way
			String allow = String.valueOf(pr.get("allow"));
			x.el("allowPhone", allow.contains("phone") ? "0" : "1").el("allowFax", allow.contains("fax") ? "0" : "1")
					.el("allowEmail", allow.contains("email") ? "0" : "1");
			counts(x, "practice", pr.id, true);
			x.close("Practice");
		}
		return Reply.xml(x.close("Practices").close("Response"));
	}

	private static void contact(Xml x, Rec r, Rec address) {
		for (String key : CONTACT) {
			x.el(key, (key.startsWith("address") || key.endsWith("Name") || key.endsWith("Code")) ? address.get(key) : r.get(key));
		}
	}

	/** Requisition counts of a practice or physician. */
	private void counts(Xml x, String key, String id, boolean withTotal) {
		int all = 0, open = 0, hold = 0, missing = 0;
		for (Rec req : db.all("req")) {
			if (req.get(key).equals(id)) {
				all++;
				open += Store.closed(req) ? 0 : 1;
				hold += Store.status(req).equals("OnHold") ? 1 : 0;
				missing += Store.status(req).equals("MissingData") ? 1 : 0;
			}
		}
		x.el("onHoldReqCount", hold).el("reqCount", withTotal ? all : null).el("openReqCount", open).el("missingDataCount", missing);
	}

	private List<Rec> physiciansAtPractice(String practiceId) {
		List<Rec> list = new ArrayList<Rec>();
		for (Rec ph : db.all("physician")) {
			if (Arrays.asList(ph.get("practices").split(",")).contains(practiceId)) {
				list.add(ph);
			}
		}
		return list;
	}

	private Reply physiciansAt(String practiceId) {
		return physicians(physiciansAtPractice(practiceId));
	}

	private Reply physiciansOf(String rolId) {
		List<Rec> list = new ArrayList<Rec>();
		for (Rec ph : db.all("physician")) {
			for (String prId : ph.get("practices").split(",")) {
				if (db.get("practice", prId).get("rolId").equals(rolId) && !list.contains(ph)) {
					list.add(ph);
				}
			}
		}
		return physicians(list);
	}

	private Reply physicians(List<Rec> list) {
		Xml x = new Xml().open("Response").open("Physicians");
		for (Rec ph : list) {
			String[] prIds = ph.get("practices").split(",");
			x.open("Physician").el("contactId", ph.id).el("firstName", ph.get("firstName")).el("lastName", ph.get("lastName"))
					.el("salutation", ph.get("salutation"));
			contact(x, ph, db.get("practice", prIds[0]));
			String allow = String.valueOf(ph.get("allow"));
			x.el("allowPhone", allow.contains("phone")).el("allowFax", allow.contains("fax")).el("allowEmail", allow.contains("email"));
			counts(x, "physician", ph.id, false);
			x.open("practices");
			for (String prId : prIds) {
				x.el("key", prId).el("value", db.get("practice", prId).get("name"));
			}
			x.close("practices").close("Physician");
		}
		return Reply.xml(x.close("Physicians").close("Response"));
	}

	// Requisitions

	private String received(Rec req) {
		return db.daysAgo(req, "recv").toString();
	}

	private Reply requisitions(String rolId, Map<String, String> p) {
		List<Rec> list = new ArrayList<Rec>();
		for (Rec req : db.all("req")) {
			if (req.get("rolId").equals(rolId) && matches(req, p)) {
				list.add(req);
			}
		}
		list.sort(sortOrder(Integer.parseInt(p.get("sortId")), "dsc".equals(p.get("order"))));
		int size = Integer.parseInt(p.get("size"));
		int from = Math.min(list.size(), (Integer.parseInt(p.get("page")) - 1) * size);
		Xml x = new Xml().open("Response").open("Requisitions");
		for (Rec req : list.subList(from, Math.min(list.size(), from + size))) {
			requisition(x, req, true);
		}
		return Reply.xml(x.close("Requisitions").close("Response"));
	}

	/** The filter fields (filterKey=value): all must match, any of a list's values. */
	private boolean matches(Rec req, Map<String, String> p) {
		for (Map.Entry<String, String> e : p.entrySet()) {
			String v = e.getValue() == null ? "" : e.getValue();
			switch (e.getKey()) {
				case "filterFromDate":
					if (received(req).compareTo(v) < 0) return false;
					break;
				case "filterToDate":
					if (received(req).compareTo(v) > 0) return false;
					break;
				case "filterProduct":
					if (!Arrays.asList(v.split(",")).contains(req.get("product"))) return false;
					break;
				case "filterStatus":
					if (!Arrays.asList(v.split(",")).contains(Store.status(req))) return false;
					break;
				case "filterPhysician":
					if (!Arrays.asList(v.split(";")).contains(Store.name(db.get("physician", req.get("physician"))))) return false;
					break;
				case "filterPractice":
					if (!Arrays.asList(v.split(";")).contains(db.get("practice", req.get("practice")).get("name"))) return false;
					break;
				case "filterFirstTime":
					if ("true".equals(v) && !firstOfPhysician(req)) return false;
					break;
				case "filterLongRunning":
					if (v.trim().matches("\\d+") && (Store.closed(req) || req.num("recv") < Integer.parseInt(v.trim()))) return false;
					break;
				default:
			}
		}
		return true;
	}

	/** Whether this is the physician's first requisition ever. */
	private boolean firstOfPhysician(Rec req) {
		for (Rec other : db.all("req")) {
			if (other.get("physician").equals(req.get("physician"))
					&& (other.num("recv") > req.num("recv") || other.num("recv") == req.num("recv") && other.id.compareTo(req.id) < 0)) {
				return false;
			}
		}
		return true;
	}

	/** Sort ids as the app's list: 1 received, 2 number, 4 product, 5 physician, 6 practice, else status. */
	private Comparator<Rec> sortOrder(int sortId, boolean descending) {
		Comparator<Rec> c;
		switch (sortId) {
			case 1: c = Comparator.comparing(this::received); break;
			case 2: c = Comparator.comparing(r -> r.id); break;
			case 4: c = Comparator.comparing(r -> r.get("product")); break;
			case 5: c = Comparator.comparing(r -> Store.name(db.get("physician", r.get("physician")))); break;
			case 6: c = Comparator.comparing(r -> db.get("practice", r.get("practice")).get("name")); break;
			default: c = Comparator.comparing(r -> STATUS_RANK.indexOf(Store.status(r)));
		}
		return (descending ? c.reversed() : c).thenComparing(r -> r.id);
	}

	/** A Requisition element; the list (encoded) URL-encodes the fields the app decodes there. */
	private void requisition(Xml x, Rec req, boolean encoded) {
		Rec pr = db.get("practice", req.get("practice"));
		Rec ph = db.get("physician", req.get("physician"));
		LocalDate recv = db.daysAgo(req, "recv");
		LocalDate specimen = recv.plusDays(1).isAfter(db.today) ? null : recv.plusDays(1);
		LocalDate report = db.daysAgo(req, "report");
		String status = Store.status(req).replaceAll("(?<=[a-z])(?=[A-Z])", " ");
		x.open("Requisition").el("requisitionNumber", req.id).el("rolId", req.get("rolId")).el("practiceId", pr.id);
		if (encoded) {
			x.el("practiceName", enc(pr.get("name")));
		}
		x.el("physicianId", ph.id).el("physicianSalutaion", ph.get("salutation")).el("physicianFirstName", ph.get("firstName"))
				.el("physicianLastName", ph.get("lastName")).el("product", req.get("product")).el("nodalStatus", req.get("nodalStatus"))
				.el("patientInitials", req.get("patientInitials")).el("requisitionReceivedDate", recv).el("specimenReceivedDate", specimen)
				.el("estimatedShippingDate", report == null ? recv.plusDays(10) : null).el("reportDate", report)
				.el("statusLine", report != null ? "Closed - report sent " + report : "Open (" + status + ")")
				.el("onHold", req.is("hold")).el("onHoldTime", req.is("hold") ? req.get("recv") : null);
		for (String key : REQ_FIELDS) {
			x.el(key, req.get(key));
		}
		String submission = req.get("submissionTypeDescription");
		x.el("submissionTypeDescription", submission == null ? "Initial" : submission)
				.el("labState", report != null ? "Reported" : status.equals("In Process") ? (specimen == null ? "Awaiting Specimen" : "In Lab") : status)
				.el("labStateEntryDate", report != null ? report : specimen != null ? specimen : recv)
				.el("failureID", 0).el("submittedGleasonScore", req.get("submittedGleasonScore"))
				.el("NCCNRiskCategory", req.get("NCCNRiskCategory"));
		for (String key : new String[] {"pasUrl", "pathologyName", "pathologyAddress", "pathologyPhone"}) {
			String v = key.equals("pasUrl") ? req.get(key) : pr.get(key);
			x.el(key, encoded && v != null ? enc(v) : v);
		}
		x.close("Requisition");
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One summary a product of a practice's requisitions (all territories), or a physician's there. */
	private Reply summary(String practiceId, String physicianId) {
		boolean allPhysicians = blank(physicianId) || physicianId.equals("*");
		Map<String, List<Rec>> byProduct = new TreeMap<String, List<Rec>>();
		for (Rec req : db.all("req")) {
			if (req.get("practice").equals(practiceId) && (allPhysicians || req.get("physician").equals(physicianId))) {
				byProduct.computeIfAbsent(req.get("product"), k -> new ArrayList<Rec>()).add(req);
			}
		}
		Xml x = new Xml().open("Response").open("RequisitionSummaries");
		for (Map.Entry<String, List<Rec>> e : byProduct.entrySet()) {
			List<Rec> reqs = e.getValue();
			String product = e.getKey();
			TreeSet<String> dates = new TreeSet<String>();
			for (Rec req : reqs) {
				dates.add(received(req));
			}
			x.open("RequisitionSummary").el("accountId", practiceId).el("contactId", allPhysicians ? null : physicianId)
					.el("product", product).el("firstOrderDate", dates.first()).el("lastOrderDate", dates.last())
					.el("ltdCount", reqs.size()).el("rolling30DayCount", since(reqs, db.today.minusDays(30)))
					.el("rolling3MonthCount", since(reqs, db.today.minusMonths(3))).el("rolling12MonthCount", since(reqs, db.today.minusMonths(12)));
			Map<String, int[]> rs = new TreeMap<String, int[]>();
			Map<String, int[]> trend = new TreeMap<String, int[]>();
			Map<String, double[]> pay = new TreeMap<String, double[]>();
			Map<String, int[]> ages = new TreeMap<String, int[]>();
			for (Rec req : reqs) {
				String node = String.valueOf(req.get("nodalStatus"));
				if (!Store.closed(req)) {
					requisition(x, req, false);
				}
				if (req.get("score") != null) {
					int score = req.num("score");
					rs.computeIfAbsent(node + "|" + (score < 18 ? "Low" : score < 31 ? "Intermediate" : "High"), k -> new int[1])[0]++;
				}
				// the trend covers the six whole months before the current one, as the app's chart
				LocalDate month = db.daysAgo(req, "recv").withDayOfMonth(1);
				if (month.isBefore(db.today.withDayOfMonth(1)) && !month.isBefore(db.today.withDayOfMonth(1).minusMonths(6))) {
					trend.computeIfAbsent(received(req).substring(0, 7) + "|" + node, k -> new int[1])[0]++;
				}
				if (req.get("pay") != null) {
					double[] sums = pay.computeIfAbsent(node, k -> new double[3]);
					String[] amounts = req.get("pay").split(",");
					for (int i = 0; i < 3; i++) {
						sums[i] += Double.parseDouble(amounts[i]);
					}
				}
				if (req.get("age") != null) {
					int age = req.num("age");
					ages.computeIfAbsent(node + "|" + (age < 40 ? 0 : Math.min(5, age / 10 - 3)), k -> new int[1])[0]++;
				}
			}
			for (Map.Entry<String, int[]> g : rs.entrySet()) {
				String[] k = g.getKey().split("\\|");
				x.open("RSDistribution").el("category", k[1]).el("nodalStatus", node(k[0])).el("product", product)
						.el("score", g.getValue()[0]).close("RSDistribution");
			}
			for (Map.Entry<String, int[]> g : trend.entrySet()) {
				String[] k = g.getKey().split("\\|");
				x.open("OrderTrend").el("nodalStatus", node(k[1])).el("product", product).el("requisitionCount", g.getValue()[0])
						.el("requisitionMonth", k[0]).close("OrderTrend");
			}
			for (Map.Entry<String, double[]> g : pay.entrySet()) {
				x.open("PaymentByType").el("nodalStatus", node(g.getKey())).el("product", product).el("payer", g.getValue()[0])
						.el("patient", g.getValue()[1]).el("writeOff", g.getValue()[2]).close("PaymentByType");
			}
			for (Map.Entry<String, int[]> g : ages.entrySet()) {
				String[] k = g.getKey().split("\\|");
				int band = Integer.parseInt(k[1]);
				x.open("PatientAgeGroup").el("product", product).el("nodalStatus", node(k[0])).el("order", band + 1)
						.el("description", AGE_BANDS[band]).el("count", g.getValue()[0]).close("PatientAgeGroup");
			}
			x.close("RequisitionSummary");
		}
		return Reply.xml(x.close("RequisitionSummaries").close("Response"));
	}

	private static String node(String key) {
		return key.equals("null") ? null : key;
	}

	private int since(List<Rec> reqs, LocalDate from) {
		int n = 0;
		for (Rec req : reqs) {
			n += db.daysAgo(req, "recv").isBefore(from) ? 0 : 1;
		}
		return n;
	}

	// Sales statistics

	private Reply salesStats(String rolId) {
		List<Rec> reqs = new ArrayList<Rec>();
		for (Rec req : db.all("req")) {
			if (req.get("rolId").equals(rolId)) {
				reqs.add(req);
			}
		}
		Xml x = new Xml().open("Response").open("SalesStat");
		for (String product : PRODUCTS) {
			List<Rec> of = new ArrayList<Rec>();
			for (Rec req : reqs) {
				if (req.get("product").equals(product)) {
					of.add(req);
				}
			}
			if (!of.isEmpty()) {
				x.open("TerritorySales").el("product", product).el("ltdCount", of.size()).el("rolling30DayCount", since(of, db.today.minusDays(30)))
						.el("rolling3MonthCount", since(of, db.today.minusMonths(3)))
						.el("rolling12MonthCount", since(of, db.today.minusMonths(12))).close("TerritorySales");
			}
		}
		Map<String, int[]> daily = new TreeMap<String, int[]>();
		for (Rec req : reqs) {
			if (!db.daysAgo(req, "recv").isBefore(db.today.withDayOfMonth(1).minusMonths(2))) {
				daily.computeIfAbsent(received(req) + "|" + req.get("product"), k -> new int[1])[0]++;
			}
		}
		for (Map.Entry<String, int[]> d : daily.entrySet()) {
			String[] k = d.getKey().split("\\|");
			x.open("DailySale").el("product", k[1]).el("reqCount", d.getValue()[0]).el("reqDate", k[0]).close("DailySale");
		}
		Rec plan = db.get("plan", rolId);
		if (plan != null) {
			int quarter = (db.today.getMonthValue() - 1) / 3;
			LocalDate start = LocalDate.of(db.today.getYear(), quarter * 3 + 1, 1);
			long passed = ChronoUnit.DAYS.between(start, db.today) + 1;
			long left = ChronoUnit.DAYS.between(db.today, start.plusMonths(3).minusDays(1));
			x.open("SalesPlan").el("term", "Q" + (quarter + 1)).el("year", db.today.getYear());
			String[][] groups = {{"breast", "Breast", "DCIS"}, {"colon", "Colon", "MMR", "MMR/Colon Seq"}, {"prostate", "Prostate"}};
			for (String[] g : groups) {
				int qtd = 0;
				for (Rec req : reqs) {
					if (Arrays.asList(g).subList(1, g.length).contains(req.get("product")) && !db.daysAgo(req, "recv").isBefore(start)) {
						qtd++;
					}
				}
				int target = plan.num(g[0] + "Plan");
				double ads = (double) qtd / passed;
				x.el(g[0] + "Plan", target).el(g[0] + "Potential", plan.num(g[0] + "Potential")).el(g[0] + "Qtd", qtd)
						.el(g[0] + "Ads", ads).el(g[0] + "Projected", (double) (qtd + Math.round(left * ads)))
						.el(g[0] + "SalesPerDay", left > 0 ? Math.max(0, target - qtd) / (double) left : 0.0);
			}
			x.close("SalesPlan");
		}
		return Reply.xml(x.close("SalesStat").close("Response"));
	}

	// Saved filters

	private Reply findFilters(String rolId) {
		Xml x = new Xml().open("Filters");
		for (Rec f : db.all("filter")) {
			if (f.get("rolId").equals(rolId)) {
				x.open("Filter").el("FilterId", f.id).el("FilterName", f.get("name")).el("FilterValue", f.get("value")).close("Filter");
			}
		}
		return Reply.xml(x.close("Filters"));
	}

	private Reply saveFilter(String rolId, Map<String, String> p) {
		Rec f = db.get("filter", p.get("filterId"));
		if (f == null || !f.get("rolId").equals(rolId)) {
			f = new Rec("filter", db.newId());
			f.fields.put("rolId", rolId);
			db.put(f);
		}
		f.fields.put("name", p.get("filterName"));
		f.fields.put("value", p.get("filterValue"));
		return Reply.xml(new Xml().open("Filter").el("FilterId", f.id).close("Filter"));
	}

	private Reply deleteFilter(Rec acct, String filterId) {
		Rec f = db.get("filter", filterId);
		if (f == null || !f.get("rolId").equals(acct.get("rolId"))) {
			return Reply.xml(new Xml().tag("Filter"));
		}
		db.remove("filter", filterId);
		return Reply.xml(new Xml().open("Filter").el("FilterId", f.id).close("Filter"));
	}

	// Notes

	private Reply findNotes(Rec acct, Map<String, String> p) {
		String key = p.get("accountId") != null ? "accountId" : "contactId";
		Xml x = new Xml().open("Notes");
		for (Rec n : db.all("note")) {
			if (n.get("owner").equals(acct.id) && p.get(key) != null && p.get(key).equals(n.get(key))) {
				x.open("Note").el("NoteId", n.id).el("AccountId", n.get("accountId")).el("ContactId", n.get("contactId"))
						.el("Date", n.get("date")).el("Time", n.get("time")).el("Text", n.get("text"))
						.el("AudioFile", n.get("audioFile")).el("AudioData", n.get("audioData")).close("Note");
			}
		}
		return Reply.xml(x.close("Notes"));
	}

	private Reply saveNote(Rec acct, Map<String, String> p) {
		Rec n;
		if (p.get("noteId") != null) {
			n = db.get("note", p.get("noteId"));
			if (n == null || !n.get("owner").equals(acct.id)) {
				return Reply.xml(new Xml().tag("Note"));
			}
		} else {
			n = new Rec("note", db.newId());
			n.fields.put("owner", acct.id);
			db.put(n);
		}
		for (String key : new String[] {"accountId", "contactId", "text", "date", "time", "audioFile"}) {
			n.fields.put(key, p.get(key));
		}
		String audio = p.get("audioData");
		n.fields.put("audioData", audio == null ? null : Base64.getEncoder().encodeToString(Base64.getMimeDecoder().decode(audio)));
		return Reply.xml(new Xml().open("Note").el("NoteId", n.id).close("Note"));
	}

	private Reply deleteNote(Rec acct, String noteId) {
		Rec n = db.get("note", noteId);
		if (n == null || !n.get("owner").equals(acct.id)) {
			return Reply.xml(new Xml().tag("Note"));
		}
		db.remove("note", noteId);
		return Reply.xml(new Xml().open("Note").el("NoteId", n.id).close("Note"));
	}

	// Shared documents, letters, company documents

	/** A shared document's path from its list down, e.g. "Sales Materials/Brochures/a.pdf". */
	private String path(Rec d) {
		Rec parent = db.get("spdoc", d.get("parent"));
		return parent == null ? d.get("name") : path(parent) + "/" + d.get("name");
	}

	private List<Rec> children(String parentId) {
		List<Rec> list = new ArrayList<Rec>();
		for (Rec d : db.all("spdoc")) {
			if (String.valueOf(d.get("parent")).equals(String.valueOf(parentId))) {
				list.add(d);
			}
		}
		return list;
	}

	private Reply sharedDocs(Rec acct, Map<String, String> p) {
		if (!acct.get("ldapName").equals(p.get("username"))) {
			return error("Invalid user name or password.");
		}
		String listName = p.get("listName");
		String folder = p.get("folder");
		List<Rec> docs;
		if (blank(listName) || listName.equals("*")) {
			docs = children(null);
		} else if (db.get("spdoc", listName) == null) {
			return error("No such document list.");
		} else if (blank(folder) || folder.equals("*")) {
			docs = children(listName);
		} else {
			docs = null;
			for (Rec d : children(listName)) {
				if (d.get("name").equals(folder) && "folder".equals(d.get("type"))) {
					docs = children(d.id);
				}
			}
			if (docs == null) {
				return error("No such folder: " + folder);
			}
		}
		Xml x = new Xml().open("Response").open("Documents");
		for (Rec d : docs) {
			String name = d.get("name");
			String type = d.get("type") != null ? d.get("type") : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
			x.open("Document").el("id", d.id).el("fileName", name).el("fileRef", path(d)).el("fileType", type)
					.el("modified", db.daysAgo(d, "modified").atTime(9, 0).format(DATE_TIME)).close("Document");
		}
		return Reply.xml(x.close("Documents").close("Response"));
	}

	private Rec sharedFile(String filePath) {
		for (Rec d : db.all("spdoc")) {
			if (d.get("content") != null && path(d).equals(filePath)) {
				return d;
			}
		}
		return null;
	}

	private Reply sharedDoc(Rec acct, Map<String, String> p) {
		if (!acct.get("ldapName").equals(p.get("username"))) {
			return Reply.fail(403, "Invalid user name or password.");
		}
		Rec d = sharedFile(p.get("filePath"));
		if (d == null) {
			return Reply.fail(404, "No such document.");
		}
		return new Reply(200, "application/octet-stream", d.get("content").getBytes(StandardCharsets.UTF_8));
	}

	private Reply emailSharedDoc(Rec acct, Map<String, String> p) {
		String to = p.get("to");
		boolean ok = acct.get("ldapName").equals(p.get("from")) && to != null && to.contains("@") && sharedFile(p.get("filePath")) != null;
		if (ok) {
			outbox.add(to + " | " + p.get("subject") + " | " + p.get("filePath"));
		}
		return Reply.xml(new Xml().open("Response").el("success", ok).close("Response"));
	}

	private Reply letterList() {
		Xml x = new Xml().open("MedicalLetters");
		for (Rec l : db.all("letter")) {
			x.el("MedicalLetter", l.id);
		}
		return Reply.xml(x.close("MedicalLetters"));
	}

	private Reply letterFiles(String files) {
		Xml x = new Xml().open("MedicalLetterFiles");
		for (String name : String.valueOf(files).split("\\|")) {
			Rec l = db.get("letter", name);
			if (l == null) {
				x.tag("Error", "text", "No such letter: " + name);
			} else {
				x.open("MedicalLetterFile").el("fileName", l.id).el("fileData", base64(l.get("content"))).close("MedicalLetterFile");
			}
		}
		return Reply.xml(x.close("MedicalLetterFiles"));
	}

	private static String base64(String content) {
		return Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8));
	}

	/** A document path from the app's "*|A|B|" form or "A/B/". */
	private static String docPath(String s) {
		String path = String.valueOf(s).replace('|', '/');
		return path.startsWith("*") ? path.substring(1).replaceFirst("^/", "") : path;
	}

	private Reply docList(String dir) {
		String prefix = docPath(dir);
		if (!prefix.isEmpty() && !prefix.endsWith("/")) {
			prefix += "/";
		}
		TreeSet<String> entries = new TreeSet<String>();
		for (Rec d : db.all("doc")) {
			if (d.id.startsWith(prefix)) {
				String rest = d.id.substring(prefix.length());
				entries.add(rest.contains("/") ? rest.substring(0, rest.indexOf('/') + 1) : rest);
			}
		}
		if (entries.isEmpty()) {
			return error("No such folder: " + dir);
		}
		Xml x = new Xml().open("DocumentList");
		if (!prefix.isEmpty()) {
			x.el("File", "..");
		}
		for (String e : entries) {
			x.el("File", e);
		}
		return Reply.xml(x.close("DocumentList"));
	}

	private Reply doc(String fileName) {
		Rec d = db.get("doc", docPath(fileName));
		if (d == null) {
			return error("No such document: " + fileName);
		}
		return Reply.xml(new Xml().open("Document").el("fileData", base64(d.get("content"))).close("Document"));
	}

	// Public events search (GET /events/search)

	synchronized Reply events(Map<String, String> q) {
		String keywords = q.get("keywords") == null ? "" : q.get("keywords").toLowerCase();
		String location = q.get("location") == null ? "" : q.get("location").trim();
		int within = q.get("within") == null ? 0 : (int) Double.parseDouble(q.get("within"));
		double[] anchor = within > 0 ? locate(location) : null;
		List<Rec> found = new ArrayList<Rec>();
		for (Rec e : db.all("event")) {
			boolean match = !eventTime(e, "stop").toLocalDate().isBefore(db.today);
			String text = (e.get("title") + " " + e.get("description")).toLowerCase();
			for (String word : keywords.split("[\\s,]+")) {
				match &= text.contains(word);
			}
			if (anchor != null) {
				match &= miles(anchor[0], anchor[1], Double.parseDouble(e.get("latitude")), Double.parseDouble(e.get("longitude"))) <= within;
			} else if (!location.isEmpty() && !location.equalsIgnoreCase("United States")) {
				match &= places(e.get("city_name"), e.get("region_abbr"), e.get("region_name"), e.get("postal_code"), location);
			}
			if (match) {
				found.add(e);
			}
		}
		found.sort(Comparator.comparing(e -> eventTime(e, "start")));
		int size = q.get("page_size") == null ? 10 : Integer.parseInt(q.get("page_size"));
		int page = q.get("page_number") == null ? 1 : Integer.parseInt(q.get("page_number"));
		int from = Math.min(found.size(), (page - 1) * size);
		Xml x = new Xml().open("search").el("total_items", found.size()).el("page_size", size)
				.el("page_count", (found.size() + size - 1) / size).el("page_number", page).open("events");
		for (Rec e : found.subList(from, Math.min(found.size(), from + size))) {
			x.open("event", "id", e.id).el("title", e.get("title")).el("description", e.get("description"))
					.el("start_time", eventTime(e, "start").format(DATE_TIME)).el("stop_time", eventTime(e, "stop").format(DATE_TIME));
			for (String key : new String[] {"venue_name", "venue_address", "city_name", "region_name", "region_abbr", "postal_code"}) {
				x.el(key, e.get(key));
			}
			x.el("country_name", "United States").el("country_abbr", "USA").el("latitude", e.get("latitude"))
					.el("longitude", e.get("longitude")).el("all_day", e.get("allDay") == null ? "0" : e.get("allDay"));
			if (e.get("image") != null) {
				x.open("image").el("url", eventImages + e.id + ".png").el("width", IMAGE_SIZE).el("height", IMAGE_SIZE).close("image");
			} else {
				x.tag("image");
			}
			x.close("event");
		}
		return Reply.xml(x.close("events").close("search"));
	}

	/** An event's picture (GET /events/images/{id}.png): a square in the event's image colour. */
	synchronized Reply eventImage(String name) {
		Rec e = db.get("event", name.replace(".png", ""));
		if (e == null || e.get("image") == null) {
			return Reply.fail(404, "No such image.");
		}
		BufferedImage image = new BufferedImage(IMAGE_SIZE, IMAGE_SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.decode(e.get("image")));
		g.fillRect(0, 0, IMAGE_SIZE, IMAGE_SIZE);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		return new Reply(200, "image/png", png.toByteArray());
	}

	private LocalDateTime eventTime(Rec e, String key) {
		String[] v = e.get(key).split(" ");
		return db.today.plusDays(Integer.parseInt(v[0])).atTime(java.time.LocalTime.parse(v[1]));
	}

	/** Whether a place (city, state code or name, ZIP) is the location: "ZIP", "City", "City,ST" or "ST". */
	private static boolean places(String city, String state, String stateName, String zip, String location) {
		String[] parts = location.split("\\s*,\\s*");
		return location.equals(zip) || location.equalsIgnoreCase(state) || location.equalsIgnoreCase(stateName)
				|| parts[0].equalsIgnoreCase(city) && (parts.length == 1 || parts[1].equalsIgnoreCase(state) || parts[1].equalsIgnoreCase(stateName));
	}

	/** Coordinates of a location known from the events and practices, or null. */
	private double[] locate(String location) {
		for (Rec e : db.all("event")) {
			if (places(e.get("city_name"), e.get("region_abbr"), e.get("region_name"), e.get("postal_code"), location) && !location.equalsIgnoreCase(e.get("region_abbr"))
					&& !location.equalsIgnoreCase(e.get("region_name"))) {
				return new double[] {Double.parseDouble(e.get("latitude")), Double.parseDouble(e.get("longitude"))};
			}
		}
		for (Rec pr : db.all("practice")) {
			if (places(pr.get("cityName"), pr.get("stateCode"), null, pr.get("postalCode"), location) && !location.equalsIgnoreCase(pr.get("stateCode"))) {
				return new double[] {Double.parseDouble(pr.get("latitude")), Double.parseDouble(pr.get("longitude"))};
			}
		}
		return null;
	}
}

/*
 * Stand-in for the app's backend server (the real one can't be had): a small working replacement
 * on the JDK's com.sun.net.httpserver and Gson, state in memory. It does the real work (accounts,
 * SMS codes, teams, templates, records, sign-in, approvals, files) and answers every call from what
 * the app sent before. Default templates and table rows come from /twserver-seed.json on the class
 * path. The calls the app's fixed https URLs reach (login, registration, password reset) are
 * answered over TLS only, with a self-signed certificate made by the JDK's keytool for those hosts.
 */
package com.talderia.twserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class TwServer {
	/** How long a number waits for its next SMS code (ms); a test may shorten it. */
	public long codeInterval = 60000;
	/** The calls the login reply's cfg names (each served at /<name>); they need a token. */
	private static final List<String> CFG = Arrays.asList("business_approve", "business_approveresult",
			"business_checkupgrade", "business_createteam", "business_feedback", "business_getcontact",
			"business_getjoinedteam", "business_getnewmsgnum", "business_getsignstatus", "business_gettable",
			"business_getuserinfo", "business_jointeam", "business_loginteam", "business_modifyuserinfo",
			"business_quitteam", "business_searchteam", "business_tdata", "business_tfinished", "business_tlist",
			"oss_upload", "reg_modifypassword");
	/** The calls that carry credentials; they are refused over plain HTTP. */
	private static final List<String> TLS_ONLY = Arrays.asList("login", "acccheck", "genvcode", "reg", "resetpasswd");
	/** The hosts of the app's fixed https URLs, named in the certificate. */
	private static final String HOSTS = "dns:applogin.service-a.example,dns:appreg.service-a.example,"
			+ "dns:sys.service-b.example,dns:appreg.example,dns:reg.service.example,dns:signup.example,ip:127.0.0.1";
	private static SSLContext tls;

	static class Info {
		long uin;
		String icon, name;
		int sex;
		String company, job, work_number, cell_phone, mail, qq, wechat;
	}

	static class Account {
		String account, passwd;
		Info info = new Info();
		long team;
	}

	static class Team {
		long id;
		String name, size, profession, phone;
		List<Long> members = new ArrayList<>();
	}

	static class Template {
		long id, team, ver;
		String title, config;
		int permission;
	}

	static class Record {
		int row;
		long team, task, uin, ms;
		JsonArray fields;
	}

	private final Gson gson = new Gson();
	private final HttpServer http;
	private final HttpsServer https;
	/** The JVM's https proxy: each CONNECT is piped to the TLS port, whatever host it names. */
	private final ServerSocket tunnel;
	private final String base, tlsBase;
	private final JsonObject seed;
	private int clientVersion = 1;
	private final Random random = new Random();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Account> tokens = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Long> codeTimes = new HashMap<>();
	private final Map<Long, Team> teams = new LinkedHashMap<>();
	private final Map<Long, Template> templates = new LinkedHashMap<>();
	private final List<Record> records = new ArrayList<>();
	private final List<JsonObject> feedbacks = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private long uinSeq = 10000, teamSeq = 1000, templateSeq = 0;
	private int rowSeq = 0;

	private TwServer() throws IOException {
		seed = JsonParser.parseReader(new InputStreamReader(TwServer.class.getResourceAsStream("/twserver-seed.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		http.createContext("/", this::handle);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		tlsBase = "https://127.0.0.1:" + https.getAddress().getPort() + "/";
		https.createContext("/", this::handle);
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	/**
	 * The server's key and certificate, made once per JVM; the JVM's default TLS context trusts
	 * that certificate (on a phone, the real server's certificate is signed by a trusted CA).
	 */
	private static synchronized SSLContext tls() throws IOException {
		if (tls == null) {
			try {
				File store = File.createTempFile("twserver", ".p12");
				store.delete();
				store.deleteOnExit();
				Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
						"-keystore", store.getPath(), "-storepass", "twserver", "-alias", "twserver", "-keyalg", "RSA",
						"-dname", "CN=twserver", "-ext", "SAN=" + HOSTS, "-validity", "3650").inheritIO().start();
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(store)) {
					keys.load(in, "twserver".toCharArray());
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keys, "twserver".toCharArray());
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(keys);
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
				SSLContext.setDefault(context);
				HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
				tls = context;
			} catch (GeneralSecurityException | InterruptedException e) {
				throw new IOException(e);
			}
		}
		return tls;
	}

	private void acceptTunnels() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept();
				Thread t = new Thread(() -> pipe(client));
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Reads the CONNECT request's head, answers it, then copies bytes both ways until one side closes. */
	private void pipe(Socket client) {
		try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			for (int ends = 0, b; ends < 4 && (b = in.read()) != -1; ) {
				ends = b == (ends % 2 == 0 ? '\r' : '\n') ? ends + 1 : (b == '\r' ? 1 : 0);
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			Thread up = new Thread(() -> {
				try {
					in.transferTo(s.getOutputStream());
				} catch (IOException ignored) {
				}
			});
			up.setDaemon(true);
			up.start();
			s.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException ignored) {
		}
	}

	/** Starts on free loopback ports and points the JVM's HTTP and HTTPS proxies at it (for the app's fixed URLs). */
	public static TwServer start() throws IOException {
		TwServer s = new TwServer();
		s.http.start();
		s.https.start();
		Thread t = new Thread(s::acceptTunnels, "twserver-tunnel");
		t.setDaemon(true);
		t.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.http.getAddress().getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(s.tunnel.getLocalPort()));
		return s;
	}

	public void stop() throws IOException {
		if (String.valueOf(http.getAddress().getPort()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
		http.stop(0);
		https.stop(0);
		tunnel.close();
	}

	public synchronized String lastSmsCode(String cell) {
		return codes.get(cell);
	}

	/** The client version business_checkupgrade offers (default 1); its package is served as oss_download/tw.apk. */
	public synchronized void setClientVersion(int version) {
		clientVersion = version;
		ByteArrayOutputStream apk = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(apk)) {
			zip.putNextEntry(new ZipEntry("version"));
			zip.write(String.valueOf(version).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		files.put("tw.apk", apk.toByteArray());
	}

	/** The feedback the app sent (contact_way, feedback, uin), oldest first. */
	public synchronized List<JsonObject> feedbacks() {
		return new ArrayList<>(feedbacks);
	}

	public static void main(String[] args) throws Exception {
		TwServer s = start();
		System.out.println("TwServer on " + s.base);
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] out;
		int status = 200;
		String type = "application/json;charset=utf-8";
		try {
			String[] seg = ex.getRequestURI().getPath().split("/");
			String name = seg.length == 0 ? "" : seg[seg.length - 1];
			if (seg.length >= 2 && "oss_download".equals(seg[seg.length - 2])) {
				synchronized (this) {
					out = files.get(name);
				}
				type = "application/octet-stream";
				if (out == null) {
					status = 404;
					out = new byte[0];
				}
			} else {
				byte[] body = ex.getRequestBody().readAllBytes();
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				Map<String, String> form = new HashMap<>();
				Map<String, byte[]> upload = new LinkedHashMap<>();
				if (ct != null && ct.startsWith("multipart/form-data")) {
					multipart(body, ct, form, upload);
				} else {
					for (String p : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
						int i = p.indexOf('=');
						if (i > 0) {
							form.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8),
									URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
						}
					}
				}
				String data = form.get("data");
				JsonObject d = data == null || data.isEmpty() ? new JsonObject() : JsonParser.parseString(data).getAsJsonObject();
				JsonObject r = null;
				if (ex instanceof HttpsExchange || !TLS_ONLY.contains(name)) {
					synchronized (this) {
						r = call(name, d, form.get("token"), upload);
					}
				}
				if (r == null) {
					status = 404;
					r = err(1);
				}
				out = gson.toJson(r).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = gson.toJson(err(4)).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Splits a multipart/form-data body into its normal fields and its file fields (keyed "field file name"). */
	private static void multipart(byte[] body, String ct, Map<String, String> form, Map<String, byte[]> upload) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
		if (!bm.find()) {
			return;
		}
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + bm.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) {
				continue;
			}
			String head = part.substring(0, h);
			String content = part.substring(h + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			Matcher n = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(head);
			Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (f.find()) {
				upload.put((n.find() ? n.group(1) : "") + " " + f.group(1), bytes);
			} else if (n.find()) {
				form.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private JsonObject call(String name, JsonObject d, String token, Map<String, byte[]> upload) {
		switch (name) {
		case "login": {
			Account a = accounts.get(s(d, "account"));
			if (a == null || !a.passwd.equals(s(d, "passwd"))) {
				return err(1001);
			}
			String t = UUID.randomUUID().toString().replace("-", "");
			tokens.put(t, a);
			JsonObject cfg = new JsonObject();
			for (String c : CFG) {
				cfg.addProperty(c, base + c);
			}
			cfg.addProperty("oss_download", base + "oss_download/");
			cfg.addProperty("reg_accheck", tlsBase + "reg/acccheck");
			cfg.addProperty("reg_genvcode", tlsBase + "reg/genvcode");
			cfg.addProperty("reg_reg", tlsBase + "reg/reg");
			cfg.addProperty("reg_resetpasswd", tlsBase + "reg/resetpasswd");
			JsonObject r = err(0);
			r.addProperty("token", t);
			r.addProperty("uin", a.info.uin);
			r.add("cfg", cfg);
			return r;
		}
		case "acccheck": {
			JsonObject r = err(0);
			r.addProperty("result", accounts.containsKey(s(d, "account")) ? 1 : 0);
			return r;
		}
		case "genvcode": {
			String cell = s(d, "cell");
			if (cell == null || !cell.matches("\\d{11}")) {
				return err(1002);
			}
			Long last = codeTimes.get(cell);
			if (last != null && System.currentTimeMillis() - last < codeInterval) {
				return err(1001);
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(cell, code);
			codeTimes.put(cell, System.currentTimeMillis());
			// The code is only printed here and kept for lastSmsCode, and no text message goes to
			// the number, unlike a real SMS verification service.
			System.out.println("SMS to " + cell + ": " + code);
			return err(0);
		}
		case "reg": {
			String account = s(d, "account");
			if (account == null || !account.matches("\\d{11}")) {
				return err(1002);
			}
			if (accounts.containsKey(account)) {
				return err(1001);
			}
			if (!codes.containsKey(account) || !codes.get(account).equals(s(d, "auth"))) {
				return err(1003);
			}
			Account a = new Account();
			a.account = account;
			a.passwd = s(d, "passwd");
			a.info.uin = ++uinSeq;
			a.info.name = account;
			a.info.cell_phone = account;
			accounts.put(account, a);
			return err(0);
		}
		case "resetpasswd": {
			Account a = accounts.get(s(d, "cell"));
			if (a == null) {
				return err(1002);
			}
			if (!codes.containsKey(a.account) || !codes.get(a.account).equals(s(d, "auth"))) {
				return err(1001);
			}
			if (s(d, "newpasswd") == null || s(d, "newpasswd").isEmpty()) {
				return err(1003);
			}
			a.passwd = s(d, "newpasswd");
			return err(0);
		}
		}
		if (!CFG.contains(name)) {
			return null;
		}
		Account a = token == null ? null : tokens.get(token);
		if (a == null) {
			return err(2);
		}
		long uin = a.info.uin;
		switch (name) {
		case "reg_modifypassword":
			if (!a.passwd.equals(s(d, "old_password"))) {
				return err(1001);
			}
			a.passwd = s(d, "new_password");
			return err(0);
		case "business_getuserinfo":
			return with(gson.toJsonTree(a.info).getAsJsonObject());
		case "business_modifyuserinfo": {
			Info i = gson.fromJson(d, Info.class);
			i.uin = uin;
			a.info = i;
			return err(0);
		}
		case "business_feedback":
			d.addProperty("uin", uin);
			feedbacks.add(d);
			return err(0);
		case "business_getjoinedteam": {
			JsonArray list = new JsonArray();
			for (Team t : teams.values()) {
				if (t.members.contains(uin)) {
					list.add(team(t));
				}
			}
			JsonObject r = err(0);
			r.add("team_list", list);
			return r;
		}
		case "business_createteam": {
			Team t = new Team();
			t.id = ++teamSeq;
			t.name = s(d, "team_name");
			t.size = s(d, "team_size");
			t.profession = s(d, "profession");
			t.phone = s(d, "team_phone");
			t.members.add(uin);
			teams.put(t.id, t);
			for (JsonElement e : seed.getAsJsonArray("templates")) {
				JsonObject o = e.getAsJsonObject();
				Template tp = new Template();
				tp.id = ++templateSeq;
				tp.ver = templateSeq;
				tp.team = t.id;
				tp.title = o.get("title").getAsString();
				tp.permission = o.get("permission").getAsInt();
				tp.config = o.get("config_data").isJsonObject() ? o.get("config_data").toString() : "";
				templates.put(tp.id, tp);
			}
			return with(team(t));
		}
		case "business_searchteam": {
			String key = s(d, "nameorid");
			JsonArray list = new JsonArray();
			for (Team t : teams.values()) {
				if (key != null && (t.name.contains(key) || key.trim().equals(String.valueOf(t.id)))) {
					list.add(team(t));
				}
			}
			JsonObject r = err(0);
			r.add("team_list", list);
			return r;
		}
		case "business_jointeam":
		case "business_loginteam":
		case "business_quitteam": {
			Team t = teams.get(l(d, "team_id"));
			if (t == null) {
				return err(3);
			}
			if (name.equals("business_jointeam")) {
				if (t.members.contains(uin)) {
					return err(1001);
				}
				t.members.add(uin);
			} else if (name.equals("business_loginteam")) {
				if (!t.members.contains(uin)) {
					return err(1001);
				}
				a.team = t.id;
			} else {
				t.members.remove(uin);
				if (a.team == t.id) {
					a.team = 0;
				}
			}
			return with(team(t));
		}
		case "business_checkupgrade": {
			JsonObject r = err(0);
			r.addProperty("version", clientVersion);
			r.addProperty("url", base + "oss_download/tw.apk");
			return r;
		}
		case "oss_upload": {
			JsonArray urls = new JsonArray();
			for (Map.Entry<String, byte[]> e : upload.entrySet()) {
				String fn = e.getKey();
				String stored = "f" + (files.size() + 1) + (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : "");
				files.put(stored, e.getValue());
				urls.add(stored);
			}
			JsonObject r = err(0);
			r.add("url", urls);
			return r;
		}
		}
		// The remaining calls work in a team: the one sent, else the user's current one.
		long tid = l(d, "team_id") != 0 ? l(d, "team_id") : a.team;
		Team team = teams.get(tid);
		if (team == null || !team.members.contains(uin)) {
			return err(5);
		}
		switch (name) {
		case "business_getcontact": {
			JsonArray list = new JsonArray();
			for (long m : team.members) {
				list.add(gson.toJsonTree(byUin(m).info));
			}
			JsonObject r = err(0);
			r.add("contact_list", list);
			return r;
		}
		case "business_tlist": {
			List<Long> exist = new ArrayList<>();
			if (d.has("exist")) {
				for (JsonElement e : d.getAsJsonArray("exist")) {
					exist.add(e.getAsLong());
				}
			}
			JsonArray tdata = new JsonArray(), full = new JsonArray();
			for (Template tp : templates.values()) {
				if (tp.team == team.id) {
					full.add(tp.id);
					if (!exist.contains(tp.id) || tp.ver > l(d, "ver")) {
						JsonObject o = new JsonObject();
						o.addProperty("id", tp.id);
						o.addProperty("title", tp.title);
						o.addProperty("config_data", tp.config);
						o.addProperty("permission", tp.permission);
						tdata.add(o);
					}
				}
			}
			JsonObject r = err(0);
			r.addProperty("ver", templateSeq);
			r.add("tdata", tdata);
			r.add("full_list", full);
			return r;
		}
		case "business_tdata": {
			int size = d.has("page_size") ? (int) l(d, "page_size") : 20, page = (int) l(d, "page_index");
			List<Record> list = new ArrayList<>();
			for (Record rec : records) {
				if (rec.team == team.id && rec.task == l(d, "tid")) {
					list.add(0, rec);
				}
			}
			JsonArray data = new JsonArray();
			for (int i = page * size; i < list.size() && i < (page + 1) * size; i++) {
				data.add(list.get(i).fields);
			}
			JsonObject r = err(0);
			r.addProperty("version", list.isEmpty() ? 0 : utc(list.get(0).ms));
			r.addProperty("page_index", page);
			r.add("data_list", data);
			return r;
		}
		case "business_tfinished": {
			Template tp = templates.get(l(d, "task_id"));
			if (tp == null || tp.team != team.id) {
				return err(3);
			}
			Record rec = new Record();
			rec.row = ++rowSeq;
			rec.team = team.id;
			rec.task = tp.id;
			rec.uin = uin;
			rec.ms = System.currentTimeMillis();
			rec.fields = d.has("data_list") ? d.getAsJsonArray("data_list") : new JsonArray();
			// An approval field (type 24) the submitter doesn't fill starts as 0, pending.
			if (!tp.config.isEmpty()) {
				for (JsonElement e : JsonParser.parseString(tp.config).getAsJsonObject().getAsJsonArray("fieldlist")) {
					JsonObject f = e.getAsJsonObject();
					if (f.get("type").getAsInt() == 24 && field(rec, "coid", f.get("coid").getAsInt()) == null) {
						JsonObject c = new JsonObject();
						c.addProperty("type", 24);
						c.addProperty("coid", f.get("coid").getAsInt());
						c.addProperty("data_l", 0);
						rec.fields.add(c);
					}
				}
			}
			records.add(rec);
			return err(0);
		}
		case "business_getsignstatus": {
			JsonObject[] signs = new JsonObject[2];
			for (int type = 0; type < 2; type++) {
				signs[type] = new JsonObject();
				signs[type].addProperty("sign_type", type);
				signs[type].addProperty("sign_data", 0);
				signs[type].addProperty("sign_time", 0);
			}
			for (Record rec : records) {
				JsonObject f = field(rec, "type", 23);
				if (rec.task == l(d, "task_id") && rec.uin == uin && f != null
						&& LocalDate.ofInstant(Instant.ofEpochMilli(rec.ms), ZoneId.systemDefault()).equals(LocalDate.now())) {
					JsonObject sign = signs[l(f, "data_l") == 1 ? 1 : 0];
					sign.addProperty("sign_data", 1);
					sign.addProperty("sign_time", utc(rec.ms));
				}
			}
			JsonArray list = new JsonArray();
			list.add(signs[0]);
			list.add(signs[1]);
			JsonObject r = err(0);
			r.add("sign_list", list);
			return r;
		}
		case "business_approve": {
			JsonArray list = new JsonArray();
			for (Record rec : records) {
				if (rec.team == team.id && pending(rec, uin)) {
					JsonObject o = new JsonObject();
					o.addProperty("task_id", rec.task);
					o.addProperty("row_id", rec.row);
					o.add("commit_datalist", rec.fields);
					list.add(o);
				}
			}
			JsonObject r = err(0);
			r.add("data_list", list);
			return r;
		}
		case "business_approveresult": {
			for (Record rec : records) {
				if (rec.team == team.id && rec.task == l(d, "task_id") && rec.row == l(d, "row_id")) {
					JsonObject approver = field(rec, "type", 21);
					if (approver == null || l(approver, "key") != uin) {
						return err(5);
					}
					for (JsonElement e : d.getAsJsonArray("data_list")) {
						JsonObject old = field(rec, "coid", (int) l(e.getAsJsonObject(), "coid"));
						if (old != null) {
							rec.fields.remove(old);
						}
						rec.fields.add(e);
					}
					return err(0);
				}
			}
			return err(3);
		}
		case "business_getnewmsgnum": {
			JsonArray list = new JsonArray();
			if (d.has("version_list")) {
				for (JsonElement e : d.getAsJsonArray("version_list")) {
					long task = l(e.getAsJsonObject(), "task_id");
					int n = 0;
					for (Record rec : records) {
						if (rec.team == team.id && rec.task == task && utc(rec.ms) > l(e.getAsJsonObject(), "version")) {
							n++;
						}
					}
					list.add(msgNum(task, n));
				}
			}
			if (l(d, "approve_id") != 0) {
				int n = 0;
				for (Record rec : records) {
					if (rec.team == team.id && pending(rec, uin)) {
						n++;
					}
				}
				list.add(msgNum(l(d, "approve_id"), n));
			}
			JsonObject r = err(0);
			r.add("new_msglist", list);
			return r;
		}
		case "business_gettable": {
			long id = l(d, "tableid");
			JsonArray rows = new JsonArray();
			if (id == 1) {
				for (long m : team.members) {
					Info i = byUin(m).info;
					JsonObject row = new JsonObject();
					row.addProperty("key", m);
					row.addProperty("name", i.name == null || i.name.isEmpty() ? byUin(m).account : i.name);
					rows.add(row);
				}
			} else if (seed.getAsJsonObject("tables").has(String.valueOf(id))) {
				rows = seed.getAsJsonObject("tables").getAsJsonArray(String.valueOf(id));
			}
			JsonObject r = err(0);
			r.addProperty("tableid", id);
			r.add("tablecontent", rows);
			return r;
		}
		}
		return null;
	}

	/** A record that waits for this user's decision: its approver (type 21) is the user and its type 24 field is 0. */
	private boolean pending(Record rec, long uin) {
		JsonObject approver = field(rec, "type", 21), result = field(rec, "type", 24);
		return approver != null && l(approver, "key") == uin && result != null && l(result, "data_l") == 0;
	}

	private static JsonObject field(Record rec, String key, int value) {
		for (JsonElement e : rec.fields) {
			if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsInt() == value) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private Account byUin(long uin) {
		for (Account a : accounts.values()) {
			if (a.info.uin == uin) {
				return a;
			}
		}
		return null;
	}

	/** A time as the app's DateUtil keeps "UTC" seconds (LocalCalendarToUtcTime): epoch seconds minus the zone offset. */
	private static int utc(long ms) {
		return (int) (ms / 1000 - TimeZone.getDefault().getOffset(ms) / 1000);
	}

	private static JsonObject msgNum(long task, int n) {
		JsonObject o = new JsonObject();
		o.addProperty("task_id", task);
		o.addProperty("num", n);
		return o;
	}

	private static JsonObject team(Team t) {
		JsonObject o = new JsonObject();
		o.addProperty("team_id", t.id);
		o.addProperty("team_name", t.name);
		return o;
	}

	private static JsonObject err(int code) {
		JsonObject o = new JsonObject();
		o.addProperty("err", code);
		return o;
	}

	private static JsonObject with(JsonObject o) {
		o.addProperty("err", 0);
		return o;
	}

	private static String s(JsonObject d, String k) {
		JsonElement e = d.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static long l(JsonObject d, String k) {
		JsonElement e = d.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsLong();
	}
}

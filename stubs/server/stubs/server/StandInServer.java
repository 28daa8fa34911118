package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * STAND-IN for the app's photo server (the URL that DataSystem.getServerURL() names, reached only
 * through common.net.InternetAccess). The real server cannot be had; this small HTTP server (JDK
 * only) does the work of every request mode the app sends, from a data folder that it keeps:
 *
 * <pre>
 * &lt;data&gt;/settings/                     SYOZOKU.LIST, IMAGESET.LIST+ImageSet/, BLACKBOARD.LIST+BlackBoard/, CHECKLIST.LIST+CheckList/ (dsettings)
 * &lt;data&gt;/schedule/&lt;DATA_PATH&gt;/          schedule.properties (UTF-8, DataInfo names) + files delivered with it (dschedule)
 * &lt;data&gt;/files/&lt;project&gt;/&lt;MAKE_KBN&gt;_&lt;SEQNO&gt;/&lt;DATA_FILE&gt;   files uploaded by ufile (1) / ufilekui (2) or put there (dfilekanrilist*, dfilekanridata)
 * &lt;data&gt;/pileorder/&lt;project&gt;/PILEORDER.LIST                         pile order (dpileorder)
 * &lt;data&gt;/program/&lt;package&gt;/&lt;versionName&gt;/&lt;apk&gt;                    programs (dpgvercheck, dprogram); the main app's apk is GWebPicture.apk
 * &lt;data&gt;/upload/&lt;mode&gt;/&lt;dkey&gt;/...                                 every accepted upload is kept here
 * </pre>
 *
 * &lt;project&gt; is LINK_UNIQUE_ID, or UNIQUE_ID when that is empty. It never issues a licence:
 * dlicence, dlicencekui and dcompared always answer "0" (no licence file). Basic auth with the
 * given user/password; every request must carry "tel". Binds 127.0.0.1 only.
 *
 * Start alone: java stubs/server/stubs/server/StandInServer.java &lt;dataDir&gt; &lt;port&gt; [user password]
 */
public class StandInServer {

	public static final String DEFAULT_USER = "gweb";
	public static final String DEFAULT_PASSWORD = "gweb";

	private static final Charset SJIS = Charset.forName("MS932");
	private static final Pattern VERSION_PART = Pattern.compile("\\d+");

	private final File mDataDir;
	private final String mAuth;
	private final HttpServer mServer;

	private StandInServer(File pDataDir, int pPort, String pUser, String pPassword) throws IOException {
		mDataDir = pDataDir;
		mAuth = "Basic " + Base64.getEncoder().encodeToString((pUser + ":" + pPassword).getBytes(StandardCharsets.UTF_8));
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", pPort), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public static StandInServer start(File pDataDir) throws IOException {
		return start(pDataDir, 0, DEFAULT_USER, DEFAULT_PASSWORD);
	}

	public static StandInServer start(File pDataDir, int pPort, String pUser, String pPassword) throws IOException {
		pDataDir.mkdirs();
		return new StandInServer(pDataDir, pPort, pUser, pPassword);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: StandInServer <dataDir> <port> [user password]");
			System.exit(2);
		}
		StandInServer s = start(new File(args[0]), Integer.parseInt(args[1]),
				args.length > 3 ? args[2] : DEFAULT_USER, args.length > 3 ? args[3] : DEFAULT_PASSWORD);
		System.out.println("StandInServer: http://127.0.0.1:" + s.getPort() + "/ data=" + new File(args[0]).getAbsolutePath());
	}

	// ---------------------------------------------------------------- request handling

	/** One reply: a file (name != null) or text. */
	private static final class Reply {
		final int status;
		final String name;
		final byte[] body;
		Reply(int pStatus, String pName, byte[] pBody) { status = pStatus; name = pName; body = pBody; }
		static Reply text(String t) { return new Reply(200, null, t.getBytes(StandardCharsets.UTF_8)); }
		static Reply file(String n, byte[] b) { return new Reply(200, n, b); }
		static Reply error(int s, String t) { return new Reply(s, null, t.getBytes(StandardCharsets.UTF_8)); }
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			r = dispatch(ex);
		} catch (Exception e) {
			e.printStackTrace();
			r = Reply.error(500, String.valueOf(e));
		}
		if (r.name != null) {
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.getResponseHeaders().set("Content-Disposition",
					"attachment; filename=\"" + URLEncoder.encode(r.name, "UTF-8").replace("+", "%20") + "\"");
		} else {
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		}
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(r.body);
		}
	}

	private Reply dispatch(HttpExchange ex) throws Exception {
		if (!mAuth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			return Reply.error(401, "unauthorized");
		}
		Map<String, String> p = new HashMap<>();
		parseQuery(ex.getRequestURI().getRawQuery(), p);
		byte[] upload = null;
		String ctype = ex.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equals(ex.getRequestMethod())) {
			byte[] body = ex.getRequestBody().readAllBytes();
			if (ctype != null && ctype.startsWith("multipart/form-data")) {
				upload = parseMultipart(body, ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", ""), p);
			} else {
				parseQuery(new String(body, StandardCharsets.ISO_8859_1), p);
			}
		}
		if (p.getOrDefault("tel", "").isEmpty()) {
			return Reply.error(403, "no device id");
		}
		String mode = p.getOrDefault("mode", "");
		switch (mode) {
		case "dlicence":
		case "dlicencekui":
		case "dcompared":
			// ライセンスは発行しない
			return Reply.text("0");
		case "dsettings":
			return settings(p);
		case "dschedule":
			return schedule(p);
		case "dfilekanrilist":
		case "dfilekanrilistkui":
			return fileList(p);
		case "dfilekanridata":
			return fileData(p);
		case "dpileorder":
			return pileOrder(p);
		case "dpgvercheck":
			return versionCheck(p);
		case "dprogram":
			return program(p);
		case "uimage":
		case "uimagecals":
		case "uimgorder":
		case "ufile":
		case "ufilekui":
		case "ulogfile":
		case "udobserve":
		case "uerror":
		case "ucrash":
			return upload(mode, p, upload);
		default:
			return Reply.error(400, "unknown mode: " + mode);
		}
	}

	// ---------------------------------------------------------------- downloads

	/** dsettings: the setting sets missing on the device (flgN=1) or changed since "date". */
	private Reply settings(Map<String, String> p) throws Exception {
		File dir = new File(mDataDir, "settings");
		long since = parseDate(p.get("date"));
		String[][] sets = { { "flg1", "SYOZOKU.LIST", null }, { "flg2", "IMAGESET.LIST", "ImageSet" },
				{ "flg3", "BLACKBOARD.LIST", "BlackBoard" }, { "flg5", "CHECKLIST.LIST", "CheckList" } };
		Map<String, File> entries = new java.util.LinkedHashMap<>();
		for (String[] set : sets) {
			File list = new File(dir, set[1]);
			if (!list.isFile()) {
				continue;
			}
			File folder = set[2] == null ? null : new File(dir, set[2]);
			if ("1".equals(p.get(set[0])) || lastModified(list) > since || (folder != null && lastModified(folder) > since)) {
				entries.put(set[1], list);
				if (folder != null) {
					collect(folder, set[2] + "/", entries);
				}
			}
		}
		return entries.isEmpty() ? Reply.text("0") : Reply.file("downloadSettings.zip", zip(entries));
	}

	/** dschedule: SCHEDULE.DAT of the matching schedules plus each one's files under its DATA_PATH. */
	private Reply schedule(Map<String, String> p) throws Exception {
		File[] dirs = new File(mDataDir, "schedule").listFiles(File::isDirectory);
		if (dirs == null) {
			return Reply.text("0");
		}
		Arrays.sort(dirs);
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		Calendar cal = Calendar.getInstance();
		String today = df.format(cal.getTime());
		cal.add(Calendar.DATE, 1);
		String tomorrow = df.format(cal.getTime());
		String dtype = p.getOrDefault("dtype", "9");

		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GWEBDATA>\n");
		Map<String, File> entries = new java.util.LinkedHashMap<>();
		for (File dir : dirs) {
			File propFile = new File(dir, "schedule.properties");
			if (!propFile.isFile()) {
				continue;
			}
			Properties prop = new Properties();
			try (InputStreamReader rd = new InputStreamReader(new FileInputStream(propFile), StandardCharsets.UTF_8)) {
				prop.load(rd);
			}
			prop.setProperty("DATA_PATH", dir.getName());
			String date = prop.getProperty("DATE_SCHEDULE", "");
			if ((p.containsKey("sid") && !p.get("sid").equals(prop.getProperty("SYOZOKUID", "")))
					|| ("0".equals(dtype) && !date.equals(today))
					|| ("1".equals(dtype) && !date.equals(tomorrow))
					|| ("2".equals(dtype) && (date.compareTo(p.getOrDefault("datest", "")) < 0
							|| (p.containsKey("dateed") && date.compareTo(p.get("dateed")) > 0)))
					|| !contains(prop, "PROJECT_NO", p.get("pno")) || !contains(prop, "PROJECT_NM", p.get("pnm"))
					|| !contains(prop, "PROJECT_ADDRESS", p.get("padd"))) {
				continue;
			}
			xml.append("<SCHEDULE>\n");
			for (String name : new java.util.TreeSet<>(prop.stringPropertyNames())) {
				xml.append('\t').append('<').append(name).append('>').append(escape(prop.getProperty(name)))
						.append("</").append(name).append(">\n");
			}
			xml.append("</SCHEDULE>\n");
			entries.put(dir.getName() + "/", null);
			for (File f : dir.listFiles()) {
				if (!f.equals(propFile)) {
					collect(f, dir.getName() + "/" + f.getName() + (f.isDirectory() ? "/" : ""), entries);
				}
			}
		}
		if (entries.isEmpty()) {
			return Reply.text("0");
		}
		xml.append("</GWEBDATA>\n");
		Map<String, File> all = new java.util.LinkedHashMap<>();
		File dat = File.createTempFile("schedule", ".dat");
		try {
			Files.write(dat.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
			all.put("SCHEDULE.DAT", dat);
			all.putAll(entries);
			return Reply.file("ScheduleWork.zip", zip(all));
		} finally {
			dat.delete();
		}
	}

	/** dfilekanrilist(kui): Shift_JIS CSV UNIQUE_ID,USERID,MAKE_KBN,CLIENT_NO,SEQNO,DATA_FILE. */
	private Reply fileList(Map<String, String> p) throws Exception {
		String key = projectKey(p.get("unid"), p.get("junid"));
		StringBuilder csv = new StringBuilder();
		File[] dirs = key.isEmpty() ? null : new File(new File(mDataDir, "files"), key).listFiles(File::isDirectory);
		if (dirs != null) {
			Arrays.sort(dirs);
			for (File dir : dirs) {
				String[] kbnSeq = dir.getName().split("_", 2);
				File[] files = dir.listFiles(File::isFile);
				if (kbnSeq.length == 2 && files != null && files.length == 1) {
					csv.append(String.join(",", key, p.getOrDefault("uid", ""), kbnSeq[0], "0", kbnSeq[1], files[0].getName())).append("\r\n");
				}
			}
		}
		return Reply.file("FILEKANRI.LIST", csv.toString().getBytes(SJIS));
	}

	/** dfilekanridata: the body of one listed file. */
	private Reply fileData(Map<String, String> p) throws Exception {
		File dir = new File(new File(new File(mDataDir, "files"), safe(p.get("unid"))), safe(p.get("mkbn")) + "_" + safe(p.get("seq")));
		File[] files = dir.listFiles(File::isFile);
		if (files == null || files.length != 1) {
			return Reply.error(404, "no such file");
		}
		return Reply.file(files[0].getName(), Files.readAllBytes(files[0].toPath()));
	}

	/** dpileorder: pileorder.zip holding PILEORDER.LIST, or "0". */
	private Reply pileOrder(Map<String, String> p) throws Exception {
		File list = new File(new File(new File(mDataDir, "pileorder"), projectKey(p.get("unid"), p.get("junid"))), "PILEORDER.LIST");
		if (!list.isFile()) {
			return Reply.text("0");
		}
		Map<String, File> entries = new HashMap<>();
		entries.put("PILEORDER.LIST", list);
		return Reply.file("pileorder.zip", zip(entries));
	}

	/** dpgvercheck: "0" none newer, "1" newer, "2" newer and phash is that apk's MD5. */
	private Reply versionCheck(Map<String, String> p) throws Exception {
		File apk = newerProgram(p.get("pkg"), p.get("pver"));
		if (apk == null) {
			return Reply.text("0");
		}
		return Reply.text(md5(Files.readAllBytes(apk.toPath())).equalsIgnoreCase(p.getOrDefault("phash", "")) ? "2" : "1");
	}

	/** dprogram: the newer program's apk, or "0". */
	private Reply program(Map<String, String> p) throws Exception {
		File apk = newerProgram(p.get("pkg"), p.get("pver"));
		return apk == null ? Reply.text("0") : Reply.file(apk.getName(), Files.readAllBytes(apk.toPath()));
	}

	private File newerProgram(String pkg, String pver) {
		File[] vers = new File(new File(mDataDir, "program"), safe(pkg)).listFiles(File::isDirectory);
		File newest = null;
		if (vers != null) {
			for (File v : vers) {
				if (compareVersion(v.getName(), pver == null ? "" : pver) > 0
						&& (newest == null || compareVersion(v.getName(), newest.getName()) > 0)) {
					newest = v;
				}
			}
		}
		File[] apks = newest == null ? null : newest.listFiles(File::isFile);
		return apks == null || apks.length == 0 ? null : apks[0];
	}

	// ---------------------------------------------------------------- uploads

	private Reply upload(String mode, Map<String, String> p, byte[] zip) throws Exception {
		String fail = "udobserve".equals(mode) ? "0" : "1";
		if (zip == null || !md5(zip).equalsIgnoreCase(p.getOrDefault("hash", ""))) {
			return Reply.text(fail);
		}
		String owner = safe(p.getOrDefault("dkey", p.get("tel")));
		File dir = new File(new File(new File(mDataDir, "upload"), mode), owner.isEmpty() ? "_" : owner);
		dir.mkdirs();
		String stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		Files.write(new File(dir, stamp + "_" + safe(p.getOrDefault("filename", "upload.zip"))).toPath(), zip);

		if ("ufile".equals(mode) || "ufilekui".equals(mode)) {
			return storeFile(mode, p, unzip(zip)) ? Reply.text("0") : Reply.text(fail);
		} else if ("udobserve".equals(mode)) {
			return checkObserve(unzip(zip));
		}
		return Reply.text("0");
	}

	/** ufile/ufilekui: the payload goes to files/<project>/<1|2>_<seq>/ for dfilekanrilist. */
	private boolean storeFile(String mode, Map<String, String> p, Map<String, byte[]> entries) throws Exception {
		String name = p.getOrDefault("upfilenm", "");
		byte[] info = entries.get("INFO.DAT");
		byte[] body = entries.get(name);
		if (info == null || body == null || name.isEmpty() || !name.equals(new File(name).getName())) {
			return false;
		}
		String xml = new String(ComCryptMirror.decrypt(info, p.getOrDefault("dkey", "")), StandardCharsets.UTF_8);
		String key = projectKey(element(xml, "LINK_UNIQUE_ID"), element(xml, "UNIQUE_ID"));
		if (key.isEmpty()) {
			return false;
		}
		File projectDir = new File(new File(mDataDir, "files"), key);
		String kbn = "ufile".equals(mode) ? "1" : "2";
		int seq = 0;
		File[] dirs = projectDir.listFiles(File::isDirectory);
		if (dirs != null) {
			for (File d : dirs) {
				String[] kbnSeq = d.getName().split("_", 2);
				if (kbnSeq.length == 2 && kbnSeq[1].matches("\\d+")) {
					seq = Math.max(seq, Integer.parseInt(kbnSeq[1]));
				}
			}
		}
		File dir = new File(projectDir, kbn + "_" + (seq + 1));
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), body);
		return true;
	}

	/** udobserve: "1", or CheckError.zip (PERRCHECK.LIST "ItemNo,message") when input items are empty. */
	private Reply checkObserve(Map<String, byte[]> entries) throws Exception {
		byte[] obs = null;
		for (Map.Entry<String, byte[]> e : entries.entrySet()) {
			if (e.getKey().toUpperCase().endsWith(".OBS")) {
				obs = e.getValue();
			}
		}
		if (obs == null) {
			return Reply.text("0");
		}
		List<String> inputTypes = Arrays.asList("Text", "TextArea", "Date", "DateText", "List", "Sign");
		NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(obs)).getElementsByTagName("CheckList");
		StringBuilder errors = new StringBuilder();
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			if (!child(item, "DataNo").isEmpty() && child(item, "DataValue").isEmpty()
					&& inputTypes.contains(child(item, "Type"))) {
				String disp = child(item, "DispName");
				errors.append(child(item, "ItemNo")).append(',')
						.append("Sign".equals(child(item, "Type")) || disp.isEmpty() ? "未入力の項目があります" : disp + "が未入力です")
						.append("\r\n");
			}
		}
		if (errors.length() == 0) {
			return Reply.text("1");
		}
		File list = File.createTempFile("perrcheck", ".list");
		try {
			Files.write(list.toPath(), errors.toString().getBytes(SJIS));
			Map<String, File> zipEntries = new HashMap<>();
			zipEntries.put("PERRCHECK.LIST", list);
			return Reply.file("CheckError.zip", zip(zipEntries));
		} finally {
			list.delete();
		}
	}

	// ---------------------------------------------------------------- helpers

	private static String child(Element e, String name) {
		NodeList l = e.getElementsByTagName(name);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}

	private static String element(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1).trim() : "";
	}

	private static String projectKey(String linkId, String uniqueId) {
		return safe(linkId == null || linkId.isEmpty() ? uniqueId : linkId);
	}

	/** A single path element (no separators). */
	private static String safe(String s) {
		return s == null ? "" : s.replaceAll("[/\\\\:]", "_").replace("..", "_");
	}

	private static boolean contains(Properties prop, String name, String part) {
		return part == null || prop.getProperty(name, "").contains(part);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static long parseDate(String s) {
		try {
			return s == null || s.isEmpty() ? Long.MIN_VALUE : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(s).getTime();
		} catch (Exception e) {
			return Long.MIN_VALUE;
		}
	}

	private static long lastModified(File f) {
		long t = f.lastModified();
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				t = Math.max(t, lastModified(c));
			}
		}
		return t;
	}

	private static int compareVersion(String a, String b) {
		Matcher ma = VERSION_PART.matcher(a);
		Matcher mb = VERSION_PART.matcher(b);
		while (true) {
			boolean fa = ma.find();
			boolean fb = mb.find();
			if (!fa && !fb) {
				return 0;
			}
			long va = fa ? Long.parseLong(ma.group()) : 0;
			long vb = fb ? Long.parseLong(mb.group()) : 0;
			if (va != vb) {
				return Long.compare(va, vb);
			}
		}
	}

	private static void collect(File f, String name, Map<String, File> entries) {
		if (f.isDirectory()) {
			entries.put(name, null);
			File[] children = f.listFiles();
			Arrays.sort(children);
			for (File c : children) {
				collect(c, name + c.getName() + (c.isDirectory() ? "/" : ""), entries);
			}
		} else {
			entries.put(name, f);
		}
	}

	/** Zip with MS932 entry names; a null file is a folder entry. */
	private static byte[] zip(Map<String, File> entries) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bos, SJIS)) {
			for (Map.Entry<String, File> e : entries.entrySet()) {
				zos.putNextEntry(new ZipEntry(e.getKey()));
				if (e.getValue() != null) {
					zos.write(Files.readAllBytes(e.getValue().toPath()));
				}
				zos.closeEntry();
			}
		}
		return bos.toByteArray();
	}

	private static Map<String, byte[]> unzip(byte[] zip) throws IOException {
		Map<String, byte[]> entries = new HashMap<>();
		try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip), SJIS)) {
			ZipEntry e;
			while ((e = zis.getNextEntry()) != null) {
				if (!e.isDirectory()) {
					entries.put(e.getName(), zis.readAllBytes());
				}
			}
		}
		return entries;
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static void parseQuery(String q, Map<String, String> p) throws IOException {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String pair : q.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	/** multipart/form-data: text parts into p, the "file" part's bytes returned (its name as "filename"). */
	private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> p) {
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		byte[] file = null;
		int pos = indexOf(data, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 2 > data.length || (data[start] == '-' && data[start + 1] == '-')) {
				break;
			}
			start += 2;
			int next = indexOf(data, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] value = Arrays.copyOfRange(data, headEnd + 4, next);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			Matcher fname = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (fname.find()) {
				file = value;
				p.put("filename", fname.group(1));
			} else if (name.find()) {
				p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
			}
			pos = next;
		}
		return file;
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/**
	 * The app's ComCrypt file format, to read the INFO.DAT of uploads (key = dkey): AES/CBC/PKCS5Padding,
	 * key/IV = first/second half of SHA-256(share key), plain text preceded by the 16-byte check block.
	 */
	static final class ComCryptMirror {
		private static final byte[] CHECK_BLOCK = "GWEB-CRYPT-CHECK".getBytes(StandardCharsets.US_ASCII);

		static byte[] decrypt(byte[] data, String shareKey) throws Exception {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(shareKey.getBytes(StandardCharsets.UTF_8));
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"),
					new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
			byte[] plain = c.doFinal(data);
			if (plain.length < CHECK_BLOCK.length || !Arrays.equals(Arrays.copyOf(plain, CHECK_BLOCK.length), CHECK_BLOCK)) {
				throw new IllegalArgumentException("wrong share key");
			}
			return Arrays.copyOfRange(plain, CHECK_BLOCK.length, plain.length);
		}
	}
}

/*
 * Stand-in for the market server the app talks to (MAIN_URL). The real server can't be had: this one
 * answers every TAG the app's Net classes POST to /market from stubs/market-data.json and the request,
 * and serves the icons, banners, splash, web page and book APKs under /files/ (made at start into
 * target/stub-files/). Statistics uploads are appended to target/datacollect.jsonl.
 */
package marketstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketServer {
	private static final File FILES = new File("target/stub-files");
	private static final File DATA_COLLECT = new File("target/datacollect.jsonl");
	private static final String[] BOOK_KEYS = { "BOOK_ID", "BOOK_NAME", "PACKAGE_NAME", "AUTHOR",
			"PUBLISH_TIME", "INTRO", "IS_SERIALIZE" };

	private final int port;
	private HttpServer server;
	private ExecutorService pool;
	private JSONObject data;

	public MarketServer(int port) {
		this.port = port;
	}

	public static void main(String[] args) throws Exception {
		MarketServer s = new MarketServer(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
		s.start();
		System.out.println("market stub on http://127.0.0.1:" + s.getPort() + "/market");
	}

	public void start() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(new File("stubs/market-data.json").toPath()),
				StandardCharsets.UTF_8));
		makeFiles(data);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/market", this::market);
		server.createContext("/files/", this::file);
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.start();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void market(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			JSONObject req = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			send(ex, 200, "application/json; charset=UTF-8", answer(req).toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject answer(JSONObject req) throws Exception {
		JSONObject res = new JSONObject().put("RESULT_CODE", "0");
		String tag = req.optString("TAG");
		switch (tag) {
		case "GET_SPLASH":
			return res.put("TAG", tag).put("URL", url(data.getString("SPLASH")));
		case "GET_RECOMMEND_BOOK_LIST":
			return res.put("ARRAY_RECOMMEND", books(list(1))).put("ARRAY_NEWEST", books(list(2)))
					.put("ARRAY_FREEPAY", books(list(3)));
		case "GET_RECOMMEND_BOOK_MORE_LIST":
			return page(res, list(req.optInt("TYPE")), req);
		case "RANK_LIST_DATA":
			return page(res, byIds(data.getJSONArray("RANK")), req);
		case "GET_SUBJECT_BOOK_LIST": {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject s : objects(data.getJSONArray("SPECIALS")))
				if (s.getString("ID").equals(req.optString("SPECIAL_ID")))
					found = byIds(s.getJSONArray("BOOKS"));
			return page(res, found, req);
		}
		case "CATEGORY_ALL_LIST": {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject b : allBooks())
				if (strings(b.getJSONArray("CATEGORY")).contains(req.optString("ID")))
					found.add(b);
			return page(res, found, req);
		}
		case "SEARCH_RESULT_LIST": {
			String q = req.optString("QUERY");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject b : allBooks())
				if (b.getString("BOOK_NAME").contains(q) || b.getString("AUTHOR").contains(q))
					found.add(b);
			return page(res, found, req);
		}
		case "SUB_CATEGORY_BOOK": {
			JSONArray arr = new JSONArray();
			for (JSONObject c : objects(data.getJSONArray("CATEGORIES")))
				arr.put(new JSONObject().put("TYPE_ID", c.getString("TYPE_ID")).put("TYPE_NAME", c.getString("TYPE_NAME"))
						.put("TYPE_ICON_URL", url("category-" + c.getString("TYPE_ID") + ".png")));
			return res.put("ARRAY", arr);
		}
		case "HOT_SEARCH_WORD":
			return res.put("ARRAY", words(data.getJSONArray("HOT_WORDS"), "HOT_WORD"));
		case "KEY_THINK_DATA":
			return res.put("ARRAY", words(data.getJSONArray("HINT_WORDS"), "WORD_DATA"));
		case "GET_BOOK_DETAIL": {
			JSONObject b = req.optInt("FLAG") == 1 ? find("PACKAGE_NAME", req.optString("PACKAGE_NAME"))
					: find("BOOK_ID", req.optString("BOOK_ID"));
			if (b == null)
				return error("没有这本书");
			return book(b).put("RESULT_CODE", "0");
		}
		case "GET_MAYBE_LIKE": {
			JSONObject me = find("PACKAGE_NAME", req.optString("PACKAGE_NAME"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject b : allBooks()) {
				List<String> cats = strings(b.getJSONArray("CATEGORY"));
				if (me != null && !b.getString("BOOK_ID").equals(me.getString("BOOK_ID")) && cats.removeAll(strings(me.getJSONArray("CATEGORY"))))
					found.add(b);
			}
			return res.put("ARRAY", books(found));
		}
		case "GET_BOOKSHELF_ICONS":
		case "GET_SERIAL_BOOK_LIST": {
			JSONArray arr = new JSONArray();
			for (String pkg : strings(req.optJSONArray("ARRAY"))) {
				JSONObject b = find("PACKAGE_NAME", pkg);
				if (b != null && tag.equals("GET_BOOKSHELF_ICONS"))
					arr.put(new JSONObject().put("PACKAGE_NAME", pkg).put("ICON_URL", url(pkg + ".png")));
				else if (b != null && b.getInt("IS_SERIALIZE") == 0)
					arr.put(pkg);
			}
			return res.put("ARRAY", arr);
		}
		case "GET_RECOMMEND_BOOK_AD": {
			JSONArray arr = new JSONArray();
			for (JSONObject a : objects(data.getJSONArray("BANNERS"))) {
				int type = a.getInt("TYPE");
				JSONObject b = type == 0 ? find("BOOK_ID", a.getString("BOOK_ID")) : null;
				JSONObject o = type == 0 ? book(b) : new JSONObject();
				arr.put(o.put("TYPE", type).put("AD_IMG_URL", url(a.getString("AD_IMG")))
						.put("PACKAGE_NAME", type == 0 ? b.getString("PACKAGE_NAME") : "")
						.put("URL", type == 2 ? url(a.getString("PAGE")) : "")
						.put("SUBJECT_ID", a.optString("SUBJECT_ID")).put("DESCRIPTION", a.getString("DESCRIPTION"))
						.put("VID", a.getInt("VID")));
			}
			return res.put("ARRAY", arr);
		}
		case "CHECK_UPDATE": {
			JSONObject u = data.getJSONObject("UPDATE");
			if (!u.getString("PACKAGE_NAME").equals(req.optString("PACKAGE_NAME"))
					|| u.getInt("VERSION_CODE") <= req.optInt("VERSION_CODE"))
				return error("已是最新版本");
			String apk = updateApk(u);
			return res.put("APP_NAME", u.getString("APP_NAME")).put("PACKAGE_NAME", u.getString("PACKAGE_NAME"))
					.put("VERSION_CODE", u.getInt("VERSION_CODE")).put("VERSION_NAME", u.getString("VERSION_NAME"))
					.put("URL", url(apk)).put("SIZE", new File(FILES, apk).length()).put("ITYPE", u.getInt("ITYPE"))
					.put("DESC", u.getString("DESC"));
		}
		case "DATA_COLLECT":
			synchronized (MarketServer.class) {
				Files.write(DATA_COLLECT.toPath(), (req.toString() + "\n").getBytes(StandardCharsets.UTF_8),
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
			return res;
		default:
			return error("unknown TAG " + tag);
		}
	}

	private JSONObject error(String text) throws JSONException {
		return new JSONObject().put("RESULT_CODE", "1").put("ERROR_INFO", text);
	}

	private String url(String name) {
		return "http://127.0.0.1:" + getPort() + "/files/" + name;
	}

	/** 1 编辑推荐, 2 最新上架 (newest PUBLISH_TIME first), 3 限时免费. */
	private List<JSONObject> list(int type) throws JSONException {
		switch (type) {
		case 1:
			return byIds(data.getJSONArray("RECOMMEND"));
		case 2:
			List<JSONObject> all = allBooks();
			all.sort((a, b) -> b.optString("PUBLISH_TIME").compareTo(a.optString("PUBLISH_TIME")));
			return all;
		case 3:
			return byIds(data.getJSONArray("FREEPAY"));
		default:
			return new ArrayList<JSONObject>();
		}
	}

	private JSONObject page(JSONObject res, List<JSONObject> found, JSONObject req) throws JSONException {
		int from = Math.min(Math.max(req.optInt("INDEX_START"), 0), found.size());
		int to = Math.min(found.size(), from + Math.max(req.optInt("INDEX_SIZE"), 0));
		return res.put("ARRAY", books(found.subList(from, to)));
	}

	private JSONArray books(List<JSONObject> list) throws JSONException {
		JSONArray arr = new JSONArray();
		for (JSONObject b : list)
			arr.put(book(b));
		return arr;
	}

	private JSONObject book(JSONObject b) throws JSONException {
		String pkg = b.getString("PACKAGE_NAME");
		return new JSONObject(b, BOOK_KEYS).put("ICON_URL", url(pkg + ".png")).put("APK_URL", url(pkg + ".apk"))
				.put("BOOK_SIZE", new File(FILES, pkg + ".apk").length());
	}

	private List<JSONObject> allBooks() throws JSONException {
		return objects(data.getJSONArray("BOOKS"));
	}

	private JSONObject find(String key, String value) throws JSONException {
		for (JSONObject b : allBooks())
			if (b.getString(key).equals(value))
				return b;
		return null;
	}

	private List<JSONObject> byIds(JSONArray ids) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String id : strings(ids))
			list.add(find("BOOK_ID", id));
		return list;
	}

	private JSONArray words(JSONArray all, String key) throws JSONException {
		JSONArray arr = new JSONArray();
		for (String w : strings(all))
			arr.put(new JSONObject().put(key, w));
		return arr;
	}

	private static List<JSONObject> objects(JSONArray arr) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < arr.length(); i++)
			list.add(arr.getJSONObject(i));
		return list;
	}

	private static List<String> strings(JSONArray arr) throws JSONException {
		List<String> list = new ArrayList<String>();
		for (int i = 0; arr != null && i < arr.length(); i++)
			list.add(arr.getString(i));
		return list;
	}

	private void file(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		File f = new File(FILES, name);
		if (name.contains("/") || name.contains("..") || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long len = f.length(), from = 0, to = len - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.startsWith("bytes=");
		if (partial) {
			String[] r = range.substring(6).split("-", -1);
			from = Long.parseLong(r[0].trim());
			if (!r[1].trim().isEmpty())
				to = Math.min(to, Long.parseLong(r[1].trim()));
			if (from >= len) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=UTF-8"
				: "application/vnd.android.package-archive";
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.sendResponseHeaders(partial ? 206 : 200, to - from + 1);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[8192];
			for (long left = to - from + 1; left > 0;) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, left));
				out.write(buf, 0, n);
				left -= n;
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Placeholder images, the banner page and the APKs, each made once (kept if it exists). */
	private static synchronized void makeFiles(JSONObject data) throws Exception {
		FILES.mkdirs();
		int colour = 0;
		png(data.getString("SPLASH"), 480, 800, colour++);
		for (JSONObject c : objects(data.getJSONArray("CATEGORIES")))
			png("category-" + c.getString("TYPE_ID") + ".png", 96, 96, colour++);
		for (JSONObject b : objects(data.getJSONArray("BOOKS"))) {
			String pkg = b.getString("PACKAGE_NAME");
			png(pkg + ".png", 120, 160, colour++);
			apk(pkg + ".apk", pkg, 1, "1.0", b.getString("BOOK_NAME"), true);
		}
		for (JSONObject a : objects(data.getJSONArray("BANNERS"))) {
			png(a.getString("AD_IMG"), 640, 240, colour++);
			File page = new File(FILES, a.optString("PAGE", "-"));
			if (a.getInt("TYPE") == 2 && !page.exists()) {
				JSONObject b = null;
				for (JSONObject x : objects(data.getJSONArray("BOOKS")))
					if (x.getString("BOOK_ID").equals(a.getString("BOOK_ID")))
						b = x;
				String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + a.getString("DESCRIPTION")
						+ "</title></head><body><h2>" + a.getString("DESCRIPTION") + "</h2><p>《" + b.getString("BOOK_NAME")
						+ "》 " + b.getString("AUTHOR") + "</p><p>" + b.getString("INTRO") + "</p><p><a href=\""
						+ b.getString("PACKAGE_NAME") + ".apk\">下载《" + b.getString("BOOK_NAME") + "》</a></p></body></html>";
				Files.write(page.toPath(), html.getBytes(StandardCharsets.UTF_8));
			}
		}
		updateApk(data.getJSONObject("UPDATE"));
	}

	private static String updateApk(JSONObject u) throws Exception {
		String name = u.getString("PACKAGE_NAME") + "-" + u.getInt("VERSION_CODE") + ".apk";
		apk(name, u.getString("PACKAGE_NAME"), u.getInt("VERSION_CODE"), u.getString("VERSION_NAME"),
				u.getString("APP_NAME"), false);
		return name;
	}

	private static void png(String name, int w, int h, int colour) throws IOException {
		File f = new File(FILES, name);
		if (f.exists())
			return;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB(colour * 0.13f % 1f, 0.55f, 0.85f);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, rgb);
		ImageIO.write(img, "png", f);
	}

	/** A minimal APK built by aapt from a manifest; a book declares the ebook activity the shelf looks for. */
	private static void apk(String name, String pkg, int code, String versionName, String label, boolean book)
			throws Exception {
		File f = new File(FILES, name);
		if (f.exists())
			return;
		String activity = !book ? "" : "<activity android:name=\"android.app.Activity\"><intent-filter>"
				+ "<action android:name=\"com.obtatec.aora.market.intent.action.ebook\"/>"
				+ "<category android:name=\"com.obtatec.aora.market.intent.category.EBOOK\"/></intent-filter></activity>";
		String manifest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
				+ "\" android:versionCode=\"" + code + "\" android:versionName=\"" + versionName + "\">"
				+ "<uses-sdk android:minSdkVersion=\"8\" android:targetSdkVersion=\"19\"/>"
				+ "<application android:label=\"" + label + "\" android:hasCode=\"false\">" + activity
				+ "</application></manifest>";
		File m = new File(Files.createTempDirectory("stubapk").toFile(), "AndroidManifest.xml");
		Files.write(m.toPath(), manifest.getBytes(StandardCharsets.UTF_8));
		Process p = new ProcessBuilder("aapt", "package", "-f", "-M", m.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", f.getPath()).inheritIO().start();
		if (p.waitFor() != 0 || !f.isFile())
			throw new IOException("aapt could not build " + name);
		m.delete();
		m.getParentFile().delete();
	}
}

/*
 * Stand-in for the web services of the image search screen (providers in
 * com.zalvotec.ImageSearchActivity.search.providers): the Flickr REST API (flickr.photos.search), the
 * Google Custom Search JSON API (customsearch/v1, image search), the Imgur API (3/gallery/search) and
 * the Iconfinder API (v4/icons/search), plus the hosts of their images. It answers from a folder of
 * image files: a file matches when its name contains every word of the query (any case). Keys are
 * not checked and colour filters are ignored. It serves the files (/images/NAME), thumbnails scaled
 * to a longer side (/thumbs/SIZE/NAME) and Imgur's suffixed thumbnail names.
 *
 * Run (JDK 11+):  java stubs/server/SearchStandInServer.java PORT IMAGE_FOLDER
 * It listens on 127.0.0.1 only. Point the app at it with the settings (preference or Java system
 * property) search_flickr_url, search_google_url, search_imgur_url and search_iconfinder_url, each
 * http://127.0.0.1:PORT (from an emulator: http://10.0.2.2:PORT).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * handle() routes each request by its path either to a JSON builder or to image(). Each builder
 * takes the name-sorted matches from match(), slices out one page using that API's paging
 * parameters, and builds the JSON by hand, quoting strings with str(). Every image link points
 * back at the request's Host header, so files and thumbnails are also served here.
 */
public class SearchStandInServer {
	static File folder;

	public static void main(String[] args) throws IOException {
		folder = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", SearchStandInServer::handle);
		server.start();
		System.out.println("Search stand-in on http://127.0.0.1:" + args[0] + " serving " + folder.getAbsolutePath());
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			String base = "http://" + ex.getRequestHeaders().getFirst("Host");
			if (path.startsWith("/services/rest"))
				json(ex, flickr(base, q));
			else if (path.startsWith("/customsearch/v1"))
				json(ex, google(base, q));
			else if (path.startsWith("/3/gallery/search/"))
				json(ex, imgur(base, q, Integer.parseInt(path.replaceAll(".*/", ""))));
			else if (path.startsWith("/v4/icons/search"))
				json(ex, iconfinder(base, q));
			else if (path.startsWith("/thumbs/"))
				image(ex, path.split("/", 4)[3], Integer.parseInt(path.split("/", 4)[2]));
			else if (path.startsWith("/images/"))
				image(ex, path.substring(8), 0);
			else
				send(ex, 404, "text/plain", "not found".getBytes());
		} catch (Exception e) {
			// Any failure gives 400 with the exception text as plain text, whereas Flickr reports
			// errors in a JSON body with stat fail and Google in a JSON error object.
			send(ex, 400, "text/plain", e.toString().getBytes());
		}
	}

	/** The image files whose names contain every word of the query, by name */
	static List<File> match(String query) {
		List<File> found = new ArrayList<>();
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			String name = f.getName().toLowerCase();
			boolean ok = name.matches(".*\\.(jpe?g|png|gif|bmp)");
			for (String word : (query == null ? "" : query.toLowerCase()).trim().split("\\s+"))
				ok &= name.contains(word);
			if (ok)
				found.add(f);
		}
		return found;
	}

	static String flickr(String base, Map<String, String> q) throws IOException {
		List<File> all = match(q.get("text"));
		int perPage = num(q.get("per_page"), 100), page = num(q.get("page"), 1);
		StringBuilder sb = new StringBuilder();
		for (int i = (page - 1) * perPage; i < Math.min(page * perPage, all.size()); i++) {
			File f = all.get(i);
			int[] d = dims(f);
			sb.append(sb.length() > 0 ? "," : "").append("{\"id\":\"").append(i + 1).append("\",\"owner\":\"standin\",\"title\":").append(str(title(f)))
				.append(",\"url_q\":").append(str(thumb(base, f, 150))).append(",\"url_n\":").append(str(thumb(base, f, 320)))
				.append(",\"url_z\":").append(str(thumb(base, f, 640))).append(",\"url_b\":").append(str(url(base, f)))
				.append(",\"width_b\":").append(d[0]).append(",\"height_b\":").append(d[1]).append("}");
		}
		// Always plain JSON, whatever the format or nojsoncallback parameters ask for; Flickr
		// itself answers XML by default and wraps JSON in a jsonFlickrApi callback unless
		// nojsoncallback=1.
		return "{\"photos\":{\"page\":" + page + ",\"pages\":" + (all.size() + perPage - 1) / perPage + ",\"perpage\":" + perPage
			+ ",\"total\":" + all.size() + ",\"photo\":[" + sb + "]},\"stat\":\"ok\"}";
	}

	static String google(String base, Map<String, String> q) throws IOException {
		List<File> all = match(q.get("q"));
		int num = num(q.get("num"), 10), start = num(q.get("start"), 1);
		StringBuilder sb = new StringBuilder();
		for (int i = start - 1; i < Math.min(start - 1 + num, all.size()); i++) {
			File f = all.get(i);
			int[] d = dims(f);
			sb.append(sb.length() > 0 ? "," : "").append("{\"title\":").append(str(title(f))).append(",\"link\":").append(str(url(base, f)))
				.append(",\"image\":{\"contextLink\":").append(str(base + "/")).append(",\"width\":").append(d[0]).append(",\"height\":").append(d[1])
				.append(",\"thumbnailLink\":").append(str(thumb(base, f, 150))).append(",\"thumbnailWidth\":150,\"thumbnailHeight\":150}}");
		}
		String next = start - 1 + num < all.size() ? ",\"nextPage\":[{\"startIndex\":" + (start + num) + "}]" : "";
		return "{\"queries\":{\"request\":[{\"startIndex\":" + start + "}]" + next + "},\"items\":[" + sb + "]}";
	}

	static String imgur(String base, Map<String, String> q, int page) throws IOException {
		List<File> all = match(q.get("q"));
		StringBuilder sb = new StringBuilder();
		for (int i = page * 20; i < Math.min(page * 20 + 20, all.size()); i++) {
			File f = all.get(i);
			int[] d = dims(f);
			String ext = f.getName().replaceAll(".*\\.", "").toLowerCase();
			sb.append(sb.length() > 0 ? "," : "").append("{\"id\":").append(str(title(f))).append(",\"title\":").append(str(title(f)))
				.append(",\"is_album\":false,\"animated\":false,\"type\":").append(str("image/" + (ext.startsWith("jp") ? "jpeg" : ext)))
				.append(",\"width\":").append(d[0]).append(",\"height\":").append(d[1]).append(",\"link\":").append(str(url(base, f))).append("}");
		}
		return "{\"data\":[" + sb + "],\"success\":true,\"status\":200}";
	}

	static String iconfinder(String base, Map<String, String> q) throws IOException {
		List<File> all = match(q.get("query"));
		int count = num(q.get("count"), 10), offset = num(q.get("offset"), 0);
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < Math.min(offset + count, all.size()); i++) {
			File f = all.get(i);
			int[] d = dims(f);
			sb.append(sb.length() > 0 ? "," : "").append("{\"icon_id\":").append(i + 1).append(",\"is_premium\":false,\"tags\":[").append(str(title(f))).append("],\"raster_sizes\":[");
			for (int size : new int[]{64, 128, 256})
				if (size < Math.max(d[0], d[1]))
					sb.append(raster(size, size, size, thumb(base, f, size))).append(",");
			sb.append(raster(Math.max(d[0], d[1]), d[0], d[1], url(base, f))).append("]}");
		}
		return "{\"total_count\":" + all.size() + ",\"icons\":[" + sb + "]}";
	}

	static String raster(int size, int w, int h, String url) {
		return "{\"size\":" + size + ",\"size_width\":" + w + ",\"size_height\":" + h + ",\"formats\":[{\"format\":\"png\",\"preview_url\":" + str(url) + "}]}";
	}

	/** Serves the file, scaled to the longer side if size > 0. Imgur thumbs are NAME + suffix letter. */
	static void image(HttpExchange ex, String name, int size) throws IOException {
		File f = new File(folder, name);
		String stem = name.replaceAll("\\.[^.]*$", "");
		Map<String, Integer> suffixes = Map.of("s", 90, "b", 160, "t", 160, "m", 320, "l", 640, "h", 1024);
		if (!f.isFile() && stem.length() > 1 && suffixes.containsKey(stem.substring(stem.length() - 1))) {
			size = suffixes.get(stem.substring(stem.length() - 1));
			f = new File(folder, stem.substring(0, stem.length() - 1) + name.substring(stem.length()));
		}
		if (name.contains("/") || name.startsWith(".") || !f.isFile()) {
			send(ex, 404, "text/plain", "no such image".getBytes());
			return;
		}
		String type = Files.probeContentType(f.toPath());
		BufferedImage img = size > 0 ? ImageIO.read(f) : null;
		if (img == null || Math.max(img.getWidth(), img.getHeight()) <= size) {
			send(ex, 200, type, Files.readAllBytes(f.toPath()));
			return;
		}
		double scale = (double) size / Math.max(img.getWidth(), img.getHeight());
		boolean png = "image/png".equals(type);
		BufferedImage out = new BufferedImage(Math.max(1, (int) (img.getWidth() * scale)), Math.max(1, (int) (img.getHeight() * scale)),
			png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, 0, 0, out.getWidth(), out.getHeight(), null);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(out, png ? "png" : "jpg", bytes);
		send(ex, 200, png ? "image/png" : "image/jpeg", bytes.toByteArray());
	}

	static int[] dims(File f) {
		try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (readers.hasNext()) {
				ImageReader reader = readers.next();
				reader.setInput(in);
				return new int[]{reader.getWidth(0), reader.getHeight(0)};
			}
		} catch (IOException e) {
			// unreadable: no size
		}
		return new int[]{0, 0};
	}

	static String title(File f) {
		return f.getName().replaceAll("\\.[^.]*$", "");
	}

	static String url(String base, File f) throws IOException {
		return base + "/images/" + URLEncoder.encode(f.getName(), "UTF-8").replace("+", "%20");
	}

	static String thumb(String base, File f, int size) throws IOException {
		return base + "/thumbs/" + size + "/" + URLEncoder.encode(f.getName(), "UTF-8").replace("+", "%20");
	}

	static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static int num(String s, int def) {
		return s == null ? def : Integer.parseInt(s);
	}

	static Map<String, String> params(String raw) throws IOException {
		Map<String, String> map = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
			if (pair.contains("="))
				map.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		return map;
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static void json(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "application/json", body.getBytes("UTF-8"));
	}
}

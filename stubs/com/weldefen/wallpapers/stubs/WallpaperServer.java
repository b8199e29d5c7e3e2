/*
 * Stand-in for the wallpaper web service that R.string.BASE_URL names. The real service can't be
 * had here; this small server on the JDK's com.sun.net.httpserver holds a small catalogue of
 * wallpapers and frames and computes every answer from it and from what the app has posted:
 * result pages, categories, favourites, counted sets and the images themselves.
 */
package com.weldefen.wallpapers.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class WallpaperServer {

	public static final int PAGE_SIZE = 4;
	public static final int FRAME_WIDTH = 480;
	public static final int FRAME_HEIGHT = 800;

	static class Item {
		final String id, name, category, date;
		final boolean frame;
		final Color color;

		Item(String id, String name, String category, String date, boolean frame, int rgb) {
			this.id = id;
			this.name = name;
			this.category = category;
			this.date = date;
			this.frame = frame;
			this.color = new Color(rgb);
		}
	}

	// id, name: categories of wallpapers, then of frames
	static final String[][] CATEGORIES = { { "1", "Nature" }, { "2", "Cities" }, { "3", "Abstract" } };
	static final String[][] FRAME_CATEGORIES = { { "11", "Birthday" }, { "12", "Holidays" } };

	static final List<Item> CATALOGUE = Arrays.asList(
			new Item("1", "Blue Lake", "1", "2026-11-01", false, 0x1E5AA8),
			new Item("2", "Green Forest", "1", "2026-11-05", false, 0x2E8B3A),
			new Item("3", "City Lights", "2", "2026-11-10", false, 0xE0B040),
			new Item("4", "Night Bridge", "2", "2026-11-15", false, 0x202050),
			new Item("5", "Red Waves", "3", "2026-11-20", false, 0xC02020),
			new Item("6", "Golden Sunset", "1", "2026-11-25", false, 0xF09020),
			new Item("101", "Birthday Balloons", "11", "2026-10-01", true, 0xD04090),
			new Item("102", "Birthday Cake", "11", "2026-10-10", true, 0x8040C0),
			new Item("103", "Snow Flakes", "12", "2026-10-20", true, 0x80C0F0));

	private final HttpServer server;
	private final String base;
	private final Map<String, Integer> sets = new HashMap<String, Integer>();
	private final Map<String, Set<String>> favorites = new HashMap<String, Set<String>>();

	private WallpaperServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		base = "http://localhost:" + port + "/";
		server.createContext("/", this::handle);
	}

	public static WallpaperServer start(int port) throws IOException {
		WallpaperServer s = new WallpaperServer(port);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String[] p = Arrays.stream(ex.getRequestURI().getRawPath().split("/")).filter(s -> !s.isEmpty())
					.map(s -> URLDecoder.decode(s, StandardCharsets.UTF_8)).toArray(String[]::new);
			String method = p.length > 0 ? p[0] : "";
			if ("POST".equals(ex.getRequestMethod())) {
				post(ex, method, form(ex.getRequestBody()));
			} else if (method.equals("getWallpapers_Android") && p.length == 6) {
				send(ex, "text/html", page(select(p[2], p[3]), Integer.parseInt(p[1]), p[4], p[5]).getBytes("UTF-8"));
			} else if (method.equals("searchWallpaper") && p.length == 6) {
				String keyword = p[2].toLowerCase();
				List<Item> found = wallpapers(false).stream().filter(i -> i.name.toLowerCase().contains(keyword)).collect(Collectors.toList());
				send(ex, "text/html", page(found, Integer.parseInt(p[1]), p[4], p[5]).getBytes("UTF-8"));
			} else if (method.equals("displaywallpaper") && p.length >= 2 && item(p[1]) != null) {
				Item i = item(p[1]);
				send(ex, "text/html", ("<html><body><h3>" + i.name + "</h3><img src=\"" + image(i, 240, 400) + "\"/>"
						+ "<p><a href=\"" + base + "page/about\">About this wallpaper</a></p></body></html>").getBytes("UTF-8"));
			} else if (method.equals("getBCatsXML_Android") && p.length == 2) {
				StringBuilder xml = new StringBuilder("<categories>");
				for (String[] c : p[1].equals("frames") ? FRAME_CATEGORIES : CATEGORIES) {
					xml.append("<category id=\"").append(c[0]).append("\" name=\"").append(c[1]).append("\"/>");
				}
				send(ex, "text/xml", xml.append("</categories>").toString().getBytes("UTF-8"));
			} else if (method.equals("getFavoriteBgs") && p.length == 2) {
				StringBuilder xml = new StringBuilder("<favorites>");
				for (Item i : select("favorites", p[1])) {
					xml.append("<favorite id=\"").append(i.id).append("\" fullsize=\"").append(image(i, FRAME_WIDTH, FRAME_HEIGHT)).append("\"/>");
				}
				send(ex, "text/xml", xml.append("</favorites>").toString().getBytes("UTF-8"));
			} else if (method.equals("framesPNG") && p.length == 2 && item(p[1]) != null && item(p[1]).frame) {
				send(ex, "image/png", png(item(p[1]), FRAME_WIDTH, FRAME_HEIGHT, 40));
			} else if (method.equals("img") && p.length == 4 && item(p[1]) != null) {
				send(ex, "image/png", png(item(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]), 0));
			} else if (method.equals("page") && p.length == 2) {
				send(ex, "text/html", ("<html><body><h3>" + p[1] + "</h3></body></html>").getBytes("UTF-8"));
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} catch (NumberFormatException e) {
			ex.sendResponseHeaders(400, -1);
		} finally {
			ex.close();
		}
	}

	private void post(HttpExchange ex, String method, Map<String, String> form) throws IOException {
		String graphicId = form.get("graphicId");
		Set<String> favs = favorites.computeIfAbsent(String.valueOf(form.get("deviceId")), d -> new LinkedHashSet<String>());
		if (method.equals("logWallpaper_Android") && item(graphicId) != null) {
			sets.merge(graphicId, 1, Integer::sum);
		} else if (method.equals("logWallpaperFavorite_Android") && item(graphicId) != null) {
			favs.add(graphicId);
		} else if (method.equals("unlogWallpaperFavorite_Android") && item(graphicId) != null) {
			favs.remove(graphicId);
		} else {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		send(ex, "text/plain", "OK".getBytes("UTF-8"));
	}

	private List<Item> select(String catId, String deviceId) {
		boolean frames = catId.startsWith("frames_");
		String cat = frames ? catId.substring("frames_".length()) : catId;
		List<Item> items = wallpapers(frames);
		if (cat.equals("latest")) {
			return items;
		} else if (cat.equals("popular")) {
			items.sort(Comparator.comparing((Item i) -> -sets.getOrDefault(i.id, 0)));
			return items;
		} else if (cat.equals("favorites")) {
			Set<String> favs = favorites.getOrDefault(deviceId, new LinkedHashSet<String>());
			return items.stream().filter(i -> favs.contains(i.id)).collect(Collectors.toList());
		}
		return items.stream().filter(i -> i.category.equals(cat)).collect(Collectors.toList());
	}

	/** Wallpapers or frames, newest first. */
	private static List<Item> wallpapers(boolean frames) {
		return CATALOGUE.stream().filter(i -> i.frame == frames)
				.sorted(Comparator.comparing((Item i) -> i.date).reversed()).collect(Collectors.toList());
	}

	private static Item item(String id) {
		return CATALOGUE.stream().filter(i -> i.id.equals(id)).findFirst().orElse(null);
	}

	private String image(Item i, int width, int height) {
		return base + "img/" + i.id + "/" + width + "/" + height;
	}

	private String page(List<Item> items, int pageNum, String width, String height) {
		StringBuilder html = new StringBuilder("<html><body>");
		List<Item> shown = items.subList(Math.min(items.size(), (pageNum - 1) * PAGE_SIZE), Math.min(items.size(), pageNum * PAGE_SIZE));
		if (shown.isEmpty()) {
			html.append("<p>No images to display.</p>");
		}
		for (Item i : shown) {
			String link = i.frame ? "frame|action|frames|graphicId|" + i.id
					: "wallpaper|action|preview|graphicId|" + i.id + "|preview_url|" + image(i, 160, 240)
					+ "|fullsize_url|" + image(i, Integer.parseInt(width), Integer.parseInt(height))
					+ "|avatar_url|" + image(i, 64, 64);
			html.append("<a href=\"").append(link).append("\"><img src=\"").append(image(i, 100, 150))
					.append("\" alt=\"").append(i.name).append("\"/></a>\n");
		}
		html.append("<a href=\"app|action|install_app|target|").append(base).append("page/install\">Get our other apps</a>\n");
		html.append("<a href=\"ad|action|redirect_blank|target|").append(base).append("page/sponsor\">Sponsor</a>\n");
		html.append("<script>if (window.AdmobJsInterface) AdmobJsInterface.None();</script>");
		return html.append("</body></html>").toString();
	}

	/** The item's colour at the given size; with a border, an opaque frame around a transparent middle. */
	private static byte[] png(Item i, int width, int height, int border) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(i.color);
		g.fillRect(0, 0, width, height);
		if (border > 0) {
			g.setComposite(java.awt.AlphaComposite.Clear);
			g.fillRect(border, border, width - 2 * border, height - 2 * border);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(in.readAllBytes(), "UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : null);
		}
		return form;
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}

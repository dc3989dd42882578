/*
 * Stand-in for the game's server (levels, update offer, records): a small HTTP server on 127.0.0.1
 * that answers from what it was sent and what it stored, all in memory.
 *   /wp-content/levels/index.php?id=&game=&level=&hash=  -> "players,ahead" (403 on a wrong hash)
 *   /wp-content/booster/index.php?id=&market=&lang=&version=  -> "1,store,force,text" or "0"
 *   /wp-content/records/index.php?action=list|place|upload&game=&tab=&device=[&name=&score=&description=]
 *     list -> <records><record>...</record></records> (no description when none was sent),
 *     place -> 0-based index or -1, upload -> "1"
 * Run: java com.games.server.GameServer PORT [--version packageId=versionCode]...
 */
package com.games.server;

import com.games.common.util.HashUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer implements HttpHandler {

	private final HttpServer server;
	/** game -> player id -> level */
	private final Map<String, Map<String, Integer>> levels = new HashMap<>();
	/** package id -> {version, store, force, text} */
	private final Map<String, Object[]> versions = new HashMap<>();
	/** game + "/" + tab -> device -> {name, score, description}, in upload order */
	private final Map<String, Map<String, Object[]>> records = new HashMap<>();

	public GameServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/wp-content/", this);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getAddress() {
		return "127.0.0.1:" + getPort();
	}

	public synchronized void publishVersion(String packageId, int version, int store, boolean force, String text) {
		versions.put(packageId, new Object[] { version, store, force, text });
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/wp-content/levels/index.php")) {
				answer = level(q.get("id"), q.get("game"), q.get("level"), q.get("hash"));
			} else if (path.equals("/wp-content/booster/index.php")) {
				answer = update(q.get("id"), Integer.parseInt(q.get("version")));
			} else if (path.equals("/wp-content/records/index.php")) {
				answer = records(q.get("action"), q.get("game") + "/" + q.get("tab"), q.get("device"), q);
			} else {
				answer = null;
			}
			if (answer == null) {
				status = 404;
				answer = "not found";
			}
		} catch (SecurityException e) {
			status = 403;
			answer = "bad hash";
		} catch (Exception e) {
			status = 400;
			answer = "bad request: " + e;
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", answer.startsWith("<") ? "text/xml; charset=UTF-8" : "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized String level(String id, String game, String level, String hash) {
		if (!HashUtil.sha1Salted(id + game + level).equals(hash))
			throw new SecurityException();
		int mine = Integer.parseInt(level);
		Map<String, Integer> players = levels.computeIfAbsent(game, k -> new HashMap<>());
		players.put(id, mine);
		int ahead = 1;
		for (int other : players.values())
			if (other > mine)
				ahead++;
		return players.size() + "," + ahead;
	}

	private synchronized String update(String packageId, int version) {
		Object[] v = versions.get(packageId);
		if (v == null || (Integer) v[0] <= version)
			return "0";
		return "1," + v[1] + "," + ((Boolean) v[2] ? "1" : "0") + "," + v[3];
	}

	private synchronized String records(String action, String key, String device, Map<String, String> q) {
		Map<String, Object[]> tab = records.computeIfAbsent(key, k -> new LinkedHashMap<>());
		if ("upload".equals(action)) {
			tab.put(device, new Object[] { q.get("name"), Integer.parseInt(q.get("score")), q.get("description") });
			return "1";
		}
		List<Map.Entry<String, Object[]>> list = new ArrayList<>(tab.entrySet());
		list.sort((a, b) -> (Integer) b.getValue()[1] - (Integer) a.getValue()[1]);
		if ("place".equals(action)) {
			for (int i = 0; i < list.size(); i++)
				if (list.get(i).getKey().equals(device))
					return "" + i;
			return "-1";
		}
		if (!"list".equals(action))
			return null;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><records>");
		for (int i = 0; i < list.size(); i++) {
			Object[] r = list.get(i).getValue();
			xml.append("<record><position>").append(i + 1).append("</position><username selected=\"")
					.append(list.get(i).getKey().equals(device)).append("\">").append(escape((String) r[0]))
					.append("</username><recordvalue>").append(r[1]).append("</recordvalue>");
			if (r[2] != null)
				xml.append("<description>").append(escape((String) r[2])).append("</description>");
			xml.append("</record>");
		}
		return xml.append("</records>").toString();
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return q;
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(Integer.parseInt(args[0]));
		for (int i = 1; i + 1 < args.length; i++)
			if ("--version".equals(args[i])) {
				String[] v = args[++i].split("=", 2);
				server.publishVersion(v[0], Integer.parseInt(v[1]), 0, false, "");
			}
		server.start();
		System.out.println("Game server on " + server.getAddress());
	}
}

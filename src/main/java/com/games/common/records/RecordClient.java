/*
 * Talks to the records server for one game, tab (classic, total, duels) and device: fetches the
 * tab's list as XML, the device's place in it, and uploads the device's record. Every request is a
 * GET to ServerAddress.url("/wp-content/records/index.php") with action, game, tab and device.
 */
package com.games.common.records;

import com.games.common.util.ServerAddress;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class RecordClient {

	String game, tab, deviceId, name, description;
	int score;

	public RecordClient(String deviceId, String game, String tab) {
		this(game, tab, deviceId, "", 0, "");
	}

	public RecordClient(String game, String tab, String deviceId, String name, int score, String description) {
		this.game = game;
		this.tab = tab;
		this.deviceId = deviceId;
		this.name = name;
		this.score = score;
		this.description = description;
	}

	/**
	 * records/record elements with position, username (selected="true" on this device's entry),
	 * recordvalue and description, best score first.
	 */
	public Document fetchRecords() throws Exception {
		InputStream input = request("list", "");
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input);
		} finally {
			input.close();
		}
	}

	/**
	 * The 0-based index of this device in the tab's list, -1 when it has no entry.
	 */
	public int fetchPlace() throws Exception {
		return Integer.parseInt(read(request("place", "")));
	}

	/**
	 * Stores (or replaces) this device's name, score and description (none when null); true when the
	 * server stored it.
	 */
	public boolean upload() throws Exception {
		return "1".equals(read(request("upload", "&name=" + URLEncoder.encode(name, "UTF-8") + "&score=" + score
				+ (description == null ? "" : "&description=" + URLEncoder.encode(description, "UTF-8")))));
	}

	private InputStream request(String action, String extra) throws Exception {
		URL url = new URL(ServerAddress.url("/wp-content/records/index.php?action=" + action + "&game=" + URLEncoder.encode(game, "UTF-8")
				+ "&tab=" + URLEncoder.encode(tab, "UTF-8") + "&device=" + URLEncoder.encode(deviceId, "UTF-8") + extra));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		return conn.getInputStream();
	}

	private static String read(InputStream input) {
		Scanner scanner = new Scanner(input, "UTF-8").useDelimiter("\\A");
		String text = scanner.hasNext() ? scanner.next().trim() : "";
		scanner.close();
		return text;
	}
}

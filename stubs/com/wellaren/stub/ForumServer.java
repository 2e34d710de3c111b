/*
 * Stand-in for the forum's server, written for this project: a JDK HTTP server answering the calls
 * of com.wellaren.manager.ForumManager (config, signin, signout, details, statistics) from a data
 * file (see forum.json beside stubs/): the forum's config flags and details, members with password
 * and avatar URL, threads with their posts' authors, and guests online. Every answer is a JSON
 * object {success, message, data}; a call it cannot answer gets success false and the reason.
 * README.md says how to start it on its own.
 */
package com.wellaren.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

public final class ForumServer implements HttpHandler {

	private final JSONObject data;
	// "session token" of each signed-in member, to the member's name.
	private final Map<String, String> sessions = new HashMap<String, String>();

	private ForumServer(JSONObject data) {
		this.data = data;
	}

	public static void main(String[] args) throws Exception {
		start(new JSONObject(new Scanner(new File(args[0]), "UTF-8").useDelimiter("\\A").next()),
				Integer.parseInt(args[1]));
		System.out.println("Forum server stand-in on http://localhost:" + args[1] + "/forum");
	}

	/** Starts the server on localhost at the port (0: a free one); the forum is at /forum. */
	public static HttpServer start(JSONObject data, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/forum/", new ForumServer(data));
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		JSONObject answer = new JSONObject();
		try {
			String path = exchange.getRequestURI().getPath();
			JSONObject request = new JSONObject(
					new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
			answer.put("data", answer(path.substring(path.lastIndexOf('/') + 1), request));
			answer.put("success", true);
		} catch (Exception ex) {
			try {
				answer.put("success", false).put("message", ex.getMessage());
			} catch (Exception never) {
				throw new IOException(never);
			}
		}
		byte[] bytes = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized JSONObject answer(String call, JSONObject request) throws Exception {
		if (call.equals("config") || call.equals("details")) {
			return data.getJSONObject(call);
		} else if (call.equals("signin")) {
			JSONObject member = member(request.optString("userName"));
			if (member == null || !member.getString("password").equals(request.optString("password"))) {
				throw new IllegalArgumentException("Wrong user name or password");
			}
			String session = UUID.randomUUID().toString();
			String token = UUID.randomUUID().toString();
			sessions.put(session + " " + token, member.getString("userName"));
			return new JSONObject().put("userId", member.getLong("userId"))
					.put("userName", member.getString("userName"))
					.put("avatarUrl", member.optString("avatarUrl")).put("session", session).put("token", token);
		} else if (call.equals("signout")) {
			if (sessions.remove(request.optString("session") + " " + request.optString("token")) == null) {
				throw new IllegalArgumentException("Not signed in");
			}
			return null;
		} else if (call.equals("statistics")) {
			return statistics();
		}
		throw new IllegalArgumentException("Unknown call: " + call);
	}

	/** Counts from the data; a count whose data is missing is not sent. */
	private JSONObject statistics() throws Exception {
		JSONObject statistics = new JSONObject();
		int online = new HashSet<String>(sessions.values()).size();
		if (data.has("threads")) {
			JSONArray threads = data.getJSONArray("threads");
			Set<String> authors = new HashSet<String>();
			int posts = 0;
			for (int t = 0; t < threads.length(); t++) {
				JSONArray postAuthors = threads.getJSONObject(t).getJSONArray("posts");
				posts += postAuthors.length();
				for (int p = 0; p < postAuthors.length(); p++) {
					if (member(postAuthors.getString(p)) != null) {
						authors.add(postAuthors.getString(p));
					}
				}
			}
			statistics.put("totalThreads", threads.length()).put("totalPosts", posts)
					.put("activeMembers", authors.size());
		}
		if (data.has("members")) {
			statistics.put("totalMembers", data.getJSONArray("members").length());
		}
		if (data.has("guestsOnline")) {
			statistics.put("guestOnline", data.getLong("guestsOnline"));
			statistics.put("totalOnline", online + data.getLong("guestsOnline"));
		} else {
			statistics.put("totalOnline", online);
		}
		return statistics;
	}

	private JSONObject member(String userName) throws Exception {
		JSONArray members = data.optJSONArray("members");
		for (int m = 0; members != null && m < members.length(); m++) {
			if (members.getJSONObject(m).getString("userName").equals(userName)) {
				return members.getJSONObject(m);
			}
		}
		return null;
	}

}

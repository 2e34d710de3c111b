/*
 * Keeps one configured ForumModule and fills it from the server. loadConfig, signIn and
 * loadDetails go through call(), which sends the current session and token with every request, and
 * then through data(), which throws IOException when success is false. signIn needs credentials
 * given first through setCredentials, and it stores the session that later calls carry; signOut
 * clears the credentials. getStatistics keeps the success flag and the message rather than
 * throwing.
 */
package com.wellaren.manager;

import com.wellaren.common.ErrorLogger;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.service.forum.ServiceResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Talks to the forum's server at the module's url. Each call is a POST of a JSON object to
 * url/name, answered by a JSON object with success, message and data.
 */
public class ForumManager {

	/**
	 * Both stay null until a successful signIn.
	 */
	public String session;
	public String sessionToken;

	private final ForumModule module;
	private String userName;
	private String password;

	public ForumManager(ForumModule module) {
		this.module = module;
	}

	public ForumModule getModule(long moduleId) {
		// Callers must pass the configured module's id; any other id gives null.
		return module.id == moduleId ? module : null;
	}

	public boolean hasCredentials() {
		return userName != null && password != null;
	}

	public void setCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public void loadConfig(long moduleId) throws IOException, JSONException {
		JSONObject data = data(call(moduleId, "config", new JSONObject()));
		ForumModule.Config config = new ForumModule.Config();
		// optString with a null fallback leaves absent flags null, which ForumModule treats as
		// disabled.
		config.signUpEnabled = data.optString("signUpEnabled", null);
		config.guestPeopleEnabled = data.optString("guestPeopleEnabled", null);
		config.guestSearchEnabled = data.optString("guestSearchEnabled", null);
		config.messageEnabled = data.optString("messageEnabled", null);
		config.conversationEnabled = data.optString("conversationEnabled", null);
		getModule(moduleId).config = config;
	}

	/** Signs in with the credentials held; without any, the module stays signed out. */
	public void signIn(long moduleId) throws IOException, JSONException {
		if (!hasCredentials()) {
			return;
		}
		// userName and password go in the body beside the session keys that call() adds.
		JSONObject data = data(call(moduleId, "signin",
				new JSONObject().put("userName", userName).put("password", password)));
		ForumModule.User user = new ForumModule.User();
		// getLong and getString throw JSONException on missing fields before user is set, so the
		// module stays signed out.
		user.userId = data.getLong("userId");
		user.userName = data.getString("userName");
		user.avatarUrl = data.optString("avatarUrl", null);
		session = data.getString("session");
		sessionToken = data.getString("token");
		getModule(moduleId).user = user;
	}

	/** Drops the credentials held, then tells the server; returns whether it accepted. */
	public boolean signOut(long moduleId) {
		setCredentials(null, null);
		try {
			// optBoolean answers false when success is absent.
			return call(moduleId, "signout", new JSONObject()).optBoolean("success");
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}

	public void loadDetails(long moduleId) throws IOException, JSONException {
		getModule(moduleId).details = data(call(moduleId, "details", new JSONObject()));
	}

	public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
		JSONObject answer = call(moduleId, "statistics", new JSONObject());
		ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
		// Unlike data(), a failed answer does not throw here: success false and the server's
		// message come back for the caller to show.
		result.success = answer.optBoolean("success");
		result.message = answer.optString("message", null);
		JSONObject data = answer.optJSONObject("data");
		if (data != null) {
			result.data = new ForumStatistics();
			result.data.totalThreads = count(data, "totalThreads");
			result.data.totalPosts = count(data, "totalPosts");
			result.data.totalMembers = count(data, "totalMembers");
			result.data.activeMembers = count(data, "activeMembers");
			result.data.totalOnline = count(data, "totalOnline");
			result.data.guestOnline = count(data, "guestOnline");
		}
		return result;
	}

	private static Long count(JSONObject data, String name) throws JSONException {
		// For example, {"totalOnline":3} gives 3 for that name, and a name the server did not send
		// gives null.
		return data.has(name) ? data.getLong(name) : null;
	}

	private static JSONObject data(JSONObject answer) throws IOException {
		if (!answer.optBoolean("success")) {
			// optString gives "" when there is no message.
			throw new IOException(answer.optString("message"));
		}
		return answer.optJSONObject("data");
	}

	private JSONObject call(long moduleId, String name, JSONObject request) throws IOException, JSONException {
		// Putting a null value removes the key, so before signIn the request carries no session or
		// token; the caller's object is changed in place.
		request.put("session", session).put("token", sessionToken);
		HttpURLConnection connection = (HttpURLConnection) new URL(getModule(moduleId).url + "/" + name)
				.openConnection();
		// doOutput makes HttpURLConnection send a POST.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = connection.getOutputStream();
		out.write(request.toString().getBytes("UTF-8"));
		out.close();
		// Throws IOException when the server answers with an error status.
		InputStream in = connection.getInputStream();
		try {
			// Reads the whole body as one string; an empty body makes next() throw
			// NoSuchElementException.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			in.close();
		}
	}

}

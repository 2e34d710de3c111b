/*
 * Holds one forum module. settings.json fills id, url and peopleHidden, and ForumManager later
 * fills config, user and details from the server's answers; the is* checks read those fields.
 */
package com.wellaren.entity.forum;

import org.json.JSONObject;

/**
 * A forum module: its settings (id, url, peopleHidden), and what its server has told: the config,
 * the signed-in user and the forum's details.
 */
public class ForumModule {

	public long id;
	public String url;
	public boolean peopleHidden;

	public Config config;
	public User user;
	public JSONObject details;

	public boolean isSignedIn() {
		// Set by ForumManager.signIn once the server's answer has been parsed.
		return user != null;
	}

	public boolean isPeopleHidden() {
		return peopleHidden;
	}

	public boolean isGuestSearchEnabled() {
		// False while config is null, before loadConfig, and for any flag other than "1", null
		// included.
		return config != null && "1".equals(config.guestSearchEnabled);
	}

	public boolean isMessageEnabled() {
		return config != null && "1".equals(config.messageEnabled);
	}

	public boolean isConversationEnabled() {
		return config != null && "1".equals(config.conversationEnabled);
	}

	/** The forum's flags: only "1" enables a feature. */
	public static class Config {
		public String signUpEnabled;
		public String guestPeopleEnabled;
		public String guestSearchEnabled;
		public String messageEnabled;
		public String conversationEnabled;
	}

	public static class User {
		public long userId;
		public String userName;
		public String avatarUrl;
	}

}

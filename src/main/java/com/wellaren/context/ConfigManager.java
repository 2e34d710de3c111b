/*
 * Parses assets/settings.json once, in the constructor, into public final fields. Every key read
 * with get* is required, and any read or parse failure is rethrown as IllegalStateException.
 */
package com.wellaren.context;

import android.content.Context;

import com.wellaren.entity.forum.ForumModule;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Reads the app's settings from assets/settings.json: the theme and the forum module.
 */
public final class ConfigManager {

	public final ThemeSettings settings;
	// The same object as settings, under the name the account screen reads.
	public final ThemeSettings theme;
	public final ForumModule forumModule;

	public ConfigManager(Context context) {
		try {
			InputStream in = context.getAssets().open("settings.json");
			// The \\A delimiter makes next() return the whole stream as one token; an empty file
			// throws here.
			JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			JSONObject themeJson = json.getJSONObject("theme");
			settings = new ThemeSettings();
			settings.PrimaryBgColor = themeJson.getString("PrimaryBgColor");
			settings.ActionBarBgColor = themeJson.getString("ActionBarBgColor");
			theme = settings;
			JSONObject forumJson = json.getJSONObject("forum");
			forumModule = new ForumModule();
			// getLong also accepts a number sent as a string; a missing key throws JSONException.
			forumModule.id = forumJson.getLong("id");
			forumModule.url = forumJson.getString("url");
			forumModule.peopleHidden = forumJson.getBoolean("peopleHidden");
		} catch (Exception ex) {
			throw new IllegalStateException("assets/settings.json cannot be read", ex);
		}
	}

	/**
	 * A plain mutable holder: its fields can be changed after loading, and readers see the new
	 * values.
	 */
	public static final class ThemeSettings {
		// "DARK" for the dark layouts, any other value for the light ones.
		public String PrimaryBgColor;
		// A colour that Color.parseColor reads, such as "#1E88E5".
		public String ActionBarBgColor;
	}

}

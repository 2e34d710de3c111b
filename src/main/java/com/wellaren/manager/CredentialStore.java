/*
 * Keeps credentials in the private preferences file "forum_credentials", with one key pair per
 * module id: module 1 uses "1.userName" and "1.password".
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumModule;

/**
 * The user name and password stored for each forum module, in SharedPreferences. Setting null
 * removes the value.
 */
public final class CredentialStore {

	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumModule module) {
		// Null when nothing is stored for the module.
		return preferences.getString(module.id + ".userName", null);
	}

	public String getPassword(ForumModule module) {
		return preferences.getString(module.id + ".password", null);
	}

	public void setUserName(ForumModule module, String userName) {
		// apply() updates the in-memory values at once and writes to disk later, so a get made
		// right after sees the new value.
		preferences.edit().putString(module.id + ".userName", userName).apply();
	}

	public void setPassword(ForumModule module, String password) {
		preferences.edit().putString(module.id + ".password", password).apply();
	}

}

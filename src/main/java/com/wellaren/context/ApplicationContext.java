/*
 * Builds the shared objects once per process, in dependency order. Settings come first, because
 * ForumManager is handed the ForumModule those settings parsed; the credential store follows.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumManager;

/**
 * The application: the settings shipped in assets/settings.json, the forum manager and the stored
 * credentials, shared by every screen.
 */
public class ApplicationContext extends Application {

	public ConfigManager configManager;
	// The same settings under the name the account screen reads (config.theme).
	public ConfigManager config;
	public ForumManager forumManager;
	public CredentialStore credentialStore;

	@Override
	public void onCreate() {
		super.onCreate();
		// The image library, before any screen inflates its image views.
		Fresco.initialize(this);
		// Throws IllegalStateException if settings.json cannot be read, which stops the app from
		// starting.
		configManager = new ConfigManager(this);
		config = configManager;
		// The manager and the settings share this one ForumModule object, so changes made through
		// either are seen by both.
		forumManager = new ForumManager(configManager.forumModule);
		credentialStore = new CredentialStore(this);
	}

}

/*
 * Hosts the forum module's account fragment. onCreate and every refresh build a new
 * ForumAccountFragment and swap it in through show(), which other activities also use to colour
 * their action bar and pass on the module id. A successful sign-in result (request 3) triggers
 * refresh, so the new fragment loads with the credentials just stored.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: the account screen of the forum module in the settings.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a first start; after recreation the fragment manager restores the fragment
		// itself.
		if (savedInstanceState == null) {
			refresh();
		}
	}

	/** Puts a new account screen in place of the shown one, so its cards load again. */
	public void refresh() {
		ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		show(this, new ForumAccountFragment(), appContext.configManager.forumModule.id);
	}

	/** Colours the action bar by the settings and shows the fragment for the module. */
	public static void show(AppCompatActivity activity, Fragment fragment, long moduleId) {
		ApplicationContext appContext = (ApplicationContext) activity.getApplicationContext();
		// Color.parseColor throws IllegalArgumentException for a string it cannot read.
		activity.getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(appContext.configManager.settings.ActionBarBgColor)));
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", moduleId);
		fragment.setArguments(arguments);
		// replace drops whatever fragment sits in the content view, so each call leaves exactly
		// one.
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
				.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The account screen starts sign-in (3) from this activity.
		if (requestCode == 3 && resultCode == RESULT_OK) {
			refresh();
		}
	}

}

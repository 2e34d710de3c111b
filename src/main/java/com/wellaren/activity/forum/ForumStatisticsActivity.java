/*
 * Shows ForumStatisticsFragment through MainActivity.show, which colours the action bar and passes
 * on the module id from the intent, or 0 when it is absent.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.activity.MainActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;

/** The statistics screen of the module given by ARG_MODULE_ID. */
public class ForumStatisticsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped on recreation, where the restored fragment stays.
		if (savedInstanceState == null) {
			MainActivity.show(this, new ForumStatisticsFragment(),
					getIntent().getLongExtra("ARG_MODULE_ID", 0));
		}
	}

}

package com.wellaren.activity.forum;

import android.app.Activity;

/** A screen of the larger forum program that these files don't hold; it opens with the extras sent. */
public class ForumPeopleActivity extends Activity {
}

/*
 * Stand-in for the card library's card header, written for this project: a layout and a title
 * (field A); a(View) fills the inflated layout.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {

	public final int layoutId;
	public String A;

	public i(Context context, int layoutId) {
		this.layoutId = layoutId;
	}

	public void a(String title) {
		A = title;
	}

	public void a(View view) {
	}

}

/*
 * Stand-in for the card library's card, written for this project: a card holds the Context it was
 * built with.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {

	private final Context context;

	public b_2(Context context) {
		this.context = context;
	}

	public Context m() {
		return context;
	}

}

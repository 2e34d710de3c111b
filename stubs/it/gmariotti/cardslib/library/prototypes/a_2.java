/*
 * Stand-in for the card library's card with a list, written for this project. A() builds it from
 * its hooks: a() the header, b() the setup, c() the row items; d() is the row layout and
 * a(c, View) fills one inflated row. show(ViewGroup) puts header and rows in a CardViewNative.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {

	/** A row item. */
	public interface c {
	}

	/** Told of a tap on a row, with the row's item. */
	public interface d {
		void a(c item);
	}

	/** A row item of a card, with the listener its row's taps go to. */
	public static class a_3 implements c {

		private d listener;

		/** Made with the card whose row it is. */
		public a_3(b_2 parent) {
		}

		public void a(d listener) {
			this.listener = listener;
		}

	}

	private i header;
	private List<c> items;

	public a_2(Context context) {
		super(context);
	}

	public void A() {
		header = a();
		b();
		items = c();
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c> c();

	public abstract View a(c item, View convertView);

	public abstract int d();

	/** Whether an empty list shows an empty view; this stand-in shows none either way. */
	public void a(boolean useEmptyView) {
	}

	public void show(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View headerView = inflater.inflate(header.layoutId, parent, false);
		header.a(headerView);
		parent.addView(headerView);
		for (final c item : items) {
			View row = a(item, inflater.inflate(d(), parent, false));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					d listener = item instanceof a_3 ? ((a_3) item).listener : null;
					if (listener != null) {
						listener.a(item);
					}
				}
			});
			parent.addView(row);
		}
	}

}

/*
 * Stand-in for the image library's drawee view, written for this project: an ImageView that shows
 * its controller's image, a drawable resource (res:///id) or an http(s) image downloaded off the
 * main thread. A failure is logged and leaves the view as it was.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {

	/** What the view shows: the image at one Uri. */
	public static final class Controller {
		public final Uri uri;

		public Controller(Uri uri) {
			this.uri = uri;
		}
	}

	private Controller controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Controller getController() {
		return controller;
	}

	public void setController(final Controller controller) {
		this.controller = controller;
		final Uri uri = controller.uri;
		if ("res".equals(uri.getScheme())) {
			setImageResource(Integer.parseInt(uri.getLastPathSegment()));
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(uri.toString()).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					post(new Runnable() {
						@Override
						public void run() {
							if (bitmap != null && getController() == controller) {
								setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception ex) {
					Log.e("SimpleDraweeView", "cannot load " + uri, ex);
				}
			}
		}).start();
	}

}

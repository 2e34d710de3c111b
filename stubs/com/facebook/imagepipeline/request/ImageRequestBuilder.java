/*
 * Stand-in for the image library's request builder, written for this project: a(Uri) starts a
 * request and a() builds it; a built request is its Uri.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {

	private final Uri uri;

	private ImageRequestBuilder(Uri uri) {
		this.uri = uri;
	}

	public static ImageRequestBuilder a(Uri uri) {
		return new ImageRequestBuilder(uri);
	}

	public Uri a() {
		return uri;
	}

}

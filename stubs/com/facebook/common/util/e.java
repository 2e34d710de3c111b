/* Stand-in for the image library's Uri helper, written for this project: a(id) is res:///id. */
package com.facebook.common.util;

import android.net.Uri;

public final class e {

	private e() {
	}

	public static Uri a(int resourceId) {
		return Uri.parse("res:///" + resourceId);
	}

}

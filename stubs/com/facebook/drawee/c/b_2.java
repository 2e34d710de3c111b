/*
 * Stand-in for the image library's controller builder base, written for this project: d_3 is a
 * flag the callers set, which this stand-in keeps and does not read.
 */
package com.facebook.drawee.c;

public abstract class b_2 {
	public boolean d_3;
}

/*
 * A plain holder; data stays null when the answer carried none.
 */
package com.wellaren.service.forum;

/** A server's answer: whether it succeeded, its message and its data. */
public class ServiceResult<T> {
	public boolean success;
	public String message;
	public T data;
}

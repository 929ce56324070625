package com.brirebex.musicclient.api;

/**
 * A request to a server failed or gave no usable reply.
 */
public class WSError extends Exception {
	private static final long serialVersionUID = 1L;

	public WSError(String message) {
		super(message);
	}
}

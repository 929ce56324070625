package com.brirebex.musicclient.api.impl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one JSON object into a T. root is a prefix put before every key the builder reads.
 */
public abstract class JSONBuilder<T> {
	protected String root = "";

	public abstract T build(JSONObject jsonObject) throws JSONException;
}

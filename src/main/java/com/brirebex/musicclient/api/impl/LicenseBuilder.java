/*
 * Builds a License from one JSON object, putting the builder's root before every key.
 */
package com.brirebex.musicclient.api.impl;

import com.brirebex.musicclient.api.License;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseBuilder extends JSONBuilder<License> {

	@Override
	public License build(JSONObject jsonObject) throws JSONException {
		License license = new License();
		// A missing id or url throws; a missing image gives an empty string.
		license.setId(jsonObject.getInt(root + "id"));
		license.setUrl(jsonObject.getString(root + "url"));
		license.setImage(jsonObject.optString(root + "image"));
		return license;
	}
}

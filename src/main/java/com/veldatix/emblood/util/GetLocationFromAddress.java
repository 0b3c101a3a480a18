package com.veldatix.emblood.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geocodes an address with Google's geocoding web service; callers read
 * results[0].geometry.location.lat/lng of the answer.
 */
public class GetLocationFromAddress {

	/**
	 * The address is appended to this URL, URL-encoded.
	 */
	static final String GEOCODE_URL = "http://maps.googleapis.com/maps/api/geocode/json?sensor=false&address=";

	/**
	 * An empty object is returned when the request or its answer fails, so callers find no
	 * "results".
	 */
	public JSONObject getLocationFromAdd(String address) {
		try {
			// A failed request gives "", which JSONObject rejects, so that case also ends in the
			// empty object.
			String answer = new JSONParser().makeHttpRequest(
					GEOCODE_URL + URLEncoder.encode(address, "UTF-8"), "GET", "");
			return new JSONObject(answer);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}
}

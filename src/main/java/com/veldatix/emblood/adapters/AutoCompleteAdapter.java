/*
 * Feeds place suggestions to an address field. The framework calls performFiltering on a worker
 * thread; it fetches predictions through JSONParser and collects their description strings, and
 * publishResults then swaps them into resultList on the UI thread. getCount and getItem are
 * overridden to read resultList, so the ArrayAdapter's own item storage is never consulted.
 */
package com.veldatix.emblood.adapters;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.veldatix.emblood.util.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suggestions for an address field: the places Google's place autocomplete service offers for the
 * typed text, one auto_list row each.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

	static final String AUTOCOMPLETE_URL = "http://maps.googleapis.com/maps/api/place/autocomplete/json?sensor=false&input=";

	private List<String> resultList = new ArrayList<String>();

	public AutoCompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public String getItem(int index) {
		return resultList.get(index);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			// Runs on the filter's own thread, so the web request does not block typing.
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// A null constraint skips the request and leaves count at 0, which publishResults
				// treats the same as no matches.
				if (constraint != null) {
					List<String> places = autocomplete(constraint.toString());
					filterResults.values = places;
					filterResults.count = places.size();
				}
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// With zero matches resultList is not replaced; only notifyDataSetInvalidated
				// runs.
				if (results != null && results.count > 0) {
					resultList = (List<String>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}

	private List<String> autocomplete(String input) {
		List<String> places = new ArrayList<String>();
		try {
			// JSONParser returns an empty string when the request fails; parsing that throws
			// JSONException, so the catch below returns an empty list.
			String json = new JSONParser().makeHttpRequest(
					AUTOCOMPLETE_URL + URLEncoder.encode(input, "UTF-8"), "GET", "");
			JSONArray predictions = new JSONObject(json).getJSONArray("predictions");
			for (int i = 0; i < predictions.length(); i++) {
				// A prediction without a description throws, and the list returned then holds only
				// the entries read before it.
				places.add(predictions.getJSONObject(i).getString("description"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			Log.e("AutoCompleteAdapter", "Cannot read the suggestions", e);
		}
		return places;
	}
}

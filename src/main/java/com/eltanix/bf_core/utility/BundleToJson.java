/*
 * Converts a Bundle to JSON by mutual recursion: parseBundle converts each value through toJson,
 * and toJson calls parseBundle again for each nested Bundle.
 */
package com.eltanix.bf_core.utility;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Turns a Bundle into JSON: nested Bundles become objects, arrays and collections become arrays.
 */
public class BundleToJson
{
	public static JSONObject parseBundle(Bundle bundle) throws JSONException
	{
		JSONObject json = new JSONObject();
		for (String key : bundle.keySet())
			json.put(key, toJson(bundle.get(key)));
		return json;
	}

	private static Object toJson(Object value) throws JSONException
	{
		// A null value becomes JSONObject.NULL, so its key stays in the object.
		if (value == null)
			return JSONObject.NULL;
		if (value instanceof Bundle)
			return parseBundle((Bundle)value);
		// A collection is turned into an array so that the array branch below handles it.
		if (value instanceof Collection)
			value = ((Collection<?>)value).toArray();
		if (value.getClass().isArray())
		{
			JSONArray array = new JSONArray();
			// Array reflection also reads primitive arrays, so an int[] {1, 2} becomes [1,2], each
			// element converted in turn.
			for (int i = 0; i < Array.getLength(value); i++)
				array.put(toJson(Array.get(value, i)));
			return array;
		}
		// Any other value is left to JSONObject.wrap.
		return JSONObject.wrap(value);
	}
}

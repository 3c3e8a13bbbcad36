/*
 * Wraps org.json's JSONObject so that reading a missing key returns a default (empty string, 0,
 * false or null) instead of throwing. The string and number getters also swallow a JSONException
 * from a wrong-typed value and return the same default. Nested objects, whether direct or inside
 * arrays, are rewrapped as MyJSONObject by convertJSONObject2My, so the lenient lookups carry down
 * the tree.
 */
package com.valvaria.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承于原JSONObject,不用判断判断是否有相应的KEY.
 */
public class MyJSONObject extends JSONObject {

	public MyJSONObject(String json) throws JSONException{
		super(json);
	}

	public MyJSONObject(JSONObject jsonObject, String[] names) throws JSONException {
		super(jsonObject, names);
	}
	
	public String getString(String name) {
		String value="";
		try{
			value = has(name)?super.getString(name):"";
		}catch (JSONException e) {
		}
		return value;
	}

	public int getInt(String name) {
		int value=0;
		try{
			value = has(name)?super.getInt(name):0;
		}catch (JSONException e) {
		}
		return value;
	}

	public double getDouble(String name) {
		double value = 0;
		try {
			value = has(name) ? super.getDouble(name) : 0;
		} catch (JSONException e) {
		}
		return value;
	}
	
	public long getLong(String name) {
		long value = 0;
		try {
			value = has(name) ? super.getLong(name) : 0;
		} catch (JSONException e) {
		}
		return value;
	}
	
	public MyJSONObject getJSONObject(String name) throws JSONException {
		MyJSONObject mjso = null;
		if (has(name)) {
			JSONObject jso = super.getJSONObject(name);
			mjso = convertJSONObject2My(jso);
		}
		return mjso;
	}

	public JSONArray getJSONArray(String name) throws JSONException {
		if (has(name)) {
			JSONArray jsonArray = super.getJSONArray(name);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				// Overwrites each slot of the array the parent returned with a wrapped copy, so an
				// element that is not an object makes getJSONObject throw out of this method.
				jsonArray.put(i, convertJSONObject2My(jo));
			}
			return jsonArray;
		}
		return null;
	}
	

	public Object get(String name) throws JSONException {
		return has(name) ? super.get(name) : null;
	}

	public boolean getBoolean(String name) throws JSONException {
		return has(name) ? super.getBoolean(name) : false;
	}
	
	
	
	private MyJSONObject convertJSONObject2My(JSONObject jsonObject) throws JSONException{
		Iterator it = jsonObject.keys();
		// Sized from length() so the key loop fills it exactly, and the names constructor then
		// copies just those keys.
		String[] keys = new String[jsonObject.length()];
		int i=0; 
		while (it.hasNext()) {
			String aKey = (String) it.next();
			keys[i] = aKey;
			i++;
		}
		return new MyJSONObject(jsonObject,keys);
	}

}

/*
 * Fills an object's public fields from a JSON object by matching keys to field names, recursing
 * into nested objects and lists. startParsing takes either a response body or a JSON string. Any
 * conversion error is thrown to the caller and leaves the fields filled so far set.
 */
package com.evlavan.easyinternet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EasyResponseObjectParser {

	public static void startParsing(EasyResponseObject response, Object object) throws Exception {
		startParsing(response.getBody(), object);
	}

	public static void startParsing(String json, Object object) throws Exception {
		fill(new JSONObject(json), object);
	}

	// Public fields (inherited ones too) are filled from the keys of the same name; missing keys leave them as they are.
	private static void fill(JSONObject jo, Object object) throws Exception {
		for (Field f : object.getClass().getFields()) {
			String key = f.getName();
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || !jo.has(key)) {
				continue;
			}
			Class<?> type = f.getType();
			// int and boolean fields are set directly; a JSON value that cannot be read as that
			// type throws.
			if (type == int.class) {
				f.setInt(object, jo.getInt(key));
			} else if (type == boolean.class) {
				f.setBoolean(object, jo.getBoolean(key));
			} else {
				f.set(object, value(jo.get(key), type, f.getGenericType()));
			}
		}
	}

	private static Object value(Object v, Class<?> type, Type genericType) throws Exception {
		if (v == JSONObject.NULL) {
			return null;
		}
		if (type == String.class) {
			// Any JSON value becomes its text, so a number 5 gives "5".
			return v.toString();
		}
		if (List.class.isAssignableFrom(type)) {
			// The element type comes from the field's generic type, for example String for
			// List<String>, and each element is converted the same way.
			Class<?> itemType = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
			JSONArray array = (JSONArray) v;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(value(array.get(i), itemType, itemType));
			}
			return list;
		}
		// Any other type needs a no-argument constructor and a JSON object to fill it from.
		Object o = type.getDeclaredConstructor().newInstance();
		fill((JSONObject) v, o);
		return o;
	}
}

/*
 * Converts objects to JSON text by walking them recursively into org.json values, and parses a
 * JSON array into a typed list. toValue picks the form by type: scalars and org.json values pass
 * through, characters and enums become strings, collections and arrays become JSONArrays, and maps
 * and other objects become JSONObjects.
 */
package com.uc.tudoo.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * JSON through org.json. Objects are written by their non-static, non-transient fields, under the
 * field names; null fields are left out.
 */
public class JsonUtils {

    public static String toJson(Object obj) {
        // String.valueOf prints the top value: a JSONObject or JSONArray as compact JSON, a null
        // input as the text null, and a lone String as-is, without quotes.
        return String.valueOf(toValue(obj));
    }

    /**
     * Reads a JSON array whose elements are of clazz (String, a boxed number, Boolean, JSONObject).
     * Returns null when the text is not such an array.
     */
    public static <T> List<T> fromJsonToList(String json, Class<T> clazz) {
        try {
            JSONArray array = new JSONArray(json);
            List<T> list = new ArrayList<T>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // A JSON null element is kept as a Java null, which clazz.cast accepts for any
                // type.
                Object value = array.isNull(i) ? null : array.get(i);
                // a String list takes any element as its text; other types must match as parsed
                list.add(clazz == String.class && value != null ? clazz.cast(value.toString()) : clazz.cast(value));
            }
            return list;
        } catch (Exception e) {
            // One element of another type fails the whole list: [1,2] read as Long.class gives
            // null, because org.json parses small whole numbers as Integer.
            return null;
        }
    }

    private static Object toValue(Object obj) {
        if (obj == null) {
            // JSONObject.NULL rather than Java null, so a null map value or array element is still
            // written as JSON null; JSONObject.put with a Java null would remove the key.
            return JSONObject.NULL;
        }
        if (obj instanceof String || obj instanceof Number || obj instanceof Boolean
                || obj instanceof JSONObject || obj instanceof JSONArray) {
            return obj;
        }
        // org.json treats Character and Enum as neither numbers nor strings, so they are written
        // by toString; an enum gives its constant name unless toString is overridden.
        if (obj instanceof Character || obj instanceof Enum) {
            return obj.toString();
        }
        if (obj instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) obj) {
                array.put(toValue(item));
            }
            return array;
        }
        if (obj.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(obj); i++) {
                array.put(toValue(Array.get(obj, i)));
            }
            return array;
        }
        JSONObject json = new JSONObject();
        try {
            if (obj instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                    // Keys go through String.valueOf, so a null key becomes "null", and when two
                    // keys have the same text the entry put last wins.
                    json.put(String.valueOf(entry.getKey()), toValue(entry.getValue()));
                }
                return json;
            }
            // Walks from the object's class up through its superclasses, stopping before Object.
            for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // json.has skips a superclass field hidden by a same-named subclass field, but
                    // only when the subclass value was non-null, since null fields are never put.
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                            || json.has(field.getName())) {
                        continue;
                    }
                    // Lets private fields be read; a refusal here or a failed read is rethrown
                    // below as IllegalArgumentException.
                    field.setAccessible(true);
                    Object value = field.get(obj);
                    if (value != null) {
                        json.put(field.getName(), toValue(value));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("toJson failed for " + obj.getClass(), e);
        }
        return json;
    }
}

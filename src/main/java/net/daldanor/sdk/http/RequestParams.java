/*
 * Collects request parameters as string key/value pairs and serialises them as
 * key=value&key=value, which HttpPostTask splits apart again. Integers and longs are stored as
 * decimal strings; null keys are ignored, and for strings and objects null values too. Object
 * values go to a separate map that toString leaves out. ConcurrentHashMap has no fixed iteration
 * order, so pairs in toString do not follow insertion order.
 */
package net.daldanor.sdk.http;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * リクエストパラメータ
 */
public final class RequestParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private static String NAME = "RequestParams";

    /** 文字列パラメータ */
    private ConcurrentHashMap stringValues = new ConcurrentHashMap();

    /** オブジェクトパラメータ */
    private ConcurrentHashMap objectValues = new ConcurrentHashMap();

    public RequestParams() {
        this(null);
    }

    /**
     * @param key
     * @param value
     */
    private RequestParams(String key, String value) {
        // Wraps the single pair in a ParamMap so it goes through the map constructor and the null
        // checks of putString.
        this(new ParamMap(key, value));
    }

    /**
     * @param map
     */
    @SuppressWarnings("unchecked")
    private RequestParams(Map map) {
        // A null map yields an empty parameter set, which is what the public no-arg constructor
        // passes.
        if (map != null) {
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                putString(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * @param key
     * @param value
     */
    private void putLong(String key, long value) {
        if (key != null) {
            stringValues.put(key, String.valueOf(value));
        }
    }

    /**
     * @param key
     * @param value
     */
    private void putObject(String key, Object value) {
        if ((key != null) && (value != null)) {
            objectValues.put(key, value);
        }
    }

    /**
     * @param key
     * @param value
     */
    public final void putInt(String key, int value) {
        if (key != null) {
            stringValues.put(key, String.valueOf(value));
        }
    }

    /**
     * @param key
     * @param value
     */
    public final void putString(String key, String value) {
        if ((key != null) && (value != null)) {
            // A repeated key replaces the earlier value, which is how builders override the common
            // parameters.
            stringValues.put(key, value);
        }
    }

    /**
     * 文字列パラメータを key=value&key=value 形式で返す
     */
    @Override
    public final String toString() {
        // Values are appended as stored, without escaping, e.g. {page=p1, osver=30} gives
        // "page=p1&osver=30" or the reverse order.
        StringBuilder result = new StringBuilder();
        Iterator entrySetIterator = stringValues.entrySet().iterator();
        while (entrySetIterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) entrySetIterator.next();
            // The separator goes before every pair but the first, so there is never a leading or
            // trailing &.
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(entry.getKey());
            result.append("=");
            result.append(entry.getValue());
        }
        return result.toString();
    }
}

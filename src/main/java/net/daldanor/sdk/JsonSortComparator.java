/*
 * Orders JSON objects by their "sort" strings, compared lexicographically. An object without the
 * key counts as the empty string, so it sorts first.
 */
package net.daldanor.sdk;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonSortComparator
        implements Comparator {
    private SceneInfoResponseHandler owner;

    JsonSortComparator(SceneInfoResponseHandler owner) {
    }

    private static int compareBySortKey(JSONObject first, JSONObject second) {
        String secondKey = null;
        String firstKey = null;
        try {
            // The comparison is on strings, not numbers, so "10" sorts before "9".
            firstKey = first.has("sort") ? first.getString("sort") : "";
            secondKey = second.has("sort") ? second.getString("sort") : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return firstKey.compareTo(secondKey);
    }

    @Override
    public final int compare(Object first, Object second) {
        // Both arguments are cast, so an element that is not a JSONObject throws
        // ClassCastException.
        return JsonSortComparator.compareBySortKey((JSONObject) first, (JSONObject) second);
    }
}

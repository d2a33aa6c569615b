/*
 * Builds a JSONObject from a flat argument list of alternating keys and values. Strings, integers,
 * JSON objects and other values go under their key, and maps become nested objects under their
 * key. RoleInfo and PayInfo values are instead spread as top-level fields of the target object,
 * and their key is ignored. The one-argument overload starts from a new object; the other adds to
 * the object it is given and returns it.
 */
package com.fenredor.data.client.whalesdk.utils;

import android.text.TextUtils;

import com.fenredor.data.client.whalesdk.PayInfo;
import com.fenredor.data.client.whalesdk.RoleInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	public static JSONObject buildJSONObject(Object... objs) throws JSONException {
		return buildJSONObject(null, objs);

	}

	public static JSONObject buildJSONObject(JSONObject jsob, Object... objs) throws JSONException {

		if (jsob == null) {
			jsob = new JSONObject();
		}

		if (objs != null) {
			// Pairs are read two at a time, and a pair is skipped when its value is null or the
			// last key has no value, so ("a", 1, "b", null, "c") gives {"a":1}.
			for (int i = 0; i < objs.length; i += 2) {

				if (i + 1 < objs.length && objs[i + 1] != null) {
					// A null key in a pair with a non-null value throws NullPointerException here.
					String name = objs[i].toString();
					Object value = objs[i + 1];
					if (value instanceof String) {
						jsob.put(name, value.toString());
					} else if (value instanceof Integer) {
						jsob.put(name, ((Integer) value).intValue());
					} else if (value instanceof RoleInfo) {
						// The RoleInfo's fields land beside the other keys and can overwrite a key
						// of the same name already in jsob.
						putRoleInfo(jsob, (RoleInfo) value);
					} else if (value instanceof PayInfo) {
						putPayInfo(jsob, (PayInfo) value);
					} else if (value instanceof JSONObject) {
						jsob.put(name, value);
					} else if (value instanceof Map) {
						// The map's entries go into a new JSONObject that sits under name, e.g.
						// {"ext":{"k":"v"}}.
						putMap(jsob, name, (Map<String, String>) value);
					} else {
						jsob.put(name, value);
					}
				}

			}
		}
		return jsob;
	}

	public static void putRoleInfo(JSONObject jsob, RoleInfo role) throws JSONException {
		if (role != null) {
			// Each role field is written only when non-empty; the zone and server ids go under the
			// keys "zone" and "server".
			if (!TextUtils.isEmpty(role.getRoleId())) {
				jsob.put("roleId", role.getRoleId());
			}

			if (!TextUtils.isEmpty(role.getRoleName())) {
				jsob.put("roleName", role.getRoleName());
			}

			if (!TextUtils.isEmpty(role.getRoleType())) {
				jsob.put("roleType", role.getRoleType());
			}

			if (!TextUtils.isEmpty(role.getZoneId())) {
				jsob.put("zone", role.getZoneId());
			}

			if (!TextUtils.isEmpty(role.getZoneName())) {
				jsob.put("zoneName", role.getZoneName());
			}

			if (!TextUtils.isEmpty(role.getServerId())) {
				jsob.put("server", role.getServerId());
			}

			if (!TextUtils.isEmpty(role.getServerName())) {
				jsob.put("serverName", role.getServerName());
			}

			if (!TextUtils.isEmpty(role.getRoleLevel())) {
				// roleLevel is stored as an int; text that does not parse, such as "12a", is
				// stored as 0.
				try{
					jsob.put("roleLevel", Integer.valueOf(role.getRoleLevel()).intValue());
				} catch(Exception e){
					jsob.put("roleLevel", 0);
				}
			}

			if (!TextUtils.isEmpty(role.getRoleVipLevel())) {
				jsob.put("roleVipLevel", role.getRoleVipLevel());
			}
			
			if (!TextUtils.isEmpty(role.getGender())) {
				jsob.put("gender", role.getGender());
			}
			
			if (!TextUtils.isEmpty(role.getPartyName())) {
				jsob.put("partyName", role.getPartyName());
			}
		}
	}

	private static void putPayInfo(JSONObject jsob, PayInfo payInfo) throws JSONException {
		if (payInfo != null) {
			if (!TextUtils.isEmpty(payInfo.getCurrency())) {
				jsob.put("currency", payInfo.getCurrency());
			}
			// money is written whenever payInfo is non-null, while currency and gameTradeNo are
			// written only when non-empty.
			jsob.put("money", payInfo.getMoney());

			if (!TextUtils.isEmpty(payInfo.getGameTradeNo())) {
				jsob.put("gameTradeNo", payInfo.getGameTradeNo());
			}
		}

	}

	private static void putMap(JSONObject jsob, String name, Map<String, String> param) throws JSONException {

		// A null map leaves jsob unchanged and adds no key.
		if (param != null) {
			JSONObject obj = new JSONObject(param);
			jsob.put(name, obj);
		}

	}
}

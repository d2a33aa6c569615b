/*
 * Builds the form parameter sets sent with SDK requests. Each builder starts from
 * AdParamDispatcher.buildCommonParams, which fills a fresh RequestParams with identifiers read
 * from PrefsStore plus device, OS, SDK and locale fields. It then adds or overwrites the keys for
 * one kind of request. RequestParams keeps one value per key, so a later put replaces the common
 * value; this is how buildPageParams and buildClientParams override page, client and app. All
 * methods are static and return a new object on each call, so callers share no parameter state.
 */
package net.daldanor.sdk.http;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import net.daldanor.sdk.PrefsStore;

public final class AdParamBuilder {

	/**
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static RequestParams buildCommonParams()
			throws UnsupportedEncodingException {
		// A new RequestParams on each call, so values put by one caller never appear in another's
		// request.
		RequestParams params = new RequestParams();
		// Each identifier is read from PrefsStore under its stored name, which differs from the
		// request key for several fields, e.g. clientid is sent as client, adiddis as adds and
		// trackid as tses.
		params.putString("client",
				PrefsStore.getString("clientid", ""));
		params.putString("app",
				PrefsStore.getString("appid", ""));
		params.putString("page",
				PrefsStore.getString("pageid", ""));
		params.putString("adid",
				PrefsStore.getString("adid", ""));
		params.putString("adds",
				PrefsStore.getString("adiddis", ""));
		params.putString("xuniq",
				PrefsStore.getString("xuniq", ""));
		params.putString("tses",
				PrefsStore.getString("trackid", ""));
		params.putInt("platform",
				2); // Android
		// osver is the numeric API level, e.g. 30, not the release name.
		params.putInt("osver",
				Build.VERSION.SDK_INT);
		// The model name is URL-encoded so that spaces, & or = in it cannot break the
		// key=value&key=value string that RequestParams.toString builds, e.g. "Model X 1" becomes
		// "Model+X+1".
		params.putString("device",
				URLEncoder.encode(Build.MODEL, "UTF-8"));
		params.putString("sdkver",
				"2.4.0");
		// Only the language code is sent, e.g. "ja", without the country.
		params.putString("lang",
				Locale.getDefault().getLanguage());

		return params;
	}

	/**
	 * @param pageId
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static RequestParams buildPageParams(String pageId)
			throws UnsupportedEncodingException {
		// The common set already holds the stored pageid under page; putting pageId replaces it,
		// unless pageId is null, in which case putString skips it and the stored value is kept.
		RequestParams params = AdParamDispatcher.buildCommonParams();
		params.putString("page", pageId);
		return params;
	}

	/**
	 * @param client
	 * @param app
	 * @param type
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static RequestParams buildClientParams(String client, String app, int type)
			throws UnsupportedEncodingException {
		// client and app replace the stored values the same way, and a null argument leaves the
		// stored one in place; type is a new key and is always sent.
		RequestParams params = AdParamDispatcher.buildCommonParams();
		params.putString("client", client);
		params.putString("app", app);
		params.putInt("type", type);
		return params;
	}

	/**
	 * @param scene
	 * @param rp
	 * @param creative
	 * @param video
	 * @param site
	 * @param scomp
	 * @param optional
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static RequestParams buildSceneParams(String scene, String rp, int creative
			, String video, String site, int scomp, String optional)
			throws UnsupportedEncodingException {
		// A null string argument is dropped by putString, so that key is then absent from the
		// request; creative and scomp are ints and are always sent as decimal strings.
		RequestParams params = AdParamDispatcher.buildCommonParams();
		params.putString("scene", scene);
		params.putString("rp", rp);
		params.putInt("creative", creative);
		params.putString("video", video);
		params.putString("site", site);
		params.putInt("scomp", scomp);
		params.putString("optional", optional);
		return params;
	}

	/**
	 * @param scene
	 * @param rp
	 * @param video
	 * @param ttype
	 * @param ttime
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static RequestParams buildVideoParams(String scene, String rp, String video,  int ttype, int ttime)
			throws UnsupportedEncodingException {
		// ttype and ttime are always present, converted with String.valueOf, e.g. 15 becomes "15".
		RequestParams params = AdParamDispatcher.buildCommonParams();
		params.putString("scene", scene);
		params.putString("rp", rp);
		params.putString("video", video);
		params.putInt("ttype", ttype);
		params.putInt("ttime", ttime);
		return params;
	}

	/**
	 * @param scene
	 * @param level
	 * @param exp
	 * @param chara
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static RequestParams buildLevelParams(String scene, String level, String exp, String chara)
			throws UnsupportedEncodingException {
		RequestParams params = AdParamDispatcher.buildCommonParams();
		params.putString("scene", scene);
		params.putString("level", level);
		params.putString("exp", exp);
		params.putString("chara", chara);
		return params;
	}

	/**
	 * @param scene
	 * @param rp
	 * @param video
	 * @param site
	 * @param eval
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static RequestParams buildEvalParams(String scene, String rp,
			String video, String site, int eval)
			throws UnsupportedEncodingException {
		RequestParams params = AdParamDispatcher.buildCommonParams();
		params.putString("scene", scene);
		params.putString("rp", rp);
		params.putString("video", video);
		params.putString("site", site);
		params.putInt("eval", eval);
		return params;
	}

	/**
	 * @param scene
	 * @param rp
	 * @param video
	 * @param site
	 * @param event
	 * @param info
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static RequestParams buildEventParams(String scene, String rp,
			String video, String site, int event, String info)
			throws UnsupportedEncodingException {
		RequestParams params = AdParamDispatcher.buildCommonParams();
		params.putString("scene", scene);
		params.putString("rp", rp);
		params.putString("video", video);
		params.putString("site", site);
		params.putInt("event", event);
		params.putString("info", info);
		return params;
	}

	/**
	 * @param rps
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static RequestParams buildRpsParams(String rps)
				throws UnsupportedEncodingException {
		// Only rps is added, so the request is the common set plus this one key, or just the
		// common set when rps is null.
		RequestParams params = AdParamDispatcher.buildCommonParams();
		params.putString("rps", rps);
		return params;
	}

}

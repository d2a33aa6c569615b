package net.daldanor.sdk.http;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import net.daldanor.sdk.PrefsStore;
import net.daldanor.sdk.file.FileResponseHandler;

/**
 * Holds static builders for request parameters, and forwards an HttpResult to a
 * FileResponseHandler.
 */
public class AdParamDispatcher {

	FileResponseHandler handler;

	/**
	 * This constructor leaves handler null, so both dispatch methods do nothing.
	 */
	public AdParamDispatcher() {
	}

	/**
	 * @param handler
	 */
	AdParamDispatcher(FileResponseHandler handler) {
		this.handler = handler;
	}

	/**
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static RequestParams buildCommonParams()
			throws UnsupportedEncodingException {
		// Each stored value defaults to "". Because putString drops only null values, an empty
		// value is still sent as "client=". Output order follows the map, not the order of the
		// calls.
		RequestParams params = new RequestParams();
		// クライアントID
		params.putString("client",
				PrefsStore.getString("clientid", ""));
		// アプリID
		params.putString("app", PrefsStore.getString("appid", ""));
		// ページID
		params.putString("page",
				PrefsStore.getString("pageid", ""));
		// 広告ID
		params.putString("adid", PrefsStore.getString("adid", ""));
		// Some parameter names differ from the preference keys: adds reads "adiddis", tses reads
		// "trackid", client reads "clientid".
		params.putString("adds",
				PrefsStore.getString("adiddis", ""));
		// ユニークID
		params.putString("xuniq", PrefsStore.getString("xuniq", ""));
		// トラックID
		params.putString("tses",
				PrefsStore.getString("trackid", ""));
		// プラットホームId
		params.putInt("platform", 2); // Android

		// OSバージョン
		params.putInt("osver", Build.VERSION.SDK_INT);
		// 機種名
		params.putString("device",
				URLEncoder.encode(Build.MODEL, "UTF-8"));
		// SDKバージョン
		params.putString("sdkver", "2.4.0");
		// getlanguage
		params.putString("lang", Locale.getDefault().getLanguage());

		return params;
	}

	/**
	 * @param pageId
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static RequestParams buildPageParams(String pageId)
			throws UnsupportedEncodingException {
		RequestParams params = AdParamDispatcher.buildCommonParams();
		// put replaces the common value. A null pageId is ignored, so the stored pageid is kept.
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
	public static RequestParams buildClientParams(String client, String app,
			int type) throws UnsupportedEncodingException {
		RequestParams params = AdParamDispatcher.buildCommonParams();
		// A null client or app keeps the stored value; type always overwrites.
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
	public static RequestParams buildSceneParams(String scene, String rp,
			int creative, String video, String site, int scomp,
			String optional) throws UnsupportedEncodingException {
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
	public static RequestParams buildVideoParams(String scene, String rp,
			String video, int ttype, int ttime)
			throws UnsupportedEncodingException {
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
	public static RequestParams buildLevelParams(String scene, String level,
			String exp, String chara) throws UnsupportedEncodingException {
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
		RequestParams params = AdParamDispatcher.buildCommonParams();
		params.putString("rps", rps);
		return params;
	}

	/**
	 * @param result
	 */
	public void dispatchSuccess(HttpResult result) {
		// Without a handler the result is dropped silently.
		if (this.handler != null) {
			handler.onSuccess(result.getStatusCode(), result.getHeaders(),
					result.getBody());
		}
	}

	/**
	 * @param result
	 */
	public void dispatchFailure(HttpResult result) {
		if (this.handler != null) {
			// error is null when the failure came from a non-200 status rather than an exception.
			handler.onFailure(result.getStatusCode(), result.getHeaders(),
					result.getBody(), result.getError());
		}
	}
}

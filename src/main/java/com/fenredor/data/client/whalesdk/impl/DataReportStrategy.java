package com.fenredor.data.client.whalesdk.impl;

import android.content.Context;
import android.text.TextUtils;

import com.fenredor.data.client.utils.HttpUtil;
import com.fenredor.data.client.utils.Logger;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The data report strategy the strategy server gives for the app id: a JSON object of key to
 * value, fetched with GET <url>?appId=<appId> on first use and kept. After a failed fetch there is
 * no strategy, and the fetch is tried again once RETRY_DURATION_SECONDS have passed.
 */
public class DataReportStrategy {
	private static final int HTTP_TIMEOUT = 5 * 1000;
	private static final int RETRY_DURATION_SECONDS = 60;
	private static final Logger logger = new Logger(DataReportStrategy.class.getName());
	
	private Context context = null;
	private String url = null;
	private String appId = null;
	
	private Map<String, String> strategy = null;
	private long lastFailTime = 0L;
	
	public DataReportStrategy(Context context, String url, String appId) {
		this.context = context;
		this.url = url;
		this.appId = appId;
	}
	
	/**
	 * Null when the strategy has no such key, or could not be fetched.
	 */
	public synchronized String getDataReportStrategyByKey(String key) {
		if (this.strategy == null && System.currentTimeMillis() - this.lastFailTime >= RETRY_DURATION_SECONDS * 1000L) {
			this.strategy = fetch();
			if (this.strategy == null) {
				this.lastFailTime = System.currentTimeMillis();
			}
		}
		return this.strategy == null ? null : this.strategy.get(key);
	}
	
	private Map<String, String> fetch() {
		try {
			if (TextUtils.isEmpty(this.url)) {
				throw new RuntimeException("url in DataReportStrategy is null.");
			}
			String strategyUrl = new StringBuilder(this.url).append(this.url.contains("?") ? "&" : "?")
					.append("appId=").append(URLEncoder.encode(String.valueOf(this.appId), "UTF-8")).toString();
			JSONObject json = new JSONObject(HttpUtil.httpGet(strategyUrl, HTTP_TIMEOUT));
			
			Map<String, String> result = new HashMap<String, String>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				result.put(key, json.getString(key));
			}
			return result;
		} catch (Exception e) {
			logger.w("failed to fetch the data report strategy from " + this.url, e);
			return null;
		}
	}
}

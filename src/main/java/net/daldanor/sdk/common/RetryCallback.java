/*
 * Sends every outcome of the recommend-page request (success, failure or cache) to the same
 * openContent call, which then checks network and scene status itself.
 */
package net.daldanor.sdk.common;

import net.daldanor.sdk.FloatIconCallback;

final class RetryCallback implements FloatIconCallback {

	// アクティビティ
	private DialogActivity activity = null;

	/**
	 * リトライコールバックのコンストラクタ
	 * @param activity アクティビティ
	 */
	RetryCallback(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		activity.openContent();
	}

	@Override
	public void onFailure() {
		activity.openContent();
	}

	@Override
	public void onCache() {
		activity.openContent();
	}

}

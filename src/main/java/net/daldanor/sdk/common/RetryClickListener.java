/*
 * Handles the Retry button: restarts the recommend-page request through initializeSdk, then
 * finishes the dialog activity.
 */
package net.daldanor.sdk.common;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {

	// アクティビティ
	private DialogActivity activity = null;

	/**
	 * リトライクリックリスナーのコンストラクタ
	 * @param activity アクティビティ
	 */
	RetryClickListener(DialogActivity activity) {
		this.activity = activity;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			activity.initializeSdk();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when initializeSdk throws, so the dialog never stays open after Retry.
		activity.finish();
	}

}

/*
 * Finishes the given DialogActivity when a dialog button it is set on is clicked. The button index
 * is ignored, so any such button closes the activity.
 */
package net.daldanor.sdk.common;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {

	// アクティビティ
	private DialogActivity activity = null;

	/**
	 * OKクリックリスナーのコンストラクタ
	 * @param activity アクティビティ
	 */
	OkClickListener(DialogActivity activity) {
		this.activity = activity;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

}

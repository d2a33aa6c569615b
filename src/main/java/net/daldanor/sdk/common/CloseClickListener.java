/*
 * Finishes the DialogActivity it was built with when its dialog button is clicked; the dialog and
 * which button was pressed are ignored.
 */
package net.daldanor.sdk.common;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {
	
	// アクティビティ
	private DialogActivity activity = null;

	/**
	 * クローズクリックリスナーのコンストラクタ
	 * @param activity アクティビティ
	 */
	CloseClickListener(DialogActivity activity) {
		this.activity = activity;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

}

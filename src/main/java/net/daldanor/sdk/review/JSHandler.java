/*
 * Bridges the review page's JavaScript to the dialog's result. Both methods save review history
 * and finish the dialog: closeReview with RESULT_CANCELED and no data, sendReview with RESULT_OK.
 */
package net.daldanor.sdk.review;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import net.daldanor.sdk.OrcaCore;

class JSHandler {
	private WebDialog dialog;

	JSHandler(WebDialog dialog) {
		this.dialog = dialog;
	}

	@JavascriptInterface
	public void closeReview() {
		this.dialog.setResult(Activity.RESULT_CANCELED, null);
		// History is saved on close as well, so a dismissal is recorded the same way as a sent
		// review.
		OrcaCore.getInstance().saveReviewHistory();
		this.dialog.finish();
	}

	@JavascriptInterface
	public void sendReview(double eval) {
		Intent intent = new Intent();
		intent.putExtra("eval", eval);
		// The rating travels in the "eval" extra as a double.
		this.dialog.setResult(Activity.RESULT_OK, intent);
		OrcaCore.getInstance().saveReviewHistory();
		this.dialog.finish();
	}
}

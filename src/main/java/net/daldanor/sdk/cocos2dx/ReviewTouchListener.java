/*
 * On a touch, marks the activity as closing and calls trackEvent with code 4. It then either
 * finishes or first opens WebDialog for a result. Finishing happens at once when the review
 * history already lists this scene and site, when the review setting is not "1", or when no
 * context exists.
 */
package net.daldanor.sdk.cocos2dx;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.file.FileResponseHandler;
import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.info.SessionState;
import net.daldanor.sdk.review.WebDialog;

/**
 * レビュータッチリスナークラス
 *
 */
final class ReviewTouchListener implements View.OnTouchListener {
	// アクティビティ
	private Cocos2dxActivity activity = null;
	
	/**
	 * コンストラクタ<br/>
	 * @param activity Activity
	 */
	ReviewTouchListener(Cocos2dxActivity activity) {
		this.activity = activity;
	}
	/** {@inheritDoc} */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		
		try {
			// report the click
			v.performClick();
			
			// Set before any check, so it stays true even if a later step throws.
			activity.isClose = true;
			OrcaCore core = OrcaCore.getInstance();
			// update analytics
			core.trackEvent(Cocos2dxActivity.sceneId,
					4);
			
			// すでにレビュー書いているか
			if (FileResponseHandler.fileContains(
					OrcaCore.getCurrentSceneId() + "," + core.getSceneInfo("site"),
					SessionState.getReviewHistoryPath())) {
				// done to write review
				Logger.debug(activity.logTag, "Already review sent, so review hide.");
				// Matches the current scene id and site joined by a comma, e.g. 12 and abc give
				// "12,abc".
				activity.finish();
			}
			else if ("1".equals(core.getSceneInfo("review"))) {
				// openレビューダイアログ
				if (OrcaCore.getContext() != null) {
					Intent intent = new Intent(OrcaCore.getContext(),
							WebDialog.class);
					// Request code 1 tags the dialog's returned result.
					activity.startActivityForResult(intent, 1);
				} else {
					activity.finish();
				}
			}
			else {
				activity.finish();
			}
		} catch (Exception e) {
			// Any failure above is only logged and the activity is not finished.
			Logger.error(activity.logTag, "Got exception onBackPressed", e);
		}
		
		return result;
		
	}
}

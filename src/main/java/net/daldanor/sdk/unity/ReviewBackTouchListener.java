package net.daldanor.sdk.unity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.file.FileResponseHandler;
import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.info.SessionState;
import net.daldanor.sdk.review.WebDialog;

/**
 * レビュー戻りタッチリスナークラス
 *
 */
final class ReviewBackTouchListener implements View.OnTouchListener {
	// アクティビティ
	private MainActivity activity = null;
	
	/**
	 * コンストラクタ<br/>
	 * @param activity Activity
	 */
	ReviewBackTouchListener(MainActivity activity) {
		this.activity = activity;
	}
	/** {@inheritDoc} */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		
		try {
			// report the click
			v.performClick();
			
			// Set before any check runs, so the header's close link no longer runs the review
			// flow on this page.
			activity.isClose = true;
			OrcaCore core = OrcaCore.getInstance();
			// update analytics
			core.trackEvent(MainActivity.sceneId, 4);
			
			// すでにレビュー書いているか
			if (FileResponseHandler.fileContains(
					OrcaCore.getCurrentSceneId() + "," + core.getSceneInfo("site"),
					SessionState.getReviewHistoryPath())) {
				// done to write review
				Logger.debug(activity.logTag, "Already review sent, so review hide.");
				activity.finish();
			}
			else if ("1".equals(core.getSceneInfo("review"))) {
				// openレビューダイアログ
				if (OrcaCore.getContext() != null) {
					Intent intent = new Intent(OrcaCore.getContext(),
							WebDialog.class);
					activity.startActivityForResult(intent, 1);
				} else {
					activity.finish();
				}
			}
			else {
				activity.finish();
			}
		} catch (Exception e) {
			Logger.error(activity.logTag, "Got exception onBackPressed", e);
		}
		
		return result;
	}
}

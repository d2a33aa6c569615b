/*
 * Shows one non-cancelable alert chosen by an int type in the launching intent: a maintenance
 * notice with OK, or a data or network error with Retry and Close. Retry calls initializeSdk,
 * which asks OrcaCore for the recommend page using the saved float state, and every callback
 * outcome then calls openContent. openContent shows another error dialog through OrcaCore when the
 * network is down or the scene status is not 1. Otherwise it opens the contents screen or the
 * recommend page.
 */
package net.daldanor.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import net.daldanor.sdk.Orca;
import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.file.Tools;
import net.daldanor.sdk.floating.ContentsActivity;

public class DialogActivity extends Activity {

	// ログタグ文字列
	final String tag = "[ORCA] " + getClass().getSimpleName();
	
	// ダイアログタイプ
	/** ダイアログタイプ/ローディング */
	public static final int TYPE_LOADING = 0;
	public static final int TYPE_MAINTENANCE = 1;
	public static final int TYPE_CACHE_ERROR = 2;
	public static final int TYPE_NETWORK_DISABLE = 3;
	
	/** ボタン文字列定義 */
	public static final String BUTTON_OK = "OK";
	public static final String BUTTON_RETRY = "リトライ";
	public static final String BUTTON_CLOSE = "閉じる";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Logger.debug(tag, "Show Dialog.");
		
		// フルスクリーン指定
		Tools.requestFullscreen(this);
		
		Intent i = getIntent();
		// The extra's key is the runtime class's simple name, "DialogActivity" here, so a subclass
		// reads a different key; with no extra the maintenance dialog shows.
		int type = i.getIntExtra(getClass().getSimpleName(), TYPE_MAINTENANCE);
		
		// ポーズ状態を設定
		OrcaCore orcaCore = OrcaCore.getInstance();
		orcaCore.setPauseReady(2);
		
		// TYPE_LOADING, 0, and any unknown value match no case, so no dialog appears.
		switch (type) {
		case TYPE_MAINTENANCE:
			// メンテナンスダイアログ
			showMessageDialog(null,"現在メンテナンス中です。");
			break;
			
		case TYPE_CACHE_ERROR:
			// オンライン・キャッシュエラーダイアログ
			showErrorDialog("データ取得失敗");
			break;
			
		case TYPE_NETWORK_DISABLE:
			// ネットワーク無効ダイアログ
			showErrorDialog("通信エラー");
			break;
		}
	}

	/**
	 * SDK初期化
	 * @throws UnsupportedEncodingException 
	 */
	void initializeSdk() throws UnsupportedEncodingException {
		OrcaCore orcaCore = OrcaCore.getInstance();
		String sceneId = OrcaCore.getInstance().getFloatState().getSceneId();
		String level = OrcaCore.getInstance().getFloatState().getLevel();
		String exp = OrcaCore.getInstance().getFloatState().getExp();
		String chara = OrcaCore.getInstance().getFloatState().getChara();
		orcaCore.getRecommendPage(sceneId, level, exp, chara, new RetryCallback(this));
	}
	
	/**
	 * コンテンツを開く
	 */
	void openContent() {
		try {
			if (!Tools.isNetworkAvailable(OrcaCore.getContext())) {
				Logger.debug(tag, "isNetworkConnected");
				// show dialog
				OrcaCore.getInstance().showDialog(TYPE_NETWORK_DISABLE);
				// Stops here after asking OrcaCore for the network dialog, so nothing else opens.
				return;
			}

			if (OrcaCore.getInstance().isMultiScene()) {
			Intent intent = new Intent(OrcaCore.getContext(),
					ContentsActivity.class);
			// Needed because the start uses OrcaCore's context, which may not be an Activity;
			// starting from a non-Activity context requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			OrcaCore.getContext().startActivity(intent);
			} else {
				String sceneId = OrcaCore.getInstance().getFloatSceneId();
				// Status 1 alone lets the recommend page open; any other value shows the
				// cache-error dialog.
				if (OrcaCore.getInstance().checkSceneStatus(sceneId) != 1) {
					// show dialog
					OrcaCore.getInstance().showDialog(TYPE_CACHE_ERROR);
					return;
				}

				Orca.showRecommendPage(sceneId,
						OrcaCore.getInstance().getFloatState().getRecommendType(),
						OrcaCore.getInstance().getFloatState().getRecommendOption());
			}
		} catch (Exception e) {
			// Errors here are only printed; no dialog or retry follows.
			e.printStackTrace();
		}
	}
	
	/**
	 * エラーダイアログ表示
	 * @param title タイトル
	 */
	private void showErrorDialog(String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this,
				android.R.style.Theme_DeviceDefault_Dialog);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage("再度リトライしてください");
		builder.setPositiveButton(BUTTON_RETRY,
				new RetryClickListener(this));
		builder.setNegativeButton(BUTTON_CLOSE,
				new CloseClickListener(this));
		// Back and taps outside do not dismiss the dialog, so only its buttons end it.
		builder.setCancelable(false);
		builder.show();
	}
	
	/**
	 * メッセージダイアログ表示
	 * @param title タイトル
	 * @param message メッセージ
	 */
	private void showMessageDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this,
				android.R.style.Theme_DeviceDefault_Dialog);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(BUTTON_OK,
				new OkClickListener(this));
		builder.setCancelable(false);
		builder.show();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

}

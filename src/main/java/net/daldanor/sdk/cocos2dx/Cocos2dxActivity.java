/*
 * Full-screen activity that shows an SDK scene page in a RelativeLayout with up to four parts: an
 * optional header web view, an optional black footer of four touch icons, an optional video web
 * view, and the scene web view that fills the rest. onCreate reads sceneId and callbackObject from
 * the intent and builds the parts. It gives each anchor view an id from generateViewId before the
 * scene view's layout rules store that id. Both the back key and the header's close link run the
 * same review check. The WebDialog result returns through onActivityResult, which sends the rating
 * and finishes. onDestroy tears the web views down.
 */
package net.daldanor.sdk.cocos2dx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.math.BigDecimal;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.PrefsStore;
import net.daldanor.sdk.info.SessionState;
import net.daldanor.sdk.review.WebDialog;
import net.daldanor.sdk.file.FileResponseHandler;
import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.file.Tools;

public class Cocos2dxActivity extends Activity {
	/** Last id handed out by generateViewId(). */
	private int nextViewId = 0;
	/** Used for LogCat. */
	final String logTag = "[ORCA] " + getClass().getSimpleName();

	// view worker property
	private WebView headerWebView;
	private WebView videoWebView;
	/**
	 * Package-visible, unlike the header and video views; onPause and onResume forward to it by
	 * reflection.
	 */
	WebView sceneWebView;
	
	/**
	 * Set to this activity in onCreate and cleared in onDestroy. The close flow in
	 * CloseUrlWebViewClient and onBackPressed opens WebDialog only while this is non-null.
	 */
	Context activityContext;
	/*
	 * header webview id
	 */
	private int headerViewId;
	/*
	 * video webview id
	 */
	private int videoViewId;
	/*
	 * footer layout id
	 */
	private int footerViewId;
	/**
	 * Copied from the "wvfooter" preference in onCreate, with a default of 1. Only the value 1
	 * adds the footer and anchors the scene view above it.
	 */
	private int footerEnabled;
	FrameLayout fullscreenView;
	/**
	 * Set to true by CloseUrlWebViewClient on the first close link. After that, further close
	 * links are not intercepted; onBackPressed does not check it.
	 */
	Boolean isClose = false;
	/**
	 * Static, so all instances share it and each onCreate overwrites it. CloseUrlWebViewClient
	 * reads it as Cocos2dxActivity.sceneId when it tracks the close.
	 */
	static String sceneId;
	/**
	 * Set from the intent's "callbackObject" extra in onCreate; null when the extra is absent.
	 */
	private String callbackObject;
	private FullscreenChromeClient fullscreenClient;
	WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Package-visible so other classes in this package can set it. When it is non-null and the
	 * scene has no review, onBackPressed hides it through fullscreenClient instead of finishing.
	 */
	View customView;
	FrameLayout uiView;
	private int reservedCodeA;
	private int reservedCodeB;
	
	/**
	 * Removes the view from its parent, then stops loading and clears history and cache. It
	 * detaches both clients before destroy so neither is called afterwards. A null view is
	 * skipped.
	 */
	private static void destroyWebView(WebView w) {
		if (w != null) {
			ViewGroup parent = (ViewGroup) w.getParent();
			if (parent != null) {
				parent.removeView(w);
			}

			w.stopLoading();
			w.clearHistory();

			w.clearCache(true);
			w.setWebChromeClient(null);
			w.setWebViewClient(null);
			w.destroy();
		}
	}
	
	/**
	 * Adds the header web view at the top of the layout.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void addHeaderWebView(RelativeLayout rlo) {
		// Built on the application context. The header uses CloseUrlWebViewClient, so a close link
		// inside the header runs the close flow.
		headerWebView = new WebView(getApplicationContext());
		headerWebView.setWebViewClient(new CloseUrlWebViewClient(this));

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Takes the longer display side, so the header height is the same in portrait and
		// landscape; a 1080x1920 display gives 1920 either way.
		int screenx = Math.max(dm.widthPixels, dm.heightPixels);

		String header_url = OrcaCore.getInstance().getSceneInfo("hcontents");


		headerWebView.loadUrl(header_url);
		headerWebView.getSettings().setJavaScriptEnabled(true);
		LayoutParams rl = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				Tools.scaleByWidth(screenx, 34));
		rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The id must exist before the scene view's BELOW rule is built, because that rule stores
		// the int value.
		headerViewId = generateViewId();
		headerWebView.setId(headerViewId);
		headerWebView.setLayoutParams(rl);

		rlo.addView(headerWebView);

	}

	private void setCallbackObject(String callback) {
		callbackObject = callback;
	}

	private String getCallbackObject() {
		return callbackObject;
	}

	/**
	 * Adds the video web view.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void addVideoWebView(RelativeLayout rlo) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenx = Math.max(dm.widthPixels, dm.heightPixels);

		String video_url = OrcaCore.getInstance().getSceneInfo("vcontents");

		videoWebView = new WebView(getApplicationContext());
		videoWebView.loadUrl(video_url);
		videoWebView.getSettings().setJavaScriptEnabled(true);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				Tools.scaleByWidth(screenx, 150));
		videoWebView.setLayoutParams(lp);

		rlo.addView(videoWebView);
	}
	/**
	 * Returns the next id that no view in this activity uses yet.
	 *
	 * @return a free view id
	 */
	private int generateViewId() {
		// Counts up from the last id handed out and skips any id a view in the content already
		// uses. If no other ids are set, onCreate gives the header 1, the footer 2 and the video
		// view 3, in that order.
		for (;;) {
			++nextViewId;
			if (findViewById(nextViewId) == null) {
				return nextViewId;
			}
		}
	}
	/**
	 * Adds the main scene web view between header and footer.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void addSceneWebView(RelativeLayout rlo) {
		// 場面
		String scene_url = OrcaCore.getInstance().getSceneInfo("scontents");

		sceneWebView = new WebView(getApplicationContext());
		sceneWebView.loadUrl(scene_url);
		sceneWebView.getSettings().setJavaScriptEnabled(true);

		sceneWebView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// headerViewId is still 0 here when no header was added.
		rl.addRule(RelativeLayout.BELOW, headerViewId);
		if (footerEnabled == 1) {

			rl.addRule(RelativeLayout.ABOVE, footerViewId);
		}
		sceneWebView.setLayoutParams(rl);
		// Links in the scene go through ExternalUrlClient, while the header uses
		// CloseUrlWebViewClient.
		sceneWebView.setWebViewClient(new ExternalUrlClient(this));
		rlo.addView(sceneWebView);

	}
	
	/**
	 * Builds the same footer that onCreate builds inline: a black bar at the parent's bottom,
	 * Tools.scaleByWidth(screenx, 35) tall. It is split into four cells for the back, forward,
	 * review and reload icons.
	 */
	private void addFooterBar(RelativeLayout rlo){
		LinearLayout linearlayout = new LinearLayout(this);
		linearlayout.setBackgroundColor(Color.BLACK);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenx = Math.max(dm.widthPixels, dm.heightPixels);

		int height = Tools.scaleByWidth(screenx, 35);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);

		rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footerViewId = generateViewId();

		linearlayout.setId(footerViewId);

		linearlayout.setLayoutParams(rl);

		LinearLayout btn_back_layout = new LinearLayout(this);

		LinearLayout.LayoutParams back_layout_params = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1.0f);
		btn_back_layout.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView back_icon = new ImageView(this);
		// getIdentifier looks up a private framework drawable by name. It returns 0 when the
		// device has none, which selects the public fallback drawable.
		int back_id = getResources().getIdentifier("@*android:drawable/ic_menu_close_clear_cancel", null, null);
		if(back_id == 0){
			back_icon.setImageResource(android.R.drawable.ic_delete);
		}else{
			back_icon.setImageResource(back_id);
		}
		back_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

		LinearLayout.LayoutParams back_icon_params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,height);
		back_icon_params.gravity = Gravity.CENTER;
		btn_back_layout.addView(back_icon,back_icon_params);

		linearlayout.addView(btn_back_layout, back_layout_params);




		LinearLayout btn_forward_layout = new LinearLayout(this);
		LinearLayout.LayoutParams forward_layout_params = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1.0f);
		btn_forward_layout.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView forward_icon = new ImageView(this);
		int forward_id = getResources().getIdentifier("@*android:drawable/ic_go", null, null);
		// Mirrors the arrow left-to-right so the same drawable serves as the forward icon. The
		// fallback drawable is used unflipped.
		Matrix mirror_matrix = new Matrix();
		//horizontal flip
		mirror_matrix.preScale(-1f,1f);

		if(forward_id == 0){
			forward_icon.setImageResource(android.R.drawable.ic_menu_revert);
		}else{
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), forward_id);
			Bitmap mirrored_bmp = Bitmap.createBitmap(bmp, 0, 0,bmp.getWidth(),bmp.getHeight(),mirror_matrix,false);
			forward_icon.setImageBitmap(mirrored_bmp);


		}
		forward_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams forward_icon_params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,height);
		btn_forward_layout.addView(forward_icon,forward_icon_params);

		linearlayout.addView(btn_forward_layout,forward_layout_params);


		LinearLayout btn_close_layout = new LinearLayout(this);
		LinearLayout.LayoutParams close_layout_params = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1.0f);
		btn_close_layout.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView close_icon = new ImageView(this);
		// The review cell uses the same go drawable as forward but unmirrored, or ic_media_play
		// when that drawable is missing.
		int close_id = getResources().getIdentifier("@*android:drawable/ic_go", null, null);
		if(close_id == 0){
			close_icon.setImageResource(android.R.drawable.ic_media_play);
		}else{
			close_icon.setImageResource(close_id);
		}
		close_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams close_icon_params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,height);
		close_layout_params.gravity = Gravity.CENTER;
		btn_close_layout.addView(close_icon,close_icon_params);

		linearlayout.addView(btn_close_layout,close_layout_params);


		LinearLayout btn_reload_layout = new LinearLayout(this);

		LinearLayout.LayoutParams reload_layout_params = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1.0f);
		btn_reload_layout.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView reload_icon = new ImageView(this);
		int reload_id = getResources().getIdentifier("@*android:drawable/ic_menu_refresh", null, null);
		if(reload_id == 0){
			reload_icon.setImageResource(android.R.drawable.ic_menu_rotate);
		}else{
			reload_icon.setImageResource(reload_id);
		}
		reload_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);


		LinearLayout.LayoutParams reload_icon_params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,height);
		reload_layout_params.gravity = Gravity.CENTER;
		btn_reload_layout.addView(reload_icon,reload_icon_params);

		linearlayout.addView(btn_reload_layout,reload_layout_params);

		// Each icon gets its own touch listener that holds this activity. In bar order these are
		// back, forward, review and reload.
		back_icon.setOnTouchListener(new BackTouchListener(this));
		forward_icon.setOnTouchListener(new ForwardTouchListener(this));
		close_icon.setOnTouchListener(new ReviewTouchListener(this));
		reload_icon.setOnTouchListener(new ReloadTouchListener(this));

		rlo.addView(linearlayout);
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(logTag,"Called [onCreate]");
	

		try {
			// Set before the views exist, so the close flow can open WebDialog as soon as a page
			// is shown.
			activityContext = this;
			// request full screen
			Tools.requestFullscreen(this);

			// Get intent parameter
			Intent intent = getIntent();
			// sceneId is static; setting it here also changes what CloseUrlWebViewClient tracks.
			sceneId = intent.getStringExtra("sceneId");
			setCallbackObject(intent.getStringExtra("callbackObject"));

			RelativeLayout rlo = new RelativeLayout(getApplicationContext());

			setContentView(rlo);
			OrcaCore core = OrcaCore.getInstance();

			//	ORCA場面ReadyTime
			OrcaCore.setPauseReady(2);
			// Header rule: "1" adds a header. A null value adds one unless the scene URL starts
			// with the fixed contents prefix. Any other value adds none. The check below cannot
			// add a second header when the value is null, because "1".equals(null) is false.
			String headerInfo = core.getSceneInfo("header");
			// ヘッダーがある場合
			if(headerInfo == null){
				// A null "scontents" value throws here; the outer catch logs it and finishes the
				// activity.
				if(!core.getSceneInfo("scontents").startsWith("https://contents.sdk.example/")){
                    addHeaderWebView(rlo);
                }
			}
			if ("1".equals(headerInfo)) {
				addHeaderWebView(rlo);
			}

			// 下守りバー
			footerEnabled = PrefsStore.getInt("wvfooter",1);
			// Same footer as addFooterBar, built inline. footerViewId must be set here before the
			// scene view's ABOVE rule is built at the end of onCreate.
			if (footerEnabled == 1){
				LinearLayout linearlayout = new LinearLayout(this);
				linearlayout.setBackgroundColor(Color.BLACK);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenx = Math.max(dm.widthPixels, dm.heightPixels);
				// The bar height and each icon height share this value, so icons fill the bar's
				// height.
				int height = Tools.scaleByWidth(screenx, 35);

				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);

				rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				footerViewId = generateViewId();

				linearlayout.setId(footerViewId);

				linearlayout.setLayoutParams(rl);

				LinearLayout btn_back_layout = new LinearLayout(this);

				LinearLayout.LayoutParams back_layout_params = new LinearLayout.LayoutParams(
						0, LayoutParams.WRAP_CONTENT, 1.0f);
				btn_back_layout.setGravity(Gravity.CENTER_HORIZONTAL);

				ImageView back_icon = new ImageView(this);
				int back_id = getResources().getIdentifier("@*android:drawable/ic_menu_close_clear_cancel", null, null);
				if(back_id == 0){
					back_icon.setImageResource(android.R.drawable.ic_delete);
				}else{
					back_icon.setImageResource(back_id);
				}
				back_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

				LinearLayout.LayoutParams back_icon_params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,height);
				back_icon_params.gravity = Gravity.CENTER;
				btn_back_layout.addView(back_icon,back_icon_params);

				linearlayout.addView(btn_back_layout, back_layout_params);




				LinearLayout btn_forward_layout = new LinearLayout(this);
				LinearLayout.LayoutParams forward_layout_params = new LinearLayout.LayoutParams(
						0, LayoutParams.WRAP_CONTENT, 1.0f);
				btn_forward_layout.setGravity(Gravity.CENTER_HORIZONTAL);

				ImageView forward_icon = new ImageView(this);
				int forward_id = getResources().getIdentifier("@*android:drawable/ic_go", null, null);
				// mirror_matrix is applied only when the go drawable is found; the fallback
				// ic_menu_revert is shown as is.
				Matrix mirror_matrix = new Matrix();
				//horizontal flip
				mirror_matrix.preScale(-1f,1f);

				if(forward_id == 0){
					forward_icon.setImageResource(android.R.drawable.ic_menu_revert);
				}else{
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), forward_id);
					Bitmap mirrored_bmp = Bitmap.createBitmap(bmp, 0, 0,bmp.getWidth(),bmp.getHeight(),mirror_matrix,false);
					forward_icon.setImageBitmap(mirrored_bmp);


				}
				forward_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				LinearLayout.LayoutParams forward_icon_params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,height);
				btn_forward_layout.addView(forward_icon,forward_icon_params);

				linearlayout.addView(btn_forward_layout,forward_layout_params);

				LinearLayout btn_close_layout = new LinearLayout(this);
				LinearLayout.LayoutParams close_layout_params = new LinearLayout.LayoutParams(
						0, LayoutParams.WRAP_CONTENT, 1.0f);
				btn_close_layout.setGravity(Gravity.CENTER_HORIZONTAL);

				ImageView close_icon = new ImageView(this);
				int close_id = getResources().getIdentifier("@*android:drawable/ic_go", null, null);
				if(close_id == 0){
					close_icon.setImageResource(android.R.drawable.ic_media_play);
				}else{
					close_icon.setImageResource(close_id);
				}
				close_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				LinearLayout.LayoutParams close_icon_params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,height);
				close_layout_params.gravity = Gravity.CENTER;
				btn_close_layout.addView(close_icon,close_icon_params);

				linearlayout.addView(btn_close_layout,close_layout_params);


				LinearLayout btn_reload_layout = new LinearLayout(this);

				LinearLayout.LayoutParams reload_layout_params = new LinearLayout.LayoutParams(
						0, LayoutParams.WRAP_CONTENT, 1.0f);
				btn_reload_layout.setGravity(Gravity.CENTER_HORIZONTAL);

				ImageView reload_icon = new ImageView(this);
				int reload_id = getResources().getIdentifier("@*android:drawable/ic_menu_refresh", null, null);
				if(reload_id == 0){
					reload_icon.setImageResource(android.R.drawable.ic_menu_rotate);
				}else{
					reload_icon.setImageResource(reload_id);
				}
				reload_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);


				LinearLayout.LayoutParams reload_icon_params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,height);
				reload_layout_params.gravity = Gravity.CENTER;
				btn_reload_layout.addView(reload_icon,reload_icon_params);

				linearlayout.addView(btn_reload_layout,reload_layout_params);

				back_icon.setOnTouchListener(new BackTouchListener(this));
				forward_icon.setOnTouchListener(new ForwardTouchListener(this));
				close_icon.setOnTouchListener(new ReviewTouchListener(this));
				reload_icon.setOnTouchListener(new ReloadTouchListener(this));

				rlo.addView(linearlayout);
			}

			// video header
			String creative_type = core.getSceneInfo("creative");
			// Only creative types "2" and "3" get a video view. A null creative value throws here
			// and ends onCreate through the catch.
			if(creative_type.equals("2") || creative_type.equals("3")) {
				// When Tools.isApi17OrLater() is false, no video view is added and videoViewId
				// stays 0, so the scene falls back to the header anchor.
				if (Tools.isApi17OrLater()) {
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int screenx = Math.max(dm.widthPixels, dm.heightPixels);

					String video_url = OrcaCore.getInstance().getSceneInfo("vcontents");

					videoWebView = new WebView(getApplicationContext());
					videoWebView.loadUrl(video_url);
					videoWebView.getSettings().setJavaScriptEnabled(true);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							Tools.scaleByWidth(screenx, 150));
					// Below the header, if any; the scene view is anchored below this id.
					lp.addRule(RelativeLayout.BELOW, headerViewId);
					// Taken before the scene rule below, which prefers this id whenever it is
					// non-zero.
					videoViewId = generateViewId();
					videoWebView.setId(videoViewId);
					videoWebView.setLayoutParams(lp);
					rlo.addView(videoWebView);
				}
			}

			// The default scene page - メインページ





			String scene_url = OrcaCore.getInstance().getSceneInfo("scontents");

			// Added last, so every id its rules refer to has already been generated.
			sceneWebView = new WebView(getApplicationContext());
			sceneWebView.loadUrl(scene_url);
			sceneWebView.getSettings().setJavaScriptEnabled(true);

			sceneWebView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			// Below the video view when there is one. Otherwise headerViewId, which stays 0 when no
			// header was added and leaves the scene anchored to the top.
			rl.addRule(RelativeLayout.BELOW, videoViewId != 0 ? videoViewId : headerViewId);
			if (footerEnabled == 1) {
				rl.addRule(RelativeLayout.ABOVE, footerViewId);
			}
			sceneWebView.setLayoutParams(rl);
			sceneWebView.setWebViewClient(new ExternalUrlClient(this));
			rlo.addView(sceneWebView);
		} catch (Exception e) {
			// A failure at any step ends the activity; parts added before the failure are not
			// shown.
			Logger.error(logTag,"Got exception onCreate", e);
			finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1, the WebDialog started by the close flow, is handled here. Other
		// codes fall through without finishing.
		switch (requestCode) {
			// 評価の戻り
			case 1:
				try {
					if (resultCode == Activity.RESULT_OK) {
						// A missing "eval" extra reads as 0. A null data intent with RESULT_OK
						// throws; the outer catch logs it and still finishes.
						double eval = data.getDoubleExtra("eval", 0);
						OrcaCore core = OrcaCore.getInstance();
						// A failed send is only logged, so the activity still finishes below.
						try {
							// new BigDecimal(double) keeps the exact binary value, so an eval of
							// 0.1 is sent as
							// 0.1000000000000000055511151231257827021181583404541015625.
							core.sendEval(new BigDecimal(eval));
						}catch (Exception e){
							Logger.error(logTag,"Got exception sendEvalution.", e);
						}
					}
					// Finishes on every result code for this request, including a cancelled
					// dialog.
					finish();
				} catch (Exception e) {
					Logger.error(logTag, "Got exception onActivityResult", e);
					finish();
				}
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug(logTag,"Called [onDestroy]");
		try {
			// Each view goes through destroyWebView on its own, which skips views that were never
			// created; the header and video views are optional.
			destroyWebView(headerWebView);

			destroyWebView(sceneWebView);

			destroyWebView(videoWebView);
			// Cleared so a late close-flow call cannot start WebDialog from a destroyed activity.
			activityContext = null;


		} catch (Exception e) {
			Logger.error(logTag,"Got exception onDestroy", e);
		}

	}

	@Override
	public void onBackPressed(){
		Logger.debug(logTag, "Called [onBackPressed]");
		try{
			OrcaCore core = OrcaCore.getInstance();
			// Same close flow as CloseUrlWebViewClient, but it runs on every back press, because
			// isClose is not consulted here.
			core.trackEvent(sceneId, 4);
			if (FileResponseHandler.fileContains(OrcaCore.getCurrentSceneId() + "," + core.getSceneInfo("site"), SessionState.getReviewHistoryPath())) {
				// すでに評価してる
				Logger.debug(logTag, "Already review sent, so review hide.");
				finish();
			}else {
				// 評価する
				if ("1".equals(core.getSceneInfo("review"))) {
					// 評価する
					if (activityContext != null) {
						Intent intent = new Intent(activityContext,WebDialog.class);
						startActivityForResult(intent, 1);
					}
				}else if(customView != null){

					fullscreenClient.onHideCustomView();

				} else {
					// 評価しない
					finish();
				}
			}
		}catch (Exception e){
			Logger.error(logTag,"Got exception onBackPressed",e);
		}

	}

	@Override
	public void onPause(){
		super.onPause();
		Logger.debug(logTag, "Called [SDK onPause]");
		try {
			// The pause is tracked before the web view is paused. A failure of either is logged,
			// and super.onPause has already run.
			OrcaCore.getInstance().trackEvent(sceneId, 2);
			// WebView.onPause is called by reflection. If sceneWebView is null after a failed
			// onCreate, invoke throws NullPointerException, which is logged.
			WebView.class.getMethod("onPause").invoke(sceneWebView);
		}catch (Exception e){
			Logger.error(logTag,"Got exception sendReviewPageStayTime.", e);
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		Logger.debug(logTag, "Called [SDK onResume]");
		try {
			OrcaCore.getInstance().trackEvent(sceneId, 3);
			// Mirrors onPause: tracks the resume and then resumes the scene web view the same way.
			WebView.class.getMethod("onResume").invoke(sceneWebView);
		}catch (Exception e){
			Logger.error(logTag,"Got exception sendReviewPageStayTime.", e);
		}
	}


}

/*
 * Shows the downloaded content image as a floating overlay window and keeps its position between
 * starts. onStartCommand reads the image size from the DataStore and converts it to pixels, then
 * loads the cached image file. It takes a position: the one saved in OrcaCore, or a fresh one from
 * the content's anchor, reset on a page change unless bmode is 4. It then adds a RelativeLayout
 * holding a MaskedImageView to the WindowManager with click and touch listeners. Positions are
 * held as offsets from the screen centre. onDestroy removes the window and saves the last position
 * and icon size back to OrcaCore for the next start.
 */
package net.daldanor.sdk.floating;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.PrefsStore;
import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.file.Tools;
import net.daldanor.sdk.info.DataStore;

/**
 * フローティングアイコンの表示、タッチイベント制御
 * 
 */
public class FloatService extends Service {

	final String logTag = "[ORCA] " + this.getClass().getSimpleName();
	WindowManager windowManager;

	// フルパネルアイコンのマージン
	int iconMargin;

	// 画面サイズ
	private DisplayMetrics screenMetrics = Tools.getDisplayMetrics(OrcaCore.getContext());

	// オーバーレイ領域
	DisplayMetrics workMetrics = Tools.getDisplayMetrics(OrcaCore.getContext());

	// 最後に表示したアイコンのサイズ
	private int lastIconWidth = 0;
	private int lastIconHeight = 0;

	// フローティングアイコンのView
	View floatView;
	private View.OnClickListener clickListener;
	private View.OnTouchListener touchListener;
	private RelativeLayout rootLayout;
	MaskedImageView iconView;

	// フローティングアイコンのパラメータ
	WindowManager.LayoutParams layoutParams;

	// 移動距離設定
	private int offset;

	// 動作有効化flag
	Boolean enabled = false;

	// 動作モード
	private int mode;

	//Window flags.
	private static final int windowFlags
			= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
			| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
			| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
			| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

	/**
	 * Returns no binder, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug(this.logTag, "onCreate()");
	}

	/**
	 * サービス停止で閉じる
	 * 
	 * 閉じる時点のアイコン位置を保存する
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug(this.logTag, "onDestroy()");

		// Runs only once a window was added. The layout x and y are saved with the last icon size,
		// so the next onStartCommand reads them back through getScreenSize instead of recomputing
		// a position.
		if ((this.windowManager != null) && (this.floatView != null)) {
			this.windowManager.removeView(this.floatView);

			FloatPosition fp = new FloatPosition(lastIconWidth, lastIconHeight);
			fp.x = this.layoutParams.x;
			fp.y = this.layoutParams.y;
			OrcaCore.getInstance().setScreenSize(fp);
		}
	}

	/**
	 * アイコンが画面からはみ出さないように位置を補正し、画面中心を原点とした座標に変換する
	 */
	private FloatPosition clampToScreen(
			FloatPosition fl, DisplayMetrics workMetrics, Integer initIconX,
			Integer initIconY, int iconHeight, int iconWidth) {
		int iconW_h;
		int iconH_h;
		Integer lowerX;
		Integer lowerY;
		Integer x;
		Integer y;
		// The input coordinates are measured from the top-left corner. When either one is null,
		// the position passed in is returned unchanged.
		if ((initIconX != null) && (initIconY != null)) {
			// Halves use integer division before ceil, so a width of 75 gives 37.
			iconW_h = Double.valueOf(Math.ceil(iconWidth / 2)).intValue();
			iconH_h = Double.valueOf(Math.ceil(iconHeight / 2)).intValue();

			// Keeps the icon centre at least half an icon from each edge: with work width 1065 and
			// half width 37, x is held within 37..1028.
			lowerX = Math.max(initIconX, iconW_h);
			lowerY = Math.max(initIconY, iconH_h);

			x = Math.min(lowerX, workMetrics.widthPixels - iconW_h);
			y = Math.min(lowerY, workMetrics.heightPixels - iconH_h);

			double halfWidth = workMetrics.widthPixels / 2;
			int centerX = (halfWidth > 0) ? Double.valueOf(Math.floor(halfWidth)).intValue()
					: Double.valueOf(Math.ceil(halfWidth)).intValue();
			double halfHeight = workMetrics.heightPixels / 2;
			int centerY = (halfHeight > 0) ? Double.valueOf(Math.floor(halfHeight)).intValue()
					: Double.valueOf(Math.ceil(halfHeight)).intValue();

			// Converts to centre-origin offsets. In a 1065-wide area the centre is 532, so x 1028
			// becomes 496.
			fl.x = x - centerX;
			fl.y = y - centerY;

			Logger.debug(
					this.logTag,
					"point.x=" + fl.x + "/point.y=" + fl.y + "/initX=" + x + "/initY=" + y + "/w="
							+ workMetrics.widthPixels + "/h=" + workMetrics.heightPixels + "/iconH="
							+ iconHeight + "/iconW=" + iconWidth + "/iconW_h=" + iconW_h + "/iconH_h="
							+ iconH_h);
		} else {
			Logger.debug(
					this.logTag,
					"Null initIconX/initIconY / point.x=" +
							fl.x + "/point.y=" + fl.y + "initIconX=" + initIconX + "/initIconY=" + initIconY);
		}

		return fl;
	}

	/**
	 * 初回開始位置を算出
	 * 
	 * @param anchor
	 */
	private FloatPosition computeInitialPosition(int anchor, DisplayMetrics screenMetrics, int h, int w) {

		final FloatPosition fp = new FloatPosition(w, h);

		// The anchor picks a corner, an edge or the centre as offsets from the screen centre. On a
		// 1080×1920 screen, case 9 gives (540, 960) and case 1 gives (-540, -960). An axis that a
		// case does not set keeps the value the constructor gave it.
		switch (anchor) {
			case 0: {
				// 右上
				fp.x = screenMetrics.widthPixels / 2;
				fp.y = (screenMetrics.heightPixels / 2) - screenMetrics.heightPixels;
				break;
			}
			case 1: {
				// 左上
				fp.x = (screenMetrics.widthPixels / 2) - screenMetrics.widthPixels;
				fp.y = (screenMetrics.heightPixels / 2) - screenMetrics.heightPixels;
				break;
			}
			case 2: {
				// 上
				fp.y = (screenMetrics.heightPixels / 2) - screenMetrics.heightPixels;
				break;
			}
			case 3: {
				// 右上
				fp.x = (screenMetrics.widthPixels / 2);
				fp.y = (screenMetrics.heightPixels / 2) - screenMetrics.heightPixels;
				break;
			}
			case 4: {
				// 左
				fp.x = (screenMetrics.widthPixels / 2) - screenMetrics.widthPixels;
				break;
			}
			case 5: {
				// 中
				break;
			}
			case 6: {
				// 右
				fp.x = (screenMetrics.widthPixels / 2);
				break;
			}
			case 7: {
				// 左下
				fp.x = (screenMetrics.widthPixels / 2) - screenMetrics.widthPixels;
				fp.y = (screenMetrics.heightPixels / 2);
				break;
			}
			case 8: {
				// 下
				fp.y = (screenMetrics.heightPixels / 2);
				break;
			}
			case 9: {
				// 右下
				fp.x = (screenMetrics.widthPixels / 2);
				fp.y = (screenMetrics.heightPixels / 2);
				break;
			}
			default: {
				// 右上
				fp.x = (screenMetrics.widthPixels / 2);
				fp.y = (screenMetrics.heightPixels / 2) - screenMetrics.heightPixels;
				break;
			}
		}

		return fp;
	}

	/**
	 * 画面中心を原点とした座標を画面左上基準に戻し、はみ出さないように補正する
	 * 
	 * @param fp
	 * @param workMetrics
	 * @param h
	 * @param w
	 * @return
	 */
	private FloatPosition positionFromCenter(FloatPosition fp, DisplayMetrics workMetrics, int h, int w) {
		double halfWidth = workMetrics.widthPixels / 2;
		int centerX = (halfWidth > 0) ? Double.valueOf(Math.floor(halfWidth)).intValue()
				: Double.valueOf(Math.ceil(halfWidth)).intValue();
		double halfHeight = workMetrics.heightPixels / 2;
		int centerY = (halfHeight > 0) ? Double.valueOf(Math.floor(halfHeight)).intValue()
				: Double.valueOf(Math.ceil(halfHeight)).intValue();

		// Adds the centre back to turn the stored offset into top-left coordinates, which
		// clampToScreen then bounds and converts again. Width 1080 (centre 540) with offset 600
		// gives 1140. With a 90-pixel icon that is clamped to 1035, which returns offset 495.
		Integer lowerX = centerX + fp.x;
		Integer lowerY = fp.y + centerY;

		return clampToScreen(fp, workMetrics, lowerX, lowerY, h, w);
	}

	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Logger.debug(this.logTag, "[FloatService] onStartCommand()");
		try {
			final DataStore dataStore = OrcaCore.getInstance().getDataStore();

			final int fullPanelWidth = dataStore.getContents().getImageWidth();
			final int fullPanelHeight = dataStore.getContents().getImageHeight();

			// The content size is stored in dp, so 60 dp at density 3 becomes a 180-pixel window
			// side. This pixel size is also what onDestroy saves and the click listener receives.
			final int priorIconWidth = Tools.dpToPx(OrcaCore.getContext(), fullPanelWidth);
			final int priorIconHeight = Tools.dpToPx(OrcaCore.getContext(), fullPanelHeight);
			// A 15 dp margin that is later taken off the screen size to form the work area.
			this.iconMargin = Tools.dpToPx(OrcaCore.getContext(), 15);

			int expandedIconHeight = priorIconHeight;
			int expandedIconWidth = priorIconWidth;

			this.offset = 0;

			// The window uses the priority-phone overlay type with the class's flags, so it never
			// takes focus and touches outside it pass to the windows behind.
			this.layoutParams =
					new WindowManager.LayoutParams(expandedIconWidth, expandedIconHeight,
							WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
							windowFlags, PixelFormat.TRANSLUCENT);

			this.windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

			Drawable fullImageDrawable = null;

			final String fullImagePath =
					Tools.getStoragePath(this, "/Orca/")
							+ OrcaCore.getInstance().getAppIdPath()
							+ dataStore.getContents().getPageName()
							+ "_i";

			if (!TextUtils.isEmpty(fullImagePath)) {
				fullImageDrawable = Drawable.createFromPath(fullImagePath);
			}
			// Without a decodable image there is nothing to show, so the service stops itself
			// before any window is added.
			if (fullImageDrawable == null) {
				stopSelf();
				return START_STICKY;
			}

			// A position saved by onDestroy is reused; one is computed from the anchor only when
			// none exists.
			FloatPosition workPoint = (FloatPosition) OrcaCore.getInstance().getScreenSize();
			// bmode 4 keeps the saved position across page changes; any other value, including the
			// default 3, resets it.
			final int bmode = PrefsStore.getInt("bmode", 3);

			final Integer initIconX = OrcaCore.getFloatState().getInitIconX();
			final Integer initIconY = OrcaCore.getFloatState().getInitIconY();
			this.lastIconWidth = priorIconWidth;
			this.lastIconHeight = priorIconHeight;

			Logger.debug(this.logTag, "initIconX=" + initIconX + "/initIconY=" + initIconY + "/bmode=" + bmode);

			// When FloatState supplies both initial coordinates, clampToScreen replaces the anchor
			// position with them. Otherwise the anchor offsets are kept as they are.
			if (workPoint == null) {
				workPoint = this.computeInitialPosition(dataStore.getContents().getImagePosition(), this.screenMetrics,
						expandedIconHeight, expandedIconWidth);
				workPoint =
						this.clampToScreen(workPoint, this.screenMetrics, initIconX, initIconY,
								expandedIconHeight,
								expandedIconWidth);

				Logger.debug(this.logTag, "Init point / point.x=" + workPoint.x + "/point.y=" + workPoint.y);
			}

			// 前回と現在の表示ページを比較
			final String prePage = OrcaCore.getInstance().getPageId();
			final String nowPage = dataStore.getContents().getPageName();

			// When the page differs from the one last recorded, the position is re-clamped or
			// reset according to bmode. The new page is then recorded, so later starts on the same
			// page keep the position.
			if (!prePage.equals(nowPage)) {
				Logger.debug(this.logTag, "Page Next prePage=" + prePage + "/nowPage=" + nowPage);

				if (bmode == 4) {
					Logger.debug(
							this.logTag,
							"RESET=NG / point.x=" + workPoint.x + "/point.y=" + workPoint.y);

					// The saved offset is kept and only pulled back inside the full screen bounds.
					workPoint =
							this.positionFromCenter(workPoint, this.screenMetrics, expandedIconHeight,
									expandedIconWidth);
				} else {
					// RESET=OK
					workPoint = this.computeInitialPosition(dataStore.getContents().getImagePosition(), this.screenMetrics,
							expandedIconHeight,
							expandedIconWidth);
					workPoint =
							this.clampToScreen(workPoint, this.screenMetrics, initIconX, initIconY,
									expandedIconHeight,
									expandedIconWidth);

					Logger.debug(
							this.logTag,
							"RESET=OK / point.x=" + workPoint.x + "/point.y=" + workPoint.y);
				}
				OrcaCore.getInstance().setPageId(nowPage);
			} else {
				Logger.debug(
						this.logTag,
						"Not Page Next prePage=" + prePage + "/nowPage=" + nowPage);
			}
			if (workPoint != null) {
				this.layoutParams.x = workPoint.x;
				this.layoutParams.y = workPoint.y;
			}

			// The work area is the screen less the margin, so later position checks keep the icon
			// inside it. It is taken from the screen size, so a repeated start does not shrink it.
			this.workMetrics.widthPixels = this.screenMetrics.widthPixels - this.iconMargin;
			this.workMetrics.heightPixels = this.screenMetrics.heightPixels - this.iconMargin;

			this.rootLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams rootParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
			this.rootLayout.setLayoutParams(rootParams);

			final MaskedImageView iv = new MaskedImageView(this, fullImageDrawable);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			this.rootLayout.addView(iv);

			// A start while the icon is shown replaces it, so the earlier window is removed first.
			if (this.floatView != null) {
				this.windowManager.removeView(this.floatView);
				this.floatView = null;
			}
			// floatView is set only after addView succeeds, so onDestroy and a later start remove
			// only a window that was really added.
			this.windowManager.addView(this.rootLayout, this.layoutParams);
			this.floatView = this.rootLayout;
			this.iconView = iv;
			this.clickListener =
					new FloatClickListener(this, priorIconWidth, priorIconHeight);

			this.touchListener = new FloatTouchListener(this);

			this.rootLayout.setOnClickListener(this.clickListener);
			this.floatView.setOnTouchListener(new FloatLogTouchListener(this));
			this.rootLayout.setOnTouchListener(this.touchListener);

		} catch (Exception e) {
			// Errors are logged and START_STICKY is still returned, so the system may recreate the
			// service after it is killed.
			Logger.error(this.logTag, "Got exception onStartCommand()", e);
			e.printStackTrace();
		}

		return START_STICKY;
	}

	//JNI native function.
	private static native void a(int viewFlag);
}

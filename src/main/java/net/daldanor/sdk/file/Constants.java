/*
 * Holds fixed values as static fields of a final class: layout margins, widths and scale factors,
 * status, level and mode codes, retry and date settings, dialog texts, custom-scheme link names,
 * API endpoint strings, interface names and storage names. Every field is private except three
 * public boolean flags, which start false and can be read and set from any class. Several strings
 * are built from earlier fields during class initialization, so declaration order matters.
 */
package net.daldanor.sdk.file;

/**
 * 定数定義クラス
 *
 */
public final class Constants {

	//---------------------------------------------------------
	// 数値定数
	//---------------------------------------------------------
	/** マージンパラメータ */
	private static  int MARGIN_SMALL = 34;
	private static  int MARGIN_LARGE = 35;
	/** 幅パラメータ */
	private static  int WIDTH_SMALL = 150;
	private static  int WIDTH_MEDIUM = 300;
	private static  int WIDTH_LARGE = 312;
	/** スケールパラメータ */
	private static  float SCALE_X1 = 1.0f;
	/**
	 * Held as float literals, so multiplying a float size by them needs no cast.
	 */
	private static  float SCALE_X1_5 = 1.5f;
	private static  float SCALE_X2 = 2.0f;
	private static  float SCALE_X3 = 3.0f;
	private static  float SCALE_X4 = 4.0f;
	/** バッファサイズ */
	private static  int BUFFER_SIZE_SMALL = 128;
	/** フラグ */
	private static  int FLAG_NONE = 0;
	/** ステータス */
	private static  int STATUS_OK = 1;
	private static  int STATUS_CACHED = 1;
	private static  int STATUS_ERROR = 2;
	/** レベル */
	private static  int LEVEL_LOW  = 1;
	/**
	 * Levels ascend 1 to 3, so a plain numeric comparison orders low before high.
	 */
	private static  int LEVEL_MID  = 2;
	private static  int LEVEL_HIGH = 3;
	/** モード */
	private static  int MODE_A = 1;
	private static  int MODE_B = 2;
	private static  int MODE_C = 3;
	private static  int MODE_D = 4;
	/** 優先順位 */
	private static  int PRIORITY_NONE = 0;
	/** 並び順 */
	private static  int SORT_ASC  = 1;
	/**
	 * Neither sort code is 0, the value FLAG_NONE and PRIORITY_NONE use for no setting.
	 */
	private static  int SORT_DESC = 2;
	/** 表示モード */
	private static  int VIEW_SINGLE = 1;

	//---------------------------------------------------------
	// システム汎用
	//---------------------------------------------------------
	/** 共通エンコーディング */
	private static  String CHARSET_NAME = "UTF-8";
	/** リトライ関連 */
	private static  int RETRY_LIMIT = 2;
	/**
	 * This delay is in seconds, while TIMEOUT_MS below is in milliseconds (5*1000 = 5000), so
	 * combining the two needs a factor of 1000.
	 */
	private static  int RETRY_DELAY_SECONDS = 3;
	/** 日付フォーマット */
	private static  String DATE_FORMAT_ISO     = "yyyy-MM-dd'T'HH:mm:sszzzz";
	/**
	 * The compact pattern gives four year digits and two each for month, day, hour, minute and
	 * second, 14 characters in all.
	 */
	private static  String DATE_FORMAT_COMPACT = "yyyyMMddHHmmss";
	
	//---------------------------------------------------------
	// メッセージ
	//---------------------------------------------------------
	/** ダイアログメッセージ */
	private static  String MSG_MAINTENANCE = "現在メンテナンス中です。";
	/**
	 * These texts and the maintenance text above match the literals DialogActivity passes to its
	 * dialogs for titles and messages.
	 */
	private static  String MSG_LOAD_FAILED = "データ取得失敗";
	private static  String MSG_RETRY_PROMPT = "再度リトライしてください";
	private static  String MSG_NETWORK_ERROR = "通信エラー";
	private static  String MSG_NETWORK_ADVICE = "通信環境の良いところで、再度リトライしてください";

	//---------------------------------------------------------
	// URL
	//---------------------------------------------------------
	/** カスタムスキームURL定数 */
	private static  String URL_BACK = "orca://back";
	/**
	 * Each link uses the orca scheme with the action as its host; the review send and later links
	 * put their action in a path under the review host.
	 */
	private static  String URL_FORWARD = "orca://forward";
	private static  String URL_RELOAD = "orca://reload";
	private static  String URL_CLOSE = "orca://close";
	private static  String URL_SHOW_RECOMMEND = "orca://showRecommendPage";
	private static  String URL_CLOSE_REVIEW = "orca://closereview";
	private static  String URL_REVIEW_SEND = "orca://review/send";
	private static  String URL_REVIEW_LATER = "orca://review/later";
	/** ID接尾辞 */
	private static  String ID_SUFFIX = "_i";
	/** 拡張子 */
	private static  String HISTORY_EXTENSION = ".his";
	private static  String FOX_UNIQUE_KEY = "__FOX_XUNIQ__";
	private static  String APPADFORCE_ID_DIR_KEY = "APPADFORCE_ID_DIR";
	private static  String APPADFORCE_ID_FILE_KEY = "APPADFORCE_ID_FILE";
	private static  String APPADFORCE_APP_ID_KEY = "APPADFORCE_APP_ID";
	
	/** 上限アイテム数 */
	private static  int MAX_ITEMS = 10;
    
	//---------------------------------------------------------
	// キー文字列
	//---------------------------------------------------------
	/** sceneID */
	private static  String KEY_SCENE_ID = "sceneId";
	/** コールバックオブジェクト */
	private static  String KEY_CALLBACK_OBJECT = "callbackObject";
	
	//---------------------------------------------------------
	// SDK設定パラメータ
	//---------------------------------------------------------
	/** 1.バージョン */
	private static  String SDK_VERSION = "2.4.0";
	/** 2.ログ出力 */
	private static  String LOG_PREFIX = "[ORCA] ";
	/** 3.APIベースURL */
	private static  String BASE_URL = "http://delivery-api.example/";
	/**
	 * Written out in full rather than built from BASE_URL, so editing BASE_URL alone leaves this
	 * and every endpoint below unchanged.
	 */
	private static  String API_BASE_URL = "http://delivery-api.example/v10/";
	/** 4.API URL */
	private static  String INIT_URL = API_BASE_URL + "init";
	/**
	 * Each endpoint is API_BASE_URL with its name appended, e.g. "show". These must stay below
	 * API_BASE_URL, since a static initializer cannot read a later field by simple name.
	 */
	private static  String SHOW_URL = API_BASE_URL + "show";
	private static  String PAGE_URL = API_BASE_URL + "page";
	private static  String SCENE_INFO_URL = API_BASE_URL + "sceneInfo";
	private static  String EVENT_URL = API_BASE_URL + "event";
	private static  String VTRACK_URL = API_BASE_URL + "vTrack";
	private static  String EVAL_URL = API_BASE_URL + "eval";
	/** 5.サイトリストURL */
	private static  String CONTENTS_BASE_URL = "https://content-api.example/";
	private static  String CONTENTS_API_URL = CONTENTS_BASE_URL + "v1/";
	/**
	 * Built in two steps: CONTENTS_BASE_URL plus v1/, then siteList, so the result ends in
	 * v1/siteList.
	 */
	private static  String SITE_LIST_URL = CONTENTS_API_URL + "siteList";
	/** 6.タイムアウト */
	private static  int TIMEOUT_MS = 5*1000;
	/** 7.サイズ上限 */
	private static  int MAX_SIZE_BYTES = 1024 * 1024;
	/** 8.保存ディレクトリ パス */
	private static  String PATH_ORCA_DIR = "/Orca/";
	/** 9.固定uniqueキー */
	private static  String UNIQUE_KEY = "__ORCA_XUNIQ__";
	/** 10.保存ディレクトリ プリフィックス */
	private static  String PREFIX_ORCA = "orca-";
	/** 11.JSInterfaceクラス名 */
	private static  String NAME_JSI = "JSI";
	private static  String NAME_ORCA = "Orca";
	private static  String NAME_ORCA_UNITY = "OrcaUnity";
	private static  String NAME_ORCA_COCOS2DX = "OrcaCocos2dx";
	/** 12.デバッグ出力 */
	public static  boolean DEBUG_ENABLED = false;
	/** 13.ロギング有効フラグ */
	public static  boolean LOGGING_ENABLED = false;
	/** 14.イニシャライズフラグ */
	public static  boolean INITIALIZED = false;
}

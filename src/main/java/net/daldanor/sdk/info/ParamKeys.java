/*
 * Names the short keys used in this package's JSON objects as private static strings, grouped
 * loosely by the objects that carry them. The parsers in InitInfo, PageInfo and SceneInfo write
 * the same key text as literals instead of reading these fields. Editing a value here therefore
 * leaves their parsing unchanged, so the two must be kept in step by hand.
 */
package net.daldanor.sdk.info;

/**
 * Keys used in the JSON data.
 */
public final class ParamKeys {

	private static String levelKey           = "level";
	private static String expKey             = "exp";
	private static String characterKey       = "chara";
	/**
	 * From here through visitedKey, the values match the keys SceneInfo.parseFromJson reads into
	 * its contents, review, expire and visited fields.
	 */
	private static String horizontalContentsKey   = "hcontents";
	private static String verticalContentsKey    = "vcontents";
	private static String sceneContentsKey       = "scontents";
	private static String reviewKey          = "review";
	private static String relatedContentsKey = "rcontents";
	private static String expireKey          = "expire";
	private static String visitedKey         = "visited";

	/**
	 * Same text as the keys PageInfo.parseFromJson reads for the image URL, position, type, width
	 * and height.
	 */
	private static String imageUrlKey        = "fiurl";
	private static String imagePositionKey   = "fipos";
	private static String imageTypeKey       = "fitype";
	private static String imageWidthKey      = "fiw";
	private static String imageHeightKey     = "fih";

    /**
     * "header" is the one key in this group that SceneInfo reads, and only when it is present.
     */
    private static String headerKey           = "header";
    private static String sceneCompKey        = "scomp";
    private static String optionalKey        = "optional";
    private static String evalKey        = "eval";
    private static String timeTypeKey        = "ttype";
    private static String timeKey        = "ttime";
    private static String eventKey        = "event";

	    private static String infoKey           = "info";
	    private static String rewardPoliciesKey           = "rps";
	    private static String clientKey           = "client";
	    /**
	     * "app" is read by all three parsers, "page" by PageInfo, and "scene", "rp", "creative",
	     * "video" and "site" by SceneInfo.
	     */
	    private static String appKey           = "app";
	    private static String pageKey             = "page";
	    private static String sceneKey            = "scene";
	    private static String adIdKey             = "adid";
	    private static String adsKey              = "adds";
	    private static String uniqueIdKey         = "xuniq";
	    private static String sessionsKey         = "tses";
	    private static String rewardPolicyKey     = "rp";
	    private static String creativeKey         = "creative";
	    private static String videoKey            = "video";
	    private static String siteKey            = "site";
	    private static String platformKey            = "platform";
	    private static String osVersionKey          = "osver";
	    private static String deviceKey              = "device";
	    private static String sdkVersionKey          = "sdkver";
	    private static String languageKey          = "lang";
	    private static String typeKey          = "type";
	    /**
	     * These eight keys, through webViewFooterKey, are the numeric values
	     * InitInfo.parseFromJson reads.
	     */
	    private static String adVersionKey          = "adav";
	    private static String osCompVersionKey          = "oscompver";
	    private static String debugKey          = "debug";   
	    private static String bannerModeKey     = "bmode";
    private static String slotTypeKey     = "slttype";   
    private static String blackKey     = "black";   
    private static String blockTypeKey     = "btype";   
    private static String webViewFooterKey     = "wvfooter";   

    
}

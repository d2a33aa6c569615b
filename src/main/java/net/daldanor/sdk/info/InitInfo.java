/*
 * Fills a settings object from one JSON object: parseFromJson reads nine string values, converts
 * all but the app id to int, and stores them in instance fields that the public getters then
 * return. Nothing is filled until parseFromJson is called, so on a fresh object the int getters
 * return 0 and the app id is null. A failed read stops the fill midway and goes to Logger.error
 * instead of being thrown.
 */
package net.daldanor.sdk.info;

import net.daldanor.sdk.file.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initialization settings parsed from JSON.
 */
public final class InitInfo {

    /**
     * Tag passed to Logger.error when parsing fails.
     */
    private static final String TAG = "[ORCA] InitInfo";
    
    private static int DEFAULT_MODE = 1;
    private static String DEFAULT_VALUE = "0";
    private static String FALLBACK_VALUE = "1";
    private static int MODE_SINGLE = 1;
    private static int MODE_DOUBLE = 2;

    private static int TYPE_IMAGE = 1;
    private static int TYPE_VIDEO = 2;

    private static int NO_LIMIT = 9999;

    private static int POS_TOP = 1;
    private static int POS_BOTTOM = 2;
    private static int POS_CENTER = 9;

    private static int STATE_NONE = 0;
    private static int STATE_ACTIVE = 1;
    private static int STATE_IDLE = 0;

    private static int FLAG_ON = 1;
    private static int FLAG_OFF = 1;

    private static int LEVEL_LOW = 2;
    private static int LEVEL_MID = 3;
    private static int LEVEL_HIGH = 4;

    private static int KIND_ONE = 1;
    private static int KIND_TWO = 2;

    private static int MAX_RETRY = 0;

    private static int CODE_OK = 1;
    private static int CODE_WARN = 1;
    private static int CODE_ERROR = 2;

    private static int DEFAULT_TIMEOUT = 0;
    
    private String appId;
    
    private int adVersion;
    
    private int osCompVersion;
    private int debugMode;
    private int bannerMode;
    private int slotType;
    private int blackList;
    private int blockType;
    private int webViewFooter;
    
    
    private void setAdVersion(int adVersion) {
        this.adVersion = adVersion;
    }
    
    private void setAppId(String appId) {
        this.appId = appId;
    }
    
    private void setOsCompVersion(int osCompVersion) {
        this.osCompVersion = osCompVersion;
    }

    private void setDebugMode(int debugMode) {
        this.debugMode = debugMode;
    }

    private void setBannerMode(int bannerMode) {
        this.bannerMode = bannerMode;
    }

    private void setSlotType(int slotType) {
        this.slotType = slotType;
    }

    private void setBlackList(int blackList) {
        this.blackList = blackList;
    }

    private void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    private void setWebViewFooter(int webViewFooter) {
        this.webViewFooter = webViewFooter;
    }
    
    
    private String getAppId() {
        return appId;
    }

    private int getBannerMode() {
        return bannerMode;
    }

    private int getBlockType() {
        return blockType;
    }

    private int getWebViewFooter() {
        return webViewFooter;
    }
    

    /**
     * Returns the "adav" value as parsed, or 0 until parseFromJson has read that key.
     */
    public final int getAdVersion() {
        return adVersion;
    }
    
    /**
     * Keys are read in the order written and each field is assigned as soon as its value is read,
     * so a JSONException leaves a partial fill: if "bmode" is missing, appId, adVersion,
     * osCompVersion and debugMode hold new values while bannerMode and the fields after it keep
     * what they had. Each numeric value is read as a string and passed to Integer.parseInt, so "3"
     * yields 3. A value that is not an integer string raises NumberFormatException, which the
     * catch below does not cover, so it reaches the caller.
     */
    public final void parseFromJson(JSONObject json){
        try{
            appId = json.getString("app");
            
            adVersion = Integer.parseInt(json.getString("adav"));

            osCompVersion = Integer.parseInt(json.getString("oscompver"));        
            debugMode = Integer.parseInt(json.getString("debug"));
            bannerMode = Integer.parseInt(json.getString("bmode"));
            
            slotType = Integer.parseInt(json.getString("slttype"));
            
            blackList = Integer.parseInt(json.getString("black"));
            blockType = Integer.parseInt(json.getString("btype"));

            webViewFooter = Integer.parseInt(json.getString("wvfooter"));            
            
            
        }catch(JSONException exception){
            Logger.error(TAG, "Got exception parsing items.", exception);
        }
    }

    public final int getOsCompVersion() {
        return osCompVersion;
    }

    public final int getDebugMode() {
        return debugMode;
    }

    public final int getSlotType() {
        return slotType;
    }

    public final int getBlackList() {
        return blackList;
    }
    
}

/*
 * Central singleton that stores the client and app ids, keeps a static cache of scene data keyed
 * by scene id, and sends event, show, page, tracking, evaluation and init requests through
 * HttpUtil, with a dedicated response handler for each endpoint. configure must run first: it
 * records the application context and ids, clears per-app cached files and the scene cache, then
 * starts a background task that finishes setup. Most public calls return early until
 * Constants.INITIALIZED is true, and that flag is never set in this class. The scene cache,
 * current scene id, float-service intent and pause state are static, so every caller and every
 * class reading them through the static getters shares the same values.
 */
package net.daldanor.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.UUID;

import net.daldanor.sdk.common.DialogActivity;
import net.daldanor.sdk.file.AdIdState;
import net.daldanor.sdk.file.Constants;
import net.daldanor.sdk.file.FileResponseHandler;
import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.file.Tools;
import net.daldanor.sdk.floating.FloatService;
import net.daldanor.sdk.floating.FloatIconParams;
import net.daldanor.sdk.http.AdParamDispatcher;
import net.daldanor.sdk.http.HttpUtil;
import net.daldanor.sdk.http.RequestParams;
import net.daldanor.sdk.info.ConfigCache;
import net.daldanor.sdk.info.DataStore;
import net.daldanor.sdk.info.EventCode;
import net.daldanor.sdk.info.SceneInfo;
import net.daldanor.sdk.info.SceneInfoHolder;
import net.daldanor.sdk.info.SessionState;

/**
 * The private constructor and the eagerly built static instance make getInstance the only route to
 * the instance methods, while most of the state itself sits in static fields.
 */
public final class OrcaCore {

    /**
     * Null until configure runs with a non-null context; static helpers such as showDialog and
     * startFloatService use it directly.
     */
    static Context appContext;
    /**
     * Assigned at the top of showFloatIcon before any check, so it keeps the requested scene even
     * when that call returns early.
     */
    static String floatSceneId;
    private static final OrcaCore instance = new OrcaCore();
    private static Point screenSize;
    private static String currentSceneId;
    /**
     * 0 after showFloatIcon or a completed resume, 1 after onPause, 2 after setPauseReady;
     * onResume only acts on 1 or 2.
     */
    private static int pauseState;
    /**
     * Keyed by scene id and replaced with an empty map on every configure; no method in this class
     * adds entries, so other classes fill it through getSceneCache.
     */
    static HashMap<String, SceneInfo> sceneCache = new HashMap<>();
    static ConfigCache configCache = new ConfigCache();
    static DataStore dataStore = new DataStore();
    static SceneInfoHolder listStore = new SceneInfoHolder();
    static FloatIconParams floatState = new FloatIconParams();
    /**
     * Built by showFloatIcon and reused by onPause, onResume and startFloatService to stop or
     * start FloatService; set to null when showFloatIcon gets an empty page or scene id.
     */
    private static Intent floatIntent;
    private static int variant;
    private static String callbackObjectName;
    /**
     * Set by requestPageInfo to the callback that is also handed to that request's response
     * handler.
     */
    FloatIconCallback listener;
    private FloatIconStateCallback callback;
    private static String pageId = "";
    /**
     * Recomputed by each getRecommendPage call; true only when the cleaned id string held more
     * than one "|"-separated token.
     */
    private static Boolean multiScene = false;
    final String logTag = "[ORCA] " + this.getClass().getSimpleName();
    static Object lock = new Object();

    private OrcaCore() {

        Logger.debug(logTag, "Called OrcaCore Constructor");

    }

    public FloatIconStateCallback getCallback() { return callback; }


    private static String getClientId() {
        return PrefsStore.getString("clientid", "");
    }

    private static String getAppId() {
        return PrefsStore.getString("appid", "");
    }

    @SuppressLint("SimpleDateFormat")
    private static void saveTrackId() {
        // The stored track id is the MD5 of a yyyyMMddHHmmss timestamp followed by a random
        // integer from 0 to 99, so two calls in the same second usually differ.
        PrefsStore.putString("trackid", Tools.md5(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (int) (Math.random() * 100)));
    }


    public static void setPageId(String id) {
        pageId = id;
    }
    /**
     * Initialize SDK.
     */
	public final void configure(Context context, String clientId, String appId,Integer mode) throws Exception {

        Log.d(logTag, "[configure]");
        if (context == null) {
            Log.d(logTag, "context is null");
            return;
        }

        // Keeping the application context rather than the caller's context lets the static fields
        // outlive the Activity that called configure.
        appContext = context.getApplicationContext();

        PrefsStore.init(context);
        PrefsStore.putString("clientid", clientId);
        PrefsStore.putString("appid", appId);
        // pageid is cleared on every configure.
        PrefsStore.putString("pageid", "");

        if (!Tools.isNetworkAvailable(context)) {
            Log.d(logTag, "its not connected to any network");
            return;
        }

        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(appId)) {
            throw new Exception("parameter error: clientId, applicationId is null or empty");
        }

        saveTrackId();

        // Dropping both timing keys resets any measurement trackEvent had in progress.
        PrefsStore.remove("eventinfo");
        PrefsStore.remove("eventinfo_value");

        // Removes the per-app cache directory, storage path plus "/Orca/" plus getAppIdPath,
        // before new data is fetched.
        FileResponseHandler.deleteRecursively(Tools.getStoragePath(appContext.getApplicationContext(), "/Orca/") + getAppIdPath());
        // A fresh map, so checkSceneStatus reports 2 for every scene until new scene data arrives.
        sceneCache = new HashMap<>();

        // AdIdState.isEnabled chooses which background task runs: AdIdFetchTask when true,
        // InitSendTask otherwise. Both receive the mode argument.
        if (!AdIdState.isEnabled()) {
        	 new Thread(new InitSendTask(this, mode)).start();
        } else {
        	 new Thread(new AdIdFetchTask(this , mode)).start();
        }
    }

    private static void saveXuniq(String xuniq) {
        PrefsStore.putString("xuniq", xuniq);
    }

    static void resetAdState(OrcaCore sdk) {
        sdk.loadXuniqId();
    }

    /**
     * Resolves an identifier and saves it to PrefsStore under "xuniq", trying three sources in
     * order: an existing file in external storage, a wait for that file when the manifest supplies
     * a nonzero app id, or a generated id in the SDK's own storage. Any exception is logged and
     * nothing is saved.
     */
    private void loadXuniqId() {
        try {
            String dirName = appContext.getPackageName();
            String fileName = "__FOX_XUNIQ__";
            int appId = 0;
            ApplicationInfo appinfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            // Manifest metadata can override the directory and file name; an empty or missing
            // value falls back to the package name and the default file name, and the app id stays
            // 0 when absent.
            if (appinfo.metaData != null) {
                dirName = appinfo.metaData.getString("APPADFORCE_ID_DIR");
                if (TextUtils.isEmpty(dirName)) {
                    dirName = appContext.getPackageName();
                }
                fileName = appinfo.metaData.getString("APPADFORCE_ID_FILE");
                if (TextUtils.isEmpty(fileName)) {
                    fileName = "__FOX_XUNIQ__";
                }
                appId = appinfo.metaData.getInt("APPADFORCE_APP_ID");
            }

            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dirName + "/" + fileName;

            String xuniq = "";
            // When the file exists, its last CSV token becomes the id.
            if (FileResponseHandler.exists(filepath)) {
                xuniq = FileResponseHandler.readLastCsvToken(filepath);
            } else if (appId != 0) {                                  // APPADFORCE
                if (!PrefsStore.hasValue("xuniq", "")) {
                    // Polls at most 10 times with a 1000 ms sleep after each miss, blocking the
                    // calling thread for up to about 10 seconds; if the file never appears, xuniq
                    // stays empty and is saved that way.
                    for (int i = 0; i < 10; i++) { // wait file created
                        boolean exists = FileResponseHandler.exists(filepath);
                        if (exists) {
                            xuniq = FileResponseHandler.readLastCsvToken(filepath);
                            Logger.debug(logTag, "\"__FOX_XUNIQ__\" file is ready!");
                            break;
                        } else {
                            Logger.debug(logTag, "Waiting for \"__FOX_XUNIQ__\" file to generate...");
                        }
                        Thread.sleep(1000);
                    }
                }
            } else {                                                 // ORCA
                    // Otherwise the id file sits under the SDK's per-app directory, the same
                    // directory configure deletes.
                    String dirPath = Tools.getStoragePath(appContext,"/Orca/");
                    dirPath = dirPath + getAppIdPath();
                    filepath = dirPath + "__ORCA_XUNIQ__";

                    xuniq= FileResponseHandler.readFirstLine(filepath);
                    // With no stored id, a new one of the form "orca-" plus a random UUID is
                    // generated and written, so later reads return the same value.
                    if(TextUtils.isEmpty(xuniq)){
                        xuniq="orca-"+UUID.randomUUID().toString();
                        FileResponseHandler.writeBytesToFile(filepath,xuniq.getBytes());
                    }
            }

            saveXuniq(xuniq);
        } catch (Exception e) {
            Logger.error(logTag, "Got exception xuniq.", e);
        }
    }

     /**
      * Reports a timed event for a scene, filling rp, video and site from the scene cache; they
      * stay null when the scene is not cached. The optional string carries the elapsed seconds
      * computed by trackEvent.
      */
     private void sendInfo(String sceneId, String optional) throws UnsupportedEncodingException {

        String rp = null;
        String video = null;
        String site = null;
        if (sceneCache.containsKey(sceneId)) {

            SceneInfo sceneInfo = sceneCache.get(sceneId);
            rp = sceneInfo.getRewardPolicy();
            video = sceneInfo.getVideo();
            site = sceneInfo.getSite();
        }

        int event = EventCode.DEFAULT_EVENT;


        RequestParams params = AdParamDispatcher.buildCommonParams();
        params.putString("scene", sceneId);
        params.putString("rp", rp);
        params.putString("video", video);
        params.putString("site", site);
        params.putInt("event", event);
        params.putString("info", optional);


        HttpUtil.sendRequest("http://api.sdk-server.example/v10/event", params, new DefaultResponseHandler(this, appContext, false));
    }
    /**
     * Send Event.
     */
    public final void trackEvent(String sceneId, int eventMode) {

        if (!Constants.INITIALIZED) {
            Logger.debug(logTag, "configure has not been Called");
            return;
        }

        if (TextUtils.isEmpty(sceneId)) {
            Logger.debug(logTag, "parameter error: sceneId is null or empty");
            return;
        }

        long startTime = PrefsStore.getLong("eventinfo", 0L);
        long elapsedTime = PrefsStore.getLong("eventinfo_value", 0L);

        long endTime = System.currentTimeMillis();

        if (eventMode == 2) {

            // Mode 2 adds the span since the start to the running total without moving the start.
            // Example: start 10000, total 5000, now 20000 stores 15000.
            if (startTime != 0L) {
                PrefsStore.putLong("eventinfo_value", (endTime - startTime) + elapsedTime);
            }
        } else if (eventMode == 3) {

            // Mode 3 restarts the clock only when some time has already been banked.
            if (elapsedTime != 0L) {
                PrefsStore.putLong("eventinfo", endTime);
            }
        } else if (eventMode == 4) {

            if (startTime != 0L) {
                // Integer division gives whole seconds. Example: start 10000, total 5000, now
                // 20000 gives (10000+5000)/1000 = 15. A total under 1000 ms gives 0, which the
                // check below does not send.
                long eventTime = ((endTime - startTime) + elapsedTime) / 1000;

                // Both keys are cleared before sending, so a failed request does not resend the
                // same interval.
                PrefsStore.remove("eventinfo");
                PrefsStore.remove("eventinfo_value");

                if (eventTime > 0L) {

                    try {
                        sendInfo(sceneId, String.valueOf(eventTime));
                    } catch (Exception e) {
                        Logger.error(logTag, "Got exception sendEvent.", e);
                    }
                }
            }
        }
    }
    /**
     * Setting Event Button Image.
     */
    public final void showFloatIcon(String pageId, String sceneId, String level, String exp, String chara, String optional) throws IOException {
        this.showFloatIcon(pageId, sceneId, level, exp, chara, optional, null, null);
    }

    /**
     * The int coordinates are boxed so they can share the private overload with the variant that
     * passes null for both.
     */
    public final void showFloatIcon(String pageId, String sceneId, String level, String exp, String chara, String optional, int initIconX, int initIconY) throws IOException {
        this.showFloatIcon(pageId, sceneId, level, exp, chara, optional, Integer.valueOf(initIconX), Integer.valueOf(initIconY));
    }
    /**
     * Stops any running FloatService, then, for a non-empty page and scene, builds a fresh service
     * intent and leaves the rest to FloatIconShowTask on a new thread.
     */
    private void showFloatIcon(String pageId, String sceneId, String level, String exp, String chara, String optional, Integer initIconX, Integer initIconY) {

        Logger.debug(logTag, "[showFloatIcon] pageId = " + pageId + ":sceneId = " + sceneId);

        floatSceneId = sceneId;
        // Clearing the pause state here means a following onResume does nothing until onPause or
        // setPauseReady runs.
        pauseState = 0;

        if (!Constants.INITIALIZED) {
            Logger.debug(logTag, "configure has not been Called");
            return;
        }

        // A missing "bmode" reads as 3, which is allowed; only modes 2, 3 and 4 let the float icon
        // show.
        int bmode = PrefsStore.getInt("bmode", 3);
        if (!(bmode == 2 || bmode == 3 || bmode == 4)) {
            Logger.debug(logTag, "can not execute. button mode is built-in");
            return;
        }

        Boolean isRunning = Tools.isServiceRunning(appContext, FloatService.class);

        if (isRunning) {
            Logger.debug(logTag, "Hide Float Icon");
            // floatIntent still points at the previous intent here, because a new one is created
            // only after this stop.
            appContext.stopService(floatIntent);
        }

        // Empty ids hide the icon: the service was stopped above and the intent is dropped, so
        // onResume and startFloatService will not restart it.
        if (TextUtils.isEmpty(pageId) || TextUtils.isEmpty(sceneId)) {
            floatIntent = null;
            return;
        }

        floatIntent = new Intent(appContext.getApplicationContext(), FloatService.class);

        new Thread(new FloatIconShowTask(this, pageId, sceneId, level, exp, chara, optional, initIconX,initIconY)).start();
    }

    /**
     * Cleans, encodes and caps the player fields, records whether several scenes were requested,
     * then posts the ids to the scene-info endpoint. The callback goes to
     * SceneInfoResponseHandler.
     */
    public final void getRecommendPage(String sceneId, String level, String exp, String chara, FloatIconCallback callback) throws UnsupportedEncodingException {

        Logger.debug(logTag, "[getRecommendPage] sceneIds=" + sceneId);

        if (!Constants.INITIALIZED) {
            Logger.debug(logTag, "configure has not been Called");
            return;
        }

        if (TextUtils.isEmpty(sceneId)) {
            Logger.debug(logTag, "parameter error: sceneId is null or empty");
            return;
        }

        // URL-encoding happens before the length cap, so the 128-character limit applies to the
        // encoded form, where each non-ASCII character takes several characters.
        level = URLEncoder.encode(level, "UTF-8");
        exp = URLEncoder.encode(exp, "UTF-8");
        chara = URLEncoder.encode(chara, "UTF-8");

        if (level.length() > 128) {
            level = level.substring(0, 128);
        }

        if (exp.length() > 128) {
            exp = exp.substring(0, 128);
        }

        if (chara.length() > 128) {
            chara = chara.substring(0, 128);
        }

        // Half-width and full-width (U+3000) spaces are removed before counting. Example: "a | b"
        // becomes "a|b", which has 2 tokens, so multiScene is true.
        StringTokenizer tokenizer = new StringTokenizer(sceneId.replace(" ", "").replace("\u3000", ""), "|");

        if (tokenizer.countTokens() > 1) {
            multiScene = true;
        } else {
            multiScene = false;
        }

        sendSceneInfo(sceneId.replace(" ", "").replace("\u3000", ""), level, exp, chara, callback);
    }

    private void sendSceneInfo(String sceneIds, String level, String exp, String chara, FloatIconCallback callback) throws UnsupportedEncodingException {

        // Dots and bars are percent-encoded by hand. Example: "s.1|s2" becomes "s%2E1%7Cs2".
        String multiSceneId = sceneIds.replace(".", "%2E").replace("|", "%7C");

        RequestParams params = AdParamDispatcher.buildCommonParams();
        params.putString("scene", multiSceneId);
        params.putString("level", level);
        params.putString("exp", exp);
        params.putString("chara", chara);

        HttpUtil.sendRequest("http://api.sdk-server.example/v10/sceneInfo", params, new SceneInfoResponseHandler(this, appContext, false, callback));
    }

    /**
     * Reports that a scene's recommend page was shown, with rp, creative, video and site taken
     * from the scene cache.
     */
    private void sendShow(String sceneId,int scomp,String optional) throws UnsupportedEncodingException {

        String rp = null;
        String creative = null;
        String video = null;
        String site = null;
        if (sceneCache.containsKey(sceneId)) {

            SceneInfo sceneInfo = sceneCache.get(sceneId);
            rp = sceneInfo.getRewardPolicy();
            creative = sceneInfo.getCreative();
            video = sceneInfo.getVideo();
            site = sceneInfo.getSite();
        }

        // creative must be a numeric string. A missing scene leaves it null, and parseInt then
        // throws NumberFormatException, which showRecommendPage catches and logs.
        int creativeId = Integer.parseInt(creative);

        RequestParams params = AdParamDispatcher.buildCommonParams();
        params.putString("scene", sceneId);
        params.putString("rp", rp);
        params.putInt("creative", creativeId);
        params.putString("video", video);
        params.putString("site", site);
        params.putInt("scomp", scomp);
        params.putString("optional", optional);

        HttpUtil.sendRequest("http://api.sdk-server.example/v10/show", params, new ShowEventResponseHandler(this, appContext, false));
    }

    /**
     * Returns false when not initialized, when offline, when sceneId is empty, or when the scene
     * is not cached; the uncached case also opens DialogActivity in maintenance mode. Otherwise it
     * returns true even if the show request fails.
     */
    public final Boolean showRecommendPage(String sceneId,int scomp,String optional ) throws UnsupportedEncodingException {

        Logger.debug(logTag, "[showRecommendPage] sceneId = " + sceneId);

        Boolean state = true;
        if (!Constants.INITIALIZED) {
            Logger.debug(logTag, "configure has not been Called");
            return false;
        }

        if (!Tools.isNetworkAvailable(appContext)) {
            Logger.debug(logTag, "its not connected to any network");
            return false;
        }

        if (TextUtils.isEmpty(sceneId)) {

            Logger.debug(logTag, "isEmpty");
            return false;
        } else if (!sceneCache.containsKey(sceneId)) {

            Logger.debug(logTag, "HashMap is null.");
            Intent dialogIntent = new Intent(appContext, DialogActivity.class);
            dialogIntent.putExtra(DialogActivity.class.getSimpleName(), DialogActivity.TYPE_MAINTENANCE);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than from an Activity.
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(dialogIntent);

            return false;
        } else {

            // Sets the scene that sendTrack, sendEval, getSceneInfo and saveReviewHistory read
            // later, and points SessionState at the same history file that saveReviewHistory
            // appends to.
            currentSceneId = sceneId;
            String filePath = Tools.getStoragePath(appContext, "/Orca/") + getAppId() + ".his";
            SessionState.setReviewHistoryPath(filePath);
        }

        // An empty or null optional value is sent as an empty string.
        String optEnc = "";
        if(!TextUtils.isEmpty(optional)) {
         optEnc = URLEncoder.encode(optional, "UTF-8");
        }

        try {
            sendShow(sceneId,scomp,optEnc);
        } catch (Exception e) {
            Logger.error(logTag, "Got exception sendShow.", e);
        }

        return state;
    }

    private void requestPage(String pageId, FloatIconCallback callback) throws UnsupportedEncodingException {

        RequestParams params = AdParamDispatcher.buildCommonParams();
        params.putString("page", pageId);

        HttpUtil.sendRequest("http://api.sdk-server.example/v10/page", params, new PageInfoResponseHandler(this, appContext, false, callback));
    }

    /**
     * Used the Event Button Function.
     */
    public final void requestPageInfo(FloatIconParams floatIconParams) throws UnsupportedEncodingException {

        String pageId = floatIconParams.getPageId();
        FloatIconShowCallback callback = new FloatIconShowCallback(this, floatIconParams);
        setListener(callback);

        RequestParams params = AdParamDispatcher.buildCommonParams();
        params.putString("page", pageId);

        HttpUtil.sendRequest("http://api.sdk-server.example/v10/page", params, new PageInfoResponseHandler(this, appContext, false, callback));
    }

    public final void setCallback(final FloatIconStateCallback callback) {
        this.callback = callback;
    }

    /**
     * Sends video tracking data for the scene last chosen in showRecommendPage; rp and video are
     * null if that scene is no longer cached.
     */
    public final void sendTrack(int ttype, int ttime) throws UnsupportedEncodingException {

        String rp = null;
        String video = null;

        if (sceneCache.containsKey(currentSceneId)) {

            SceneInfo sceneInfo = sceneCache.get(currentSceneId);
            rp = sceneInfo.getRewardPolicy();
            video = sceneInfo.getVideo();
        }

        RequestParams params = AdParamDispatcher.buildCommonParams();
        params.putString("scene", currentSceneId);
        params.putString("rp", rp);
        params.putString("video", video);
        params.putInt("ttype", ttype);
        params.putInt("ttime", ttime);

        HttpUtil.sendRequest("http://api.sdk-server.example/v10/vTrack", params, new VideoTrackingResponseHandler(this, appContext, false));
    }

    /**
     * Returns 3 when not initialized or when Tools.isApi17OrLater returns false; otherwise returns
     * the result of checkSceneStatus.
     */
    public final int checkRecommendPage(String sceneId) {

        Logger.debug(logTag, "[checkRecommendPage] sceneId = " + sceneId);

        if (!Constants.INITIALIZED)
        {
        	Logger.debug(logTag, "configure has not been Called");
            return 3;
        }
        
        if(Tools.isApi17OrLater() == false)
        {
        	Logger.debug(logTag, "parameter error: sceneId is null or empty");
            return 3;
        }

        return checkSceneStatus(sceneId);
    }

    /**
     * 1 means the scene is cached and Tools.isValidExpireTime accepts its expire value; 2 means it
     * is missing or expired.
     */
    public final int checkSceneStatus(String sceneId) {

        int state = 1;
        if (sceneCache.containsKey(sceneId)) {

            SceneInfo sceneInfo = (SceneInfo) sceneCache.get(sceneId);
            String expire = sceneInfo.getExpire();

            if (!Tools.isValidExpireTime(expire)) {
                Logger.debug(logTag, "expire over time");
                state = 2;
            }
        } else {

            Logger.debug(logTag, "scene-cache is empty");
            state = 2;
        }

        return state;
    }

    public final void notifyStateCallback(String state) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Returns an empty string when the current scene is not cached or paramName matches none of
     * the keys; otherwise it returns the getter's value, which may be null.
     */
    public final String getSceneInfo(String paramName) {

        String value = "";
        if (sceneCache.containsKey(currentSceneId)) {

            SceneInfo sceneInfo = sceneCache.get(currentSceneId);
            if (paramName.equals("scene")) {

                value = sceneInfo.getSceneName();
            } else if (paramName.equals("rp")) {

                value = sceneInfo.getRewardPolicy();
            } else if (paramName.equals("creative")) {

                value = sceneInfo.getCreative();
            } else if (paramName.equals("site")) {

                value = sceneInfo.getSite();
            } else if (paramName.equals("hcontents")) {

                value = sceneInfo.getHorizontalContents();
            } else if (paramName.equals("vcontents")) {

                value = sceneInfo.getVerticalContents();
            } else if (paramName.equals("scontents")) {

                value = sceneInfo.getSceneContents();
            } else if (paramName.equals("review")) {

                value = sceneInfo.getReview();
            } else if (paramName.equals("rcontents")) {

                value = sceneInfo.getRelatedContents();
            } else if (paramName.equals("expire")) {

                value = sceneInfo.getExpire();
            } else if (paramName.equals("visited")) {

                value = sceneInfo.getVisited();
            } else if (paramName.equals("header")) {

                value = sceneInfo.getHeader();
            }
        }
        Logger.debug(logTag, "[getSceneInfoFromHashMap] value = " + value);

        return value;
    }

    @SuppressLint("SimpleDateFormat")
    public final void saveReviewHistory() {

        try {
            String filePath = Tools.getStoragePath(appContext, "/Orca/") + getAppId() + ".his";

            String site = null;
            String review = null;
            if (sceneCache.containsKey(currentSceneId)) {

                SceneInfo sceneInfo = sceneCache.get(currentSceneId);
                site = sceneInfo.getSite();
                // The review column is filled from the creative value.
                review = sceneInfo.getCreative();
            }
            String data = "\n" + currentSceneId + "," + site + "," + review + "," + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

            BufferedWriter bufferedWriter = null;
            File file = FileResponseHandler.createFile(filePath);

            try {
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
                bufferedWriter.write(data);
                bufferedWriter.flush();
            } catch (Exception e) {
                // Write and close failures are rewrapped so that the outer catch logs them; this
                // method never throws.
                throw new Exception(e);
            } finally {
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (Exception e) {
                        throw new Exception(e);
                    }
                }
            }
            Logger.debug(logTag, "review history : " + data);
        } catch (Exception e) {
            Logger.error(logTag, "Got exception write to file.", e);
        }
    }

    /**
     * Stops the float service when it is running and marks the pause state as 1 so that onResume
     * can restore it.
     */
    public final void onPause() {

        Logger.debug(logTag, "Called OrcaCore pause");

        try {
            if (floatIntent != null && appContext != null && Tools.isServiceRunning(appContext, FloatService.class)) {
                appContext.stopService(floatIntent);
            }
            pauseState = 1;
        } catch (Exception e) {
            Logger.error(logTag, "Got exception onPause", e);
        }
    }

    /**
     * Does nothing unless the pause state is 1 or 2. Before initialization it reruns configure
     * with the stored ids and mode 1; afterwards it sends init type 2 only when the state is 1,
     * then restarts the float service.
     */
    public final void onResume() {

        Logger.debug(logTag, "Called OrcaCore resume");

        try {
            if (pauseState == 1 || pauseState == 2) {

                if (!Constants.INITIALIZED) {

                    // The stored ids come from the last configure call, which saved them even if
                    // it stopped at the network check.
                    configure(appContext, getClientId(), getAppId(), 1);

                } else {

                    if (pauseState == 1) {
                        sendInit(2);
                    }

                    if (floatIntent != null && appContext != null) {
                        if (Tools.isServiceRunning(appContext, FloatService.class)) {
                            appContext.stopService(floatIntent);
                        }
                        // Stopping first ensures the service restarts from a fresh start. The
                        // pause state resets to 0 only here, so it stays at 1 or 2 while no intent
                        // exists.
                        appContext.startService(floatIntent);

                        pauseState = 0;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(logTag, "Got exception onResume", e);
        }
    }

    /**
     * Sends the evaluation for the current scene.
     */
    public final void sendEval(BigDecimal eval) throws UnsupportedEncodingException {

        String rp = null;
        String site = null;
        String video = null;
        if (sceneCache.containsKey(currentSceneId)) {

            SceneInfo sceneInfo = sceneCache.get(currentSceneId);
            rp = sceneInfo.getRewardPolicy();
            site = sceneInfo.getSite();
            video = sceneInfo.getVideo();
        }

        // intValue drops the fraction toward zero, so 4.7 is sent as 4 and -1.5 as -1.
        int evalValue = eval.intValue();

        RequestParams params = AdParamDispatcher.buildCommonParams();
        params.putString("scene", currentSceneId);
        params.putString("rp", rp);
        params.putString("video", video);
        params.putString("site", site);
        params.putInt("eval", evalValue);

        HttpUtil.sendRequest("http://api.sdk-server.example/v10/eval", params, new EvaluationResponseHandler(this, appContext, false));
    }

    /**
     * Sends the stored client and app ids with an init type: 2 from onResume, other values from
     * callers elsewhere. Nothing is sent when Tools.isApi17OrLater returns false.
     */
    public final void sendInit(int type) throws UnsupportedEncodingException {

    	if(Tools.isApi17OrLater() == false)
    	{
    		return;
    	}
        String clientId = getClientId();

        String appId = getAppId();

        RequestParams params = AdParamDispatcher.buildCommonParams();
        params.putString("client", clientId);
        params.putString("app", appId);
        params.putInt("type", type);

        HttpUtil.sendRequest("http://api.sdk-server.example/v10/init", params, new InitResponseHandler(this, appContext, false));
    }

    /**
     * Appends a slash to the stored app id, so "app1" gives "app1/", ready to be joined to a
     * storage path.
     */
    public static String getAppIdPath(){
        return PrefsStore.getString("appid", "") + "/";
    }

    /**
     * Starts the service with the intent prepared by showFloatIcon, but only when it is not
     * already running.
     */
    public static void startFloatService(){
        Boolean isRunning = Tools.isServiceRunning(appContext, FloatService.class);

        if (!isRunning) {
            appContext.startService(floatIntent);
        }
    }

    /**
     * Maps each cached scene id to its reward policy and joins them with "|", skipping ids that
     * are not cached. Example: "a | b|c" with only a and c cached gives "rpA|rpC".
     */
    public static String joinRecommendIds(String sceneId) {

        sceneId = sceneId.replace(" ", "");
        sceneId = sceneId.replace("\u3000", "");

        String joined = "";
        StringTokenizer tokenizer = new StringTokenizer(sceneId, "|");
        while (tokenizer.hasMoreTokens()) {

            String scene = tokenizer.nextToken();
            if (sceneCache.containsKey(scene)) {
                SceneInfo sceneInfo = sceneCache.get(scene);

                if (!TextUtils.isEmpty(joined)) {
                    joined = joined.concat("|");
                }
                joined = joined.concat(sceneInfo.getRewardPolicy());
            }
        }

        return joined;
    }

    /**
     * dialogKbn is passed as the extra keyed by DialogActivity's simple class name, the same key
     * showRecommendPage uses for the maintenance dialog.
     */
    public static void showDialog(int dialogKbn) {
        Intent dialogIntent = new Intent(appContext, DialogActivity.class);
        dialogIntent.putExtra(DialogActivity.class.getSimpleName(), dialogKbn);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(dialogIntent);
    }

    public static OrcaCore getInstance() {
        return instance;
    }

    public static String getFloatSceneId() { return floatSceneId; }

    private FloatIconCallback getListener() {
        return listener;
    }

    private void setListener(FloatIconCallback listener) {
        this.listener = listener;
    }

	public static void setVariant(int targetV) {
		OrcaCore.variant = targetV;
	}

	public static int getVariant() {
		return variant;
	}
	public static void setCallbackObjectName(String callbackObjectName) {
		OrcaCore.callbackObjectName = callbackObjectName;
	}

	public static String getCallbackObjectName() {
		return callbackObjectName;
	}

    /**
     * Returns an empty string when the scene is not cached.
     */
    public static String getSceneCreative(String sceneId) {

        String creative = "";
        if (sceneCache.containsKey(sceneId)) {

            SceneInfo sceneInfo = sceneCache.get(sceneId);
            creative = sceneInfo.getCreative();
        }

        return creative;
    }
	public static Context getContext() {
		return appContext;
	}

    public static String getCurrentSceneId() {
		return currentSceneId;
	}

    public static HashMap<String, SceneInfo> getSceneCache() {
        return sceneCache;
    }

    public static FloatIconParams getFloatState() {
        return floatState;
    }

    public static DataStore getDataStore(){return  dataStore;}

    public static ConfigCache getConfigCache(){return configCache;}

    public static String getPageId() {
        return pageId;
    }

    public static Point getScreenSize() {
        return screenSize;
    }

    public static void setScreenSize(Point p) {
        screenSize = p;
    }

    public static Boolean isMultiScene() {
        return multiScene;
    }

    /**
     * Sets the pause state to 2 whatever the argument is, so the next onResume restarts the float
     * service without sending init.
     */
    public static void setPauseReady(int state){
        pauseState = 2;
    }

}

/*
 * Holds the text of one scene entry: parseFromJson copies thirteen required string values and one
 * optional "header" value from a JSON object into fields without conversion. The public getters
 * return those values as stored. Before parsing, or for keys the parse never reached, the getters
 * return null.
 */
package net.daldanor.sdk.info;

import net.daldanor.sdk.file.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public final class SceneInfo {

    /**
     * Tag passed to Logger.error when parseFromJson fails.
     */
    private static final String TAG = "[ORCA] SceneInfo";

    private static int SCENE_ONE = 1;
    private static int SCENE_TWO = 2;
    private static int SCENE_THREE = 3;
    
    private static int SCENE_DEFAULT = 0;
    private static int SCENE_ALT = 1;
    
    private static int SCENE_EXTRA = 0;
    
    private static int SCENE_MAIN = 1;
    private static int SCENE_SUB = 0;
    
    private static int SCENE_LAST = 1;
    
    /**
     * parseFromJson fills each field from the key that ParamKeys lists under the matching name,
     * such as sceneName from "scene" and rewardPolicy from "rp".
     */
    private String appId;
    private String sceneName;
    private String rewardPolicy;
    private String creative;
    private String video;
    private String site;
    private String horizontalContents;
    private String verticalContents;
    private String sceneContents;
    private String review;
    private String relatedContents;
    private String expire;
    private String visited;
    private String header;

    
    private void setAppId(String appId) {
        this.appId = appId;
    }
    
    private void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    private void setRewardPolicy(String rewardPolicy) {
        this.rewardPolicy = rewardPolicy;
    }
    
    private void setCreative(String creative) {
        this.creative = creative;
    }

    private void setVideo(String video) {
        this.video = video;
    }

    private void setSite(String site) {
        this.site = site;
    }

    private void setHorizontalContents(String horizontalContents) {
        this.horizontalContents = horizontalContents;
    }

    private void setVerticalContents(String verticalContents) {
        this.verticalContents = verticalContents;
    }

    private void setSceneContents(String sceneContents) {
        this.sceneContents = sceneContents;
    }

    private void setReview(String review) {
        this.review = review;
    }

    private void setRelatedContents(String relatedContents) {
        this.relatedContents = relatedContents;
    }

    private void setExpire(String expire) {
        this.expire = expire;
    }

    private void setVisited(String visited) {
        this.visited = visited;
    }

    private void setHeader(String header) {
        this.header = header;
    }
    
    private String getAppId() {
        return appId;
    }
    

    /**
     * Returns the "scene" value, or null until parseFromJson has read it.
     */
    public final String getSceneName() {
        return sceneName;
    }



    public final String getRewardPolicy() {
        return rewardPolicy;
    }



    public final String getCreative() {
        return creative;
    }



    public final String getVideo() {
        return video;
    }



    public final String getSite() {
        return site;
    }



    public final String getHorizontalContents() {
        return horizontalContents;
    }



    public final String getVerticalContents() {
        return verticalContents;
    }



    public final String getSceneContents() {
        return sceneContents;
    }



    public final String getReview() {
        return review;
    }



    public final String getRelatedContents() {
        return relatedContents;
    }



    public final String getExpire() {
        return expire;
    }



    
    public final String getVisited() {
        return visited;
    }



    public final String getHeader() {
        return header;
    }



    /**
     * Keys are read in order and each field is assigned at once, so a missing required key stops
     * the fill there. Without "review", for example, appId through sceneContents hold new values
     * while review, relatedContents, expire, visited and header keep their old ones. Only
     * JSONException is caught and handed to Logger.error with the tag, so the method returns
     * normally even when the object is incomplete.
     */
    public final void parseFromJson(JSONObject json){
        try{
            appId = json.getString("app");
            sceneName = json.getString("scene");
            rewardPolicy = json.getString("rp");
            creative = json.getString("creative");
            video = json.getString("video");
            site = json.getString("site");
            horizontalContents = json.getString("hcontents");
            verticalContents = json.getString("vcontents");
            sceneContents = json.getString("scontents");
            review = json.getString("review");
            relatedContents = json.getString("rcontents");
            expire = json.getString("expire");
            visited = json.getString("visited");
            // The header is optional
            if(json.has("header"))
                header = json.getString("header");


        }catch(JSONException exception){
            Logger.error(TAG, "Got exception parsing items.", exception);
        }
    }

}

/*
 * Holds one page's image placement data: parseFromJson copies three strings and parses four
 * integers from one JSON object into fields, which the public getters return unchanged.
 */
package net.daldanor.sdk.info;

import net.daldanor.sdk.file.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public final class PageInfo {

    private static final String TAG = "[ORCA] PageInfo";
    
    private static int DEFAULT_VALUE = 1;
    private static int FALLBACK_VALUE = 2;
    
    private String appId;
    private String pageName;
    private String imageUrl;
    private int imagePosition;
    private int imageType;
    private int imageWidth;
    private int imageHeight;

    
    private void setImagePosition(int imagePosition) {
        this.imagePosition = imagePosition;
    }

    private void setAppId(String appId) {
        this.appId = appId;
   }

    private void setImageType(int imageType) {
        this.imageType = imageType;
    }
    
    private void setPageName(String pageName) {
        this.pageName = pageName;
    }

    private void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    private void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    private String getAppId() {
        return appId;
    }
    
    
    public final String getPageName() {
        return pageName;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns 0 when parseFromJson never reached "fipos".
     */
    public final int getImagePosition() {
        return imagePosition;
    }

    public final int getImageType() {
        return imageType;
    }

    public final int getImageWidth() {
        return imageWidth;
    }

    public final int getImageHeight() {
        return imageHeight;
    }
    
    

    /**
     * Fields are assigned in key order, so a missing "fitype" leaves appId, pageName, imageUrl and
     * imagePosition updated while type, width and height keep their previous values (0 on a fresh
     * object). Numeric values go through Integer.parseInt, so "120" gives 120. A non-integer
     * string throws NumberFormatException, which passes this catch, since it only handles
     * JSONException.
     */
    public final void parseFromJson(JSONObject json){
        try{
            appId = json.getString("app");
            pageName = json.getString("page");
            imageUrl = json.getString("fiurl");
            imagePosition = Integer.parseInt(json.getString("fipos"));
            imageType = Integer.parseInt(json.getString("fitype"));
            imageWidth = Integer.parseInt(json.getString("fiw"));
            imageHeight = Integer.parseInt(json.getString("fih"));
        }catch(JSONException exception){
            Logger.error(TAG, "Got exception parsing items.", exception);
        }
    }

    
}

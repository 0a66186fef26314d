/*
 * Plain holder for one list or feed item as ModuleUtil reads it from a call's data array. The
 * constructor fixes the title, thumb, ids and scale, while the url, user info, music and styles
 * can be replaced later.
 */
package com.dorrobex.module.tiny.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/** One video of a list or feed, with the user info, music and styles a slide is bound with. */
public class VideoInfoModel {

    private String title;
    private String thumb;
    private String url;
    private boolean hb;
    private int screenScale;
    /**
     * A string copied from the item's "index" field, not the item's position in the list.
     */
    private String index;
    private String vid;
    private String uid;
    /**
     * Starts as an empty object rather than null, and ModuleUtil replaces it only when the item
     * carries userInfo, so it is null only if setUserInfo is given null.
     */
    private JSONObject userInfo = new JSONObject();
    /**
     * Null until setMusic; the feed reader calls it even when the item has no music, which leaves
     * it null.
     */
    private JSONObject music;
    private JSONArray mStyles;

    public VideoInfoModel(String title, String thumb, String url, boolean hb, int screenScale, String index, String vid, String uid) {
        this.title = title;
        this.thumb = thumb;
        this.url = url;
        this.hb = hb;
        this.screenScale = screenScale;
        this.index = index;
        this.vid = vid;
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getScreenScale() {
        return screenScale;
    }

    public String getIndex() {
        return index;
    }

    public String getVid() {
        return vid;
    }

    public String getUid() {
        return uid;
    }

    public JSONObject getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(JSONObject userInfo) {
        this.userInfo = userInfo;
    }

    public JSONObject getMusic() {
        return music;
    }

    public void setMusic(JSONObject music) {
        this.music = music;
    }

    public JSONArray getmStyles() {
        return mStyles;
    }

    public void setmStyles(JSONArray mStyles) {
        this.mStyles = mStyles;
    }
}

/*
 * Data holder for the details of one app as read from the detail XML: string fields for texts,
 * ratings, versions, size and prices, plus a list of screenshot URLs. RSSHandler fills one
 * instance field by field while parsing, and the detail fragment and its adapter read it back
 * through the getters. Every String field starts as null until its setter is called.
 */
package de.valvalio.apps_android;

import java.util.ArrayList;

public class MainFragmentDetailCell {

    private String appid;
    private String RCCount;
    private String AVRating;
    private String appicon;
    /**
     * Created together with the object so getScreenshots never returns null; an app without
     * screenshots gives an empty list, and the screenshots row shows no cells.
     */
    private ArrayList<String> screenshots = new ArrayList<String>();
    private String category;
    private String title;
    private String content;
    private String version;
    private String versionmin;
    private String coder;
    private String german;
    private String size;
    private String price_old;
    private String price_new;
    private String blogURL;

    /**
     * Returns the live list, not a copy, so a caller that changes it changes this cell.
     */
    public ArrayList<String> getScreenshots() {
        return screenshots;
    }
    /**
     * Appends one URL per call instead of replacing the list; calling it twice with the same URL
     * stores that URL twice.
     */
    public void setScreenshots(String screenshot) {
        this.screenshots.add(screenshot);
    }

    public String getAppID() {
        return appid;
    }
    public void setAppID(String appid) {
        this.appid = appid;
    }

    public String getRCCount() {
        return RCCount;
    }
    public void setRCCount(String RCCount) {
        this.RCCount = RCCount;
    }

    public String getAVRating() {
        return AVRating;
    }
    public void setAVRating(String AVRating) {
        this.AVRating = AVRating;
    }

    public String getAppIcon() {
        return appicon;
    }
    public void setAppIcon(String appicon) {
        this.appicon = appicon;
    }

    public String getCategory() {
        return category;
    }
    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice_new() {
        return price_new;
    }
    public void setPrice_new(String price_new) {
        this.price_new = price_new;
    }

    public String getPrice_old() {
        return price_old;
    }
    public void setPrice_old(String price_old) {
        this.price_old = price_old;
    }

    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }

    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionmin() {
        return versionmin;
    }
    public void setVersionmin(String versionmin) {
        this.versionmin = versionmin;
    }

    public String getSize() {
        return size;
    }
    public void setSize(String size) {
        this.size = size;
    }

    public String getCoder() {
        return coder;
    }
    public void setCoder(String coder) {
        this.coder = coder;
    }

    public String getGerman() {
        return german;
    }
    /**
     * Holds the raw languages text exactly as the handler stores it, not a yes or no value; the
     * adapter derives JA or NEIN from it.
     */
    public void setGerman(String german) {
        this.german = german;
    }

    public String getBlogURL() {
        return blogURL;
    }
    public void setBlogURL(String blogURL) {
        this.blogURL = blogURL;
    }
}

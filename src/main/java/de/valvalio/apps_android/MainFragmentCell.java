/*
 * Plain data holder for one entry: seventeen String fields, each read and written through its own
 * getter and setter pair, with no validation, parsing or side effects. Every field starts as null
 * and stays null until its setter is called, so callers must handle null for any value a source
 * did not supply. Prices, counts and ratings are kept as text, so any arithmetic, comparison or
 * formatting belongs to the caller.
 */
package de.valvalio.apps_android;

public class MainFragmentCell {

    private String url;
    private String thumbnail;
    private String theid;
    private String appid;
    private String apptype;
    private String lastchange;
    private String RCCount;
    private String AVRating;
    private String appicon;
    private String imageRating;
    private String category;
    private String title;
    private String price_old;
    private String price_new;
    private String excerpt;
    private String blogURL;
    private String banner;

    /**
     * Each setter stores the given reference as it is, including null or an empty string, and each
     * getter hands back exactly what was last stored.
     */
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * The accessors are spelled TheID while the field is theid; the field is private, so callers
     * only ever see the accessor names.
     */
    public String getTheID() {
        return theid;
    }
    public void setTheID(String theid) {
        this.theid = theid;
    }

    public String getAppID() {
        return appid;
    }
    public void setAppID(String appid) {
        this.appid = appid;
    }

    public String getAppType() {
        return apptype;
    }
    public void setAppType(String apptype) {
        this.apptype = apptype;
    }

    public String getLastchange() {
        return lastchange;
    }
    public void setLastchange(String lastchange) {
        this.lastchange = lastchange;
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

    public String getImageRating() {
        return imageRating;
    }
    public void setImageRating(String imageRating) {
        this.imageRating = imageRating;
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

    /**
     * price_old and price_new are independent fields; nothing here checks that both are set or how
     * they relate to each other.
     */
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

    public String getExcerpt() {
        return excerpt;
    }
    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getBlogURL() {
        return blogURL;
    }
    public void setBlogURL(String blogURL) {
        this.blogURL = blogURL;
    }

    public String getBanner() {
        return banner;
    }
    public void setBanner(String banner) {
        this.banner = banner;
    }
}

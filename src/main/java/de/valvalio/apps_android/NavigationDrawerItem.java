package de.valvalio.apps_android;

/**
 * One drawer entry: title, subtitle and a FontAwesome glyph as its icon.
 */
public class NavigationDrawerItem {

    private String title;
    private String sub;
    private String icon;

    /**
     * The icon is a single FontAwesome glyph, which shows only in a FontAwesome view. The fields
     * never change after construction.
     */
    public NavigationDrawerItem(String title, String sub, String icon) {
        this.title = title;
        this.sub = sub;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSub() {
        return sub;
    }

    public String getIcon() {
        return icon;
    }
}

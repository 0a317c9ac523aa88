package com.braravia.inti.model;

/**
 * One row of the navigation drawer, either a menu option or a separator.
 */
public class NavDrawerItem {
    private String title;
    /**
     * This is an Android resource id; icon_url holds a remote icon instead.
     */
    private int icon;
    private String icon_url;
    private ITEM_TYPE itemType;
    private boolean isEnabled;
    private String url;
    /**
     * Defaults to 0 whenever the six-argument constructor is used.
     */
    private int isWeb = 0;

    /**
     * Navigation drawer item data model
     * @param title - Title text for the item
     * @param icon - Icon resources id
     * @param itemType - Item Type MENU_OPTION or SEPARATOR
     * @param isEnabled - Whether the item is enabled
     * @param icon_url - Url of icon
     * @param url - Url of the item
     */
    public NavDrawerItem(String title, int icon, ITEM_TYPE itemType, boolean isEnabled, String icon_url, String url) {
        this.title = title;
        this.icon = icon;
        this.itemType = itemType;
        this.isEnabled = isEnabled;
        this.icon_url = icon_url;
        this.url = url;
    }

    /**
     * Navigation drawer item data model
     * @param title - Title text for the item
     * @param icon - Icon resources id
     * @param itemType - Item Type MENU_OPTION or SEPARATOR
     * @param isEnabled - Whether the item is enabled
     * @param icon_url - Url of icon
     * @param url - Url of the item
     * @param isWeb - Web flag of the item
     */
    public NavDrawerItem(String title, int icon, ITEM_TYPE itemType, boolean isEnabled, String icon_url, String url, int isWeb) {
        this.title = title;
        this.icon = icon;
        this.itemType = itemType;
        this.isEnabled = isEnabled;
        this.icon_url = icon_url;
        this.url = url;
        this.isWeb = isWeb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public ITEM_TYPE getItemType() {
        return itemType;
    }

    public void setItemType(ITEM_TYPE itemType) {
        this.itemType = itemType;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * This and setEnabled both write the same isEnabled field.
     */
    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * An int flag, not a boolean, so callers compare against numbers.
     */
    public int getIsWeb() {
        return isWeb;
    }

    public void setIsWeb(int isWeb) {
        this.isWeb = isWeb;
    }

    public enum ITEM_TYPE {
        MENU_OPTION,
        SEPARATOR
    }
}

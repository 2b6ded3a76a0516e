/*
 * Holds one app catalog entry that PageFragmentApps reads from the appsdatanew node. The entry has
 * a display name, a detail text for the dialog, an icon name appended to the image URL, and a link
 * that is used as the package name.
 */
package com.dormefen.apps;

public class AppsData {

    private String app_name;
    private String detail;
    private String icon;
    private String link;

    /**
     * The empty constructor lets the Firebase adapter create instances before it fills the fields.
     */
    public AppsData() {
    }

    public AppsData(String app_name, String detail, String icon, String link) {
        this.app_name = app_name;
        this.detail = detail;
        this.icon = icon;
        this.link = link;
    }

    public String getapp_name() {
        return app_name;
    }

    public void setapp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setdetail(String detail) {
        this.detail = detail;
    }

    public String getdetail() {
        return detail;
    }

    public String geticon() {
        return icon;
    }

    public void seticon(String icon) {
        this.icon = icon;
    }

    public String getlink() {
        return link;
    }

    public void setlink(String link) {
        this.link = link;
    }
}

/*
 * Describes an app release as a plain bean filled through its setters. versionCode is an int and
 * reads 0 until it is set. The name, description and download address are strings that stay null
 * until set, and no field is checked or normalised when it is set.
 */
package net.ralvalix.connect.thingWorxClass;

/**
 * 版本信息：版本号、版本名、更新说明和下载地址
 */
public class Version {
    private int versionCode;
    private String versionName;
    private String description;
    private String downloadUrl;

    public Version() {
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}

/*
 * Plain data holder for one downloadable app entry. It keeps an id, icon and download URL, package
 * name, version, checksum, display name and an isHtml flag, plus the mutable fields finished,
 * state and canDownload. The constructor sets every field, and each accessor reads or replaces one
 * field. toString lists all fields for logging.
 */
package com.landeza.adexample.zhangyu.applist;

public class AppBean {

    private int id;
    private String icon;
    private String downloadUrl;
    private String packageName;
    private String version;
    private String MD5;
    private String apkName;
    /**
     * isHtml is held as a String, not a boolean, so callers compare text.
     */
    private String isHtml;

    /**
     * finished and state are plain ints with no range checks in this class.
     */
    private int finished;
    private int state;

    private boolean canDownload;


    public AppBean(int id, String icon, String downloadUrl, String packageName, String version, String MD5, String apkName, String isHtml, int finished, int state, boolean canDownload) {
        this.id = id;
        this.icon = icon;
        this.downloadUrl = downloadUrl;
        this.packageName = packageName;
        this.version = version;
        this.MD5 = MD5;
        this.apkName = apkName;
        this.isHtml = isHtml;
        this.finished = finished;
        this.state = state;
        this.canDownload = canDownload;

    }


    @Override
    public String toString() {
        // String fields are wrapped in single quotes and a null prints as 'null'; for example, id
        // 3 with a null icon starts "AppBean{id=3, icon='null'".
        return "AppBean{" +
                "id=" + id +
                ", icon='" + icon + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", version='" + version + '\'' +
                ", MD5='" + MD5 + '\'' +
                ", apkName='" + apkName + '\'' +
                ", isHtml='" + isHtml + '\'' +
                ", finished=" + finished +
                ", state=" + state +
                ", canDownload=" + canDownload +
                '}';
    }

    public boolean isCanDownload() {
        return canDownload;
    }

    public void setCanDownload(boolean canDownload) {
        this.canDownload = canDownload;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getIsHtml() {
        return isHtml;
    }

    public void setIsHtml(String isHtml) {
        this.isHtml = isHtml;
    }

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

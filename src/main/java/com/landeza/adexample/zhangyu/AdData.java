/*
 * Plain holder for one ad, filled only through the nested Builder, which writes the fields
 * directly. Only the id, flag, resource URL, download URL, package name and extra have getters;
 * the switch, title, index, content, delay time and icon URL are read only by toString.
 */
package com.landeza.adexample.zhangyu;

/**
 * 一条广告的数据
 */
public class AdData {

    private boolean adSwitch;
    private String adid;
    private int flag;
    private String resurl;
    private String downloadurl;
    private String title;
    private String packagename;
    private String index;
    private String content;
    private String delayTime;
    /**
     * This is the only field with a non-null default, so getExtra returns an empty string unless
     * null is set explicitly.
     */
    private String extra = "";
    private String adIconImageUrl;

    public String getAdid() {
        return adid;
    }

    public int getFlag() {
        return flag;
    }

    public String getResurl() {
        return resurl;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getPackagename() {
        return packagename;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // String fields are printed inside quotes, and a null one prints as null within them.
        return "AdData{" +
                "adSwitch=" + adSwitch +
                ", adid='" + adid + '\'' +
                ", flag=" + flag +
                ", resurl='" + resurl + '\'' +
                ", downloadurl='" + downloadurl + '\'' +
                ", title='" + title + '\'' +
                ", packagename='" + packagename + '\'' +
                ", index='" + index + '\'' +
                ", content='" + content + '\'' +
                ", delayTime='" + delayTime + '\'' +
                ", extra='" + extra + '\'' +
                ", adIconImageUrl='" + adIconImageUrl + '\'' +
                '}';
    }

    /**
     * Each setter returns this Builder, so calls can be chained before builder().
     */
    public static class Builder {

        /**
         * Created together with the Builder; every setter mutates this one instance.
         */
        private final AdData adData = new AdData();

        public Builder setAdSwitch(boolean adSwitch) {
            adData.adSwitch = adSwitch;
            return this;
        }

        public Builder setAdid(String adid) {
            adData.adid = adid;
            return this;
        }

        public Builder setFlag(int flag) {
            adData.flag = flag;
            return this;
        }

        public Builder setResurl(String resurl) {
            adData.resurl = resurl;
            return this;
        }

        public Builder setDownloadUrl(String downloadUrl) {
            adData.downloadurl = downloadUrl;
            return this;
        }

        public Builder setTitle(String title) {
            adData.title = title;
            return this;
        }

        public Builder setPackageName(String packageName) {
            adData.packagename = packageName;
            return this;
        }

        public Builder setIndex(String index) {
            adData.index = index;
            return this;
        }

        public Builder setContent(String content) {
            adData.content = content;
            return this;
        }

        public Builder setDelayTime(String delayTime) {
            adData.delayTime = delayTime;
            return this;
        }

        public Builder setExtra(String extra) {
            adData.extra = extra;
            return this;
        }

        public Builder setAdIconImageUrl(String adIconImageUrl) {
            adData.adIconImageUrl = adIconImageUrl;
            return this;
        }

        /**
         * Returns the same instance on every call rather than a copy, so setters used after
         * builder() change the ad already returned.
         */
        public AdData builder() {
            return adData;
        }
    }
}

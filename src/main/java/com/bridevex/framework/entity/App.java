/*
 * Carries one app entry between the app database and Android components. Its string constants name
 * the appinfo table and its columns, which AppDbHandler uses for both writing and reading. Every
 * string field starts as an empty string and updateTime as 0, so a getter returns those values
 * until a setter is called. writeToParcel and CREATOR.createFromParcel must handle the same twelve
 * values in the same order.
 */
package com.bridevex.framework.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class App implements Parcelable {

    /**
     * These must match the columns of the appinfo table in the bundled database; AppDbHandler
     * reads them with getColumnIndexOrThrow, so a mismatched name throws at read time.
     */
    public static final String TABLE_NAME = "appinfo";
    public static final String APP_NAME = "appName";
    public static final String APP_SVN = "appSvn";
    public static final String APP_PKGNAME = "appPkgName";
    public static final String APP_DOWNURL = "appDownURL";
    public static final String APP_IMAGEURL = "appImageURL";
    public static final String APP_INFO = "appInfo";
    public static final String APP_ID = "appId";
    public static final String UPDATE_TIME = "updateTime";
    public static final String APP_SIZE = "appSize";
    public static final String APP_TYPE_ID = "appTypeId";
    public static final String APP_TYPE_NAME = "appTypeName";

    private String appName = "";
    private String appSvn = "";
    private String appPkgName = "";
    private String appDownURL = "";
    private String appImageURL = "";
    private String appInfo = "";
    private String appId = "";
    private long updateTime = 0;
    private String appSize = "";
    /**
     * Parcelled but never written to or read from the database by AppDbHandler, so it comes back
     * empty after a database round trip.
     */
    private String appPkgSign = "";
    private String appTypeId = "";
    private String appTypeName = "";

    /**
     * Held only in memory: neither the parcel nor the database carries it, so a copy made through
     * either comes back with null.
     */
    private Bitmap img = null;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppSvn() {
        return appSvn;
    }

    public void setAppSvn(String appSvn) {
        this.appSvn = appSvn;
    }

    public String getAppPkgName() {
        return appPkgName;
    }

    public void setAppPkgName(String appPkgName) {
        this.appPkgName = appPkgName;
    }

    public String getAppDownURL() {
        return appDownURL;
    }

    public void setAppDownURL(String appDownURL) {
        this.appDownURL = appDownURL;
    }

    public String getAppImageURL() {
        return appImageURL;
    }

    public void setAppImageURL(String appImageURL) {
        this.appImageURL = appImageURL;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public Bitmap getImg() {
        return img;
    }

    public void setImg(Bitmap img) {
        this.img = img;
    }

    public String getAppPkgSign() {
        return appPkgSign;
    }

    public void setAppPkgSign(String appPkgSign) {
        this.appPkgSign = appPkgSign;
    }

    public String getAppTypeId() {
        return appTypeId;
    }

    public void setAppTypeId(String appTypeId) {
        this.appTypeId = appTypeId;
    }

    public String getAppTypeName() {
        return appTypeName;
    }

    public void setAppTypeName(String appTypeName) {
        this.appTypeName = appTypeName;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twelve values; updateTime is the eighth and the only long, the rest are strings, and
     * the reader must follow the same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(appSvn);
        dest.writeString(appPkgName);
        dest.writeString(appDownURL);
        dest.writeString(appImageURL);
        dest.writeString(appInfo);
        dest.writeString(appId);
        dest.writeLong(updateTime);
        dest.writeString(appSize);
        dest.writeString(appPkgSign);
        dest.writeString(appTypeId);
        dest.writeString(appTypeName);
    }

    /**
     * The Parcelable mechanism looks up this public static CREATOR to rebuild an App; it reads the
     * values back in the exact order writeToParcel wrote them.
     */
    public static Creator<App> CREATOR = new Creator<App>() {
        public App createFromParcel(Parcel source) {
            App app = new App();
            app.setAppName(source.readString());
            app.setAppSvn(source.readString());
            app.setAppPkgName(source.readString());
            app.setAppDownURL(source.readString());
            app.setAppImageURL(source.readString());
            app.setAppInfo(source.readString());
            app.setAppId(source.readString());
            app.setUpdateTime(source.readLong());
            app.setAppSize(source.readString());
            app.setAppPkgSign(source.readString());
            app.setAppTypeId(source.readString());
            app.setAppTypeName(source.readString());
            return app;
        }

        // The platform uses this to build typed arrays when a parcel holds several App objects;
        // the slots start as null.
        public App[] newArray(int size) {
            return new App[size];
        }
    };

}

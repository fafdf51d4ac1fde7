/*
 * Holds the push server's two endpoint URLs, each built in the constructor by appending a fixed
 * path to the base URL, and lets callers read or replace them. getInstance hands out one lazily
 * created shared object, while calling new gives a separate object whose setter changes the shared
 * one never sees.
 */
package pushservice;

/**
 * 推送数据库服务器地址
 */
public class CommonPush {
    private static CommonPush instance;
    private String uploadUidUrl = "";
    private String checkVersionUrl = "";
    private String baseUrl = "https://push-server.example/v1/";

    public static CommonPush getInstance(){
        // Created on the first call only, so a setter change made by one caller is seen by every
        // later caller of getInstance.
        if (instance == null){
            instance = new CommonPush();
        }
        return instance;
    }
    public CommonPush(){
        this.uploadUidUrl = baseUrl + "app/tokenWithUids/";
        this.checkVersionUrl = baseUrl +"app/firmwareVersion/";
    }

    /**
     * 固件更新版本检测地址
     */
    public String getCheckVersion() {
        return checkVersionUrl;
    }
    /**
     * 上传uid和token 的URL 地址
     */
    public String getUploadUID() {
        return uploadUidUrl;
    }

    /**
     * 更新检测地址
     */
    public void setCheckVersion(String checkVersionUrl) {
        this.checkVersionUrl = checkVersionUrl;
    }
    /**
     * 上传url
     */
    public void setUploadUID(String uploadUidUrl) {
        this.uploadUidUrl = uploadUidUrl;
    }
}

/*
 * Plain settings that the game fills in before init. init writes AndroidID, and SDK code reads the
 * rest through AppSDK.getAppSDKConfig.
 */
package com.lanbero.gamesdk.common;

public class AppSDKConfig {
    public String OAID;
    public String AndroidID;
    public String AppLogKey;
    public String Channel;
    public String GameID;
    public String GameVersion;
    public String SdkVersion;
    // 0 = production
    public int env;
    // the SDK server's base URL, ending with "/"
    public String ServerUrl;
    // the platform account id, set by the SDK's login part
    public String PlateFormId;
}

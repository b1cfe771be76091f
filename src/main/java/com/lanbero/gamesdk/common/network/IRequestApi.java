/*
 * Gives a request's path; EasyHttp appends it to ServerUrl when request runs.
 */
package com.lanbero.gamesdk.common.network;

public interface IRequestApi {
    // the request's path below AppSDKConfig.ServerUrl
    String getApi();
}

/*
 * Names the activation path; EasyHttp appends it to AppSDKConfig.ServerUrl to build the request
 * URL.
 */
package com.alipay.g;

import com.lanbero.gamesdk.common.network.IRequestApi;

import java.util.Map;

// the activation api; its params go as the request's JSON body
public class c implements IRequestApi {
    public c(Map<String, Object> params) {
    }

    @Override
    public String getApi() {
        return "sdk/api/v1/active";
    }
}

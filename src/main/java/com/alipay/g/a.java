/*
 * Names the path that APM reports are posted to, below ServerUrl.
 */
package com.alipay.g;

import com.lanbero.gamesdk.common.network.IRequestApi;

// the APM report api
public class a implements IRequestApi {
    @Override
    public String getApi() {
        return "apm/api/v1/collect";
    }
}

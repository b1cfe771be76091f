/*
 * Registers the "native-oaid" action and, when it arrives, starts MsaOaidHelper on the current
 * activity; the helper's callback stores the returned oaid in the SDK config's OAID field, which
 * LogActionResponse reads for activation reports.
 */
package com.lanbero.oaid;

import android.app.Activity;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;

/**
 * oaid获取
 */
public class OAIDActionResponse extends ActionResponse {

    private static final String TAG = "OAIDActionResponse";

    /**
     * Explanation of needing existence constructors modifiers as public
     *
     */
    public OAIDActionResponse() throws ActionResponse.SingletonException {
    }

    @Override
    public void registerAction() {
        OAIDActionResponse out = getInstance();
        ActionCenter.getInstance().addAction("native-oaid", out);
    }

    @Override
    public void onNativeAction(Action action) {
        switch (action.action) {
            case "native-oaid":
                Activity actContext = AppSDK.getInstance().actContext;
                try {
                    // OAID changes only when the helper invokes the callback, possibly after this
                    // method returns, so until then the config keeps its previous value; failures
                    // to start are printed and otherwise ignored.
                    MsaOaidHelper oaidHelper = new MsaOaidHelper(oaid -> AppSDK.getInstance().getAppSDKConfig().OAID = oaid);
                    oaidHelper.getDeviceIds(actContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Explanation of gets the instance.
     *
     */
    public static OAIDActionResponse getInstance() {
        // Returns null instead of throwing when the base-class lookup fails.
        try {
            return ActionResponse.getInstance(OAIDActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }
}

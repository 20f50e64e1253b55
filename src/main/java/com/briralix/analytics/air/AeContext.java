package com.briralix.analytics.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The extension context AeExtension hands to AIR. AeFunction dispatches on the method name in
 * argv[0], so one shared AeFunction serves under every name it handles.
 */
public class AeContext extends FREContext {
    private static final String[] FUNCTION_NAMES = {
        "openAELog", "enableAutoCatchException", "startSession", "setUserId", "trackPageBegin",
        "trackPageEnd", "onEvent", "onEventDuration", "onEventBegin", "onEventEnd", "onKVEvent",
        "onKVEventDuration", "onKVEventBegin", "setLevel", "setUserInfo", "onChargeRequest",
        "onChargeSuccess", "onPurchaseDirect", "onVCReward", "onPurchase", "onItemsUse",
        "onItemsUseSimple", "onMissionBegin", "onMissionSuccess", "onMissionFailed", "reportError",
        "flush", "onTagView", "cpView", "cpEngage", "cpConvert"
    };

    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        AeFunction function = new AeFunction();
        for (String name : FUNCTION_NAMES) {
            functions.put(name, function);
        }
        return functions;
    }

    @Override
    public void dispose() {
    }
}

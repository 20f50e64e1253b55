/*
 * AIR native extension entry point that gives each new context request a fresh AeContext;
 * initialize and dispose do nothing.
 */
package com.briralix.analytics.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AeExtension implements FREExtension {

    public void initialize() {
    }

    public FREContext createContext(String s) {
        return new AeContext();
    }

    public void dispose() {
    }
}

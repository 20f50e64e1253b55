/*
 * Stand-in for the Adobe AIR runtime's native-extension API (com.adobe.fre, FlashRuntimeExtensions,
 * not served by any registry). The AIR runtime that would host the extension cannot be had; a
 * host (an example or a test) calls these itself.
 */
package com.adobe.fre;

public interface FREExtension {

    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}

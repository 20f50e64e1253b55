/*
 * Stand-in for the Adobe AIR runtime's native-extension API (com.adobe.fre, not served by any
 * registry): a function the host calls with its arguments.
 */
package com.adobe.fre;

public interface FREFunction {

    FREObject call(FREContext context, FREObject[] args);
}
